/*
 * Shows the device's address book as a searchable list with an alphabetic fast-scroll bar, and
 * opens a contact's detail screen when a row is tapped. Contacts come from the shared
 * LocalAllContactsCache: if the cache has not finished loading, the activity starts the load and
 * waits for a CONTACT_CHANGE event, which calls initData again. Search text is trimmed and
 * filtered on a background task into resultList, which then replaces the adapter's list. The
 * header's right button opens the system insert-contact screen, and its result triggers another
 * reload.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.adapter.AdderssBookAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.Contact;
import cn.calnotra.util.PermissionUtil;
import cn.calnotra.view.SearchBarWidgetStyle2;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactActivity extends SimbaHeaderActivity {
	
	/** 搜索结果List */
	private List<Contact> resultList = new ArrayList<Contact>();
	/**
	 * Private copy of the cached contacts, refilled on each initData; searches always filter this
	 * full list, never the previous result.
	 */
	public List<Contact> allContacts = new ArrayList<Contact>();

	Context ctx;
	private SearchBarWidgetStyle2 searchBarWidget;
	private ListView mListView;
	private QuickAlphabeticBar alpha;
	private TextView tv_fastposition;
	private AdderssBookAdapter addressBookAdapter; //联系人通讯录适配器
	
	private AsyncQueryHandler asyncQueryHandler;
	Dialog pDialog;
	protected View view_frag;
	private boolean hasMeasured = false;
	private String tag = "PhoneContactFragment";
	@SuppressWarnings("unused")
	private final int maxChangeSearchNum = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ctx must be set before initComponentValue, because initData builds the loading dialog
		// from it.
		ctx = getActivity();
		setContentView(R.layout.activity_phonecontact);
		initComponent();
		initEvent();
		initComponentValue();

	}

	@Override
	protected void initComponent() {
		super.initComponent();
		searchBarWidget = (SearchBarWidgetStyle2) this.findViewById(R.id.addressBook_searchbar);
		searchBarWidget.setSearchBarState(3);
		mListView = (ListView) this.findViewById(R.id.lv_adderss_book);
		alpha = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		tv_fastposition = (TextView) this.findViewById(R.id.fast_position);
		
		mTitleText.setText(R.string.addressbook);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		initData();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's current list may be a search result, so the position is resolved
				// through the adapter rather than allContacts.
				Contact cb = (Contact) addressBookAdapter.getItem(position);

				ActivityUtil.toContactDeatailActivity(getActivity(), "contact",
						cb.getName(), cb.getPhoneNum(), "" + cb.getContactId());
			}
		});

		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
					ImageLoader.getInstance(), true, false);

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Forwarding the scroll state lets the image loader pause while the list is being
				// flung; the search input is also hidden on each scroll-state change.
				pauseOnScrollListener.onScrollStateChanged(arg0, scrollState);
				searchBarWidget.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		};

		mListView.setOnScrollListener(mOnScrollListener);
		// 查询会改变内容监听
		SearchBarWidgetStyle2.OnSearchListener searchLst = new SearchBarWidgetStyle2.OnSearchListener() {

			@Override
			public void onSearchChange(String search) {
				String str = null;
				if (search != null) {
					str = search.trim(); //去掉首尾的空符
				}
				// Filtering is skipped until initData has created the adapter, and repeated text
				// is ignored; for example, typing a space after "ann" trims back to "ann", which
				// equals filterStr, so no new search starts.
				if (addressBookAdapter != null	&& (str == null || !str.equals(addressBookAdapter.filterStr))) {
					addressBookAdapter.filterStr = str;
					if (str == null) {
						// Null text clears the filter and restores the full list without starting
						// a background task.
						resetAdapter(allContacts);
					} else {
						searchChange(str);
					}
				}
				
			}

			@Override
			public void onSearchCancel() {
				searchBarWidget.hideInputStatus();
			}
		};
		if (allContacts != null && allContacts.size() > 500) {
			searchBarWidget.setOnSearchListener2(searchLst);
		} else {
			searchBarWidget.setOnSearchListener(searchLst);
		}
	}
	
	@Override
	protected void onRightBtnClick() {
		// Launches the system's new-contact editor; request code 1008 is matched in
		// onActivityResult to reload the list afterwards.
		Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
		startActivityForResult(intent, 1008);	
	}
	
	/**
	 * 初始化通讯录适配器
	 */
	private void resetAdapter(List<Contact> list_data) {
		// One adapter is created and then reused; later calls only swap its list, so filterStr
		// survives between searches.
		if (addressBookAdapter == null) {
			addressBookAdapter = new AdderssBookAdapter(getActivity(), list_data,
					alpha);
		} else {
			addressBookAdapter.setList(list_data);

		}
		// Reattaching the adapter and reconnecting the alphabet bar each time keeps the
		// fast-scroll index tied to whichever list is now shown.
		mListView.setAdapter(addressBookAdapter);
		addressBookAdapter.setAlpha(alpha);
		alpha.initFastposition(tv_fastposition);
		alpha.setListView(mListView);
		alpha.setVisibility(View.VISIBLE);

	}

	private void initData() {
		if (LocalAllContactsCache.getInstance().isLoadFinish) {
			allContacts.clear();
			// Copies from the cache instead of sharing its list, so clearing here does not empty
			// the cache.
			allContacts.addAll(LocalAllContactsCache.allContacts);
			resetAdapter(allContacts);
		} else {
			// Without contact permission nothing loads and the list stays empty; with it, the
			// cache's finished load arrives later as a CONTACT_CHANGE event.
			if (PermissionUtil.checkContactPermission(this, true)) {
				pDialog = new LoadingProgressDialogBuilder(ctx);
				LocalAllContactsCache.getInstance().startLoadData();
			}
		}
	}
	
	private GenericTask mSearchListTask;
	private void searchChange(String filter) {
		// Cancelling a running search keeps an older filter from finishing after a newer one and
		// overwriting its result.
		if (mSearchListTask != null && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchListTask.cancel(true);
		}
		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);
		TaskParams params = new TaskParams();
		params.put("filter", filter);
		mSearchListTask.execute(params);
	}
	
	public class SearchTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String filter = (String) params[0].get("filter");
			// resultList is shared with onPostExecute, which passes this same list object to the
			// adapter.
			resultList.clear();
			resultList.addAll(LocalAllContactsCache.search(allContacts, filter));
			return TaskResult.OK;
		}

	}
	
	public TaskListener mSearchTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				resetAdapter(resultList);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1008 == requestCode) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//接收消息
		public void onEventMainThread(EventConstant.EventPhoneDB type) {
			// Only CONTACT_CHANGE reloads; the loading dialog is closed and dropped afterwards so
			// it is not reused.
			if (type == EventConstant.EventPhoneDB.CONTACT_CHANGE) {
				initData();
				//关闭进度条
				if(pDialog != null && 	pDialog.isShowing()){	
					pDialog.dismiss();
					pDialog = null;
				}
			}
		}

}
