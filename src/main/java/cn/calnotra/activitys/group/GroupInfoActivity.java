/*
 * Shows one group's details from the group cache and lets the user change its receive and prompt
 * settings, open member, shared space, roaming message and offline file screens, clear its chat
 * history, and quit or disband it. The group id comes from the intent or from saved state, and a
 * zero id or a cache miss closes the screen. initComponentValue reloads the cached group and
 * redraws every field, and it runs on each resume and after each group-info callback.
 * Pull-to-refresh sends a group-info request, and the refresh callbacks stop the spinner. isAdmin
 * decides whether the bottom action disbands or quits, while isManager decides whether the post,
 * brief and invite-member entries are editable or visible.
 */
package cn.calnotra.activitys.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.ClearContactRecordEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

/**
 * 群信息 界面
 * 
 */
public class GroupInfoActivity extends SimbaHeaderActivity implements CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener
{
	/** 群id */
	public static final String	GROUPID = "groupId";

	/** 群id*/
	private int gid;

	/** 群公告 图片 */
	private ImageView			postIcon;

	/** 群简介 图片 */
	private ImageView			briefIcon;

	/** 群头像 */
	private ImageView			iv_face;

	/** 群名称 */
	private TextView			tv_groupName;

	/** 群主姓名 */
	private TextView			tv_bossName;

	/** 群公告--内容 */
	private TextView			tv_postContent;

	/** 群简介--内容 */
	private TextView			tv_briefContent;

	/** 群成员总数--内容 */
	private TextView			tv_member_content;

	/** 群信息--成员 */
	View						layour_member;

	/** 群信息--公告 */
	View						layout_broadcast;

	/** 群信息--简介 */
	View						layout_brief;

	/** 消息提示(开/关) */
	private SwitchButton				cBox_notice;

	/** 消息接收(开/关) */
	private SwitchButton				cBox_receive;

	/** 是否是管理员 */
	private boolean				isAdmin	= false;

	/** 删除群/退出群文字 */
	private TextView			exitOrDisbandText;

	/** 退出或者解散群布局 */
	private LinearLayout		mExitOrDisbandLayout;

	/** AlertDialog接口 */
	private Dialog				dialog;

	/** 下拉刷新布局 */
	private PullToRefreshScrollView		mScrollView;

	/**
	 * Invite-member row, shown only when the user is a manager of the group.
	 */
	private View				addMemberLayout;

	/** 群ID */
	private TextView			gidText;

	/** 群对象 */
	private GroupBean			group;
	
	/**
	 * Opens the group's roaming message screen for gid.
	 */
	protected View				mRoaminMessageLayout;

	/**
	 * Opens the offline file screen, passing gid as a string.
	 */
	protected View				mOfflineFileLayout;

	/**
	 * Opens the group's shared space screen for gid.
	 */
	protected View				mSharedSpaceLayout;

	/**
	 * 结束刷新
	 */
	private static final int	REFRESH_COMPLETE	= 1;
	
