/*
 * Lets the user pick phone contacts from a full list with an alphabet bar, and shows the picks in
 * a horizontal grid. The picks live in the static list_choose, which both adapters are tied to, so
 * each change to it is followed by notifying both adapters. Contacts come from
 * LocalAllContactsCache: if it has finished loading, initData copies them in at once, otherwise it
 * starts loading and shows a progress dialog. initData runs again on a CONTACT_CHANGE event or on
 * return from request 1008. The confirm button calls the registered OnClickBtnSureListener only
 * when at least one contact is picked.
 */
package cn.calnotra.activitys.org.fragment;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activitys.org.adapter.AdderssBookChooseAdapter;
import cn.calnotra.activitys.org.adapter.MembersForChooseAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.Contact;
import cn.calnotra.util.PermissionUtil;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ChooseContactFragment.java
 * @Description: 选择联系人
 */
public class ChooseContactFragment extends Fragment {

	private ListView mListView;
	private QuickAlphabeticBar alpha;
	private TwoWayGridView mListView_choose;
	Context ctx;
	MembersForChooseAdapter adapter_choose;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private AdderssBookChooseAdapter addressBookAdapter;
	
	/**
	 * Static, so the picks are shared by every instance; onCreate clears them and initData hands
	 * them to the grid adapter.
	 */
	public static List<Contact> list_choose = new ArrayList<Contact>();

	protected View view_frag;
	private Button btn_sure;
	OnClickBtnSureListener listenerClickBtnSure;
	private TextView tv_fastposition;
	View view_btn_search;
	
	/**
	 * Cached instance returned by newInstance; onDestroy clears it.
	 */
	private static ChooseContactFragment instance;
	
