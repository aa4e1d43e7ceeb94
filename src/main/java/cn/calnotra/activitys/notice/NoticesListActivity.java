package cn.calnotra.activitys.notice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.adapter.NoticeAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表
 * 
 * Shows the stored notices (t_notice) through NoticeData, whose order the detail screen's
 * "position" extra indexes, and clears the unread notice count while shown. Pulling down fetches
 * the latest notices from the server; the "refresh" extra (the web page's openNotices) does so on
 * open. Started from the notification with "nofityMsg" in a new task, so leaving it opens the main
 * screen.
 */
public class NoticesListActivity extends SimbaHeaderActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	public static final String NOTIFYMSG = "nofityMsg";
	public static final String REFRESH = "refresh";

	/** 每次从服务器获取的条数，与收到公告通知时一致 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView mListView;
	private TextView mEmptyText;
	private NoticeAdapter mAdapter;

	private boolean isFromNotify = false;

	private GenericTask mRefreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_noticelist);
		isFromNotify = getIntent().getBooleanExtra(NOTIFYMSG, false);

		initComponent();
		initEvent();
		initComponentValue();

		if (getIntent().getBooleanExtra(REFRESH, false)) {
			refreshNotices();
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (PullToRefreshListView) findViewById(R.id.scrnoticelist_list);
		mEmptyText = (TextView) findViewById(R.id.scrnoticelist_text_empty);
		mAdapter = new NoticeAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mListView.getLoadingLayoutProxy().setPullLabel("下拉获取最新公告");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在获取公告");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开获取最新公告");

		mTitleText.setText(R.string.notice);
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts one header row ahead of the notices.
				int index = position - mListView.getRefreshableView().getHeaderViewsCount();
				if (index >= 0 && index < mAdapter.getCount()) {
					ActivityUtil.toNoticeDetailActivity(NoticesListActivity.this, index);
				}
			}
		});
	}

	/**
	 * 从数据库读取公告
	 */
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Rows show the cached copy of each notice when there is one (NoticeAdapter), so states
		// changed on the detail screens are kept.
		NoticeData.getInstance().setNotices(DaoFactory.getInstance().getNoticeDao().search());
		showNotices();
	}

	/**
	 * The rows are NoticeData's list in its own order, so a row's index is its detail position.
	 */
	private void showNotices() {
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		if (NoticeData.getInstance().getNotices() != null) {
			for (Object o : NoticeData.getInstance().getNotices()) {
				if (o instanceof NoticeBean) {
					list.add((NoticeBean) o);
				}
			}
		}
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
		mEmptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No notice notification while the list is shown; the unread count is cleared.
		CurrentChatData.getInstance().setCurrentChatContact(ChatContactBean.getNoticeChatContact());
		clearUnread();
		// Read, reply and delete states may have changed on the detail screen.
		showNotices();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null && contact.type == ChatContactBean.getNoticeChatContact().type) {
			CurrentChatData.getInstance().clearCurrentChatContact();
		}
	}

	private void clearUnread() {
		MsgQueue.getInstance().clear(ChatContactBean.getNoticeChatContact());
		NotificationMsg.getInstance().cancelNoticeMsgNotify();
	}

	/**
	 * 收到新公告(已保存)
	 */
	@Override
	public void receiveNoticeMsg() {
		super.receiveNoticeMsg();
		initComponentValue();
		clearUnread();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshNotices();
	}

	/**
	 * 从服务器获取最新公告
	 */
	private void refreshNotices() {
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			mListView.onRefreshComplete();
			return;
		}
		if (TextUtil.isEmpty(AotImCom.getInstance().getToken())) {
			ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
			mListView.onRefreshComplete();
			return;
		}
		if (mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		mRefreshTask = new RefreshTask();
		mRefreshTask.setListener(mRefreshTaskListener);
		mRefreshTask.execute(new TaskParams());
	}

	/**
	 * Stores the server's notices as the IM layer does when a notice arrives: an empty reply
	 * leaves the stored notices as they are.
	 */
	public class RefreshTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			try {
				JSONObject json = NoticeCom.getNotices(0, PAGE_SIZE);
				if (json == null) {
					return TaskResult.FAILED;
				}
				int code = JsonObjecthelper.getInt(json, "code");
				message = JsonObjecthelper.getString(json, "describe");
				if (code != 200 && code != 0) {
					return TaskResult.FAILED;
				}
				JSONArray jsonarray = JsonObjecthelper.getJSONArray(json, "receiveNotices");
				if (jsonarray != null && jsonarray.length() > 0) {
					ArrayList<NoticeBean> array = new ArrayList<NoticeBean>();
					for (int i = 0; i < jsonarray.length(); i++) {
						NoticeBean notice = new NoticeBean(JsonObjecthelper.getJSONObject(jsonarray, i));
						array.add(notice);
						NoticeCacheManager.getInstance().put(notice);
					}
					DaoFactory.getInstance().getNoticeDao().delete();
					DaoFactory.getInstance().getNoticeDao().inserts(array);
				}
				return TaskResult.OK;
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return TaskResult.FAILED;
		}
	}

	private TaskListener mRefreshTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			mListView.onRefreshComplete();
			if (TaskResult.OK == result) {
				initComponentValue();
			} else {
				ToastUtils.display(NoticesListActivity.this,
						TextUtil.isEmpty(task.message) ? "获取公告失败" : task.message);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshTask != null) {
			mRefreshTask.cancel(true);
			mRefreshTask = null;
		}
	}

	/**
	 * Opened from the notification in a cleared task: leaving goes to the main screen.
	 */
	@Override
	public void onBackPressed() {
		if (isFromNotify) {
			ActivityUtil.toMainActivity(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
