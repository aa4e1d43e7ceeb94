/*
 * Shows the members of one discussion group and opens a one-to-one chat with a member when tapped.
 * The group id and title come from the launching intent. The list is filled from the local
 * group-relation table on create, on resume and in the group refresh callbacks. The screen also
 * asks the IM layer for fresh members and closes itself when the group id is zero, the group is
 * not in the group cache, or the user quits this group.
 */
package cn.calnotra.activitys.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.adapter.DiscussionMemberListAdapter;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.OpenChatActivityUtil;

public class DiscussionMemberListActivity extends SimbaHeaderActivity
{

	/**
	 * Intent extra key for the group id; a missing extra reads as 0, which makes validateGroup
	 * close the screen.
	 */
	public static final String	GROUPID		= "gid";

	/**
	 * Intent extra key for the header title text.
	 */
	public static final String	GROUPNAME	= "title";

	private int					gid;

	private String				mTitleName;
	
	private GroupBean			group		= null; // 当前群对象

	protected DiscussionMemberListAdapter	mAdapter;

	protected ListView			mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussionmember);
		
		initIntent();
		initComponent();
		initComponentValue();
		initEvent();

		// Asks the IM layer for the current member list of gid; until the refresh callbacks run,
		// the list shows whatever the local table already holds.
		AotImCom.getInstance().getGroupMember(gid); // 刷新群成员

	}
	@Override
	protected void initComponent()
	{
		super.initComponent();
		mListView = (ListView) findViewById(R.id.discussionmember_list);
		mAdapter = new DiscussionMemberListAdapter(this);
		mListView.setAdapter(mAdapter);
		// A zero cache colour hint keeps the list background transparent while scrolling instead
		// of filling it with a solid colour.
		mListView.setCacheColorHint(0);
		mRightBtn.setVisibility(View.INVISIBLE);// 隐藏加号
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the list from the local table on every return to the screen, then checks the
		// group still exists.
		initComponentValue();
		validateGroup();
	}
	
	protected void validateGroup()
	{
		// 群Id无效则返回
		if (gid == 0)
		{
			onBackPressed();
		}
		// 获取群对象
		group = GroupCacheManager.getInstance().getGroup(gid);
		if (group == null || group.gid == 0)
		{
			onBackPressed();
		}
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Guards the position against the adapter size so the get below stays within the
				// list.
				if (arg2 < mAdapter.getCount())
				{
					GroupRelationBean groupRelation = mAdapter.getList().get(arg2);
					if (groupRelation != null)
					{
						// Opens a private chat with the tapped member's user id.
						OpenChatActivityUtil.openChatActivityByUser(groupRelation.userid, DiscussionMemberListActivity.this);
					}
				}
			}
		});
	}

	private void initIntent()
	{
		Intent intent = getIntent();
		gid = intent.getIntExtra(GROUPID, 0);
		mTitleName = intent.getStringExtra(GROUPNAME);
	}

	@Override
	protected void initComponentValue()
	{
		mTitleText.setText(mTitleName);
		super.initComponentValue();
		// Loads the relation rows for gid from the local database into the adapter;
		// notifyDataSetChanged then redraws the list.
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新讨论组成员
	 */
	@Override
	public void refreshGroupMember()
	{
		// 获取群成员
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void quitGroup(int gid)
	{
		super.quitGroup(gid);
		// The callback can name any group, so only a quit of the group shown here closes the
		// screen.
		if(gid == this.gid)
		{
			onBackPressed();
		}
	}

	@Override
	public void refreshGroupInfo()
	{
		super.refreshGroupInfo();
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}

}
