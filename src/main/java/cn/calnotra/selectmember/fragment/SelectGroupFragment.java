/*
 * Lists regular groups and offers an in-page search over them, reporting a tapped group by id and
 * name. initData queries groups on the app thread pool and sends an empty message to handler,
 * which then binds mList to mAdapter. The search bar drives three states. prepareSearch shows the
 * overlay, onSearchChange runs a SearchTask for non-blank text, and onSearchCancel hides the
 * overlay. SearchTask writes its matches to mSearchResult in the background. The task listener
 * shows a loading dialog before the search, then on completion dismisses it, copies the results
 * into mSearchList, and shows either the result list or the empty view. Taps in either list call
 * onSingleClick with type 2.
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

public class SelectGroupFragment extends SupportSelectFragment{
	
	private static final String TAG = SelectGroupFragment.class.getName();
	
	private ListView mListView = null;
	private SelectGroupAdapter mAdapter = null;
	private List<GroupBean> mList = null;
	
	protected SearchBarWidgetStyle3 mSearchBar;
	protected FrameLayout mSearchContainLayout;
	protected LinearLayout mSearchEmptyLayout;
	protected TextView mSearchEmptyText;
	protected ListView mSearchListView;
	/**
	 * This second adapter feeds only the search overlay, so the full group list in mAdapter stays
	 * intact while a search is shown.
	 */
	protected SelectGroupAdapter mSearchAdapter = null;
	/**
	 * Kept so searchChange can tell whether a search is still running before starting another.
	 */
	protected GenericTask mSearchListTask;
	protected List<GroupBean> mSearchList;
	/**
	 * Written on the background thread by SearchTask and read only in onPostExecute, which moves
	 * it into mSearchList.
	 */
	private List<GroupBean> mSearchResult;
	/**
	 * A null value means no loading dialog is up; both showDialog and onPostExecute rely on that.
	 */
	protected Dialog dialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View view = inflater.inflate(R.layout.fragment_select, container, false);
		
		initComponent(view);
		initEvent();
		initData();
		
		return view;
	}

	/**
	 * isAdded guards against binding after the fragment has left its activity while the query was
	 * still running on the pool thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded())
				return;
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	protected void initData() {
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			@Override
			public void run() {
				// 0 selects regular groups
				mList = DaoFactory.getInstance().getGroupDao().searchByType(0);
				// The message carries nothing; only its arrival matters, and handleMessage ignores
				// what.
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
        EventBus.getDefault().post(SelectUserTitle.SELECT_GROUP_TITLE);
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

	protected void initEvent() {
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			if(mSingleClickListener!=null){
					
					// The position indexes mList, which is the list the handler gave to mAdapter.
					GroupBean bean = mList.get(position);
					if(bean!=null){
						mSingleClickListener.onSingleClick(2,bean.gid,0,bean.groupName);
					}
					
				}
				
			}
			
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (mSingleClickListener != null) {

					// mSearchList is the list the adapter shows. onPostExecute replaces it on the
					// UI thread when it hands the adapter new results.
					GroupBean bean = mSearchList.get(position);
					if (bean != null) {
						mSingleClickListener.onSingleClick(2, bean.gid, 0, bean.groupName);
					}

				}

			}

		});

		mSearchEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.search_layout_empty:
					mSearchBar.cancel();
					break;
				default:
					break;
				}
			}
		});

	
		// Scroll events are passed to two pause listeners, a local one and the shared one from
		// DepartCacheManager. Every scroll state change also calls hideInputStatus on the search
		// bar.
		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mPauseOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mSearchBar.hideInputStatus();
				mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
				DepartCacheManager.getInstance().getPauseOnScrollListener()
						.onScrollStateChanged(view, scrollState);
			}
		});
		
		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
			@Override
			public void onSearchChange(String text) {
				// Text is trimmed before the check, so "  " counts as empty. It then clears the
				// results and shows the empty layout instead of starting a search.
				if(text == null){
					return;
				}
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
				// The overlay opens blank, with both the list and the empty text hidden, until the
				// first search finishes.
				mSearchContainLayout.setVisibility(View.VISIBLE);
				mSearchEmptyText.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);

			}
		});
	}
	
	public void dismissSearchLayout() {
		mSearchContainLayout.setVisibility(View.GONE);
		mSearchEmptyText.setVisibility(View.GONE);
		mSearchBar.hideInputStatus();
	}
	
	private void searchChange(String text) {

		// A new search starts only when none is running, and text that arrives meanwhile is
		// dropped, not queued. For example, if "b" is typed while the search for "a" runs, only
		// the results for "a" appear.
		if (mSearchListTask == null || mSearchListTask.getStatus() != AsyncTask.Status.RUNNING) {

			mSearchListTask = new SearchTask();

			mSearchListTask.setListener(mSearchTaskListener);
			TaskParams params = new TaskParams();
			// The key "filter" is the one SearchTask reads back in _doInBackground.
			params.put("filter", text);

			mSearchListTask.execute(params);
		}

	}

	public class SearchTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String name = (String) params[0].get("filter");
			// Results go into a fresh list, so the list the adapter shows is not touched here.
			List<GroupBean> found = new ArrayList<GroupBean>();
			if (name != null) {
				name.replaceAll("%", "/%");
				name.replaceAll("_", "/%");
			} else {
				// A missing filter becomes an empty key rather than a null passed to the DAO.
				name = "";
			}
			name = name.trim();
			// The second argument 0 matches the regular-group type that initData uses, so the
			// search covers the same groups as the main list.
			List<GroupBean> list = DaoFactory.getInstance().getGroupDao().searchByKey(name,0);
			if (list != null) {
				for (GroupBean bean : list) {
					found.add(bean);
				}
			}
			// The list is published by a single field assignment after it is complete, and
			// onPostExecute picks it up on the UI thread.
			mSearchResult = found;
			return TaskResult.OK;
		}
	}

	public TaskListener mSearchTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			// showDialog does nothing if a dialog is already up, so only one loading dialog exists
			// at a time.
			showDialog();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Clearing the field lets the next showDialog build a fresh dialog.
				dialog = null;
			}
			
			if (TaskResult.OK == result) {
				mSearchList = mSearchResult;
				// Zero matches show the empty layout and its text, then return before the adapter
				// is touched, so the old rows stay hidden behind the empty view.
				if (mSearchListView == null || mSearchList.size() == 0) {
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mSearchEmptyText.setVisibility(View.VISIBLE);
					return;
				}
				
					if (mSearchAdapter == null) {
						mSearchAdapter = new SelectGroupAdapter(getActivity());
						mSearchListView.setAdapter(mSearchAdapter);
					} else {
						mSearchAdapter.setList(mSearchList);
					}
				
				// Showing the list and hiding the empty text undoes the state left by an earlier
				// empty search.
				mSearchListView.setVisibility(View.VISIBLE);
				mSearchEmptyText.setVisibility(View.GONE);
				mSearchAdapter.notifyDataSetChanged();
			}

		}
	};
	
	protected void showDialog() {
		if (dialog == null) {
			dialog = new LoadingProgressDialogBuilder(getActivity());
			dialog.show();
		}
	}
	
}