	/**
	 * Used only by onRefresh when the network is down: it stops the pull-to-refresh spinner after
	 * a short delay instead of leaving it spinning.
	 */
	@SuppressLint("HandlerLeak")
	Handler						mHandler			= new Handler() {

														@Override
														public void handleMessage(Message msg)
														{
															switch (msg.what)
															{
															// 结束刷新
															case REFRESH_COMPLETE:
																mScrollView.onRefreshComplete();
																break;
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.activity_groupinfo);

		// view传递过来的数据
		initData();
		// A saved "gid" overrides the intent value, so a recreated activity keeps the group it
		// showed before.
		if(savedInstanceState != null && savedInstanceState.containsKey("gid"))
		{
			gid = savedInstanceState.getInt("gid");
		}

		// With no group id there is nothing to show, so the screen leaves before any view is
		// looked up or any listener is set.
		if (gid == 0)
		{
			onBackPressed();
		}
		else
		{
			// 实例化view组件
			initComponent();

			// 初始化事件处理
			initEvent();
		}

	}

	/**
	 * 数据初始化
	 */
	private void initData()
	{
		Intent intent = getIntent();
		// A missing extra yields 0, which the check in onCreate treats as invalid.
		gid = intent.getIntExtra(GROUPID, 0);
	}

	/**
	 * 实例化view组件
	 */
	@Override
	protected void initComponent()
	{
		super.initComponent();
		iv_face = (ImageView) findViewById(R.id.groupinfo_iv_face);
		tv_groupName = (TextView) findViewById(R.id.groupinfo_tv_groupname);
		tv_bossName = (TextView) findViewById(R.id.groupinfo_tv_boss_name);
		tv_postContent = (TextView) findViewById(R.id.groupinfo_tv_post_content);
		tv_briefContent = (TextView) findViewById(R.id.groupinfo_tv_brief_content);
		tv_member_content = (TextView) findViewById(R.id.groupinfo_tv_member_content);
		layour_member = findViewById(R.id.groupinfo_layout_member);
		layout_broadcast = findViewById(R.id.groupinfo_layout_post);
		layout_brief = findViewById(R.id.groupinfo_layout_brief);
		exitOrDisbandText = (TextView) findViewById(R.id.groupinfo_text_exitOrDisband);
		mExitOrDisbandLayout = (LinearLayout) findViewById(R.id.groupinfo_layout_exit_bottom);
		cBox_notice = (SwitchButton) findViewById(R.id.groupinfo_checkbox_msgprompt);
		cBox_receive = (SwitchButton) findViewById(R.id.groupinfo_checkbox_receive);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.groupinfo_scrollview);
		gidText = (TextView) findViewById(R.id.groupinfo_tv_gid);
		addMemberLayout = findViewById(R.id.groupinfo_layout_addmember);

		mTitleText.setText(getString(R.string.group_info));
		mRightBtn.setVisibility(View.INVISIBLE);// 隐藏加号
		postIcon = (ImageView) findViewById(R.id.groupinfo_img_post_icon);
		briefIcon = (ImageView) findViewById(R.id.groupinfo_img_brief_icon);
		mRoaminMessageLayout = findViewById(R.id.groupinfo_layout_roamingmessage);
		mOfflineFileLayout = findViewById(R.id.groupinfo_layout_offlinefile);
		mSharedSpaceLayout = findViewById(R.id.groupinfo_layout_sharedspace);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// 设置结束刷新
		mScrollView.onRefreshComplete();
		// 初始化页面数据
		initComponentValue();
	}

