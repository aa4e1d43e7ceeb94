/*
 * Converts between user ids and simba numbers, remembering each resolved pair in two in-memory
 * maps held by one shared instance. A hit in either map returns at once. On a miss the user is
 * looked up, and when the returned record matches the requested id, both directions are cached.
 * Unresolved ids return 0 and are not cached, so they are looked up again on every call.
 */
package cn.calnotra.util;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.HashMap;

public class SimbaIdTransverterUtil {
	
	private static SimbaIdTransverterUtil instance = null;
	private HashMap<Integer, Integer> mSimbaCache = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> mUserIdCache = new HashMap<Integer, Integer>();
	
	private SimbaIdTransverterUtil() {}
	
	public static SimbaIdTransverterUtil getInstance() {
		if(instance == null) {
			instance = new SimbaIdTransverterUtil();
		}
		return instance;
	}

	public int getSimbaNumByUserId(int userId) {
		int simbaId = 0;
		if(mSimbaCache.containsKey(userId)) {
			simbaId = mSimbaCache.get(userId);
		} else {
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userId);
	        if(null != user && user.userid == userId) {
	        	mSimbaCache.put(userId, user.simbaid);
	        	mUserIdCache.put(user.simbaid, userId);
	        	simbaId = user.simbaid;
	        }
		}
		return simbaId;
	}
	
	public int getUserIdBySimBaNum(int simbaId) {
		int userId = 0;
		if(mUserIdCache.containsKey(simbaId)) {
			userId = mUserIdCache.get(simbaId);
		} else {
			// This direction reads through the DAO, while the other one goes through
			// UserCacheManager.
			UserInfoBean user = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(simbaId);
			if(null != user && user.simbaid == simbaId) {
				mUserIdCache.put(simbaId, user.userid);
				mSimbaCache.put(user.userid, simbaId);
				userId = user.userid;
			}
		}
		return userId;
	}
}
