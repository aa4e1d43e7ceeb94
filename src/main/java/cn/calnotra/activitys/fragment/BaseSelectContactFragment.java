/*
 * Provides a contact picker with a search overlay on top. Each non-empty query from the search bar
 * goes to searchChange, which starts a SearchTask. The task fills mSearchList from
 * LocalAllContactsCache. When it finishes, mSearchTaskListener builds a new
 * SelectLocalContactsAdapter that shares mSelectSet and shows either the list or the empty text.
 * An empty query shows the empty layout, and cancelling hides the overlay. Scroll events go to two
 * PauseOnScrollListeners, and a ToggleContactEvent redraws the visible adapter. initComponent must
 * run before initEvent, which uses the views it finds.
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
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.selectmember.adapter.SelectLocalContactsAdapter;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;
import cn.calnotra.view.SearchBarWidgetStyle3;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class BaseSelectContactFragment extends SupportBaseFragment
{
    protected FrameLayout mSearchContainLayout;
    
    protected LinearLayout mSearchEmptyLayout;
    
    protected TextView mSearchEmptyText;
    
    protected ListView mSearchListView;
    
    protected SearchBarWidgetStyle3 mSearchBar;
    
    protected SelectLocalContactsAdapter mSearchAdapter;
    
    /**
     * Holds the results of the latest search. Each run assigns a new list to it instead of
     * clearing the old one.
     */
    protected ArrayList<Contact> mSearchList = new ArrayList<Contact>();
    
    /**
     * The search in flight, kept so that searchChange can cancel it when a newer key arrives.
     */
    protected GenericTask mSearchListTask;
    
    protected boolean isCheckModule = true;
    
    protected SingleClickListener mSingleClickListener;
    
    /**
     * Every search adapter is given this set, so selections carry over when an adapter is
     * replaced.
     */
    protected AdapterSelectSet<SelectMemberItem> mSelectSet;
    
    /**
     * Clearing the field after dismissing lets the next showDialog create a new dialog.
     */
    protected void dialogDismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    protected Dialog dialog = null;
    
    /**
     * Only one loading dialog exists at a time; a call while dialog is set does nothing.
     */
    protected void showDialog()
    {
        if (dialog == null)
        {
            dialog = new LoadingProgressDialogBuilder(getActivity());
            dialog.show();
        }
    }
    
    protected void initComponent(View mainView)
    {
        mSearchContainLayout = (FrameLayout)mainView.findViewById(R.id.search_layout_contain);
        mSearchEmptyLayout = (LinearLayout)mainView.findViewById(R.id.search_layout_empty);
        
        mSearchEmptyText = (TextView)mainView.findViewById(R.id.search_text_emptyresult);
        mSearchListView = (ListView)mainView.findViewById(R.id.search_listview);
        mSearchBar = (SearchBarWidgetStyle3)mainView.findViewById(R.id.search_bar);
        mSearchBar.setToggleCancelBtnStatusEnable(true);
    }
    
    protected void initEvent()
    {
        // The switch handles only search_layout_empty, the single view this listener is attached
        // to.
        mSearchEmptyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.search_layout_empty:
                        mSearchBar.cancel();
                        break;
                }
            }
        });
        
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Both flags are true, so ImageLoader is paused during touch scrolling and during
            // flings, and resumes when the list comes to rest.
            PauseOnScrollListener mPauseOnScrollListener =
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mPauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                
                // 当在搜索界面打开时，滑动listview时需要滑动管理器滑动监听器，不然进入滑动模式头像获取不到
                DepartCacheManager.getInstance()
                    .getPauseOnScrollListener()
                    .onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Every scroll-state change, such as the start of a drag or a return to idle,
                // calls hideInputStatus on the search bar before the state is passed on.
                mSearchBar.hideInputStatus();
                mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
                // 当在搜索界面打开时，滑动listview时需要滑动管理器滚动状态监听器，不然进入滑动模式头像获取不到
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);
            }
        });
        
        mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener()
        {
            @Override
            public void onSearchChange(String content)
            {
                // Input is trimmed first, so a query of only spaces takes the empty branch and
                // starts no search.
                if (content != null)
                {
                    content = content.trim();
                    if (content.length() > 0)
                    {
                        searchChange(content);
                    }
                    else
                    {
                        // For an empty query the adapter is rebuilt over the current mSearchList,
                        // which still holds the last results. The list is then hidden behind the
                        // empty layout.
                        mSearchAdapter = new SelectLocalContactsAdapter(getActivity(), mSearchList, null);
                        mSearchAdapter.setAdapterSelectSet(mSelectSet);
                        mSearchListView.setAdapter(mSearchAdapter);
                        mSearchListView.setVisibility(View.GONE);
                        mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            @Override
            public void onSearchCancel()
            {
                dismissSearchLayout();
            }
            
            @Override
            public void prepareSearch()
            {
                // Opens the overlay with the list and the empty text both hidden until a result
                // arrives.
                mSearchContainLayout.setVisibility(View.VISIBLE);
                mSearchEmptyText.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
            }
        });
        
    }
    
    public void dismissSearchLayout()
    {
        // Hides the overlay but keeps mSearchList and the adapter.
        mSearchContainLayout.setVisibility(View.GONE);
        mSearchEmptyText.setVisibility(View.GONE);
        mSearchBar.hideInputStatus();
    }
    
    public TaskListener mSearchTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // A dialog that is still showing is closed whatever the result, but the field is not
            // cleared.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // A result other than OK leaves every view as it was.
            if (TaskResult.OK == result)
            {
                // A search returning 3 contacts gets a fresh adapter with 3 rows. A search
                // returning 0 contacts hides the list and shows the empty layout with its text.
                if (mSearchListView != null && mSearchList.size() != 0)
                {
                    mSearchAdapter = new SelectLocalContactsAdapter(getActivity(), mSearchList, null);
                    mSearchAdapter.setAdapterSelectSet(mSelectSet);
                    mSearchListView.setAdapter(mSearchAdapter);
                    mSearchListView.setVisibility(View.VISIBLE);
                    mSearchEmptyText.setVisibility(View.GONE);
                }
                else
                {
                    mSearchListView.setVisibility(View.GONE);
                    mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    mSearchEmptyText.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    
    private void searchLocal(String key)
    {
        // A new list is filled and then assigned, so the list held by the current adapter is not
        // changed off the main thread.
        ArrayList<Contact> list = new ArrayList<Contact>();
        // The key is matched against the preprocessed allContactSplits, and
        // LocalAllContactsCache.search decides what counts as a match.
        list.addAll(LocalAllContactsCache.search(LocalAllContactsCache.allContactSplits, key));
        mSearchList = list;
    }
    
    /**
     * Runs one search for the "filter" parameter set by searchChange and always reports OK.
     */
    public class SearchTask extends GenericTask
    {
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            // A missing filter becomes an empty string, so the trim below never meets null.
            String key = (String) params[0].get("filter");
            // mSearchList is reset here and then replaced again by searchLocal with the filled
            // list.
            mSearchList = new ArrayList<Contact>();
            
            if (key != null)
            {
                key.replaceAll("%", "/%");
                key.replaceAll("_", "/%");
            }
            else
            {
                key = "";
            }
            key = key.trim();
            searchLocal(key);
            
            return TaskResult.OK;
        }
    }
    
    private void searchChange(String key)
    {
        // A running search is cancelled so that the latest key is always searched.
        if (mSearchListTask != null && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mSearchListTask.cancel(true);
        }
        // Each key gets a new task and parameter map, and the key travels under "filter", the name
        // SearchTask reads.
        mSearchListTask = new SearchTask();
        mSearchListTask.setListener(mSearchTaskListener);
        TaskParams param = new TaskParams();
        param.put("filter", key);
        mSearchListTask.execute(param);
    }
    
    /**
     * A contact toggled elsewhere changes the shared selection. The search rows are redrawn only
     * while the overlay is on screen and an adapter exists.
     */
    public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
    {
        if (mSearchContainLayout.isShown() && mSearchAdapter != null)
        {
            mSearchAdapter.notifyDataSetChanged();
        }
    }
    
}
