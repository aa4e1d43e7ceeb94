/*
 * Runs when a group-creation reply delivers the new group, and ignores a null group. It sets the
 * stored picture id on the group and saves it to the database and cache. It then sends a join
 * invitation for each nonzero user id in the member list, and finally sends a create-group message
 * to other devices.
 */
package cn.calnotra.activitys.group;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.manager.GroupManager;

import java.util.List;

/**
 * 创建群回调
 */
class CreageGroupCallBack implements AotImEventCallbackInterface<GroupBean>{
	
	/**
	 * Member user ids, not simbaids. Each is resolved through the user DAO before its invitation
	 * is sent.
	 */
	List<Integer> members = null;
	
	int groupPicId;
	
	public   CreageGroupCallBack(int groupPicId,List<Integer> list){
		this.groupPicId = groupPicId;
		members = list;
	}
	
	@Override
	public void callback(GroupBean group) {
		if(group != null){
			
			group.pic = groupPicId;
			//保存进数据库和缓存
			GroupManager.saveGroupInfo(group);
			//发送邀请
			for(int userid:members){
				
				if(userid == 0){
					continue;
				}
				
				// The user is looked up from the database rather than the user cache.
				UserInfoBean userInfo = DaoFactory.getInstance().getUserInfoDao().searchByUserId(userid);
				AotImFeatureCom.canYouJoinToTribe(groupPicId, group.gid, group.groupName, group.tdbs, GlobalVarData.getInstance().getCurrentSimbaId(), GlobalVarData.getInstance().getCurrentUserName(), GlobalVarData.getInstance().getCurrentUserId(), userInfo.simbaid, userInfo.getUnitNickName(), userInfo.userid);
			}
			
			AotImCom.getInstance().sendCreateGroupToDeviceMsg(group);
		}
	}
	
}
