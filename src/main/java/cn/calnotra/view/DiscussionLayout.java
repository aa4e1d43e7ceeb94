/*
 * Shows the user's discussion groups in a pull-to-refresh list and switches to a pull-to-refresh
 * empty layout when there are none. initData renders what GroupData returns right away, then
 * rereads it on the app thread pool and posts message 0 so refreshMsg redraws on the handler's
 * thread. A pull asks the server for user data and keeps the spinner running until
 * onRefreshComplete, which also reloads the data. Tapping a row opens its chat, a long press
 * offers to quit it, and the button opens discussion creation.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class DiscussionLayout extends FrameLayout implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemLongClickListener {

	protected PullToRefreshListView groupView;
	protected GroupAdapter groupAdapter;
	protected PullToRefreshScrollView nodataLayout;
	protected Button createBtn;

	/**
	 * Written by the background read in initData and read by refreshMsg on the handler's thread.
	 */
	protected List<GroupBean> list;

	private Context mContext;

	public DiscussionLayout(Context context) {
		super(context);
		mContext = context;
		getView();
		initData();
		initEvent();
	}

	public DiscussionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getView();
		initData();
		initEvent();
	}

	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.layout_discussion, this,
				true);
		groupView = (PullToRefreshListView) findViewById(R.id.group_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) findViewById(R.id.group_layout_nodata);
		createBtn = (Button) findViewById(R.id.group_btn_create);
		groupAdapter = new GroupAdapter(mContext, 1);
		groupView.setAdapter(groupAdapter);
		createBtn.setOnClickListener(this);
		groupView.getRefreshableView().setCacheColorHint(0);

		// 添加长按退出讨论组
		groupView.getRefreshableView().setOnItemLongClickListener(this);
	}

	private void initEvent() {
		groupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);

		groupView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true,
						false));
		groupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions run one ahead of adapter indices, so tapping position 1 reads item 0.
				Object obj = groupAdapter.getItem(arg2 - 1);
				if (obj != null) {
					GroupBean group = (GroupBean) obj;
					OpenChatActivityUtil.openChatActivityByDiscussion(group.gid,
							group.groupName, mContext);
				}

			}
		});
	}

	public void initData() {
		list = GroupData.getInstance().getDiscussions();

		// A null result hides both the list and the empty layout, leaving the area blank until the
		// background read answers.
		if (list == null) {
			nodataLayout.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
		} else {
			refreshMsg();
		}

		// The second read runs off the UI thread; only the posted handler message touches views.
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			public void run() {
				list = GroupData.getInstance().getDiscussions();
				handler.sendEmptyMessage(0);
			}
		});
	}

	public void refreshMsg() {
		// A null or empty list shows the empty layout, which can itself be pulled, so the user can
		// still refresh.
		if (list == null || list.size() == 0) {// 没有数据了
			nodataLayout.setVisibility(View.VISIBLE);// 显示没有数据的Layout
			groupView.setVisibility(View.GONE);// pulltorefresh控件不显示
		} else {
			groupView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			groupAdapter.setList(list);
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before initData
	 * schedules work. Message 0 redraws the data and message 1 stops both spinners.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshMsg();
				break;
			case 1:
				groupView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public void onRefresh(final PullToRefreshBase refreshView) {

		if (!NetWorkUtils.isAvailable(mContext)) {
			ToastUtils.display(mContext, R.string.network_disconnect);
			handler.sendEmptyMessageDelayed(1, 100);
		} else {
			boolean flag = AotImCom.getInstance().getUserData();

			// A false result from getUserData stops only the pulled view's spinner. A true result
			// stamps the last-updated label and leaves the spinner running until
			// onRefreshComplete.
			if (!flag) {
				refreshView.onRefreshComplete();
			} else {
				// 最后的刷新时间
				String label = DateUtils.formatDateTime(mContext
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}
		}

	}

	public void onRefreshComplete() {
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}

	@Override
	public void onClick(View v) {
		// The cast requires an Activity context; building the layout with any other context makes
		// this tap throw ClassCastException.
		ActivityUtil.toCreateDiscussion((Activity) mContext, 0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Uses the same one-row offset as item clicks. A missing item or a gid of 0 returns false
		// and leaves the long press unhandled.
		if (groupAdapter.getItem(arg2 - 1) == null)
			return false;

		final GroupBean group = (GroupBean) groupAdapter.getItem(arg2 - 1);

		if (group == null || group.gid == 0)
			return false;

		DialogUtil.showCancelOrOkDialog(mContext, "退出讨论组", String.format(
				"您确认退出讨论组[%s]?", group.groupName), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// On confirmation, calls quitDiscussion and then sendQuitDiscussionToDeviceMsg for
				// the group's gid. Nothing here redraws the list.
				AotImFeatureCom.quitDiscussion(group.gid);
				AotImCom.getInstance().sendQuitDiscussionToDeviceMsg(group.gid);
			}
		});

		return true;
	}
}
