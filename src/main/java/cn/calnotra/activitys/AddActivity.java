/*
 * Builds the add menu as a list of entries, each with a title, a description, an icon and a click
 * action, and gives them to a DiscoverAdapter in one batch. Managers get two extra entries first,
 * for adding a department and adding members. The friend, group and discussion entries that follow
 * are built for every user. The department and member actions read the stored company when clicked
 * and open their screen only when it has a nonzero id.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.ManagerEvent;
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.activitys.group.CreateDiscussionActivity;
import cn.calnotra.activitys.group.CreateGroupActivity;
import cn.calnotra.adapter.DiscoverAdapter;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DiscoverBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;

import java.util.ArrayList;

public class AddActivity extends FragmentActivity{
	
    private ListView mListView;
    
    private DiscoverAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add);
		
		initComponent();
	}
	
	protected void initComponent(){
		
		mListView =  (ListView) findViewById(R.id.listview);
		setTitle("添加");
		
		mAdapter = new DiscoverAdapter(AddActivity.this);
		
		mListView.setAdapter(mAdapter);
		
		// initData runs last because it fills mAdapter, which must already be created and attached
		// to the list.
		initData();
	}
	
	/**
	 * Any non-null ManagerEvent only redraws the current rows. The list is not rebuilt, so a
	 * change in manager status does not add or remove the manager entries until initData runs
	 * again.
	 */
	public void onEventMainThread(ManagerEvent event) {
		if(event!=null)
		{
			if(null!=mAdapter)
				mAdapter.notifyDataSetChanged();;
		}
    }
	
	protected void initData()
	{	
		ArrayList<DiscoverBean> mListBean = new ArrayList<DiscoverBean>();
		int discover_icon;
		// The manager flag is read once, while the list is built. A manager gets five entries and
		// any other user gets three.
		if(GlobalVarData.getInstance().isManager)
		{
			discover_icon = R.drawable.icon_menu_adddepart_bg;
			mListBean.add(new DiscoverBean("添加部门", "为当前组织添加部门", discover_icon, 8,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The company is read at click time, not when the list is built. A null
					// company or an id of 0 makes the click do nothing.
					CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
					if(null!=companyBean && companyBean.id!=0)
						ActivityUtil.toAddDepartmentActivity(AddActivity.this, companyBean.id);
				}
			}));
			
			discover_icon = R.drawable.icon_menu_adddepartmember_bg;
			mListBean.add(new DiscoverBean("添加成员", "可以从通讯录为当前组织添加新成员", discover_icon, 8,new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
					if(null!=companyBean && companyBean.id!=0)
						ActivityUtil.toAddDepartMemberActivity(AddActivity.this, companyBean.id);
				}
			}));
		}
		
		discover_icon = R.drawable.icon_menu_addfriend_bg;
		mListBean.add(new DiscoverBean("添加好友", "手动添加好友", discover_icon, 8,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ActivityUtil.toActivity(AddActivity.this, SearchFriendActivity.class);
			}
		}));
		
		discover_icon = R.drawable.icon_menu_creategroup_bg;
		mListBean.add(new DiscoverBean("创建群组", "多人固定群组聊天", discover_icon, 8,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ActivityUtil.toActivity(AddActivity.this, CreateGroupActivity.class);
			}
		}));
		discover_icon = R.drawable.icon_menu_creatediscussion_bg;
		mListBean.add(new DiscoverBean("创建讨论组", "临时建立多人聊天", discover_icon, 8,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ActivityUtil.toActivity(AddActivity.this, CreateDiscussionActivity.class);
			}
		}));
		
		// The new list must be set before notifyDataSetChanged so that the redraw shows these
		// entries.
		mAdapter.setList(mListBean);
		mAdapter.notifyDataSetChanged();
	}
}
