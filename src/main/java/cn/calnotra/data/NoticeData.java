/*
 * Keeps one shared, lazily loaded list of notices. getNotices loads the list from the notice DAO
 * on first use, setNotices replaces it and refreshes the notice cache, and clear forces a reload.
 * All of these methods lock the same instance.
 */
package cn.calnotra.data;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表数据（最新的在前），通知列表、通知详情页共用。
 * 第一次获取时从数据库（t_notice）读取，收到服务器的通知列表后由setNotices替换。
 */
public class NoticeData {
	
	private static NoticeData instance = new NoticeData();
	
	private List<NoticeBean> notices;
	
	private NoticeData() {
	}
	
	public static NoticeData getInstance() {
		if (instance == null) {
			instance = new NoticeData();
		}
		return instance;
	}
	
	/**
	 * @return 通知列表，还没有加载时从数据库读取
	 */
	public synchronized List<NoticeBean> getNotices() {
		if (notices == null) {
			initNoticeData();
		}
		return notices;
	}
	
	/**
	 * 从数据库重新读取通知列表
	 */
	public synchronized void initNoticeData() {
		setNotices(DaoFactory.getInstance().getNoticeDao().search());
	}
	
	/**
	 * 替换通知列表，列表里的通知同时放入通知缓存（替换缓存中的旧对象）
	 */
	public synchronized void setNotices(List<NoticeBean> list) {
		// A fresh list is built, so a list a caller holds from an earlier getNotices is left
		// unchanged. Null entries are dropped, and a null argument gives an empty list.
		List<NoticeBean> newList = new ArrayList<NoticeBean>();
		if (list != null) {
			for (NoticeBean notice : list) {
				if (notice != null) {
					newList.add(notice);
					NoticeCacheManager.getInstance().put(notice);
				}
			}
		}
		notices = newList;
	}
	
	/**
	 * 从列表中移除通知（按noticeId）
	 */
	public synchronized void remove(NoticeBean notice) {
		if (notices != null && notice != null) {
			notices.remove(notice);
		}
	}
	
	/**
	 * 清空，下次获取时重新读数据库
	 */
	public synchronized void clear() {
		// Setting the list to null, rather than emptying it, makes the next getNotices read the
		// database again.
		notices = null;
	}
}