	/**
	 * 初始化事件处理
	 */
	@Override
	protected void initEvent()
	{
		super.initEvent();
		findViewById(R.id.groupinfo_layout_clear_msgreocrd).setOnClickListener(this);
		addMemberLayout.setOnClickListener(this);
		layour_member.setOnClickListener(this);
		layout_broadcast.setOnClickListener(this);
		layout_brief.setOnClickListener(this);
		mRoaminMessageLayout.setOnClickListener(this);
		mSharedSpaceLayout.setOnClickListener(this);
		mOfflineFileLayout.setOnClickListener(this);

		// Tapping either settings row flips its switch, and the change is then handled in
		// onCheckedChanged.
		findViewById(R.id.groupinfo_layout_receive).setOnClickListener(this);
		findViewById(R.id.groupinfo_layout_msgprompt).setOnClickListener(this);
		cBox_receive.setOnCheckedChangeListener(this);
		cBox_notice.setOnCheckedChangeListener(this);
		mScrollView.setOnRefreshListener(this);
		
		mExitOrDisbandLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// 判断是否是管理员
				if (isAdmin)
				{
					// 弹出确认窗口
					dialog = new SimbaAlertDialog(GroupInfoActivity.this, getString(R.string.dissolution_group), new SimbaAlertDialog.ClearBtnOnClickListener() {
						@Override
						public void onClick()
						{
							// Both disband and quit need a live IM connection; when offline, only
							// a toast is shown.
							if(AotImCom.getInstance().isOnLine()){
								// Registers a callback and gets back a key, which is sent with the
								// delete request. The callback does the local follow-up: it
								// broadcasts the dissolution, reloads group data, tells the user's
								// other devices, and sends receiver broadcast code 30 with the
								// gid.
								int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<GroupBean>() {

									@Override
									public void callback(GroupBean g)
									{
										// 发送解散群广播
										AotImCom.getInstance().sendDissolveGroupBroadcast(group.gid, group.groupName);
										// 刷新群信息
										GroupData.getInstance().initGroupData();
										// 通知其他端解散群
										AotImCom.getInstance().sendDeleteGroupToDeviceMsg(group.gid);
										// 发送广播
										AotImCallReceiverHandle.sendBroadcast(30,""+group.gid);
									}
								});
								// 向服务器发送删除群的请求
								AotImFeatureCom.deleteGroup(group.gid, userKey);
								
								// 销毁当前activity,以及其子类activity
								StackManager.pollChatActivity();
							}else{
								ToastUtils.display(GroupInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
							}
						}
					});
					dialog.show();
					
				}
				else
				{
					// 弹出提示框确认是否退出
					dialog = new SimbaAlertDialog(GroupInfoActivity.this, getString(R.string.quit_group), new SimbaAlertDialog.ClearBtnOnClickListener() {
						@Override
						public void onClick()
						{
							if(AotImCom.getInstance().isOnLine()){
								// Quitting only proceeds when a current user is known; otherwise
								// the confirm does nothing. Unlike disband, it does not wait for a
								// reply: the request is sent with key 0, and the group row,
								// message registration, member rows and group chat contact are
								// removed locally right away, before the screen closes.
								if(GlobalVarData.getInstance().getCurrentUser() != null){
									// 删除成员
									AotImFeatureCom.deleteGroupMember(group.gid, String.valueOf(GlobalVarData.getInstance().getCurrentUser().simbaid), 0);
									// 从db中删除群
									DaoFactory.getInstance().getGroupDao().deleteByGid(group.gid);
									// 取消注册群消息
									AotImCom.getInstance().unReightGroup(group.gid);
									// 发送退群广播
									AotImCom.getInstance().sendQuitGroupBroadcast(group.gid, group.groupName);
									// 删除群联系人
									DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
									// 删除群会话
									DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, 2);
									// 刷新群信息
									GroupData.getInstance().initGroupData();
									// 页面后退
									onBackPressed();
									// 销毁当前activity,以及其子类activity
									StackManager.pollChatActivity();
								}
							}else{
								ToastUtils.display(GroupInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
							}
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * 初始化页面数据
	 */
	@Override
	protected void initComponentValue()
	{
		// 获取对象
		this.group = GroupCacheManager.getInstance().getGroup(gid);
		// If the group is no longer in the cache, for example after it was deleted, the screen
		// closes instead of showing stale fields.
		if (this.group != null && gid != 0)
		{
			// 获取该用户是否为该群管理员
			if (group != null)
				isAdmin = group.isAdmin();

			tv_groupName.setText(group.groupName);
			tv_bossName.setText(group.getCreatorName());
			tv_postContent.setText(group.broadcast);
			tv_briefContent.setText(group.synopsis);
			gidText.setText("(" + gid + ")");
			// Admins see the disband label, and others see the quit label, matching the branch
			// taken in the bottom action's click handler.
			if (isAdmin)
			{
				exitOrDisbandText.setText(R.string.dissolution_of_the_group);
			}
			else
			{
				exitOrDisbandText.setText(R.string.quit_of_the_group);
			}

			cBox_receive.setChecked(group.isReceiveMsg());
			cBox_notice.setChecked(group.isPromptMsg());
			SimbaImageLoader.displayGroupSystemIcon(iv_face, group.pic);

			// Managers can edit the post and brief and invite members; the pencil icons and the
			// invite row are hidden for everyone else.
			boolean flag = group.isManager();
			if (flag)
			{
				postIcon.setVisibility(View.VISIBLE);
				briefIcon.setVisibility(View.VISIBLE);
				addMemberLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				postIcon.setVisibility(View.GONE);
				briefIcon.setVisibility(View.GONE);
				addMemberLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			onBackPressed();
		}

	}

	/**
	 * 清空聊天记录
	 */
	public void clearChatRecord()
	{
		// Asks for confirmation, then deletes every stored message for gid with type 2, the same
		// type this class uses for the group's chat contact.
		dialog = new SimbaAlertDialog(GroupInfoActivity.this, getString(R.string.clear_msg_record), new SimbaAlertDialog.ClearBtnOnClickListener() {

			@Override
			public void onClick()
			{
				// 删除所有消息
				DaoFactory.getInstance().getChatRecordDao().delete(gid, 2);
				//发送删除会话事件
				ChatContactBean contact = new ChatContactBean();
				contact.sessionId = gid;
				contact.type = 2;
				
				// The cleared-record event, the contact removal and the cache clear run in that
				// order so the group's chat entry and its last-message preview disappear together.
				EventBus.getDefault().post(ClearContactRecordEvent.createEvent(contact));
				ChatContactData.getInstance().removeContact(contact);
				//删除缓存
				LastMsgCacheManager.getInstance().clear(contact);
				NewDataToast newDataToast = NewDataToast.makeText(GroupInfoActivity.this, getString(R.string.clear_msg_record_success), false,60, 17);
				newDataToast.show();
			}
		});
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under the same "gid" key that onCreate and onRestoreInstanceState read back.
		outState.putInt("gid", gid);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.containsKey("gid"))
		{
			gid = savedInstanceState.getInt("gid");
			// A restored id of 0 is treated like a missing group and closes the screen.
			if (gid == 0)
			{
				onBackPressed();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		// Switch changes are ignored until initComponentValue has loaded the group.
		if (group != null)
		{
			if (id == R.id.groupinfo_checkbox_msgprompt)
			// 消息提示
			{
				// The prompt setting is stored by gid through GroupBean. The receive setting is
				// saved to shared preferences and on the cached bean, and it also registers or
				// unregisters group messages with the IM layer.
				GroupBean.setPromptMsg(gid, isChecked);
			}
			else if (id == R.id.groupinfo_checkbox_receive)
			// 是否接受消息
			{
				// 保存是否接收群消息
				SharePrefs.setIsNeedReceiveGroupMSG(this, group.gid, isChecked);

				if (isChecked)
				{
					group.setReceiveMsg(true);
					AotImCom.getInstance().registGroupMsg(group.gid); // 注册群消息
				}
				else
				{
					group.setReceiveMsg(false);
					AotImCom.getInstance().unReightGroup(group.gid); // 取消注册群消息
				}
			}
		}
	}

	// 刷新群详细资料
	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// When offline, a toast is shown and the spinner is stopped 100 ms later through mHandler.
		// When online, the request is sent and the spinner stops in refreshGroupInfo or
		// refreshGroupInfoFail.
		if (!NetWorkUtils.isAvailable(this))
		{

			ToastUtils.display(GroupInfoActivity.this, R.string.network_disconnect);
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 100);
		}
		else
		{
			// 发送获取群信息
			AotImFeatureCom.getGroupInfo(gid);
		}
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		// Each case accepts both a row id and a button id, so either view leads to the same
		// screen.
		case R.id.groupinfo_layout_sharedspace:
		case R.id.groupinfo_btn_sharedspace:
		{
			ActivityUtil.toShareSpaceActitivty(this, gid);
			break;
		}
		case R.id.groupinfo_layout_roamingmessage:
		case R.id.groupinfo_btn_roamingmsg:
		{
			ActivityUtil.toGroupRoamingMessageActivity(this, gid);
			break;
		}
		case R.id.groupinfo_layout_offlinefile:
		{
			ActivityUtil.toFriendOfflineFilesActitivty(this, gid + "");
			break;
		}
		case R.id.groupinfo_layout_member:
			// Uses the group loaded in initComponentValue; the 0 argument is passed through as
			// given.
			ActivityUtil.toGroupMemberListActivity(this, group.gid, 0, group.groupName);
			break;
		case R.id.groupinfo_layout_addmember:// 邀请成员
			ActivityUtil.toAddMemberForGroup(this, group.gid);
			break;
		case R.id.groupinfo_layout_post:// 群公告
			// Only managers can edit; 0 opens the post editor and 1 opens the brief editor,
			// matching the two rows.
			if (group != null && group.isManager())
				ActivityUtil.toAlertGroupDataActivity(this, group.gid, 0);
			break;
		case R.id.groupinfo_layout_brief:// 群简介
			if (group != null && group.isManager())
				ActivityUtil.toAlertGroupDataActivity(this, group.gid, 1);
			break;
		case R.id.groupinfo_layout_receive:
		{
			// Flips the switch only; any saving happens in onCheckedChanged.
			cBox_receive.setChecked(!cBox_receive.isChecked());
			break;
		}
		case R.id.groupinfo_layout_msgprompt:
		{
			cBox_notice.setChecked(!cBox_notice.isChecked());
			break;
		}
		case R.id.groupinfo_layout_clear_msgreocrd:
		{
			clearChatRecord();
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void quitGroup(int gid)
	{
		// Closes the chat screens and this one only when the quit concerns the group shown here.
		if(gid == this.gid)
		{
			StackManager.pollChatActivity();
			onBackPressed();
		}
	}

	@Override
	public void refreshGroupInfoFail()
	{
		// Even on failure, the page is redrawn from the cache and the spinner is stopped so the
		// pull gesture does not stay stuck.
		super.refreshGroupInfoFail();
		initComponentValue();
		mScrollView.onRefreshComplete();
	}
	@Override
	public void refreshGroupInfo()
	{
		// New group info has arrived, so the page is redrawn from the cache and the
		// pull-to-refresh finishes.
		super.refreshGroupInfo();
		// 初始化页面数据
		initComponentValue();
		// 结束刷新
		mScrollView.onRefreshComplete();
	}
	/**
	 * This screen shows no member list, so a member refresh only needs to stop the spinner.
	 */
	@Override
	public void refreshGroupMember()
	{
		super.refreshGroupMember();
		mScrollView.onRefreshComplete();
	}

	/**
	 * As with a successful member refresh, only the spinner needs stopping.
	 */
	@Override
	public void refreshGroupMemberFail()
	{
		super.refreshGroupMemberFail();
		mScrollView.onRefreshComplete();
	}

}
