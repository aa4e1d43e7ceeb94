/*
 * Reads and writes friend relations through the DAOs. Adding stores a relation with only userid
 * and fgid, and the checks confirm that a stored relation or user record actually matches the id
 * asked for.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;

public class FriendManager {

	
	
	public void addFriend(int userid,int simbaNum,String userName,int fgid){
		
		FriendRelationBean fr=new FriendRelationBean();
		fr.userid=userid;
		fr.fgid=fgid;
		DaoFactory.getInstance().getFriendRelationDao().insert(fr);
		
	}
	
	public static boolean isFriend(int userid){
		
		FriendRelationBean fr= DaoFactory.getInstance().getFriendRelationDao().searchByUserId(userid);
		if(fr!=null&&fr.userid==userid){
			return true;
		}
		return false;
	}
	
	public static boolean isFriendBySimba(int simba){
		UserInfoBean userinfo = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(simba);
		if(userinfo != null && userinfo.simbaid == simba){
			int userid = userinfo.userid;
			// The Simba number is first mapped to a user id through the user info record, and that
			// id is then checked as a friend.
			return isFriend(userid);
		}
		return false;
	}
}
