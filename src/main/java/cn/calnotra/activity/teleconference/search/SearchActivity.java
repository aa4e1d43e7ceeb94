/*
 * Lets the user type a filter and pick one person to add to the teleconference from one of three
 * sources, chosen by the region intent extra: phone contacts, the organisation directory, or both.
 * Each change in the search bar starts a SearchTask, which fills mListContacts, mList or
 * mList_object off the UI thread. mSearchTaskListener then hands the list that matches the region
 * to SearchAdapter and switches between the list and the no-result text. Tapping a row turns it
 * into a TmMemberBean, stores it through TmCache, broadcasts a member change so the member screen
 * refreshes, and closes the activity. The task and the click handler both branch on region, so it
 * is read once in onCreate and must stay fixed after that.
 */
package cn.calnotra.activity.teleconference.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.base.TmBaseActivity;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.Contact;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.view.SearchBarWidgetStyle4;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 *
 */
public class SearchActivity extends TmBaseActivity{

	/**
	 * Region codes read from the NAME_region extra; with any other value, initEvent attaches no
	 * search listener, so typing never starts a search.
	 */
	public static final int VALUE_region_org = 1;
	public static final String NAME_region = "region";
	public static final String NAME_type = "datatype";
	public static final int VALUE_region_local = 0;
	public static final int VALUE_region_all = 2;
	
	
	/**所在的搜索范围*/
	int region = VALUE_region_local;
	/**搜索的类别*/
	int type = 0;
	
	private GenericTask mSearchListTask;
	
	protected SearchAdapter mAdapter;
	protected SearchBarWidgetStyle4 mSearchBar;
	protected ListView mListView;
	protected TextView mNoResultText;
	protected LinearLayout mContainLayout;
	private Dialog pdialog = null;
	/**
	 * Set in initEvent from the size of the data source; SearchTask shows its progress dialog only
	 * when this is true.
	 */
	private boolean displayDialogFalg = false;
	
