package cn.calnotra.db.dao;

import cn.calnotra.bean.NoticeBean;

import java.util.List;

/**
 * 通知 (t_notice)
 */
public interface NoticeDao
{
	/**
	 * Saves the notice, replacing a stored one with the same id.
	 */
	void insert(NoticeBean notice);

	/**
	 * Saves all notices in one transaction.
	 */
	void inserts(List<NoticeBean> notices);

	void delete();

	void delete(int noticeId);

	/**
	 * @return every notice, newest first
	 */
	List<NoticeBean> search();

	/**
	 * @return the newest notice, or null when none is stored
	 */
	NoticeBean searchLastMsg();
}
