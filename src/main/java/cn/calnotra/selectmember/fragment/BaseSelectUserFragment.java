/*
 * Provides the shared search panel for the member-selection fragments. initComponent binds the
 * search views and initEvent wires the search bar, the empty-result area and list scrolling, so a
 * subclass calls both, in that order, after inflating a layout that holds those view ids. Typing
 * non-blank text starts a SearchTask that fills mSearchList from the user DAO's key search on a
 * worker thread. mSearchTaskListener then shows either the result list or the no-result message.
 * The search adapter is only created on the first non-empty result, so the setters store their
 * values on the fragment and forward them only once the adapter exists.
 */
package cn.calnotra.selectmember.fragment;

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

/**
 * 基础fragment
 * 
 *
 */
public class BaseSelectUserFragment extends SupportSelectFragment{
    
    /*** START  搜索区域内容 ***/
	protected FrameLayout mSearchContainLayout;
	protected LinearLayout mSearchEmptyLayout;
	protected ListView mSearchListView;
	protected SelectUserAdapter mSearchAdapter;
	protected TextView mSearchEmptyText;
	protected SearchBarWidgetStyle3 mSearchBar;
	
	/**
	 * Written by SearchTask on its worker thread and read by mSearchTaskListener; the same
	 * instance is cleared and refilled on each search and is the list handed to the search
	 * adapter.
	 */
	protected ArrayList<UserInfoBean> mSearchList;
    /*** END 搜索区域内容 ***/
	
	protected Dialog dialog = null;

	
	/**
	 * Most recent search task; searchChange checks it before starting the next one.
	 */
	protected GenericTask mSearchListTask;
	
	/**
	 * dismiss dialog
	 */
	protected void dialogDismiss() {
		if ( dialog != null ){
			dialog.dismiss();
			// Clearing the reference lets the next showDialog build a new dialog instead of
			// skipping because one is already set.
			dialog = null;
		}
	}
	
	
	/**
	 * show dialog
	 */
	protected void showDialog() {
		// Only one loading dialog at a time; calls while a dialog is held are ignored.
		if (dialog == null) {
			dialog = new LoadingProgressDialogBuilder(getActivity());
			dialog.show();
		}
	}
	
	/**
	 * 设置item内容点击监听
	 * @param singleClickListener
	 */
	@Override
	public void setSingleClickListener(SingleClickListener singleClickListener) {
		super.setSingleClickListener(singleClickListener);
		// If no search has produced results yet, the adapter does not exist; it receives
		// mSingleClickListener when mSearchTaskListener creates it.
		if(mSearchAdapter != null)mSearchAdapter.setSingleClickListener(mSingleClickListener);
	}
	
	/**
	 * 初始化控件
	 */
    protected void initComponent(View view) {
	    // These ids must exist in every subclass layout, because initEvent and the search
	    // callbacks use the fields without null checks.
	    mSearchContainLayout = (FrameLayout) view.findViewById(R.id.search_layout_contain);
	    mSearchEmptyLayout = (LinearLayout) view.findViewById(R.id.search_layout_empty);
	    mSearchEmptyText = (TextView) view.findViewById(R.id.search_text_emptyresult);
	    mSearchListView = (ListView) view.findViewById(R.id.search_listview);
	    mSearchBar =  (SearchBarWidgetStyle3) view.findViewById(R.id.search_bar);
	    mSearchBar.setToggleCancelBtnStatusEnable(true);
	}
	
