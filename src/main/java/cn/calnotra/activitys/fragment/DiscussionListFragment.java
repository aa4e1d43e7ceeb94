/*
 * Shows the discussion groups from GroupData in a pull-to-refresh list, and swaps to a
 * pull-to-refresh empty layout when there are none. Loading runs on SimbaApplication's thread
 * pool, which stores the result in the shared list field and posts message 0 so that handler calls
 * refreshMsg to set visibility and feed the adapter. A pull on either view asks AotImCom for user
 * data. The spinners stop right away if the request fails, through message 1 when offline, or in
 * refreshUserData or refreshUserDataFail, and both of those also reload the list. Tapping a row
 * opens its discussion chat, a long press offers to quit it, and the button opens discussion
 * creation.
 */
package cn.calnotra.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.GroupAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.data.GroupData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UmenUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * Registered as the refresh listener for both views, the click listener for the create button and
 * the long-click listener for the list rows.
 */
public class DiscussionListFragment extends SimbaBaseFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
	
	private static final String TAG = "ContactPagerAdapter";
	
	protected PullToRefreshListView groupView;
	
	protected PullToRefreshScrollView nodataLayout;
	
	protected Button createBtn;
	
	protected GroupAdapter groupAdapter;
	
	/**
	 * Assigned on a pool thread in initData and read on the handler's thread in refreshMsg; null
	 * or empty means the empty layout is shown.
	 */
	protected List<GroupBean> list;
	
	/**
	 * Captured from getActivity in onCreate, so it is null before then.
	 */
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		
		super.onViewCreated(view, savedInstanceState);
		
		// Both steps read views through getView, which returns the inflated layout only once
		// onCreateView has returned, so they run here; initComponent must come first because
		// initEvent uses the views it finds.
		initComponent();
		initEvent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_discussion, container, false);
		return view;
	}
	
	
	private void initComponent()
	{
		groupView = (PullToRefreshListView) this.getView().findViewById(R.id.group_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) this.getView().findViewById(R.id.group_layout_nodata);
		createBtn = (Button) this.getView().findViewById(R.id.group_btn_create);
		groupAdapter = new GroupAdapter(mContext, 1);
		groupView.setAdapter(groupAdapter);
		createBtn.setOnClickListener(this);
		
		// A cache color hint of 0 is transparent, so the list paints no solid background behind
		// rows while scrolling.
		groupView.getRefreshableView().setCacheColorHint(0);
		groupView.getRefreshableView().setOnItemLongClickListener(this);
	}
	
	protected void initEvent()
	{
		super.initEvent();
		groupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		
		// Image loading pauses while the list is dragged but continues during a fling.
		groupView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		groupView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The pull-to-refresh list counts its header row as position 0, so one is
				// subtracted to get the adapter index; tapping the first group gives position 1
				// and index 0.
				Object obj = groupAdapter.getItem(arg2 - 1);
				if (obj != null)
				{
					GroupBean group = (GroupBean) obj;
					
					OpenChatActivityUtil.openChatActivityByDiscussion(group.gid, group.groupName, mContext);
					
				}
				
			}
			
		});
		
		
	}

	public void initData()
	{
		SimbaApplication.simbaThreadpool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				
				// This runs off the main thread, so the result is handed back through the handler
				// rather than touching views here.
				list = GroupData.getInstance().getDiscussions();
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	public void refreshMsg()
	{
		// The load finishes asynchronously and the fragment may already be detached; in that case
		// the views are left untouched.
		if (isAdded())
		{
			if (list == null || list.size() == 0)
			{
				nodataLayout.setVisibility(View.VISIBLE);
				groupView.setVisibility(View.GONE);
			}
			else
			{
				groupView.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				groupAdapter.setList(list);
				groupAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	public void onRefresh(PullToRefreshBase refreshView)
	{
		boolean isConnected = NetWorkUtils.isAvailable(mContext);
		
		if (isConnected)
		{
			// On success only the last-updated label is set and the spinner keeps running;
			// refreshUserData and refreshUserDataFail are the methods here that stop it.
			boolean isRequestSuccess = AotImCom.getInstance().getUserData();
			if (isRequestSuccess)
			{
				String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
			else
			{
				refreshView.onRefreshComplete();
			}
			
		}
		else
		{
			ToastUtils.display(mContext, R.string.network_disconnect);
			// When offline, the spinners are stopped through message 1, which is posted 100
			// milliseconds later.
			handler.sendEmptyMessageDelayed(1, 100);
		}
		
	}
	
	/**
	 * Stops both spinners and starts a fresh load from GroupData.
	 */
	public void onRefreshComplete()
	{
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}
	
	@Override
	public void onClick(View v)
	{
		ActivityUtil.toCreateDiscussion((Activity) mContext, 0);
		
		// Records the event through UmenUtil after the creation screen is opened.
		UmenUtil.onEvent_discussion_to_create(mContext);
	}
	
	
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		if (groupAdapter.getItem(arg2 - 1) != null)
		{
			final GroupBean group = (GroupBean) groupAdapter.getItem(arg2 - 1);
			// A row whose gid is 0 gets no dialog, and the long press is not consumed.
			if (group != null && group.gid != 0)
			{
				DialogUtil.showCancelOrOkDialog(mContext, "退出讨论组", String.format("您确认退出讨论组[%s]?", group.groupName), new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						// Runs only when the user confirms. The list is not reloaded here, so it
						// changes only on a later load such as onResume or a refresh callback.
						AotImFeatureCom.quitDiscussion(group.gid);
						AotImCom.getInstance().sendQuitDiscussionToDeviceMsg(group.gid);
						
					}
				});
				// Consuming the long press keeps the list from also treating the release as an
				// ordinary tap.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 接收聊天信息
	 */
	public void receiveChatMsg()
	{
		super.receiveChatMsg();
		// Only redraws rows from the adapter's current data; the list itself is not reloaded.
		groupAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void refreshGroupMember()
	{
		super.refreshGroupMember();
		groupAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void refreshUserData()
	{
		super.refreshUserData();
		this.initComponentValue();
		// After new user data arrives, the base values are set up again and the group list is
		// registered with AotImCom before the spinners stop and the list reloads.
		AotImCom.getInstance().registGroupList();
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}
	
	@Override
	public void refreshUserDataFail()
	{
		super.refreshUserDataFail();
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		// The list is reloaded even on failure, so the view reflects whatever GroupData currently
		// holds.
		initData();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads every time the fragment resumes.
		initData();
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment; message 0 applies loaded data and message 1 stops both spinners.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					refreshMsg();
					break;
				case 1:
					groupView.onRefreshComplete();
					nodataLayout.onRefreshComplete();
					break;
				default:
					break;
			}
		}
		
	};
}
