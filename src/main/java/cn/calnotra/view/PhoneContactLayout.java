/*
 * Shows the phone's contacts in a list with an alphabet fast-scroll bar and a search box that
 * filters in the background. Construction inflates the layout; initData then copies allContacts
 * from LocalAllContactsCache if loading has finished, or else checks contact permission and starts
 * the load. After that, initEvent wires list taps, scrolling and search. Each keystroke stores the
 * text in str_search and reposts a message delayed by 300 ms, so only the last text reaches
 * searchChange. searchChange runs SearchTask off the main thread and shows resultList through
 * resetAdapter. An empty query restores the full list and the alphabet bar.
 */
package cn.calnotra.view;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.adapter.AdderssBookAdapter;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.Contact;
import cn.calnotra.util.PermissionUtil;
import cn.calnotra.util.TextUtil;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactLayout extends FrameLayout {

	private AdderssBookAdapter addressBookAdapter;
	/**
	 * The same list object is cleared and refilled by every search and then handed to the adapter.
	 */
	private List<Contact> resultList = new ArrayList<Contact>();
	/**
	 * Searches always filter this full copy, never the previous results.
	 */
	public List<Contact> allContacts = new ArrayList<Contact>();
	private ListView mListView;
	protected View view_frag;
	
	private boolean hasMeasured = false;
	private String tag = "PhoneContactFragment";
	private QuickAlphabeticBar alpha;
	private TextView tv_fastposition;
	Dialog pDialog;
	private AsyncQueryHandler asyncQueryHandler;
	private SearchBarWidgetStyle2 searchBarWidget;
	private GenericTask mSearchListTask;

	public PhoneContactLayout(Context context) {
		super(context);
		// context must be assigned before getView, which inflates the layout with it.
		this.context = context;
		getView();
		// initData must run before initEvent, because initEvent reads allContacts.size() to choose
		// the search listener.
		initData();
		initEvent();
	}
	
	public PhoneContactLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		getView();
		initData();
		initEvent();
	}
	
	public PhoneContactLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		getView();
		initData();
		initEvent();
	}
	
	private void getView(){
		LayoutInflater.from(context).inflate(R.layout.view_phonecontact, this, true);
		searchBarWidget = (SearchBarWidgetStyle2) findViewById(R.id.addressBook_searchbar);
		searchBarWidget.setSearchBarState(3);
		mListView = (ListView) findViewById(R.id.lv_adderss_book);
		
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		tv_fastposition = (TextView) findViewById(R.id.fast_position);
	}
	
	/**
	 * 初始化数据，生成列表数据
	 */
	public void initData() {
		if (LocalAllContactsCache.getInstance().isLoadFinish) {
			// 说明本地缓存已经加载完毕，不需要在显示等待对话框
			allContacts.clear();
			allContacts.addAll(LocalAllContactsCache.allContacts);
			// Passes true so the full list gets the alphabet bar.
			resetAdapter(allContacts, true);
			
		} else {
		    // 说明本地缓存还未加载完毕
			 //检查权限
			if(PermissionUtil.checkContactPermission(context, true)){
				//权限已经开启，可以正常线程处理
				pDialog = new LoadingProgressDialogBuilder(context);
				// allContacts stays empty on this path, and so does addressBookAdapter.
				LocalAllContactsCache.getInstance().startLoadData();
				
			}
		}
	
	 	
	}
	
	/**
	 * With more than 500 contacts the search bar is given setOnSearchListener2. The size is read
	 * once in initEvent, so if the cache was still loading, the list is empty and the regular
	 * listener is used.
	 */
	private final int maxChangeSearchNum = 500;
	public void initEvent() {
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is resolved through the adapter, so after filtering a tap opens the
				// filtered contact. The contact id is passed as a string.
				Contact cb = (Contact) addressBookAdapter.getItem(position);
				//联系人id
				ActivityUtil.toContactDeatailActivity(context, "contact",  cb.getName(), cb.getPhoneNum(), ""+ cb.getContactId());
			}
		});
		// 滚动事件监听器
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			// Image loading pauses while the list is touch-scrolling, but not during a fling.
			private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, false);
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pauseOnScrollListener.onScrollStateChanged(view, scrollState);
				// Any change of scroll state hides the search input.
				searchBarWidget.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}

		};
		mListView.setOnScrollListener(mOnScrollListener);
		SearchBarWidgetStyle2.OnSearchListener searchLst = new SearchBarWidgetStyle2.OnSearchListener() {
			@Override
			public void onSearchChange(String search) {
				String str = null;
				if (search != null)
					str = search.trim();
				
				// Repeating the same text is ignored, while null always passes and ends in the
				// empty case below. Input is also ignored while no adapter exists yet.
				if (addressBookAdapter != null && (str == null || !addressBookAdapter.filterStr.equals(str))) 
				{
					addressBookAdapter.filterStr = str;
					if(str == null || TextUtil.isEmpty(str))
					{
						// Drops any pending delayed search so an older query cannot replace the
						// full list afterwards.
						handle.removeMessages(0);
						resetAdapter(allContacts,true);
						return;
					}
					//更新字段，开始搜索
					str_search = str;
					handle.removeMessages(0);
					// For example, typing a, ab and abc within 300 ms starts a single search, for
					// abc.
					handle.sendEmptyMessageDelayed(0, 300);
					
				}
			}

			@Override
			public void onSearchCancel() {
				searchBarWidget.hideInputStatus();
			}
			
		};
		// 联系人数量较多时使用另一种搜索监听方式
		if (allContacts != null && allContacts.size() > maxChangeSearchNum) {
			searchBarWidget.setOnSearchListener2(searchLst);
		} else {
			searchBarWidget.setOnSearchListener(searchLst);
		}
	}

	/**
	 * 待搜索的字符串
	 */
	String str_search = "";
	/**
	 * 启动搜索任务
	 * @param filter 过滤字符串
	 */
	private void searchChange(String filter){
		// A running search is cancelled so that the latest text is always searched.
		if ((mSearchListTask != null) && (mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mSearchListTask.cancel(true);
		}
		// A fresh task is built for each search. Its filter goes in under the key filter, which
		// SearchTask reads back.
		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);

		TaskParams params = new TaskParams();
		params.put("filter", filter);
		mSearchListTask.execute(params);
	}
    /**
     * 搜索任务监听器
     */
    public TaskListener mSearchTaskListener = new TaskAdapter()
    {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // Only an OK result is shown. Passing false hides the alphabet bar while results are
            // filtered.
            if (TaskResult.OK == result)
            {
            	resetAdapter(resultList,false);
            }
        }
    };
	//延时启动搜索
	Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the looper of the thread that creates the view, so searchChange
			// starts its task from that thread.
			super.handleMessage(msg);
			searchChange(str_search);
		}
		
	};
    /**
     * 异步查找联系人任务
     */
    public class SearchTask extends GenericTask
    {
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            String filter = (String) params[0].get("filter");
            // Runs in the background and matches with LocalAllContactsCache.search over
            // allContacts.
            resultList.clear();
            resultList.addAll(LocalAllContactsCache.search(allContacts, filter));
            return TaskResult.OK;
        }
    }
	
	Context context;
	
	/**
	 * true hides the bar and false shows it.
	 */
	public void setAlpha(boolean is_show){
		if(is_show){
			alpha.setVisibility(View.GONE);
		}else{
			alpha.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first call creates the adapter; later calls only swap its list. setAdapter is called
	 * each time so the list rebinds to the new data.
	 */
	private void resetAdapter(List<Contact> list_data,boolean isAll){

		if(addressBookAdapter == null){
			addressBookAdapter = new AdderssBookAdapter(context,list_data,alpha);
		}else{
			addressBookAdapter.setList(list_data);
		}
		mListView.setAdapter(addressBookAdapter);
		
		// Only the full list wires the bar to the list view and to the floating letter text.
		if(isAll){
			addressBookAdapter.setAlpha(alpha);
			alpha.initFastposition(tv_fastposition);
			// 设置index右侧指示条
    		alpha.setListView(mListView);
    		alpha.setVisibility(View.VISIBLE);
		}else{
			alpha.setVisibility(View.GONE);
		}
		
	}

}
