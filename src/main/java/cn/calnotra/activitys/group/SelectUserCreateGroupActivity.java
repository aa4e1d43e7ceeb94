/*
 * Lets the user pick users and either hands the choice to the inherited create-group flow or
 * invites the picked users into an existing group. initData fills the inherited selection set from
 * the "userids" extra and reads the add-mode flag and group id. The confirm button then branches
 * on that flag. In add mode, addmemberToGroup loads the group and its current members, skips users
 * who are already members or have no simbaid, and calls AotImFeatureCom.canYouJoinToTribe for each
 * remaining user.
 */
package cn.calnotra.activitys.group;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.selectmember.SelectUserActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectUserCreateGroupActivity extends SelectUserActivity
{
	public static final String NAME_isAdd = "isAdd";
	public static final String NAME_groupId = "groupId";
	
	boolean isAddNewMember = false;
	int     groupId = 0;
	
	@Override
	protected void initData()
	{
		// Both Exception and Error are caught, so a bad intent extra leaves isAddNewMember false
		// and groupId 0, and the screen opens in plain create mode.
		try
		{
			
			if (getIntent() != null)
			{
				int[] userids = getIntent().getIntArrayExtra("userids");
				
				if (userids != null)
				{
					for (int userId : userids)
					{
						mSelectSet.add(SelectMemberItem.obtainUserMember(userId));
					}
				}
				
				isAddNewMember=getIntent().getBooleanExtra(NAME_isAdd, false);
				groupId=getIntent().getIntExtra(NAME_groupId, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		
	}
	
	protected void onSureBtnClick()
	{
		// Without the isAdd extra this defers to the inherited confirm behaviour. In add mode it
		// sends the invites and closes the screen straight away, without waiting for any reply.
		if(!isAddNewMember)
		{
			super.onSureBtnClick();
		}else
		{
			addmemberToGroup(true);
			
			finish();
		}
	}
	
	
	private void addmemberToGroup(boolean isGroup)
	{
		GroupBean group = DaoFactory.getInstance().getGroupDao().searchById(groupId);
		List<GroupRelationBean> list_grbean = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);
		List<Integer> list_checkId = new ArrayList<Integer>();
		List<Integer> tempList=new ArrayList<Integer>();
		// The group's current member numbers are gathered first, so that selected users who are
		// already in the group can be skipped below.
		for(GroupRelationBean b:list_grbean)
		{
			list_checkId.add(b.nbr);
		}
		
		for(int i=0;i<mSelectSet.getSize();i++)
		{
			SelectMemberItem item=mSelectSet.getSelectList().get(i);
			
			// Empty slots and entries with userid 0 are not real users and are passed over.
			if(item==null ||item.userid==0)
			{
				continue;
			}

			UserInfoBean user = DaoFactory.getInstance().getUserInfoDao().searchByUserId(item.userid);
			
			// simbaid is boxed and matched against the member numbers. For example, members [5, 9]
			// with a selected simbaid of 9 means no invite is sent.
			if(list_checkId.contains(user.simbaid))
			{
				continue;
			}
			
			if(user.simbaid==0)
			{
				continue;
			}
			
			if(isGroup)
			{
				AotImFeatureCom.canYouJoinToTribe(group.pic, group.gid, group.groupName, group.tdbs, 
						GlobalVarData.getInstance().getCurrentSimbaId(), 
						GlobalVarData.getInstance().getCurrentUserName(), 
						GlobalVarData.getInstance().getCurrentUserId(), 
						user.simbaid, 
						user.getUnitNickName(), 
						user.userid);
				
			}else
			{
				tempList.add(user.simbaid);
			}
			
			
		}

	}

	
}
