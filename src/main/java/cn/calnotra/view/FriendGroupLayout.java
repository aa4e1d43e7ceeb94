/*
 * Shows friends as an expandable pull-to-refresh list of FriendNodeBean rows from FriendGroupData.
 * An empty layout, which can also be pulled, stands in when there is no data, and a button opens
 * friend search. Loading renders immediately, then rereads on the thread pool and posts message 0
 * to redraw. Taps expand or collapse group rows or open a chat, and a long press on a real group
 * row opens group editing. A pull asks AotImCom for the friend list and keeps the spinner running
 * until onRefreshComplete.
 */
package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class FriendGroupLayout extends FrameLayout implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	protected PullToRefreshListView friendGroupView;
	protected FriendNodeAdapter friendGroupAdapter;
	protected PullToRefreshScrollView nodataLayout;
	protected Button addFriendBtn;

	private Context mContext;
	/**
	 * Written by the pool thread in initData and read by refreshMsg on the handler's thread.
	 */
	private List<FriendNodeBean> list;

	public FriendGroupLayout(Context context) {
		super(context);
		mContext = context;
		getView();
		initData();
		initEvent();
	}

	public FriendGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getView();
		initData();
		initEvent();
	}

	public void initEvent() {
		friendGroupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		addFriendBtn.setOnClickListener(this);

		// The two flags pause image loading while scrolling (true) but not while flinging (false).
		friendGroupView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, false));

		friendGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions run one ahead of adapter indices, so tapping position 1 reads node 0.
				Object object = friendGroupAdapter.getItem(arg2 - 1);
				if (object != null) {
					FriendNodeBean friendNode = (FriendNodeBean) object;
					// Types 0 and 2 toggle expansion, 1 opens a chat with the node's user, 3 calls
					// openChatActivityByMyDevice, and other types are ignored.
					switch (friendNode.mType) {

					case 0:
					case 2:
						// Collapsing passes the raw position while expanding passes the position
						// minus one. Both act on the list from FriendGroupData, which is then
						// handed back to the adapter and redrawn.
						if (friendNode.isExpanded())
							FriendNodeManager.setCollNode(friendNode, FriendGroupData.getInstance().getFriendNodes(), arg2);
						else
							FriendNodeManager.addChildNode(friendNode, FriendGroupData.getInstance().getFriendNodes(), arg2 - 1);
						friendGroupAdapter.setList(FriendGroupData.getInstance().getFriendNodes());
						friendGroupAdapter.notifyDataSetChanged();
						break;
					case 1:
						OpenChatActivityUtil.openChatActivityByUser(friendNode.getUserId(), mContext);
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

		friendGroupView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Object object = friendGroupAdapter.getItem(arg2 - 1);
				if (object != null) {
					FriendNodeBean friendNode = (FriendNodeBean) object;
					switch (friendNode.mType) {
					case 0:
						// Group ids 0 and -1 are excluded. Other type-0 rows open
						// ModifyFriendGroupActivity with the extras "fgid" and "groupname".
						if (friendNode.getGroupid() == 0 || friendNode.getGroupid() == -1) {
							return false;
						}
						Intent intent = new Intent();
						intent.setClass(mContext, ModifyFriendGroupActivity.class);
						intent.putExtra("fgid", friendNode.getGroupid());
						intent.putExtra("groupname", friendNode.getNodeName());
						mContext.startActivity(intent);
						break;

					default:
						break;
					}

				}
				// Every path returns false, even after starting the activity, so the long press is
				// never reported as consumed.
				return false;
			}

		});


	}

	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.layout_friendgroup, this, true);
		friendGroupView = (PullToRefreshListView) findViewById(R.id.friendgroup_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) findViewById(R.id.friendgroup_layout_nodata);
		friendGroupAdapter = new FriendNodeAdapter(mContext);

		friendGroupView.setAdapter(friendGroupAdapter);
		addFriendBtn = (Button) findViewById(R.id.friendgroup_btn_add);
		friendGroupView.getRefreshableView().setCacheColorHint(0);

	}

	public void initData() {
		list = FriendGroupData.getInstance().getFriendNodes();

		// A null result hides both views until the background read posts message 0.
		if (list == null) {
			nodataLayout.setVisibility(View.GONE);
			friendGroupView.setVisibility(View.GONE);
		} else {
			refreshMsg();
		}

		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				list = FriendGroupData.getInstance().getFriendNodes();
				handler.sendEmptyMessage(0);
			}
		});
	}

	public void refreshMsg() {
		// Besides a null or empty list, a list with exactly one node whose getCount() is 0 also
		// counts as no data.
		if (list == null || list.size() == 0 || (list.size() == 1 && list.get(0).getCount() == 0)) {// 没有数据了
			nodataLayout.setVisibility(View.VISIBLE);// 显示没有数据的Layout
			friendGroupView.setVisibility(View.GONE);// pulltorefresh控件不显示
		} else {
			friendGroupView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			friendGroupView.setAdapter(friendGroupAdapter);
			friendGroupAdapter.setList(list);
			friendGroupAdapter.notifyDataSetChanged();
		}
	}

	public void onRefreshComplete() {
		friendGroupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}

	/**
	 * Initialized before the constructor body runs, so it exists when initData first posts to it.
	 * Message 0 redraws and message 1 stops both spinners.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshMsg();
				break;
			case 1:
				friendGroupView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public void onRefresh(final PullToRefreshBase refreshView) {

		if (!NetWorkUtils.isAvailable(mContext)) {
			ToastUtils.display(mContext, R.string.network_disconnect);
			// With no network, message 1 stops both spinners 100 ms later instead of inside this
			// callback.
			handler.sendEmptyMessageDelayed(1, 100);
		} else {

			boolean flag = AotImCom.getInstance().getFriendList();

			// A false getFriendList result stops only the pulled view's spinner. On true, the
			// label shows the current date and time and the spinner stays until onRefreshComplete.
			if (!flag) {
				refreshView.onRefreshComplete();
			} else {
				// 最后的刷新时间
				String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}
		}

	}

	@Override
	public void onClick(View arg0) {
		ActivityUtil.toActivity(mContext, SearchFriendActivity.class);
	}

	public void setModule(int module) {
		// The module value goes to the adapter unchanged, and the rows are redrawn with it.
		friendGroupAdapter.setModule(module);
		friendGroupAdapter.notifyDataSetChanged();
	}
	
}
