/*
 * Keeps notices by id in one app-wide map, so the list, detail and receipt pages share one object
 * per notice. Misses are filled from the NoticeData list, and put and clear keep the map in step
 * when a notice changes or is deleted.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.data.NoticeData;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通知内存缓存：noticeId -> NoticeBean
 * 列表、详情、回执页面修改通知状态（已读、已回执、已加载详情）后放回缓存，各页面显示时以缓存中的对象为准。
 */
public class NoticeCacheManager {
	
	private static NoticeCacheManager instance;
	
	private ConcurrentHashMap<Integer, NoticeBean> mCache = new ConcurrentHashMap<Integer, NoticeBean>();
	
	private NoticeCacheManager() {
	}
	
	public static synchronized NoticeCacheManager getInstance() {
		if (instance == null) {
			instance = new NoticeCacheManager();
		}
		return instance;
	}
	
	/**
	 * 根据id获取通知：先查缓存，再查通知列表（NoticeData）
	 * 
	 * @return 通知，都没有时为null
	 */
	public NoticeBean getNoticeById(int noticeId) {
		NoticeBean notice = mCache.get(noticeId);
		if (notice != null) {
			return notice;
		}
		List<NoticeBean> list = NoticeData.getInstance().getNotices();
		if (list != null) {
			// The scan over NoticeData's list runs while holding that singleton's monitor. The
			// first bean with a matching id is cached and returned, so any duplicate after it is
			// ignored.
			synchronized (NoticeData.getInstance()) {
				for (NoticeBean bean : list) {
					if (bean != null && bean.noticeId == noticeId) {
						mCache.put(noticeId, bean);
						return bean;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 放入缓存（替换同id的旧对象）
	 */
	public void put(NoticeBean notice) {
		if (notice != null) {
			mCache.put(notice.noticeId, notice);
		}
	}
	
	/**
	 * 清除某条通知的缓存（通知被删除时）
	 */
	public void clear(int noticeId) {
		mCache.remove(noticeId);
	}
	
	/**
	 * 清空缓存
	 */
	public void clear() {
		mCache.clear();
	}
}