	@Override
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		// Kept on the fragment so that an adapter created later gets it; an existing adapter is
		// redrawn so its check marks follow the new set.
		this.mSelectSet = selectSet;
		if(mSearchAdapter != null) {
			mSearchAdapter.setAdpaterSelectSet(mSelectSet);
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setIsCheckModule(boolean isCheckModule) {
		this.isCheckModule = isCheckModule;
		if(mSearchAdapter != null)mSearchAdapter.setIsCheckModule(isCheckModule);
	}
	
	/**
	 * 初始化事件
	 */
    protected void initEvent(){
        // The listener is attached only to mSearchEmptyLayout, so the switch sees
        // search_layout_empty for every click.
        mSearchEmptyLayout.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.search_layout_empty: // 查找内容框
                    // 点击提示，则取消查找
                    mSearchBar.cancel();
                    break;
                default:
                    break;
                }
            }
        });
        
        mSearchListView.setOnScrollListener( new AbsListView.OnScrollListener(){

            // Both flags true pause image loading while the list is dragged and while it flings;
            // the department cache's own pause listener gets the same callbacks so its loads pause
            // too.
            PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener( ImageLoader.getInstance(), true, true );
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mPauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the search bar's input state first.
                mSearchBar.hideInputStatus();
                mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);
            }
            
        });
        
        // 设置searchbar相应事件
        mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
            @Override
            public void onSearchChange(String search) {
                // Null text is ignored; the text is trimmed, so "  ab " searches "ab" while "   "
                // clears the results and shows the empty area.
                if (search != null) {
                    String tempStr = search.trim(); // 去除空格
                    if (tempStr.length() > 0) { // 有内容, 则进行查询
                        searchChange(tempStr);
                    } else {
                        // 没有内容, 则设置成列表为空，并隐藏listview
                        if (mSearchAdapter != null) {
                            // The adapter drops its list so stale results are not shown when the
                            // list is made visible again.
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
                // The panel opens with both the list and the no-result text hidden until a search
                // completes.
                mSearchContainLayout.setVisibility(View.VISIBLE);
                mSearchEmptyText.setVisibility(View.GONE); // 默认不显示没有结果
                mSearchListView.setVisibility(View.GONE);
            }
        });
	}
	
     /**
     * 取消搜索
     */
    public void dismissSearchLayout() {
        // Only visibility is reset; the adapter keeps its last results.
        mSearchContainLayout.setVisibility(View.GONE);
        mSearchEmptyText.setVisibility(View.GONE);
        mSearchBar.hideInputStatus();
    }
    
    /**
     * 搜索查询
     *
     * @param filter
     */
    private void searchChange(String filter) {
        // A running search is cancelled so that the latest text is always searched.
        if (mSearchListTask != null
                && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            // Only a RUNNING task is cancelled; passing true also interrupts its worker thread.
            mSearchListTask.cancel(true);
        }
        // A new task per search, since an AsyncTask instance can be executed only once.
        mSearchListTask = new SearchTask();
        mSearchListTask.setListener(mSearchTaskListener);
        TaskParams params = new TaskParams();
        // Read back in _doInBackground under the same key.
        params.put("filter", filter);
        mSearchListTask.execute(params);
    }
    
    /**
     * 搜索异步任务
     * 
     *
     */
    public class SearchTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            String filter = (String) params[0].get("filter");
            
        	// 初始化util, 直接设置上一次查询的list
            if (mSearchList == null)
                mSearchList = new ArrayList<UserInfoBean>();
            else 
                mSearchList.clear();
            
            // 查询处理
             if (filter != null) {
                 // 处理特殊字符
                 filter.replaceAll("%", "/%");
                 filter.replaceAll("_", "/%");
             } else {
                 // A missing filter becomes an empty string so the DAO is never handed null.
                 filter = "";
             }
             filter = filter.trim();

            // A null result leaves mSearchList empty, which the listener treats as no matches.
            List<UserInfoBean> resultList = DaoFactory.getInstance().getUserInfoDao().searchUserByKey(filter);
            if ( resultList != null ){
                for(UserInfoBean user : resultList)
                {
                    mSearchList.add(user);
                }
            }
            // OK is returned even for zero matches; the listener decides from mSearchList's size.
            return TaskResult.OK;
        }
    }
    
    
	/**
	 * Runs on the main thread after each SearchTask finishes and switches the panel between
	 * results and the no-result message.
	 */
	public TaskListener mSearchTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any result other than OK leaves the views as they were.
            if (TaskResult.OK == result) {
                // 显示搜索结果
                if (mSearchListView != null && mSearchList.size() != 0) {
                	 // First results create the adapter and hand it the check mode, click listener
                	 // and selection set that the setters stored earlier.
                	 if(mSearchAdapter == null) {
                         	mSearchAdapter = new SelectUserAdapter(getActivity(),mSearchList);
                             mSearchAdapter.setIsCheckModule(isCheckModule);
                             mSearchAdapter.setSingleClickListener(mSingleClickListener);
                             mSearchAdapter.setAdpaterSelectSet(mSelectSet);
                             mSearchListView.setAdapter(mSearchAdapter);
                         } else {
                         	// Later searches reuse the adapter with the same list instance,
                         	// refilled by the task.
                         	mSearchAdapter.setList(mSearchList);
                         }
                	
                    // 有结果显示
                	mSearchListView.setVisibility(View.VISIBLE);
                	mSearchEmptyText.setVisibility(View.GONE);
                	mSearchAdapter.notifyDataSetChanged();
                } else {
                    // 没有结果，则显示无结果
            	    mSearchListView.setVisibility(View.GONE);
                    // This branch also covers a null mSearchListView.
                    mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    mSearchEmptyText.setVisibility(View.VISIBLE);
                }
            }
        }
	};
	
	/**
     * 切换通信录
     */
	@Override
    public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
	{
	    // Only while the search panel is on screen is the search list redrawn, so its check marks
	    // follow selections changed elsewhere.
	    if( mSearchContainLayout.isShown() && mSearchAdapter != null )
	    {
	        mSearchAdapter.notifyDataSetChanged();
	    }
	}
}
