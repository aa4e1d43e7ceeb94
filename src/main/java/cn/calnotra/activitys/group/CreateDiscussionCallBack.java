/*
 * Runs when the create-discussion reply delivers the new group, and does nothing for a null group
 * or a null selection set. For each selected item with a nonzero userid that maps to a cached user
 * with a nonzero simbaid, it builds a relation row and sends a join result. It then adds a row for
 * the current user, inserts all rows in one batch and sends the new discussion to other devices.
 */
package cn.calnotra.activitys.group;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.AdapterSelectSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建讨论组回调
 */
class CreateDiscussionCallBack implements AotImEventCallbackInterface<GroupBean>{
	
	/**
	 * The activity's selection set, read only when the reply arrives, so changes made to it before
	 * then affect which members are recorded.
	 */
	protected AdapterSelectSet<SelectMemberItem> mSelectSet = null;
	
	public  CreateDiscussionCallBack(AdapterSelectSet<SelectMemberItem> mSelectSet){
		this.mSelectSet = mSelectSet;
	}
	
	@Override
	public void callback(GroupBean group) {
		if(group != null){
			
			List<GroupRelationBean> groupRelations = new ArrayList<GroupRelationBean>();
			
			//防止崩溃数据
			if(mSelectSet == null )
				return;
			
			List<SelectMemberItem> list = mSelectSet.getSelectList();
			
			//这里要批量加入群用户关系
			for(SelectMemberItem item : list){
				
				if(item == null || item.userid == 0)
					continue;
				
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(item.userid);
				
				if(user == null){
					continue;
				}
				if(user.simbaid==0){
					continue;
				}
				GroupRelationBean gr= new GroupRelationBean();
				gr.userid = user.userid;
				gr.gid = group.gid;
				// Member rows set groupType to 1, while the current user's row below leaves it at
				// its default.
				gr.groupType = 1;
				gr.username = user.getUnitNickName();
				groupRelations.add(gr);
				
				AotImCom.getInstance().SendJoinToTribeResult(3, 0, group.gid, group.groupName, group.tdbs, GlobalVarData.getInstance().getCurrentSimbaId()+"", GlobalVarData.getInstance().getCurrentUserName(), GlobalVarData.getInstance().getCurrentUserId(), user.simbaid+"", user.getUnitNickName(), user.userid,"");
			}
			
			//把自己加入到群中
			GroupRelationBean gr= new GroupRelationBean();
			gr.userid = GlobalVarData.getInstance().getCurrentUserId();
			gr.username = GlobalVarData.getInstance().getCurrentUserName();
			gr.gid = group.gid;
			groupRelations.add(gr);
			
			//插入数据库
			DaoFactory.getInstance().getGroupRelarionDao().inserts(groupRelations);
			
			AotImCom.getInstance().sendCreateDiscussionToDeviceMsg(group);
		}
	}
	
}
