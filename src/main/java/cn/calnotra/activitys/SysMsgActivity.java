/*
 * Shows the stored system messages (friend and group requests and others) in a pull-to-refresh
 * list paged out of the system-message DAO. onCreate builds the views, wires the listeners and
 * then loads the first page. onResume moves queued incoming messages to the top of the list.
 * Pulling from the end runs ObtainMessageTask, which moves the shared start/length window forward
 * and fills listTemp; msgTaskListener then appends that page on the UI thread. Messages added at
 * the top shift start and dbMsgCount by the same count, so later page offsets stay in step with
 * the database.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.friendgroup.AddFriendActivity;
import cn.calnotra.activitys.group.JoinGroupActivity;
import cn.calnotra.adapter.SysMsgAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SysMsgActivity extends SimbaHeaderActivity implements PullToRefreshBase.OnRefreshListener
{
	/**
	 * Page size for every page after the first, and the smallest size the first page can have.
	 */
	private static final int DEFAULTLENGTH = 5;
	private PullToRefreshListView mListView;
	private SysMsgAdapter mAdapter;
	private List<SysMsgBean> mList;
	/**
	 * The first page may be larger than DEFAULTLENGTH. After that, each page is DEFAULTLENGTH or
	 * whatever remains below dbMsgCount.
	 */
	private int length = DEFAULTLENGTH;// 每次取出消息的条数
	/**
	 * Written by the background task and read in onPostExecute; it holds only the most recent
	 * page.
	 */
	private List<SysMsgBean> listTemp;
	/**
	 * Database offset of the page loaded most recently.
	 */
	private int start = 0;// 开始位置
	/**
	 * Set from the "notifyMsg" intent extra; the value 1 changes how the left button leaves the
	 * screen.
	 */
	private int notifyMsg = 0;
	private int dbMsgCount = 0;// 数据库总消息数目
	/**
	 * Kept so that a pull made while a load is still running can be ignored.
	 */
	private GenericTask msgTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);
		initComponent();
		initEvent();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		receiveSysMsg();
		
		ChatContactBean contact = new ChatContactBean();
		// Registers a contact of type 5 as the current chat while this screen is in front.
		contact.type = 5;
		CurrentChatData c = CurrentChatData.getInstance();
		c.setCurrentChatContact(contact);		
	}

	@Override
	public void receiveSysMsg()
	{
		super.receiveSysMsg();
		List<SysMsgBean> receiveList = MsgQueue.getInstance().getSysMsgList();
		DaoFactory.getInstance().getSysMsgDao().updeateShow();
		if (receiveList != null)
		{
			if (mList == null)
			{
				mList = new ArrayList<SysMsgBean>();
			}
			// New messages go to the front. start and dbMsgCount each grow by their count, so the
			// next page offset skips rows that are already shown. For example, start 0 with 2
			// arrivals becomes 2, and the next pull reads from 2+5=7.
			mList.addAll(0, receiveList);
			start += receiveList.size();
			dbMsgCount += receiveList.size();
			mAdapter.setList(mList);
			mListView.getRefreshableView().setSelection(0);
		}
		// Runs even when nothing arrived, so the read state written by updeateShow is redrawn.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能描述：初始化数据
	 * 
	 */
	public void initData()
	{
		notifyMsg = getIntent().getIntExtra("notifyMsg", 0);
		dbMsgCount = DaoFactory.getInstance().getSysMsgDao().searchCount();
		// The queued count is read before getSysMsgList is called. A larger queue widens the first
		// page: 8 queued messages give length 8, so search(0, 8) runs.
		int moneyMsgCount = MsgQueue.getInstance().getSysMsgCount();
		MsgQueue.getInstance().getSysMsgList();
		DaoFactory.getInstance().getSysMsgDao().updeateShow();
		NotificationMsg.getInstance().cancelSysMsgNotify();
		if (moneyMsgCount > DEFAULTLENGTH)
		{
			length = moneyMsgCount;
		}
		mList = DaoFactory.getInstance().getSysMsgDao().search(0, length);

		mAdapter.setList(mList);

		// If the first page already covers every stored message, pulling is turned off. For
		// example, length 5 with dbMsgCount 5 disables it, while dbMsgCount 6 leaves it on.
		if (length >= dbMsgCount)
		{
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initComponent()
	{
		super.initComponent();

		mListView = (PullToRefreshListView) findViewById(R.id.sysmsg_list);
		mAdapter = new SysMsgAdapter(this);
		// Pulling from the end loads further pages after the rows already shown.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setAdapter(mAdapter);
		DaoFactory.getInstance().getSysMsgDao().search(0, 20);

		mTitleText.setText(getString(R.string.system_message));
		mRightBtn.setText(R.string.empty);
		mRightBtn.setVisibility(View.VISIBLE);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setSelector(R.drawable.selector);
		mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mListView.getLoadingLayoutProxy().setPullLabel("下拉获取验证消息记录");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在获取验证消息记录");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开已获取验证消息记录");
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (mList == null || mList.size() <= 0)
				{
					return;
				}

				// The pull-to-refresh list counts its header row in click positions, so the item
				// index is one less.
				final SysMsgBean sm = mList.get(arg2 - 1);
				if (sm == null)
				{
					return;
				}

				Intent intent = new Intent();
				outer:
				switch (sm.type)
				{
				case 1:
					FriendSysMsg fsm = sm.getFriendSysMsg();
					switch (fsm.type)
					{
					// A pending friend request (result 0) older than 259200000 ms, which is 3 × 24
					// × 3600 × 1000, is marked result 3 and saved, and no screen opens. A fresh
					// one opens AddFriendActivity. Any other friend message falls through to the
					// chat step below.
					case 240:
						if (fsm.result == 0)
						{
							// 超过三天的请求视为无效
							if (System.currentTimeMillis() - sm.time > 259200000L)
							{
								ToastUtils.display(SysMsgActivity.this, "消息无效");
								fsm.result = 3;
								DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
								mAdapter.notifyDataSetChanged();
								break outer;
							}
							intent.setClass(SysMsgActivity.this, AddFriendActivity.class);
							intent.putExtra("msg", sm.getFriendSysMsg());
							startActivity(intent);
							break outer;
						}
					}
					// 判断用户是否还存在
					UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(fsm.senderid);
					// A chat opens only if the cache still holds a user whose id matches the
					// sender.
					if (user == null || user.userid != fsm.senderid)
					{
						break;
					}
					// 跳转到聊天界面
					OpenChatActivityUtil.openChatActivityByUser(fsm.senderid, SysMsgActivity.this);
					break;
				case 2:
					GroupSysMsg gsm = sm.getGroupSysMsg();
					// Applies the same three-day rule to pending group requests, saving result 3
					// when expired and otherwise opening JoinGroupActivity.
					if (gsm != null && gsm.result == 0)
					{
						// 超过三天的请求视为无效
						if (System.currentTimeMillis() - sm.time > 259200000L)
						{
							ToastUtils.display(SysMsgActivity.this, "消息无效");
							gsm.result = 3;
							DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
							mAdapter.notifyDataSetChanged();
							break;
						}
						intent.setClass(SysMsgActivity.this, JoinGroupActivity.class);
						intent.putExtra("msg", sm.getGroupSysMsg());
						startActivity(intent);
						break;
					}

					if (gsm == null)
					{
						break;
					}
					GroupBean group = GroupCacheManager.getInstance().getGroup(gsm.groupid);
					// 判断群组是否还存在
					if (group == null || group.gid != gsm.groupid)
					{
						break;
					}
					// 跳转到聊天界面
					OpenChatActivityUtil.openChatActivityByGroup(group.gid, group.groupName, SysMsgActivity.this);
					break;
				case 3:
					ActivityUtil.toFeedbackActivity(SysMsgActivity.this);
					break;
				}

			}
		});
		mListView.setOnRefreshListener(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		// The confirmation appears only when the list has rows. Confirming deletes all stored
		// messages, removes the system contact and closes the screen.
		if (mAdapter.getCount() != 0)
		{
			Dialog dialog = new SimbaAlertDialog(this, "清空所有验证消息", new SimbaAlertDialog.ClearBtnOnClickListener()
			{
				@Override
				public void onClick()
				{
					DaoFactory.getInstance().getSysMsgDao().deleteAll();
					mList = null;
					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
					ChatContactData.getInstance().deleteSysContact();
					NewDataToast.makeText(SysMsgActivity.this, "验证消息已清空", true, 60, Gravity.CENTER).show();
					finish();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onLeftBtnClick()
	{
		super.onLeftBtnClick();
		// When opened from a notification (notifyMsg 1), the screen finishes and jumps by package
		// name instead of doing a normal back.
		if (notifyMsg == 1)
		{
			finish();
			String packageName = getApplicationContext().getPackageName();
			PackUtils.jumpActivity(this, packageName);
		}
		else
		{
			onBackPressed();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		doObtainSysMsg();
	}
	
	public void doObtainSysMsg()
	{
		// A pull made while a load is running is ended at once, so the refresh indicator is not
		// left spinning.
		if(msgTask != null&&msgTask.getStatus()== AsyncTask.Status.RUNNING){
			mListView.onRefreshComplete();
			return;
		}
		msgTask = new ObtainMessageTask();
		msgTask.setListener(msgTaskListener);
		TaskParams params = new TaskParams();
		msgTask.execute(params);
	}
	
	/** 获取消息 */
	public class ObtainMessageTask extends GenericTask
	{
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			TaskResult result;
			// Runs off the UI thread and moves the shared window past the page already shown. With
			// dbMsgCount 12, start 0 and length 5, it reads rows 5–9. The next pull gives start 10
			// and length 2. After that, start reaches 12 and the result is FAILED.
			start = start + length;
			if (start >= dbMsgCount)
			{
				result = TaskResult.FAILED;
			}
			else
			{
				length = DEFAULTLENGTH;
				if (start + length > dbMsgCount)
				{
					length = dbMsgCount - start;
				}
				listTemp = DaoFactory.getInstance().getSysMsgDao().search(start, length);
				result = TaskResult.OK;
			}
			return result;
		}
	}
	
	public TaskListener msgTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (TaskResult.OK == result && listTemp != null && listTemp.size() > 0)
			{
				mList.addAll(listTemp);
				mAdapter.setList(mList);
				mAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just appended.
				mListView.getRefreshableView().setSelection(start);
			}
			// Once the window reaches the end (for example 10 + 2 ≥ 12), the labels are blanked
			// and pulling is disabled for good.
			if ((start + length) >= dbMsgCount)
			{
				/** 取消下拉刷新的监听事件 */
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				mListView.getLoadingLayoutProxy().setPullLabel("");
				mListView.getLoadingLayoutProxy().setRefreshingLabel("");
				mListView.getLoadingLayoutProxy().setReleaseLabel("");
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			mListView.onRefreshComplete();
			if(msgTask!=null&&msgTask.getStatus()==AsyncTask.Status.RUNNING){
				msgTask.cancel(true);
			}
		}
	};
	

}
