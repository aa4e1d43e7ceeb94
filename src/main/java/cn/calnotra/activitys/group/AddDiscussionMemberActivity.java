/*
 * Adds the users picked in the inherited selection list to an existing discussion group, whose id
 * comes in the intent. On confirm, it loads the group from the cache and reads the group's stored
 * relations. It keeps only selected users who resolve to a cached user with a nonzero simbaid that
 * is not already among those relations. It then registers a callback, sends the add request with
 * the filtered simbaid list and the callback key, and closes at once. When the reply arrives, the
 * callback refreshes the member list, clears the discussion image and sends a join result for each
 * added user.
 */
package cn.calnotra.activitys.group;

import android.app.Dialog;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.selectmember.SelectUserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加讨论组成员界面
 */
public class AddDiscussionMemberActivity extends SelectUserActivity{

	/**
	 * Intent extra key for the target group id. A zero value makes initData close the screen.
	 */
	public static final String GROUPID = "groupid";
	
	/**
	 * Group id read in initData and used by addDiscussionMember. A value of 0 means no group was
	 * given.
	 */
	private int gid;
	
	private Dialog mDialog;

	@Override
	protected void onSureBtnClick() {
		addDiscussionMember();
	}
	
	@Override
	protected void initData() {
		if(getIntent() != null){
			gid = getIntent().getIntExtra(GROUPID, 0);
			
			// finish only schedules closing, so the method still returns normally.
			if(gid == 0){
				finish();
			}
		}
	}
	
	@Override
	protected void setHeaderDefaultTitle() {
		setHeaderTitle("添加讨论组成员");
	}
	
	/**
	 * Dismisses and drops the dialog, so a second call does nothing.
	 */
	protected void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	/**
	 * 添加讨论组成员
	 */
	private void addDiscussionMember(){
	    // If the group is not cached, nothing is sent and the screen stays open.
	    final GroupBean group =  GroupCacheManager.getInstance().getGroup(gid);

	    // With nothing selected, the method returns without closing the screen.
	    if(mSelectSet == null || mSelectSet.getSize() == 0){
	         return;
	    }
	    if(group != null){
    	    // The nbr values of the existing relations are compared against each user's simbaid
    	    // below to skip people already in the group.
    	    List<GroupRelationBean> list_grbean = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);
    	    final List<Integer> list_checkId = new ArrayList<Integer>();
    	    // Final so the callback can read it. It holds the simbaids to add, in selection order.
    	    final List<Integer> tempList = new ArrayList<Integer>();
    	    for(GroupRelationBean b:list_grbean){
    	         list_checkId.add(b.nbr);
    	    }
    	    int size = mSelectSet.getSize();
    	    List<SelectMemberItem> list = mSelectSet.getSelectList();
    	    // An item is skipped if its userid is 0, it is not cached, its simbaid is already
    	    // listed, or its simbaid is 0. For example, with existing nbrs {11, 12} and picks
    	    // mapping to 12, 13 and 0, only 13 is sent.
    	    for(int i=0; i<size; i++){
    	    	 SelectMemberItem item = list.get(i);
                 int userid = item.userid;
                 if(userid == 0){
                     continue;
                 }
                 UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(userid);
                 if(user == null){
                     continue;
                 }
                 if(list_checkId.contains(user.simbaid)){
                     continue;
                 }
                 if(user.simbaid==0){
                	 continue;
                 }
    	    	 tempList.add(user.simbaid);
    	    }

    	    // The key returned by put links the server reply to this callback, which runs only
    	    // when that reply arrives.
    	    int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
                @Override
                public void callback(Object obj) {
                	AotImCom.getInstance().getGroupMember(group.gid);

					if(tempList != null){
						DiscussionImageHelper.clearDiscussionImage(group.gid);
						for(int simbaid:tempList){
							// Users are looked up again by simbaid because the list holds simbaids
							// only.
							UserInfoBean user =UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
							if(user == null){
								continue;
							}
							if(user.simbaid==0){
								continue;
							}
						    AotImCom.getInstance().SendJoinToTribeResult(3, 0, group.gid, group.groupName, group.tdbs, GlobalVarData.getInstance().getCurrentSimbaId()+"", GlobalVarData.getInstance().getCurrentUserName(), GlobalVarData.getInstance().getCurrentUserId(), user.simbaid+"", user.getUnitNickName(), user.userid,"");	
						} 
					}
                }
    	    }); 
    	    AotImFeatureCom.addDiscussionMember(group.gid, tempList, userKey);
    	    // The screen closes right after sending, so the callback uses only the captured group
    	    // and list.
    	    finish();
	    }
	}
}