	/**
	 * Hands back the same cached fragment until it is destroyed, so the selection and
	 * listener stay with that one object.
	 */
	public static ChooseContactFragment newInstance(){
		if(instance==null){
			instance = new ChooseContactFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		// Each newly created fragment starts with no picks.
		list_choose.clear();
		adapter_choose = new MembersForChooseAdapter(getActivity());
		// Registering lets the onEventMainThread methods receive posted events; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Clears the cache only if it still points at this object, so destroying an older instance
		// keeps a newer one cached.
		if(instance==this){
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view_frag = inflater.inflate(R.layout.frag_choose_contact, container, false);
		
		initComponent(view_frag);
		initComponentValue();
		initEvent();
		return view_frag;
	}

	// 初始化组件
	protected void initComponent(View view) {

		view_btn_search = view.findViewById(R.id.chooseContact_btnview_search);

		mListView = (ListView) view.findViewById(R.id.chooseContact_lv);
		alpha = (QuickAlphabeticBar) view.findViewById(R.id.fast_scroller);
		tv_fastposition = (TextView) view.findViewById(R.id.fast_position);
		mListView_choose = (TwoWayGridView) view.findViewById(R.id.gridview);

		btn_sure = (Button) view.findViewById(R.id.chooseContact_btn_sure);
	}

	// 初始化组件数据
	protected void initComponentValue() {
		initData();
	}

	public void setListenerClickBtnSure(OnClickBtnSureListener listenerClickBtnSure){
		this.listenerClickBtnSure = listenerClickBtnSure;
	}
	
	// 初始化事件
	protected void initEvent() {

		mListView_choose.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// A grid position equals the index in list_choose, so removing by position unpicks
				// that contact; both adapters are notified so the full list redraws too.
				list_choose.remove(position);
				adapter_choose.notifyDataSetChanged();
				addressBookAdapter.notifyDataSetChanged();
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping confirm with nothing picked does nothing.
				if(listenerClickBtnSure!=null && list_choose.size()>0){
					listenerClickBtnSure.onClickBtnSure();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) addressBookAdapter.getItem(position);
				// Tapping a contact toggles it: contains and remove go by Contact.equals, and a
				// new pick is appended at the end of list_choose.
				if(list_choose.contains(contact)){
					list_choose.remove(contact);
					addressBookAdapter.notifyDataSetChanged();
					adapter_choose.notifyDataSetChanged();
				}else{
					list_choose.add(contact);
					addressBookAdapter.notifyDataSetChanged();
					adapter_choose.notifyDataSetChanged();
					// Scrolls the grid toward its end, where the contact just appended is shown.
					mListView_choose.smoothScrollToPosition(adapter_choose.getCount());
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the contacts on return from request 1008, whatever the result code.
		if (1008 == requestCode) {
			initData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 选择结束回调
	public interface OnClickBtnSureListener {
		// 点击完成
		public void onClickBtnSure();
	}
	
	private List<Contact> allContacts = null;
	
	private List<Contact> resultList = new ArrayList<Contact>();
	
	Dialog pDialog;
	
	/**
	 * Dismisses the loading dialog, builds a new list adapter over allContacts and binds the
	 * alphabet bar to the list and its position label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			pDialog = null;
			addressBookAdapter = new AdderssBookChooseAdapter(ctx, allContacts, alpha);
			mListView.setAdapter(addressBookAdapter);
			addressBookAdapter.notifyDataSetChanged();
			alpha.initFastposition(tv_fastposition);
			alpha.setListView(mListView);
			alpha.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Reuses the existing adapter when there is one, swapping in the given list; in both cases the
	 * adapter is reattached and the alphabet bar rebound.
	 */
	private void resetAdapter(List<Contact> list_data) {
		if (addressBookAdapter == null) {
			addressBookAdapter = new AdderssBookChooseAdapter(getActivity(),
					list_data, alpha);
		} else {
			addressBookAdapter.setList(list_data);
		}
		mListView.setAdapter(addressBookAdapter);
		addressBookAdapter.setAlpha(alpha);
		alpha.initFastposition(tv_fastposition);
		alpha.setListView(mListView);
		alpha.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// The grid adapter is pointed at list_choose again on each call.
		adapter_choose.setList(list_choose);
		mListView_choose.setAdapter(adapter_choose);
		if (LocalAllContactsCache.getInstance().isLoadFinish) {
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
			// allContacts is one list object reused across calls: cleared and refilled from the
			// cache, then read by the handler and SearchTask.
			if(allContacts==null){
				allContacts = new ArrayList<Contact>();
			}
			allContacts.clear();
			for (Contact c : LocalAllContactsCache.allContactSplits) {
				allContacts.add(c);
			}
			resetAdapter(allContacts);
		}else{
			// Loading starts only when checkContactPermission returns true; otherwise no dialog
			// appears and the list is left as it was.
			if (PermissionUtil.checkContactPermission(getActivity(), true)) {
				LocalAllContactsCache.getInstance().startLoadData();
				pDialog = new LoadingProgressDialogBuilder(getActivity());
			}
		}
	}

	private GenericTask mSearchListTask;
	/**
	 * On an OK result the list shows resultList, which SearchTask has just refilled.
	 */
	public TaskListener mSearchTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				resetAdapter(resultList);
			}
		}
	};

	private void searchChange(String filter) {
		// A new filter is dropped, not queued, while a search is still running; an older task that
		// is no longer running is cancelled before the new one starts.
		if (mSearchListTask != null
				&& mSearchListTask.getStatus() == AsyncTask.Status.RUNNING)
			return;

		if (mSearchListTask != null) {
			mSearchListTask.cancelRuning();
			mSearchListTask.cancel(true);
		}

		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);
		TaskParams params = new TaskParams();
		params.put("filter", filter);
		mSearchListTask.execute(new TaskParams[]{params});
	}

	/**
	 * Clears the shared resultList and refills it with the matches LocalAllContactsCache.search
	 * returns for the filter over allContacts.
	 */
	public class SearchTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String filter = (String) params[0].get("filter");
			resultList.clear();
			resultList
					.addAll(LocalAllContactsCache.search(allContacts, filter));
			return TaskResult.OK;
		}
	}

	public void onEventMainThread(EventConstant.EventPhoneDB type){
		if(type == EventConstant.EventPhoneDB.CONTACT_CHANGE){
			initData();
		} 
	}
	
	/**
	 * An Integer event of 2 only redraws both adapters; the list adapter may not exist before data
	 * has loaded, hence the null check.
	 */
	public void onEventMainThread(Integer type){
		if(2 == type.intValue()){
			adapter_choose.notifyDataSetChanged();
			if(addressBookAdapter!=null){
				addressBookAdapter.notifyDataSetChanged();
			}
		}
	}
}
