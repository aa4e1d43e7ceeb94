/*
 * Shows the friend tree from FriendGroupData as a flat list of expandable nodes inside a
 * pull-to-refresh list, with a pull-to-refresh empty layout for when there are no friends.
 * initData reads the nodes on SimbaApplication's thread pool into the shared list field and posts
 * message 0, so that handler runs refreshMsg to pick the visible view and feed the adapter. Taps
 * branch on each node's mType: types 0 and 2 expand or collapse in place, type 1 opens a chat with
 * that user and type 3 opens the own-device chat. A pull asks AotImCom for the friend list, and
 * refreshFriendGroup or refreshFriendGroupFail then ends the spinners and reloads.
 */
package cn.calnotra.activitys.fragment;

import android.content.Context;
import android.content.Intent;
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
import cn.calnotra.activitys.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.adapter.FriendNodeAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.FriendNodeManager;
import cn.calnotra.util.ActivityUtil;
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

public class FriendFragment extends SimbaBaseFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener
{
	
	protected PullToRefreshListView friendGroupView;
	
	protected PullToRefreshScrollView nodataLayout;
	
	protected Button addFriendBtn;
	
	protected FriendNodeAdapter friendGroupAdapter;
	
	/**
	 * Assigned by the pool thread in initData and read on the handler's thread in refreshMsg.
	 */
	private List<FriendNodeBean> list;
	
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
		
		// initComponent finds the views through getView, which is set only after onCreateView
		// returns, and initEvent relies on those views, so this order is required.
		initComponent();
		
		initEvent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_friendgroup, container, false);
		return view;
	}
	
	public void initEvent()
	{
		friendGroupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		addFriendBtn.setOnClickListener(this);
		// Image loading pauses while the list is dragged but continues during a fling.
		friendGroupView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		friendGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// One is subtracted because the pull-to-refresh list counts its header as position
				// 0.
				Object object = friendGroupAdapter.getItem(arg2 - 1);
				if (object != null)
				{
					FriendNodeBean friendNode = (FriendNodeBean) object;
					switch (friendNode.mType)
					{
						case 0:
						case 2:
							// An expanded node is collapsed and a collapsed one gets its children
							// added. Both helpers act on FriendGroupData's node list, which is
							// then set on the adapter again before the rows are redrawn.
							if (friendNode.isExpanded())
							{
								FriendNodeManager.setCollNode(friendNode, FriendGroupData.getInstance().getFriendNodes(),
										arg2);
							}
							else
							{
								FriendNodeManager.addChildNode(friendNode, FriendGroupData.getInstance()
										.getFriendNodes(), arg2 - 1);
							}
							
							friendGroupAdapter.setList(FriendGroupData.getInstance().getFriendNodes());
							friendGroupAdapter.notifyDataSetChanged();
							break;
						case 1:
							
							// Opens a chat with that user and records the event through UmenUtil.
							OpenChatActivityUtil.openChatActivityByUser(friendNode.getUserId(), mContext);
							
							UmenUtil.onEvent_friend_to_chat(getActivity());
							break;
						case 3:
							OpenChatActivityUtil.openChatActivityByMyDevice(mContext);
							break;
						default:
							break;
					}
					
				}
				
			}
			
		});
		
		// 分组长点
		friendGroupView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Object object = friendGroupAdapter.getItem(arg2 - 1);
				if (object != null)
				{
					FriendNodeBean friendNode = (FriendNodeBean) object;
					switch (friendNode.mType)
					{
						case 0:
							// Group ids 0 and -1 are excluded, so those groups never open the edit
							// screen.
							if (friendNode.getGroupid() != 0 && friendNode.getGroupid() != -1)
							{
								Intent intent = new Intent();
								intent.setClass(mContext, ModifyFriendGroupActivity.class);
								// ModifyFriendGroupActivity receives the id under the key fgid and
								// the name under the key groupname.
								intent.putExtra("fgid", friendNode.getGroupid());
								intent.putExtra("groupname", friendNode.getNodeName());
								
								mContext.startActivity(intent);
							}
							break;
						
					}
				}
				// Returns false in every case, so the long press is never marked as consumed, even
				// after the edit screen is started.
				return false;
			}
			
		});
	}
	
	private void initComponent()
	{
		friendGroupView = (PullToRefreshListView) getView().findViewById(R.id.friendgroup_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) getView().findViewById(R.id.friendgroup_layout_nodata);
		friendGroupAdapter = new FriendNodeAdapter(mContext);
		friendGroupView.setAdapter(friendGroupAdapter);
		addFriendBtn = (Button) getView().findViewById(R.id.friendgroup_btn_add);
		friendGroupView.getRefreshableView().setCacheColorHint(0);
		
		// Starts hidden; refreshMsg shows it only when the loaded list counts as empty.
		nodataLayout.setVisibility(View.GONE);
		
	}
	
	public void initData()
	{
		SimbaApplication.simbaThreadpool.execute(new Runnable()
		{
			
			public void run()
			{
				list = FriendGroupData.getInstance().getFriendNodes();
				handler.sendEmptyMessage(0);
				
			}
		});
	}
	
	public void refreshMsg()
	{
		if (isAdded())
		{
			// The list counts as empty when there are no nodes, or when there are one or two nodes
			// and each has a count of 0. For example, counts 0 and 0 show the empty layout, counts
			// 0 and 3 show the list, and any three nodes show the list.
			if (list == null || list.size() == 0
					|| (list.size() == 1 && list.get(0).getCount() == 0)
					|| (list.size() == 2 && list.get(0).getCount() == 0 && list.get(1).getCount() == 0))
			{
				nodataLayout.setVisibility(View.VISIBLE);
				friendGroupView.setVisibility(View.GONE);
			}
			else
			{
				friendGroupView.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				// The adapter is set on the list view again on every load, before its data is
				// replaced.
				friendGroupView.setAdapter(friendGroupAdapter);
				friendGroupAdapter.setList(list);
				friendGroupAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void onRefreshComplete()
	{
		friendGroupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		boolean isConnected = NetWorkUtils.isAvailable(mContext);
		
		if (isConnected)
		{
			// On success only the label is updated and the spinner keeps running;
			// refreshFriendGroup and refreshFriendGroupFail are the methods here that stop it and
			// reload.
			boolean isRequestSuccess = AotImCom.getInstance().getFriendList();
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
	


	@Override
	public void onClick(View arg0)
	{
		ActivityUtil.toActivity(mContext, SearchFriendActivity.class);
		UmenUtil.onEvent_myfriend_to_add(getActivity());
	};
	
	public void setModule(int module)
	{
		// Passes the module value to the adapter and redraws the rows without reloading the nodes.
		friendGroupAdapter.setModule(module);
		friendGroupAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 接收聊天信息
	 */
	public void receiveChatMsg()
	{
		super.receiveChatMsg();
		// Redraws rows from the adapter's current data only.
		friendGroupAdapter.notifyDataSetChanged();
	};
	
	public void refreshFriendGroup()
	{
		friendGroupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	};
	
	public void refreshFriendGroupFail()
	{
		friendGroupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		// The failure path still reloads, so the view shows whatever FriendGroupData currently
		// holds.
		initData();
	};
	
	@Override
	public void userStatusChange(int userid)
	{
		super.userStatusChange(userid);
		// A status change for any single user reloads the whole node list.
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
	 * Bound to the looper of the thread that constructs the fragment; message 0 applies loaded
	 * data and message 1 stops both spinners.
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
					friendGroupView.onRefreshComplete();
					nodataLayout.onRefreshComplete();
					break;
				default:
					break;
			}
		}
		
	};
	
}
