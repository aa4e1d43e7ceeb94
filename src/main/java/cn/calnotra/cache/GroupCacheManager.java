/*
 * Caches group beans by gid in one app-wide instance. getGroup reads the map first and falls back
 * to the group DAO, keeping only rows whose gid matches the non-zero request. put, clearByGid and
 * clear let callers replace or drop entries, so the next read goes back to the database.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.db.DaoFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 群组（群、讨论组）信息内存缓存：gid -> GroupBean
 * 先查缓存，没有再查数据库，数据库里有的放入缓存。
 */
public class GroupCacheManager {
	
	private static GroupCacheManager instance;
	
	/**
	 * Read from the IM callback thread and the main thread, so a concurrent map is used.
	 */
	private ConcurrentHashMap<Integer, GroupBean> mCache = new ConcurrentHashMap<Integer, GroupBean>();
	
	private GroupCacheManager() {
	}
	
	public static synchronized GroupCacheManager getInstance() {
		if (instance == null) {
			instance = new GroupCacheManager();
		}
		return instance;
	}
	
	/**
	 * 根据gid获取群组信息（首先查找缓存，再查找数据库）
	 * 
	 * @return 群组信息。数据库里没有该群时返回的对象gid为0（不放入缓存），调用者以gid是否相等判断群是否存在
	 */
	public GroupBean getGroup(int gid) {
		GroupBean group = mCache.get(gid);
		if (group != null) {
			return group;
		}
		group = DaoFactory.getInstance().getGroupDao().searchById(gid);
		// A lookup for gid 0, or a DAO object whose gid differs from the request, is returned to
		// the caller but not cached, so a later database insert is seen on the next call.
		if (group != null && group.gid == gid && gid != 0) {
			mCache.put(gid, group);
		}
		return group;
	}
	
	/**
	 * 放入缓存（替换同gid的旧对象）
	 */
	public void put(GroupBean group) {
		if (group != null && group.gid != 0) {
			mCache.put(group.gid, group);
		}
	}
	
	/**
	 * 清除某个群的缓存，下次获取时重新读数据库
	 */
	public void clearByGid(int gid) {
		mCache.remove(gid);
	}
	
	/**
	 * 清空缓存
	 */
	public void clear() {
		mCache.clear();
	}
}
