/*
 * Static front end that hands IM requests to the service object from
 * AotImCom.getInstance().getAotImSvc(), always passing that object's imSvc handle as the first
 * argument. It covers user lookup, remarks, friend groups, friend requests, tribe and discussion
 * management, profile changes and file decryption. Most methods run the same gate first: empty
 * required strings (via TextUtil.isNull), config init not reported as successful by
 * ImLoginStatusManager, not online, or no service object each end the call with false or a plain
 * return before anything is sent. Integer numbers are turned into decimal strings with +"" before
 * forwarding. A userKey is passed through as given, or 0 when the method takes none. Boolean
 * methods mostly return the service's own result.
 */
package cn.calnotra.im.com;

import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.util.TextUtil;

import java.util.List;

public class AotImFeatureCom {

	private static final String TAG = "AotImFeatureCom";
	
	/**
	 * Requests tribe info for gid with key 0; gid itself is not range-checked, so any int is
	 * forwarded.
	 */
	public static boolean getGroupInfo(int gid){
		
		// The gate order (config, then online, then service) only decides which check fails first;
		// each failure gives the same false, so callers can't tell the causes apart.
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		
		if(!AotImCom.getInstance().isOnLine())
			return false;

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureGetTribeInfo(
					AotImCom.getInstance().getAotImSvc().imSvc, gid, 0);
		}
		return false;
	}
	
	/**
	 * 请求用户信息
	 * @param simbaid
	 */
	public static boolean getUserInfo(int simbaid){
		
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		
		if(!AotImCom.getInstance().isOnLine())
			return false;

		// Only zero is rejected; a negative id still passes and is sent as, for example, "-5".
		if(simbaid == 0)
			return false;
		
		if(AotImCom.getInstance().getAotImSvc() != null){
			// Key 0 means replies to this request carry no caller-specific key; searchUser uses
			// the same service call but lets the caller choose the key.
			return AotImCom.getInstance().getAotImSvc().FeatureGetUserInfo(
					AotImCom.getInstance().getAotImSvc().imSvc, simbaid+"", 0);
		}else{
			return false;
		}
	}
	
	/**
	 * 根据simba号请求用户信息
	 * @param simbs
	 */
	public static boolean searchUser(String simbs,int userkey){
		
		if(TextUtil.isNull(simbs)){
			return false;
		}

		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}
		
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureGetUserInfo(
					AotImCom.getInstance().getAotImSvc().imSvc, simbs+"", userkey);
		}
		return false;
	}
	
	/**
	 * 修改好友备注
	 * @param user 修改的用户
	 * @param remark 要修改的备注信息
	 */
	public static boolean modifyRemark(final UserInfoBean user,final String remark){
		boolean b = false;
		if(user != null){
			int userKey = AotImEventCallbackManager.getInstance().put(
					new AotImEventCallbackInterface<Object>() {
						@Override
						public void callback(Object g) {
							if(user != null){
								// Looks up the stored relation by userid at callback time, not at
								// request time, so it sees whatever the database holds when the
								// reply arrives.
								FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(user.userid);
								// The row is changed only if one exists and its userid matches;
								// otherwise the remote change is not mirrored locally.
								if(fr !=  null && fr.userid == user.userid){
									fr.memo= remark;
									// The modified bean is written back through insert with its
									// memo replaced by the remark captured from the outer call.
									DaoFactory.getInstance().getFriendRelationDao().insert(fr);
								}
							}
						}
					});
			// Sends by simbaid rather than userid; the boolean is the second overload's result, so
			// false also covers an empty remark or the offline and init checks.
			b = modifyRemark(user.simbaid,remark,userKey);
		}
		return b;
	}
	
	/**
	 * 修改好友备注
	 * @param simbaNum 修改用户的Simba号
	 * @param newMemo 要修改的备注信息
	 * @param userKey 用户自定义id
	 */
	public static boolean modifyRemark(int simbaNum,String newMemo,int userKey){
		
		// An empty memo is refused, so a remark cannot be set to empty through this method.
		if(TextUtil.isNull(newMemo)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureChangeBuddyMemo(
					AotImCom.getInstance().getAotImSvc().imSvc, simbaNum+"", newMemo, userKey);
		}
		return false;
	}
	
	/**
	 * 创建好友组
	 * @param groupName 新组的名字
	 */
	public static boolean createFriendGroup(String groupName){
		if(TextUtil.isNull(groupName)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureAddBuddyGroup(
					AotImCom.getInstance().getAotImSvc().imSvc, groupName, 0);
		}
		return false;
	}
	
	/**
	 * 修改好友组名
	 * @param fgid 要修改的组ID
	 * @param oldGName 原始的组名
	 * @param newGName 新的组名
	 */
	public static boolean modifyFriendGroupName(int fgid,String oldGName,String newGName){
		if(TextUtil.isNull(oldGName) || TextUtil.isNull(newGName)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureChangeBuddyGroup(
					AotImCom.getInstance().getAotImSvc().imSvc, oldGName, fgid,newGName,0);
		}
		return false;
	}
	
	/**
	 * 删除好友组
	 * @param fgid 要删除的组
	 */
	public static boolean deleteFriendGroup(int fgid){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureDeleteBuddyGroup(
					AotImCom.getInstance().getAotImSvc().imSvc, fgid, 0);
		}
		return false;
	}
	
	/**
	 * 移动好友组
	 * @param fgid 要移动到的指定组
	 * @param simbaNum 好友Simba号
	 * @param userkey 用户自定义ID
	 */
	public static boolean moveFriendGroup(int fgid,int simbaNum,int userkey){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureMoveBuddyToGroup(
					AotImCom.getInstance().getAotImSvc().imSvc, fgid, simbaNum+"", userkey);
		}
		return false;
	}
	

	/**
	 * 请求添加好友
	 * @param fgid 要添加到的好友组
	 * @param sendUserid 发起者的userid
	 * @param sendSimbaNum 发起者Simba号
	 * @param sendName 发起者名字
	 * @param receiveUserid 接受者userid
	 * @param receiveSimbaNum 接受者Simba号
	 * @param receiveName 接受者名字
	 * @param authMsg 验证信息
	 */
	public static boolean requestAddFriend(int fgid,int sendUserid,int sendSimbaNum,String sendName,
			int receiveUserid,int receiveSimbaNum,String receiveName,String authMsg){
		if(TextUtil.isNull(sendName) || TextUtil.isNull(receiveName) || TextUtil.isNull(authMsg)){
			return false;
		}
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().SendAddBuddyInvite(
					AotImCom.getInstance().getAotImSvc().imSvc,
					sendUserid, sendSimbaNum+"", sendName,
					fgid,
					receiveUserid,receiveSimbaNum+"",receiveName,
					authMsg);
		}
		return false;
	}
	
	
	/**
	 * 删除好友
	 * @param simbaNum 要删除的好友Simba号
	 * @param userid 要删除的好友userid
	 */
	public static boolean deleteFriend(int simbaNum,int userid){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}
		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureDeleteBuddyToDB(
					AotImCom.getInstance().getAotImSvc().imSvc, simbaNum+"", userid, 0);
		}
		return false;
	}
	
	/**
	 * 同意对方添加为好友
	 * @param fgid 加入的好友组ID
	 * @param simbaNum 对方的Simba号
	 */
	public static void agreeAddFriend(int fgid,int simbaNum){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureAddBuddyToDB(
					AotImCom.getInstance().getAotImSvc().imSvc, fgid, simbaNum+"",0);
		}
	}
	
	
	/**
	 * Replies to an add-friend request: cmd goes first, then the sender triple, gid, the receiver
	 * triple and msg. Empty names or an empty msg end the call silently.
	 */
	public static void sendAddFriend(int senderid,int senderNum,String senderName,
			int receiveid,int receiveNum,String receiveName,int cmd,int gid,String msg){
		if(TextUtil.isNull(senderName) || TextUtil.isNull(receiveName) || TextUtil.isNull(msg)){
			return;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			
			AotImCom.getInstance().getAotImSvc().SendAddBuddyResult(
					AotImCom.getInstance().getAotImSvc().imSvc, cmd ,
					senderid,senderNum+"",senderName,
					gid,
					receiveid,receiveNum+"", receiveName,
					msg);
		}
	}
	
	
	/**
	 * All six string fields must be non-empty before any status check runs; the numeric ids and
	 * servid are forwarded as longs without checks.
	 */
	public static void SendJoinToTribeResult(
			int cmd,
			int picid,
			long groupid,
			String groupName,
			long servid,
			String adminSimbaNum,
			String adminName,long adminUserId,
			String newMemberSimbaNum,String newMemberName,long newMemberUserId,
			String msg){
		if(TextUtil.isNull(groupName) || TextUtil.isNull(adminSimbaNum) || TextUtil.isNull(adminName)
				|| TextUtil.isNull(newMemberSimbaNum) || TextUtil.isNull(newMemberName) || TextUtil.isNull(msg)){
			return;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return;
		if(!AotImCom.getInstance().isOnLine())
			return ;

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().SendJoinToTribeResult(
					AotImCom.getInstance().getAotImSvc().imSvc,
					cmd,picid,groupid,
					groupName,servid,
					adminSimbaNum,adminName,adminUserId,newMemberSimbaNum,newMemberName,newMemberUserId,msg);
		}
	}
	
	/**
	 * 添加组成员
	 * @param groupid 需要邀请好友的群id
	 * @param memberSimbaNum 需要添加群的simba号
	 */
	public static void addMemberToGroup(int groupid,int memberSimbaNum){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureAddMemberToTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, groupid, memberSimbaNum+"", 0);
		}
	}
	
	/**
	 * Builds a comma list from the array, e.g. {101, 202, 303} becomes "101,202,303". A null array
	 * sends nothing, but an empty array still sends an empty list.
	 */
	public static void addMemberToGroup(int groupid,int[] memberSimbaids){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null && memberSimbaids != null){
			StringBuffer strBuf = new StringBuffer();
			int index = 0;
			for(int simbaid : memberSimbaids){
				// index only serves as a first-element flag: it goes from 0 to 1 once, so the
				// comma is written before every later id and never before the first.
				if(index == 0){
					strBuf.append(simbaid);
					index ++;
				}else{
					strBuf.append(",").append(simbaid);
				}
			}
			AotImCom.getInstance().getAotImSvc().FeatureAddMemberToTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, groupid, strBuf.toString(), 0);
		}
	}
	
	/**
	 * Deletes the tribe with the caller's userKey; the service result is dropped.
	 */
	public static void deleteGroup(int groupid,int userKey){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureDeleteTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, groupid, userKey);
		}
	}
	
	/**
	 * 删除群成员
	 * @param groupid
	 * @param memberSimbaNum
	 */
	public static void deleteGroupMember(int groupid,String memberSimbaNum,int userKey){
		if(TextUtil.isNull(memberSimbaNum)){
			return ;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureDeleteTribeMember(
					AotImCom.getInstance().getAotImSvc().imSvc, groupid,  memberSimbaNum, userKey);
		}
	}
	
	/**
	 * 创建群
	 * @param groupName
	 * @param type
	 * @param groupPicId
	 * @param authFlag
	 * @param attribute
	 * @param broadcast
	 * @param synopsis
	 * @param userKey
	 */
	public static boolean createGroup(String groupName,int type,
			int groupPicId,int authFlag,int attribute,String broadcast,String synopsis,int userKey){
		if(TextUtil.isNull(groupName) || TextUtil.isNull(broadcast) || TextUtil.isNull(synopsis)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureCreateTribe(
					AotImCom.getInstance().getAotImSvc().imSvc,
					groupName,type,groupPicId,authFlag,attribute,broadcast,synopsis,0,userKey);
			// Returns true once the request is handed over, whatever the service reports; false
			// here only means a check failed.
			return true;
		}
		return false;
	}
	
	/**
	 * 修改用户信息
	 * @param user
	 * @param userKey
	 */
	public static boolean modifyMyUserInfo(UserInfoBean user,int userKey){
		if(user == null){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureChangeTataInfo(
					AotImCom.getInstance().getAotImSvc().imSvc,
					user.getNickName() ,user.getSexNum(),
					TextUtil.getFliteStr(user.birthday) ,TextUtil.getFliteStr(user.mobile) ,
					TextUtil.getFliteStr(user.homePhone) ,
					TextUtil.getFliteStr(user.workPhone) ,
					TextUtil.getFliteStr(user.telFixWork) ,
					TextUtil.getFliteStr(user.sign) ,
					TextUtil.getFliteStr(user.face) ,
					TextUtil.getFliteStr(user.faceUrl) ,
					TextUtil.getFliteStr(user.email) ,userKey);
		}
		return false;
	}
	
	
	/**
	 * 创建讨论组
	 * @param groupName
	 * @param members
	 * @param userKey
	 */
	public static boolean createDiscussion(String groupName,String members,long userKey){
		if(TextUtil.isNull(groupName) || TextUtil.isNull(members)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureCreateTempTribe(
					AotImCom.getInstance().getAotImSvc().imSvc,
					groupName,members,userKey);
		}
		return false;
	}
	
	/**
	 * 讨论组添加成员
	 * @param gid 群id
	 * @param groupMembers 群成员
	 * @param userKey
	 */
	public static boolean addDiscussionMember(int gid,String groupMembers,int userKey){
		if(TextUtil.isNull(groupMembers)){
			return false;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FeatureAddMemberToTempTribe(
					AotImCom.getInstance().getAotImSvc().imSvc,
					gid,groupMembers,userKey);
		}
		return false;
	}
	
	/**
	 * 讨论组添加成员
	 * @param gid 群id
	 * @param groupMembers 群成员id列表
	 * @param userKey
	 */
	public static boolean addDiscussionMember(int gid,List<Integer> groupMembers,int userKey){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return false;
		if(!AotImCom.getInstance().isOnLine()){
			return false;
		}

		if(AotImCom.getInstance().getAotImSvc() != null && groupMembers != null){
			StringBuffer strBuf = new StringBuffer();
			int index = 0;
			for(int simbaid : groupMembers){
				if(index == 0){
					strBuf.append(simbaid);
					index ++;
				}else{
					strBuf.append(",").append(simbaid);
				}
			}
			return AotImCom.getInstance().getAotImSvc().FeatureAddMemberToTempTribe(
					AotImCom.getInstance().getAotImSvc().imSvc,
					gid,strBuf.toString(),userKey);
		}
		return false;
	}
	
	/**
	 * 退出讨论组
	 * @param gid
	 */
	public static void quitDiscussion(int gid){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureExitTempTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, gid, 0);
		}
	}
	
	
	/**
	 * No string fields are rejected here; names are passed through TextUtil.getFliteStr instead,
	 * and both member numbers go as decimal strings.
	 */
	public static void canYouJoinToTribe(
			int pic_id,
			int tribe_id,
			String tribe_name,
			int tribe_serv_id,
			
			int admin_nbr,
			String admin_nickname,
			int admin_inner_id,
			
			int new_member_nbr,
			String new_member_nickname,
			int new_member_inner_id)
	{
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().CanYouJoinToTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, 
					 pic_id, 
					 tribe_id, 
					 TextUtil.getFliteStr(tribe_name), 
					 tribe_serv_id, 
					 admin_nbr+"", 
					 TextUtil.getFliteStr(admin_nickname), 
					 admin_inner_id, 
					 new_member_nbr+"",
					 TextUtil.getFliteStr(new_member_nickname), 
					 new_member_inner_id
					 );
		}
	}
	
	
	/**
	 * Unlike canYouJoinToTribe, empty names end the call, and names that pass are sent unfiltered.
	 */
	public static void canIJoinToTribe(
			int pic_id,
			int tribe_id,
			String tribe_name,
			int tribe_serv_id,
			
			int admin_nbr,
			String admin_nickname,
			int admin_inner_id,
			
			int new_member_nbr,
			String new_member_nickname,
			int new_member_inner_id)
	{
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(TextUtil.isNull(tribe_name)
				|| TextUtil.isNull(admin_nickname)
				|| TextUtil.isNull(new_member_nickname))
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().CanIJoinToTribe(
					AotImCom.getInstance().getAotImSvc().imSvc, 
					 pic_id, 
					 tribe_id, 
					 tribe_name, 
					 tribe_serv_id, 
					 admin_nbr+"", 
					 admin_nickname, 
					 admin_inner_id, 
					 new_member_nbr+"",
					 new_member_nickname, 
					 new_member_inner_id,
					 ""
					 );
		}
	}
	
	/**
	 * 群修改信息
	 * @param group
	 * @param userKey
	 */
	public static void changeGroupInfo(GroupBean group,int userKey){
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}
		// The null check comes after the status checks, so a null group when offline also returns
		// silently.
		if(group == null)
			return;
		
		AotImFeatureCom.changeGroupInfo(group.gid, 
				TextUtil.getFliteStr(group.groupName) ,
				0,group.pic, group.auth_flag,
				0, 
				TextUtil.getFliteStr(group.broadcast), 
				TextUtil.getFliteStr(group.synopsis),
				0, userKey);
	}
	
	/**
	 * 群修改信息
	 * @param tribe_id
	 * @param tribe_name
	 * @param type
	 * @param pic_id
	 * @param auth_flag
	 * @param attribute
	 * @param broadcast
	 * @param synopsis
	 * @param kinds_type
	 * @param user_key
	 */
	public static void changeGroupInfo(int tribe_id,
			String tribe_name,
			int type,
			int pic_id,
			int auth_flag,
			int attribute,
			String broadcast,
			String synopsis,
			int kinds_type,
			int user_key){
		if(TextUtil.isNull(tribe_name) || TextUtil.isNull(broadcast) || TextUtil.isNull(synopsis)){
			return ;
		}
		if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}
		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureChangeTribeInfoe(
					AotImCom.getInstance().getAotImSvc().imSvc, 
					tribe_id, tribe_name , type, pic_id,
					auth_flag, attribute, broadcast, synopsis, kinds_type, user_key);
		}
	}
	
	
	
	
	/**
	 * Renames a discussion after checking only for an empty name and the online state; the
	 * init-config check is not made here.
	 */
	public static void modifyDiscussionName(int gid,String newGroupName,int userKey){
		if(TextUtil.isNull(newGroupName))
			return ;
		if(!AotImCom.getInstance().isOnLine()){
			return ;
		}

		if(AotImCom.getInstance().getAotImSvc() != null){
			AotImCom.getInstance().getAotImSvc().FeatureChangeTempTribeName(
					AotImCom.getInstance().getAotImSvc().imSvc, newGroupName, gid, userKey);
		}
	}
	
	
	/**
	 * Has no login or online checks: it works whenever a service object exists and returns the
	 * service's result. nType is forwarded unchanged.
	 */
	public static boolean FileDeCrypt(String srcFilePath,String destFilePath,int nType){
		if(AotImCom.getInstance().getAotImSvc() != null){
			return AotImCom.getInstance().getAotImSvc().FileDeCrypt(
					AotImCom.getInstance().getAotImSvc().imSvc, 
					srcFilePath, destFilePath, nType);
		}
		return false;
	}

}
