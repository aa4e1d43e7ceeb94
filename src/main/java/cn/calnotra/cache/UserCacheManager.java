/*
 * Caches user records in memory by userId behind soft references, with a second map from simbaid
 * to userId, and falls back to the user table through DaoFactory on a miss. Each lookup that reads
 * a matching record from the database stores it back through put, which fills both maps, so later
 * lookups by either key hit memory. The name helpers build on these lookups and fall back to the
 * raw id. validateLocalUser seeds a placeholder record and asks for the full one to be downloaded.
 * deleteUser removes users from memory and the related tables before rebuilding friend and group
 * data.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.RegexUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息内存缓存
 * 提供常用查询接口 userid->userInfoBean; userId->nickName ...
 */
public class UserCacheManager {
	private static UserCacheManager instance;
	/**
	 * Values are soft references, so the garbage collector may clear a record under memory
	 * pressure; readers then get null from get and reload from the database.
	 */
	private ConcurrentHashMap<Integer,SoftReference<UserInfoBean>> mCache;	// <userId, userInfo>
	private ConcurrentHashMap<Integer,Integer> mSimbaCache;	// <simbaNumber, userId>
	
	private UserCacheManager(){
		mCache =  new ConcurrentHashMap<Integer, SoftReference<UserInfoBean>>();
		mSimbaCache = new  ConcurrentHashMap<Integer,Integer>();
	}
	public static UserCacheManager getInstance(){
		if(instance == null){
			instance = new UserCacheManager();
		}
		return instance;
	}
	/**
	 * 判断一个userId是否存在部门关系
	 * @return
	 */
	public boolean isDepartMember(int userid){
		boolean isMember = false;
		int count = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationCount(userid);
		if(count > 0){
			isMember = true;
		}
		return isMember;
	}
	
	/**
	 * 根据userId获取用户信息（首先查找缓存，再查找数据库）
	 * @param userId
	 * @return
	 */
	public UserInfoBean getUserInfoByUserId(int userId){
		UserInfoBean user = null;
		if (mCache.containsKey(userId)) {
			SoftReference<UserInfoBean> sr = mCache.get(userId);
			if (sr != null) {
				user = sr.get();
				if (user != null) {
					return user;
				}
			}
		}
		user = DaoFactory.getInstance().getUserInfoDao().searchByUserId(userId);
		// The record is cached only when its userid matches the request, but it is returned either
		// way.
		if(user != null && user.userid == userId){
			put(user);
		}
		return user;
	}
	
	public UserInfoBean getUserInfoBySimbaid(int simbaid){
		UserInfoBean user = null;
		if (mSimbaCache.containsKey(simbaid)) {
			// This is a two-step lookup. A simbaid entry can outlive a cleared or removed userId
			// entry, in which case the database is queried by simbaid.
			int userid = mSimbaCache.get(simbaid);
			if(mCache.containsKey(userid)){
				SoftReference<UserInfoBean> sr = mCache.get(userid);
				if (sr != null) {
					user = sr.get();
					if (user != null) {
						return user;
					}
				}
			}
		}
		user = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(simbaid);
		if(user != null && user.simbaid == simbaid){
			put(user);
		}
		return user;
	}
	
	public boolean isSimbaNumber(String simba){
		boolean isSimba = false;
		int simbaid = RegexUtils.getInt(simba);
		// A parsed value of 0 is treated as not a number and skips the lookup.
		if(simbaid != 0){
			UserInfoBean user = getUserInfoBySimbaid(simbaid);
			if(user != null && user.simbaid == simbaid)
				isSimba = true;
		}
		return isSimba;
	}
	
	/**
	 * 获取用户名 
	 * @param aUserId
	 * @return
	 */
	public String getRemarkName(int aUserId) {
		UserInfoBean user = getUserInfoByUserId(aUserId);
		if(user != null && aUserId == user.userid)
			return user.getUnitNickName();
		// The fallback is the id as text; for example, 42 gives "42". getNickName and getUserName
		// below return the same values.
		return "" + aUserId;
	}
	
	/**
	 * 获取用户名 
	 * @param aUserId
	 * @return
	 */
	public String getNickName(int aUserId) {
		UserInfoBean user = getUserInfoByUserId(aUserId);
		if(user != null && aUserId == user.userid)
			return user.getUnitNickName();
		return "" + aUserId;
	}
	
	/**
	 * 获取用户名 
	 * @param aUserId
	 * @return
	 */
	public String getUserName(int aUserId) {
		UserInfoBean user = getUserInfoByUserId(aUserId);
		if(user != null && aUserId == user.userid)
			return user.getUnitNickName();
		return "" + aUserId;
	}
	
	/**
	 * 根据simbaId获取用户名
	 * @param simbaid
	 * @return
	 */
	public String getUserNameBySimbaId(String simbaid){
		// Returns "" for null, and returns the input unchanged when it does not parse to a
		// non-zero number or no matching user is found.
		String result = simbaid;
		if(simbaid == null){
			result = "";
		}else{
			int simba = RegexUtils.getInt(simbaid);
			if(simba != 0){
				UserInfoBean user = getUserInfoBySimbaid(simba);
				if(user != null && user.simbaid == simba){
					result = user.getUnitNickName();
				}
			}
		}
		return result;
	}
	/**
	 * 根据simbaid获取userId
	 * @param simbaid
	 * @return
	 */
	public int getUserIdBySimbaId(int simbaid) {
		int userid = 0;
		if(simbaid != 0){
			if(mSimbaCache.containsKey(simbaid)){
				// This reads the index directly, so a userId is returned even if that user's
				// record has since been cleared from mCache; 0 means not found.
				userid = mSimbaCache.get(simbaid);
			}else{
				UserInfoBean user = getUserInfoBySimbaid(simbaid);
				if(user != null && user.simbaid == simbaid)
					userid = user.userid;
			}
		}
		return userid;
	}
	
