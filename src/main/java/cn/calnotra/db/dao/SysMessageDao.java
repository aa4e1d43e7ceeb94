package cn.calnotra.db.dao;

import cn.calnotra.bean.SysMsgBean;

import java.util.List;

/**
 * 系统消息 (t_sysmsg)
 */
public interface SysMessageDao
{
	/**
	 * Saves the message as not yet shown, replacing a stored one with the same id.
	 */
	void insert(SysMsgBean sysMsg);

	/**
	 * @return length messages from position start, newest first
	 */
	List<SysMsgBean> search(int start, int length);

	int searchCount();

	/**
	 * @return the newest message, or null when none is stored
	 */
	SysMsgBean searchLastMsg();

	/**
	 * 将所有消息标记为已显示
	 */
	void updeateShow();

	void deleteAll();
}
