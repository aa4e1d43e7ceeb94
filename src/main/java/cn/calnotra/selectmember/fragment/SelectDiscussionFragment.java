/*
 * Lists the discussion groups for a single pick and lets the user search them by name.
 * onCreateView wires the views, then initData loads the groups of type GroupBean.DISCUSSIONTYPE on
 * the shared thread pool and posts them to the main-thread handler, which fills the main adapter.
 * Typing in the search bar starts a SearchTask; its listener shows a loading dialog first, then
 * puts the task's own result list into mSearchList and the search adapter. A tap in either list
 * ends in onSelectDiscussion.
 */
package cn.calnotra.selectmember.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.SelectGroupAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.view.SearchBarWidgetStyle3;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择讨论组
 * 
 * The discussion list of the single-pick screens, with a search by name. A tap hands the
 * discussion back as session type 3: onSingleClick(3, gid, 0, name). The group list twin is
 * SelectGroupFragment.
 */
public class SelectDiscussionFragment extends SupportSelectFragment {

	private static final String TAG = SelectDiscussionFragment.class.getName();

	private ListView mListView = null;
	private SelectGroupAdapter mAdapter = null;
	private List<GroupBean> mList = null;

	protected SearchBarWidgetStyle3 mSearchBar;
	protected FrameLayout mSearchContainLayout;
	protected LinearLayout mSearchEmptyLayout;
	protected TextView mSearchEmptyText;
	protected ListView mSearchListView;
	protected SelectGroupAdapter mSearchAdapter = null;
	protected GenericTask mSearchListTask;
	/** 搜索结果，与搜索列表适配器显示的内容一致 */
	protected List<GroupBean> mSearchList = new ArrayList<GroupBean>();
	protected Dialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initComponent must run before initEvent and initData, because both use the list views
		// and adapters it looks up and creates.
		View view = inflater.inflate(R.layout.fragment_select, container, false);

		initComponent(view);
		initEvent();
		initData();