	/**
	 * 验证本地用户信息记录是否存在,并下载数据
	 * @return 下载成功数据
	 */
	public boolean validateLocalUser(int userId, String simbaid){
		boolean result = false;
		
		/**本地存储的userInfoBeanbean*/
		UserInfoBean userInfoBean = UserCacheManager.getInstance().getUserInfoByUserId(userId);
		
		// A missing record, or one with userid 0, counts as not stored locally; otherwise the
		// method returns true without downloading.
		if(userInfoBean == null || userInfoBean.userid == 0){
			if(userInfoBean == null)
				userInfoBean = new UserInfoBean();
			
			// For another user the placeholder carries the simbaid and uses it as the nickname;
			// for the current user the nickname is the userId as text. Both branches store the
			// placeholder and return the result of the download by simbaid.
			if(userId != GlobalVarData.getInstance().getCurrentUserId() && RegexUtils.getInt(simbaid) != GlobalVarData.getInstance().getCurrentSimbaId()){
				userInfoBean.simbaid = RegexUtils.getInt(simbaid);
				userInfoBean.setNickName(simbaid);
				put(userInfoBean);
				/**下载simbaId对应的用户信息*/
				result = AotImFeatureCom.getUserInfo(RegexUtils.getInt(simbaid));
			}else{
				/**此处昵称存的是userId*/
				userInfoBean.setNickName("" + userId);
				put(userInfoBean);
				result = AotImFeatureCom.getUserInfo(RegexUtils.getInt(simbaid));
			}
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 验证本地用户信息记录是否存在,并下载数据
	 * @return 下载成功数据
	 */
	public boolean validateLocalUser(int userId, String simbaid, String nickName) {
		boolean result = false;

		/** 本地存储的userInfoBeanbean */
		UserInfoBean userInfoBean = UserCacheManager.getInstance()
				.getUserInfoByUserId(userId);

		if (userInfoBean == null || userInfoBean.userid == 0) {
			if (userInfoBean == null)
				userInfoBean = new UserInfoBean();

			// Unlike the two-argument form, this one sets userid on the placeholder and uses the
			// given nickname. For the current user it returns true without downloading.
			userInfoBean.userid = userId;

			if (userId != GlobalVarData.getInstance().getCurrentUserId()
					&& RegexUtils.getInt(simbaid) != GlobalVarData
							.getInstance().getCurrentSimbaId()) {
				userInfoBean.simbaid = RegexUtils.getInt(simbaid);
				userInfoBean.setNickName(nickName);
				put(userInfoBean);
				/** 下载simbaId对应的用户信息 */
				result = AotImFeatureCom.getUserInfo(RegexUtils
						.getInt(simbaid));
			} else {
				result = true;
				/** 此处昵称存的是userid */
				userInfoBean.setNickName("" + userId);
				put(userInfoBean);
			}
		} else {
			result = true;
		}

		return result;
	}
	
	/**
	 * 清除内存缓存
	 */
	public static void clear() {
		if(instance!=null){
			instance.mCache.clear();
			instance.mSimbaCache.clear();
		}
	}
	
	/**
	 * 清除指定用户的缓存信息
	 * @param userid
	 */
	public void clearByUserid(int userid){
		if(mCache.containsKey(userid)){
			// Only the userId map is touched; the simbaid entry stays, so getUserIdBySimbaId can
			// still return this id.
			mCache.remove(userid);
		}
	}

	public void put(UserInfoBean user){
		if(user != null){
			mCache.put(user.userid, new SoftReference<UserInfoBean> (user));
			// A later user with the same simbaid overwrites this mapping.
			mSimbaCache.put(user.simbaid, user.userid);
		}
	}
	
	public boolean hasLocalUserInfo(String simbaNum){
		boolean has = false;
		int simba = RegexUtils.getInt(simbaNum);
		
		// Unlike in isSimbaNumber, a parsed 0 is still looked up here.
		UserInfoBean user = getUserInfoBySimbaid(simba);
		if(user != null && user.simbaid == simba)
			has = true;
		return has;
	}
	
	public void deleteUser(List<Integer> list_userid){
		
		for(int i=0;i<list_userid.size();i++){
			int user = list_userid.get(i);
			this.clearByUserid(user);
			DaoFactory.getInstance().getDepartRelationDao().deleteOneUser(user);
			DaoFactory.getInstance().getUnitUserInfoDao().deleteOne(user);
			DaoFactory.getInstance().getUserInfoDao().deleteByUserId(user);
			DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(user);
			DaoFactory.getInstance().getGroupRelarionDao().deleteByUserId(user);
			DaoFactory.getInstance().getChatContactDao().deleteContact(user,0,1);
		}
		
		// Friend and group data are rebuilt once after the loop, from the tables just edited,
		// rather than once per user.
		FriendGroupData.getInstance().initFriendNodesByDB();
		ImStatusCacheManager.getInstance().calculateFriendGroupCount();
		
		GroupData.getInstance().initGroupData();
		GroupData.getInstance().initDiscussionData();
		AotImCallReceiverHandle.sendBroadcast(263);
		AotImCallReceiverHandle.sendBroadcast(16);
		
	}
}
