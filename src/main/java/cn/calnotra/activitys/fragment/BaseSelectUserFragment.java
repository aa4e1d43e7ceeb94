/*
 * Provides a user picker with a search overlay on top. Each non-empty query from the search bar
 * starts a SearchTask, which asks the user DAO for matches, copies them into a new list and
 * assigns that list to mSearchList. mSearchTaskListener then creates a SelectUserAdapter on the
 * first result that has at least one user and afterwards only swaps its list. isCheckModule,
 * mSingleClickListener and mSelectSet are read only when that adapter is created, so later changes
 * do not reach it. An empty query empties the adapter and shows the empty layout, and cancelling
 * hides the overlay. initComponent must run before initEvent.
 */
package cn.calnotra.activitys.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.SelectUserAdapter;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.view.SearchBarWidgetStyle3;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class BaseSelectUserFragment extends SupportBaseFragment {
	
	protected FrameLayout mSearchContainLayout;

	protected LinearLayout mSearchEmptyLayout;

	protected TextView mSearchEmptyText;

	protected ListView mSearchListView;

	protected SearchBarWidgetStyle3 mSearchBar;

	protected SelectUserAdapter mSearchAdapter;

	/**
	 * Null until the first SearchTask finishes; each run then assigns a new list.
	 */
	protected ArrayList<UserInfoBean> mSearchList;

	/**
	 * The search in flight, kept so that searchChange can cancel it when newer input arrives.
	 */
	protected GenericTask mSearchListTask;

	protected boolean isCheckModule = true;

	protected SingleClickListener mSingleClickListener;

	protected AdapterSelectSet<SelectMemberItem> mSelectSet;

	/**
	 * Clearing the field after dismissing lets the next showDialog create a new dialog.
	 */
	protected void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected Dialog dialog = null;

	/**
	 * A call while a dialog is already set does nothing, so at most one loading dialog exists.
	 */
	protected void showDialog() {
		if (dialog == null) {
			dialog = new LoadingProgressDialogBuilder(getActivity());
			dialog.show();
		}
	}

	protected void initComponent(View mainView) {
		mSearchContainLayout = (FrameLayout) mainView
				.findViewById(R.id.search_layout_contain);
		mSearchEmptyLayout = (LinearLayout) mainView
				.findViewById(R.id.search_layout_empty);

		mSearchEmptyText = (TextView) mainView
				.findViewById(R.id.search_text_emptyresult);
		mSearchListView = (ListView) mainView
				.findViewById(R.id.search_listview);
		mSearchBar = (SearchBarWidgetStyle3) mainView
				.findViewById(R.id.search_bar);
		mSearchBar.setToggleCancelBtnStatusEnable(true);
	}

	protected void initEvent() {
		mSearchEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.search_layout_empty:
					mSearchBar.cancel();
					break;
				}
			}
		});

		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Both flags are true, so image loading pauses during touch scrolling and during
			// flings.
			PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true);

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mPauseOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);

				// 当在搜索界面打开时，滑动listview时需要滑动管理器滑动监听器，不然进入滑动模式头像获取不到
				DepartCacheManager
						.getInstance()
						.getPauseOnScrollListener()
						.onScroll(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll-state change calls hideInputStatus on the search bar before the
				// state is passed on.
				mSearchBar.hideInputStatus();
				mPauseOnScrollListener
						.onScrollStateChanged(view, scrollState);
				// 当在搜索界面打开时，滑动listview时需要滑动管理器滚动状态监听器，不然进入滑动模式头像获取不到
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScrollStateChanged(view, scrollState);
			}
		});

		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
			@Override
			public void onSearchChange(String content) {
				if (content != null) {
					// Trimming means input made only of spaces takes the empty branch.
					content = content.trim();
					if (content.length() > 0) {
						searchChange(content);
					} else {
						// Clearing the existing adapter instead of replacing it keeps its settings
						// for the next search.
						if (mSearchAdapter != null) {
							mSearchAdapter.setList(null);
							mSearchAdapter.notifyDataSetChanged();
						}

						mSearchListView.setVisibility(View.GONE);
						mSearchEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSearchCancel() {
				dismissSearchLayout();
			}

			@Override
			public void prepareSearch() {
				// Opens the overlay with the list and the empty text hidden until a result
				// arrives.
				mSearchContainLayout.setVisibility(View.VISIBLE);
				mSearchEmptyText.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the overlay but keeps the adapter and mSearchList.
	 */
	public void dismissSearchLayout() {
		mSearchContainLayout.setVisibility(View.GONE);
		mSearchEmptyText.setVisibility(View.GONE);
		mSearchBar.hideInputStatus();
	}

	public TaskListener mSearchTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// A dialog that is still showing is closed whatever the result, but the field stays
			// set.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (TaskResult.OK == result) {
				if (mSearchListView != null && mSearchList.size() != 0) {
					// The adapter is built once and reused. For example, if a later query returns
					// 5 users, only the list is swapped and notifyDataSetChanged redraws the 5
					// rows.
					if (mSearchAdapter == null) {
						mSearchAdapter = new SelectUserAdapter(getActivity(),
								mSearchList);
						mSearchAdapter.setIsCheckModule(isCheckModule);
						mSearchAdapter
								.setSingleClickListener(mSingleClickListener);
						mSearchAdapter.setAdpaterSelectSet(mSelectSet);
						mSearchListView.setAdapter(mSearchAdapter);
					} else {
						mSearchAdapter.setList(mSearchList);
					}
					mSearchListView.setVisibility(View.VISIBLE);
					mSearchEmptyText.setVisibility(View.GONE);

					mSearchAdapter.notifyDataSetChanged();
				} else {
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mSearchEmptyText.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public class SearchTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String key = (String) params[0].get("filter");
			// Matches go into a local list that is assigned to mSearchList only after it is
			// filled.
			ArrayList<UserInfoBean> result = new ArrayList<UserInfoBean>();

			if (key != null) {
				key.replaceAll("%", "/%");
				key.replaceAll("_", "/%");
			} else {
				// A missing filter becomes an empty string before it is trimmed and passed to the
				// DAO.
				key = "";
			}
			key = key.trim();

			List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao()
					.searchUserByKey(key);
			// A null result from the DAO counts as no matches, leaving an empty list that the
			// listener shows as the empty text.
			if (list != null) {
				for (UserInfoBean bean : list) {
					result.add(bean);
				}
			}

			mSearchList = result;
			return TaskResult.OK;
		}
	}

	private void searchChange(String key) {
		// A running search is cancelled so that the latest input is always searched.
		if (mSearchListTask != null
				&& mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchListTask.cancel(true);
		}
		// Each input gets a new task and parameter map, and the key is stored under "filter", the
		// name SearchTask reads.
		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);
		TaskParams param = new TaskParams();
		param.put("filter", key);
		mSearchListTask.execute(param);
	}

	/**
	 * The rows are redrawn only while the overlay is on screen and an adapter exists.
	 */
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event) {
		if (mSearchContainLayout.isShown() && mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}
}