		return view;
	}

	/**
	 * Created with the fragment on the main thread, so the list is handed to the adapter there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The load can finish after the fragment is detached; its list is then dropped instead
			// of being put into the adapter.
			if (!isAdded()) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<GroupBean> list = (List<GroupBean>) msg.obj;
			mList = list;
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
	};

	protected void initData() {
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			@Override
			public void run() {
				// 1 selects discussions
				List<GroupBean> list = DaoFactory.getInstance().getGroupDao().searchByType(GroupBean.DISCUSSIONTYPE);
				// The handler never checks msg.what; it treats every message as a loaded list
				// carried in obj.
				handler.obtainMessage(0, list).sendToTarget();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().post(SelectUserTitle.SELECT_DISCUSSION_TITLE);
	}

	protected void initComponent(View view) {
		mSearchContainLayout = (FrameLayout) view.findViewById(R.id.search_layout_contain);
		mListView = (ListView) view.findViewById(R.id.select_listview);
		mSearchBar = (SearchBarWidgetStyle3) view.findViewById(R.id.search_bar);
		mSearchEmptyLayout = (LinearLayout) view.findViewById(R.id.search_layout_empty);
		mSearchEmptyText = (TextView) view.findViewById(R.id.search_text_emptyresult);
		mSearchListView = (ListView) view.findViewById(R.id.search_listview);
		mAdapter = new SelectGroupAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mSearchAdapter = new SelectGroupAdapter(getActivity());
		mSearchListView.setAdapter(mSearchAdapter);
	}

	/**
	 * 选中一个讨论组
	 */
	private void onSelectDiscussion(GroupBean bean) {
		// Without a listener, and for a null item, the tap is ignored.
		if (bean != null && mSingleClickListener != null) {
			mSingleClickListener.onSingleClick(3, bean.gid, 0, bean.groupName);
		}
	}

	protected void initEvent() {
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each list reads the item from its own adapter, so a search hit reports the same
				// way as a row of the full list.
				onSelectDiscussion((GroupBean) mAdapter.getItem(position));
			}
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSelectDiscussion((GroupBean) mSearchAdapter.getItem(position));
			}
		});

		// 点击无结果区域取消搜索
		mSearchEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchBar.cancel();
			}
		});

		// Every scroll event of the search list goes to two pause listeners, this fragment's own
		// and the one held by DepartCacheManager, so both see the same events.
		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mPauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a drag, calls hideInputStatus
				// on the search bar.
				mSearchBar.hideInputStatus();
				mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScrollStateChanged(view, scrollState);
			}
		});

		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
			@Override
			public void onSearchChange(String text) {
				if (text == null) {
					return;
				}
				// Text of only spaces counts as empty: the results are cleared and the empty
				// layout is shown, whose tap cancels the search.
				text = text.trim();
				if (text.length() > 0) {
					searchChange(text);
				} else {
					mSearchAdapter.setList(null);
					mSearchAdapter.notifyDataSetChanged();
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSearchCancel() {
				dismissSearchLayout();
			}

			@Override
			public void prepareSearch() {
				// The container opens with neither the result list nor the no-result text, until a
				// search answers.
				mSearchContainLayout.setVisibility(View.VISIBLE);
				mSearchEmptyText.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Only the container is hidden; the last results stay in mSearchList and the search adapter.
	 */
	public void dismissSearchLayout() {
		mSearchContainLayout.setVisibility(View.GONE);
		mSearchEmptyText.setVisibility(View.GONE);
		mSearchBar.hideInputStatus();
	}

	/**
	 * Only one search runs at a time; text typed meanwhile starts none of its own.
	 */
	private void searchChange(String text) {
		// Text dropped while a search runs is not retried, so the results can lag the bar: typing
		// "a" then quickly "ab" starts one search for "a", and its results stay until the text
		// changes again.
		if (mSearchListTask == null || mSearchListTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A fresh task per search, each with its own result list, keeps the results of one
			// search from mixing into another's.
			mSearchListTask = new SearchTask();
			mSearchListTask.setListener(mSearchTaskListener);
			TaskParams params = new TaskParams();
			params.put("filter", text);
			mSearchListTask.execute(params);
		}
	}

	public class SearchTask extends GenericTask {

		/** 本次搜索的结果，在onPostExecute中交给列表 */
		List<GroupBean> result = new ArrayList<GroupBean>();

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// A null filter becomes an empty string instead of failing on trim; searchChange
			// itself only passes non-empty trimmed text.
			String name = (String) params[0].get("filter");
			name = name == null ? "" : name.trim();
			List<GroupBean> list = DaoFactory.getInstance().getGroupDao().searchByKey(name, GroupBean.DISCUSSIONTYPE);
			// A null list from the DAO leaves result empty, which the listener shows as no
			// results.
			if (list != null) {
				result.addAll(list);
			}
			return TaskResult.OK;
		}
	}

	public TaskListener mSearchTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			showDialog();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog field is cleared even when the fragment is gone, so the next showDialog
			// builds a new one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;

			// A failed task, or one that ends after detach, leaves the previous results showing.
			if (TaskResult.OK == result && isAdded()) {
				mSearchList = ((SearchTask) task).result;
				mSearchAdapter.setList(mSearchList);
				mSearchAdapter.notifyDataSetChanged();
				// No results show the empty layout with its text; tapping that layout cancels the
				// search.
				if (mSearchList.size() == 0) {
					// 没有结果
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mSearchEmptyText.setVisibility(View.VISIBLE);
				} else {
					mSearchListView.setVisibility(View.VISIBLE);
					mSearchEmptyText.setVisibility(View.GONE);
				}
			}
		}
	};

	protected void showDialog() {
		// The null check keeps a second call from stacking another dialog while one is still
		// referenced; onPostExecute dismisses it and clears the field.
		if (dialog == null) {
			dialog = new LoadingProgressDialogBuilder(getActivity());
			dialog.show();
		}
	}
}