	/**单位通讯录的搜索结果*/
	protected List<UserInfoBean> mList;
	/**手机联系人的搜索结果*/
	List<Contact> mListContacts = new ArrayList<Contact>();
	/**
	 * Results for the combined region: String section titles mixed with Contact and UserInfoBean
	 * entries, in the order SearchAdapter draws them.
	 */
	List<Object> mList_object = new ArrayList<Object>();
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			//显示键盘
			mSearchBar.showInputStatus();
			
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tm_activity_search);
		
		getIntentData();
		initView();
		initEvent();
		
		// The keyboard is opened by the handler 300 ms later, not directly in onCreate.
		handler.sendEmptyMessageDelayed(0, 300);
	}
	
	private void getIntentData()
	{
		Intent intent = getIntent();
		region = intent.getIntExtra(NAME_region, VALUE_region_local);
		type = intent.getIntExtra(NAME_type, 0);
	}
	
	@Override
	public void initView() {
		mSearchBar = (SearchBarWidgetStyle4)findViewById(R.id.search_bar);
		mListView = (ListView)findViewById(R.id.search_list);
		mNoResultText = (TextView)findViewById(R.id.search_text_prompt);
		mContainLayout = (LinearLayout)findViewById(R.id.search_layout_contain);
		
		mAdapter = new SearchAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mNoResultText.setVisibility(View.GONE);
	}

	@Override
	public void initEvent() {
		
		// Above 500 entries the search bar gets its listener through setOnSearchListener2, and
		// each search shows a progress dialog; at 500 or fewer it uses setOnSearchListener with no
		// dialog. For example, 600 cached phone contacts set displayDialogFalg to true. The
		// combined region always takes the dialog path.
		if(region == VALUE_region_local)
		{
			if(LocalAllContactsCache.allContactSplits.size()>500)
			{
				
				displayDialogFalg = true;
				mSearchBar.setOnSearchListener2(mOnSearchListener);
			}
			else
			{
				
				displayDialogFalg = false;
				mSearchBar.setOnSearchListener(mOnSearchListener);
			}
		}
		else if(region == VALUE_region_org)
		{
			int count = DaoFactory.getInstance().getUnitUserInfoDao().getUserTotal();
			if(count>500)
			{
				
				displayDialogFalg = true;
				mSearchBar.setOnSearchListener2(mOnSearchListener);
			}
			else
			{
				
				displayDialogFalg = false;
				mSearchBar.setOnSearchListener(mOnSearchListener);
			}
			
		}
		else if(region == VALUE_region_all)
		{
			displayDialogFalg = true;
			mSearchBar.setOnSearchListener2(mOnSearchListener);
		}
		
		// Any touch on the surrounding container hides the keyboard and closes the screen without
		// selecting anyone.
		mContainLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchBar.hideInputStatus();
				finish();
				return false;
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In the combined region the list also holds String section titles; these match
				// neither instanceof test, so tapping one adds nobody but still reaches the
				// broadcast and finish below.
				Object obj = mAdapter.getItem(position);
				if(obj!=null)
				{
					if(region == VALUE_region_local)
					{
						Contact searchResult = (Contact)obj;
						selecteContactBean(searchResult);
					}
					else if(region == VALUE_region_org)
					{
						UserInfoBean searchResult = (UserInfoBean)obj;
						selecteUserInfoBean(searchResult);
					}
					else if(region == VALUE_region_all)
					{
						if(obj instanceof UserInfoBean)
						{
							UserInfoBean searchResult = (UserInfoBean)obj;
							selecteUserInfoBean(searchResult);
						}
						else if(obj instanceof Contact)
						{
							Contact searchResult = (Contact)obj;
							selecteContactBean(searchResult);
						}
					}
					//更新TM成员界面
					MembersForTmChangeReceiverHandle.sendBroad(getActivity());
					
					mSearchBar.hideInputStatus();
					finish();					
				}
			
			}

			
		});	
	}
	
	private void selecteContactBean(Contact searchResult)
	{
		TmMemberBean tmMemberBean = TmMemberBean.createBean(searchResult);
		TmCache.addOneContactBeanToChooseTmPerson(false, tmMemberBean);
	}

	private void selecteUserInfoBean(UserInfoBean searchResult)
	{
		// The conversion runs before createBean, and its return value is not kept.
		TmDataTool.convertBeanToContactBean(searchResult);
		
		TmMemberBean tmMemberBean = TmMemberBean.createBean(searchResult);
		TmCache.addOneContactBeanToChooseTmPerson(false, tmMemberBean);
	}
	
	SearchBarWidgetStyle4.OnSearchListener mOnSearchListener = new SearchBarWidgetStyle4.OnSearchListener(){

		@Override
		public void onSearchChange(String filter) {
			// A blank or whitespace-only filter hides both the list and the no-result text instead
			// of starting a task.
			if(filter == null || "".equals(filter.trim()))
			{
				//如果搜索内容为空
				mListView.setVisibility(View.GONE);
				mNoResultText.setVisibility(View.GONE);
			}
			else
			{
				//搜索内容不为空，则进入搜索
				searchChange(filter);
			}
			
		}

		@Override
		public void onSearchCancel() {
			mSearchBar.hideInputStatus();
			finish();			
		}
		
	};
	
	private void searchChange(String filter)
	{
		//防止多次搜索
		if(mSearchListTask != null&&mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mSearchListTask.cancel(true);
		}
		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);
		TaskParams params = new TaskParams();
		params.put("filter", filter);
		mSearchListTask.execute(params);
	}
	
	public class SearchTask extends GenericTask
	{		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the search, so the dialog appears only for large data
			// sources, as decided in initEvent.
			if(displayDialogFalg){
				pdialog = DialogUtil.showCustomDialog(getActivity(),
						getString(R.string.searching));
			}
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			
			String filter = (String)params[0].get("filter");
			
			// mList is reused across searches and cleared at the start of each task; mListContacts
			// and mList_object are cleared inside searchLocal and searchAll instead.
			if(mList == null)
				mList = new ArrayList<UserInfoBean>();
			else
				mList.clear();
			
			if(filter!=null)
			{
				filter.replaceAll("%", "/%");
				filter.replaceAll("_", "/%");
			}
			// An unknown region leaves every list untouched, but the task still returns OK.
			if(region == VALUE_region_org)
			{
				searchOrg(filter);
			}
			else if(region == VALUE_region_local)
			{
				searchLocal(filter);
			}
			else if(region == VALUE_region_all)
			{
				searchAll(filter);
			}
			
			return TaskResult.OK;
		}
		
		
	}
	
	public TaskListener mSearchTaskListener = new TaskAdapter()
	{	
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed before the result is checked, so it closes even when the
			// task did not return OK.
			if (pdialog != null && pdialog.isShowing()) 
			{
				pdialog.dismiss();
			}
				
			if(TaskResult.OK == result)
			{
				// Each region shows its own list. A non-empty list is copied into the adapter,
				// which also switches the adapter's display type; an empty one leaves the ListView
				// hidden and the no-result text visible.
				switch(region)
				{
				case VALUE_region_local:
					if(mListContacts!=null&&mListContacts.size()!=0)
					{
						mAdapter.setListContactBean(mListContacts);
						mAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}
					else
					{
						//无结果
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					}
					break;
				case VALUE_region_org:
					if(mList!=null&&mList.size()!=0)
					{
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}
					else
					{
						//无结果
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					}
					break;
				case VALUE_region_all:
					if(mList_object!=null&&mList_object.size()!=0)
					{
						mAdapter.setListObject(mList_object);
						mAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}
					else
					{
						//无结果
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					}
					break;				
				}
			}
		}
		
	};		
	
	private void searchOrg(String key)
	{
		// Appends each user returned for the key; a null result leaves mList empty, which the
		// listener then reports as no result.
		List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao().searchUserByKey(key);
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{
				UserInfoBean bean = list.get(i);
					mList.add(bean);				
			}
		}
		
	}
	
	private void searchLocal(String key)
	{
		mListContacts.clear();
		// Searches the shared contact cache, and the full result replaces the previous one.
		mListContacts.addAll(LocalAllContactsCache.search(LocalAllContactsCache.allContactSplits,key));		
	}
	
	private void searchAll(String key)
	{
		mList_object.clear();
		
		// Phone contacts come first, and the 手机联系人 title is inserted at index 0 only when at least
		// one contact matched. The 单位通讯录 title is appended whenever the DAO returns a non-null
		// list, followed by its users, giving for example [title, c1, c2, title, u1].
		mList_object.addAll(LocalAllContactsCache.search(LocalAllContactsCache.allContactSplits,key));
		if(mList_object.size()>0){
			mList_object.add(0, "手机联系人");
		}
		
		List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao().searchUserByKey(key);
		if(list!=null)
		{
			mList_object.add("单位通讯录");
			for(int i=0;i<list.size();i++)
			{
				UserInfoBean bean = list.get(i);
					mList_object.add(bean);				
			}
		}
	}

	/**
	 * Left empty; this screen loads its data only through SearchTask.
	 */
	@Override
	public void initData() {
		
	}	
	
	@Override
	public void onError(Ajax ajax, Response response) {
		
	}

	@Override
	public void onSuccess(Object data, Response response) {
		
	}

}
