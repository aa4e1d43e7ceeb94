/*
 * Caches avatar records by user id in one app-wide map. getUserImage tries the map, then the
 * user-image DAO, and caches a record only when its userId matches a non-zero request. remove
 * drops one user after an avatar change, so the next read reloads from the database.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.UserImageBean;
import cn.calnotra.db.DaoFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 人员头像信息内存缓存：userId -> UserImageBean
 * 先查缓存，没有再查数据库（t_userimage）。
 */
public class UserImageCacheManager {
	
	private static UserImageCacheManager instance;
	
	private ConcurrentHashMap<Integer, UserImageBean> mCache = new ConcurrentHashMap<Integer, UserImageBean>();
	
	private UserImageCacheManager() {
	}
	
	public static synchronized UserImageCacheManager getInstance() {
		if (instance == null) {
			instance = new UserImageCacheManager();
		}
		return instance;
	}
	
	/**
	 * 根据userId获取头像信息（首先查找缓存，再查找数据库）
	 * 
	 * @return 头像信息，数据库中没有时返回null（显示默认头像）
	 */
	public UserImageBean getUserImage(int userId) {
		UserImageBean userImage = mCache.get(userId);
		if (userImage != null) {
			return userImage;
		}
		userImage = DaoFactory.getInstance().getUserImageDao().search(userId);
		// Unlike the group cache, a miss or a mismatched record yields null rather than the DAO
		// object, and userId 0 is never cached.
		if (userImage != null && userImage.userId == userId && userId != 0) {
			mCache.put(userId, userImage);
			return userImage;
		}
		return null;
	}
	
	/**
	 * 放入缓存（替换旧的头像信息）
	 */
	public void put(UserImageBean userImage) {
		if (userImage != null && userImage.userId != 0) {
			mCache.put(userImage.userId, userImage);
		}
	}
	
	/**
	 * 清除某人的头像缓存（头像改变后调用），下次获取时重新读数据库
	 */
	public void remove(int userId) {
		mCache.remove(userId);
	}
	
	/**
	 * 清空缓存
	 */
	public void clear() {
		mCache.clear();
	}
}
