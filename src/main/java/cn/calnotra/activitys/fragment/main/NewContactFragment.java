/*
 * Shows the contacts tab: a pull-to-refresh list of entries from the shared NewContactItemManager,
 * a header grid menu, a banner for organization updates, and a local search over users, groups and
 * departments. Pulling the list, or tapping the banner, starts an organization download, and the
 * load callbacks inherited from BaseMainFragment then stop the refresh animation. Typing in the
 * search bar runs a SearchTask in the background that fills the shared mSearchList, and
 * mSearchTaskListener shows it or the empty view afterwards. The onEventMainThread handlers redraw
 * the list or the banner when events arrive. prepareSearch and dismissSearchLayout switch between
 * search mode and normal mode, changing the pull mode, bottom bar and search panel together.
 */
package cn.calnotra.activitys.fragment.main;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.DiscussionListActivity;
import cn.calnotra.activitys.GroupListActivity;
import cn.calnotra.activitys.PhoneContactActivity;
import cn.calnotra.activitys.event.ManagerEvent;
import cn.calnotra.activitys.event.OrganizationEvent;
import cn.calnotra.activitys.event.RefreshNewContactEvent;
import cn.calnotra.activitys.friendgroup.FriendActivity;
import cn.calnotra.activitys.org.OrganizationActivity;
import cn.calnotra.adapter.AddMenuAdapter;
import cn.calnotra.adapter.NewContactAdapter;
import cn.calnotra.adapter.SearchAdapter;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DiscoverBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.NewContactItem;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.NewContactItemManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.ComparatorSearchResultUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.view.SearchBarWidgetStyle3;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面
 */
public class NewContactFragment  extends BaseMainFragment implements View.OnClickListener {

	/**
	 * Singleton that supplies the contact entries; its list is given to mAdapter here and again on
	 * each RefreshNewContactEvent.
	 */
	private NewContactItemManager contactItemManager =NewContactItemManager.getInstance();
	protected PullToRefreshListView mListView;
	private ViewGroup mContainLayout;
	private NewContactAdapter mAdapter = null;
	private ViewGroup mMenuLayout;
	private GridView mMenuGridView;

	private LinearLayout updateOrganizationLayout;

	private Dialog pdialog = null;
	private LinearLayout mSearchContentLayout;
	private SearchBarWidgetStyle3 mSearchBar;
	private ListView mSearchListView;
	private AddMenuAdapter mMenuAdapter;

	private SearchAdapter mSearchAdapter;

	/**
	 * Last search started, kept so searchChange can cancel it while it is still running.
	 */
	private GenericTask mSearchListTask;

	private LinearLayout mSearchEmptyLayout;
	private TextView mEmptyResultText;

	/**
	 * Written by SearchTask in the background and read by mSearchTaskListener afterwards; created
	 * on the first search and cleared at the start of each later one, so one list object is
	 * reused.
	 */
	private ArrayList<SearchResultBean> mSearchList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_contacts, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(android.view.View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initComponent(view);
		initEvent();
	}

	@Override
	protected void initComponent(android.view.View view) {
		super.initComponent(view);
		mRightImg1.setVisibility(View.VISIBLE);
		mRightImg2.setVisibility(View.VISIBLE);
		mRightImg2.setImageResource(R.drawable.icon_header_add_bg);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mContainLayout = (ViewGroup) view.findViewById(R.id.layout_contain);
		mMenuLayout = (ViewGroup) view.findViewById(R.id.layout_menu);
		mMenuGridView = (GridView) view.findViewById(R.id.gridview_menu);
		mSearchContentLayout = (LinearLayout) view.findViewById(R.id.search_contain);
		mSearchBar = (SearchBarWidgetStyle3) view.findViewById(R.id.search_bar);
		mSearchEmptyLayout = (LinearLayout) view.findViewById(R.id.search_layout_empty);
		mEmptyResultText = (TextView) view.findViewById(R.id.search_text_emptyresult);
		// A cache color hint of 0 (transparent) keeps the list background from being drawn solid
		// while it scrolls.
		mListView.getRefreshableView().setCacheColorHint(0);
		mSearchListView = (ListView) view.findViewById(R.id.search_listview);
		// The search panel starts hidden; prepareSearch shows it when the search bar is used.
		mSearchContentLayout.setVisibility(View.GONE);
		updateOrganizationLayout = (LinearLayout) view.findViewById(R.id.layout_newversion);
		
		mAdapter = new NewContactAdapter(getActivity());
		mAdapter.setList(contactItemManager.getList());
		mListView.setAdapter(mAdapter);
		contactItemManager.initContacts();
		mSearchBar.setToggleCancelBtnStatusEnable(true);
		mSearchBar.setVisibility(View.GONE);
		mNewContactRbt.setChecked(true);
		mTitleText.setText(R.string.contact);
		fragmentid = 3;
		// Only a pull from the top triggers a refresh; prepareSearch switches this to DISABLED and
		// dismissSearchLayout restores it.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void dismissGridMenu() {
		if (mMenuLayout.getVisibility() == View.VISIBLE) {
			mMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only redraws the rows; unlike the RefreshNewContactEvent handler it does not rebind the
	 * adapter to the manager's list.
	 */
	public void onEventMainThread(ManagerEvent event) {
		if (event != null && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(RefreshNewContactEvent event) {
		if (event != null && mAdapter != null) {
			// Rebinds to whatever list the manager returns now before redrawing.
			mAdapter.setList(contactItemManager.getList());
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(OrganizationEvent event) {
		// Only type 1 events touch the banner, which follows GlobalVarData's updateOrging flag,
		// the same rule refreshUserData applies.
		if (event != null && event.type == 1) {
			if (GlobalVarData.getInstance().updateOrging) {
				updateOrganizationLayout.setVisibility(View.VISIBLE);
			} else {
				updateOrganizationLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void loadCompanyFinish() {
		// Rebuilds the contact entries once company data has finished loading.
		NewContactItemManager.getInstance().initContacts();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The banner is hidden because the user is already pulling the update it offers.
				hideUpdateOrganizationLayout();
				// The refresh animation is ended by the loadCompanySuccee, loadCompanyFail and
				// noNewOrgVersion overrides below.
				OrganizationManager.getInstance().downLoadOrgData(
						GlobalVarData.getInstance().getCurrentUserId());
			}
		});

		// Tapping the menu layout outside a grid item closes the menu.
		mMenuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissGridMenu();
			}

		});

		mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (mAdapter != null) {
					// Each menu item carries its own click handler, so the grid only forwards the
					// click to it.
					DiscoverBean discover = (DiscoverBean) mMenuAdapter.getItem(position);
					discover.onClickListener.onClick(view);
				}
			}

		});

		updateOrganizationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				updateOrganizationLayout.setVisibility(View.GONE);
				// Starting the refresh animation runs the same onRefresh path as a manual pull, so
				// the organization download begins.
				mListView.setRefreshing(true);
			}
		});

		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {

			@Override
			public void onSearchChange(String search) {

				// Text is trimmed first. Blank text clears the results and shows the empty layout
				// without starting a task; for example "  " becomes "" and no query runs.
				if (search != null) {
					search = search.trim();
					if (search.length() > 0) {
						searchChange(search);
					} else {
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
				// Pulling is disabled and any running refresh animation is stopped, so a refresh
				// cannot start underneath the search panel.
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				mListView.onRefreshComplete();		
				mSearchContentLayout.setVisibility(View.VISIBLE);
				mEmptyResultText.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
				dismissGridMenu();
			}
		});
		
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each result type opens a chat for its user, group or department and then cancels
				// the search bar; a result whose matching field is null, or any other type, is
				// ignored.
				Object obj = mSearchAdapter.getItem(position);
				if (obj != null) {
					SearchResultBean sr = (SearchResultBean) obj;
					// 0: 用户, 1: 群组, 2: 部门
					switch (sr.type) {
					case 0:
						if (sr.user != null) {
							OpenChatActivityUtil.openChatActivityByUser(
									sr.user.userid, getActivity());
							mSearchBar.cancel();
						}
						break;
					case 1:
						if (sr.group != null) {
							OpenChatActivityUtil.openChatActivityByGroup(
									sr.group.gid, sr.group.groupName,
									getActivity());
							mSearchBar.cancel();
						}
						break;
					case 2:
						if (sr.depart != null) {
							OpenChatActivityUtil.openChatActivityByDepart(
									sr.depart.departId, sr.depart.departName,
									getActivity());
							mSearchBar.cancel();
						}
						break;
					}
				}
			}
		
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 列表带刷新头，位置需减一
				NewContactItem item = (NewContactItem) mAdapter.getItem(position - 1);
				// Entry types 2 to 7 each record a UmenUtil event and open a screen; any other
				// type ignores the click. Type 3 opens the organization screen at item.departid,
				// and departType 1 or 2 picks which event is recorded.
				if(item != null) {
					switch(item.type) {
					case 2:
						UmenUtil.onEvent_contact_to_org(getActivity());
						ActivityUtil.toActivity(getActivity(), OrganizationActivity.class);
						break;
					case 3:
						ActivityUtil.toOrganizationActivity(getActivity(), item.departid);
						if(item.departType == 1) {
							UmenUtil.onEvent_contact_to_dep_common(getActivity());
							
						} else if(item.departType == 2) {
							UmenUtil.onEvent_contact_to_dep_mine(getActivity());
						}
						break;
					case 4:
						UmenUtil.onEvent_contact_to_friend(getActivity());
						ActivityUtil.toActivity(getActivity(), FriendActivity.class);
						break;
					case 5:
						UmenUtil.onEvent_contact_to_group(getActivity());
						ActivityUtil.toActivity(getActivity(), GroupListActivity.class);
						break;
					case 6: 
						UmenUtil.onEvent_contact_to_discuss(getActivity());
						ActivityUtil.toActivity(getActivity(), DiscussionListActivity.class);
						break;
					case 7:
						UmenUtil.onEvent_contact_to_phonecontact(getActivity());
						ActivityUtil.toActivity(getActivity(), PhoneContactActivity.class);
						break;
					}
				}
			}
			
		});
		
		// The fragment's own onClick handles only this empty-result layout.
		mSearchEmptyLayout.setOnClickListener(this);

	}

	/**
	 * 隐藏通知栏组织机构更新
	 */
	public void hideUpdateOrganizationLayout() {
		// isShown is also false when a parent view is hidden, in which case the banner's
		// visibility is left as it is.
		if (updateOrganizationLayout.isShown()) {
			updateOrganizationLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshUserData() {
		super.refreshUserData();
		if (GlobalVarData.getInstance().updateOrging) {
			updateOrganizationLayout.setVisibility(View.VISIBLE);
		} else {
			updateOrganizationLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadCompanyStart() {
		super.loadCompanyStart();
	}

	@Override
	public void loadCompanyFail() {
		super.loadCompanyFail();
		mListView.onRefreshComplete();
	}

	@Override
	public void noNewOrgVersion() {
		super.noNewOrgVersion();
		mListView.onRefreshComplete();
	}

	@Override
	public void loadCompanySuccee() {
		super.loadCompanySuccee();
		mListView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stops any refresh animation left over from before the pause, and closes search mode so
		// the tab comes back to the plain list.
		mListView.onRefreshComplete();

		refreshUserData();
		cancelSearchBar();
	}

	@Override
	public void rightImgClick1() {
		super.rightImgClick1();
		// The first button toggles search: if the bar is showing, search mode is left and the bar
		// hidden; otherwise the bar is shown and set to state 2.
		if (mSearchBar.isShown()) {
			dismissSearchLayout();
			mSearchBar.cancel();
			mSearchBar.setVisibility(View.GONE);
		} else {
			UmenUtil.onEvent_contact_to_search(getActivity());
			mSearchBar.setVisibility(View.VISIBLE);
			mSearchBar.setSearchBarState(2);
		}
	}

	@Override
	protected void rightImgClick2() {
		// The menu toggles. Opening it stops the refresh animation and closes search, so the grid
		// does not sit over a search or a running refresh.
		if (mMenuLayout.getVisibility() == View.VISIBLE) {
			mMenuLayout.setVisibility(View.GONE);
		} else {
			mMenuLayout.setVisibility(View.VISIBLE);
			mListView.onRefreshComplete();
			if (mSearchBar.getVisibility() == View.VISIBLE) {
				cancelSearchBar();
			}
			// The adapter is created on the first open only; later opens reload its items through
			// initData.
			if (mMenuAdapter == null) {
				mMenuAdapter = new AddMenuAdapter(getActivity());
				mMenuGridView.setAdapter(mMenuAdapter);
			} else {
				mMenuAdapter.initData();
			}
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The grid menu is closed when the fragment pauses so it is not still open when the user
		// comes back.
		dismissGridMenu();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_layout_empty:
			mSearchBar.cancel();
			break;
		}
	}

	/**
	 * 回复搜索之前的页面
	 */
	public void dismissSearchLayout() {
		// Reverses prepareSearch: the panel is hidden, the bottom bar returns and top pulling is
		// enabled again.
		mSearchContentLayout.setVisibility(View.GONE);
		mEmptyResultText.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.VISIBLE);
		mSearchBar.hideInputStatus();
		mSearchBar.setVisibility(View.GONE);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		dismissGridMenu();
	}

	public void cancelSearchBar() {
		// The bar's own search is cancelled before the page is restored.
		mSearchBar.cancel();
		dismissSearchLayout();
	}

	private void searchChange(String filter) {
		// A running search is cancelled so that the latest text is always searched.
		if (mSearchListTask != null
				&& mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchListTask.cancel(true);
		}
		// A new task is made for each search, because an AsyncTask instance can only be executed
		// once.
		mSearchListTask = new SearchTask();
		mSearchListTask.setListener(mSearchTaskListener);
		TaskParams params = new TaskParams();
		// Stored under the key "filter", which SearchTask reads back from the first params entry.
		params.put("filter", filter);
		mSearchListTask.execute(params);
	}


	public TaskListener mSearchTaskListener = new TaskAdapter() {


		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}

			// The view changes only on an OK result. A non-empty list is shown through a
			// SearchAdapter created on first use; an empty one hides the list and shows the empty
			// layout with its no-result text.
			if (TaskResult.OK == result) {
				if (mSearchListView != null && mSearchList.size() != 0) {
					if (mSearchAdapter == null) {
						mSearchAdapter = new SearchAdapter(getActivity());
						mSearchListView.setAdapter(mSearchAdapter);
					}
					mSearchListView.setVisibility(View.VISIBLE);
					mEmptyResultText.setVisibility(View.GONE);
					mSearchAdapter.setList(mSearchList);
					mSearchAdapter.notifyDataSetChanged();
				} else {
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyResultText.setVisibility(View.VISIBLE);
				}
			} 
		}

	};

	/**
	 * Runs three key searches in order (users, groups, then departments), adds every hit to
	 * mSearchList as a SearchResultBean, then sorts the combined list.
	 */
	public class SearchTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String filter = (String) params[0].get("filter");
			if (mSearchList == null){
				mSearchList = new ArrayList<SearchResultBean>();
			}
			else{
				mSearchList.clear();
			}

			if (filter != null) {
				filter.replaceAll("%", "/%");
				filter.replaceAll("_", "/%");
			} else {
				// A null filter becomes an empty string, so each DAO search gets a non-null key.
				filter = "";
			}
			filter = filter.trim();

			//搜索用户
			List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao()
					.searchUserByKey(filter);
			if (list != null) {
				for (UserInfoBean user : list) {
					SearchResultBean result = new SearchResultBean(user);
					mSearchList.add(result);
				}
			}

			//搜索群组
			List<GroupBean> groups = DaoFactory.getInstance().getGroupDao()
					.searchByKey(filter);
			if (groups != null) {
				for (GroupBean group : groups) {
					SearchResultBean result = new SearchResultBean(group);
					mSearchList.add(result);
				}
			}

			//搜索组织机构
			List<DepartBean> departs = DaoFactory.getInstance().getDepartDao()
					.searchByKey(filter);
			if (departs != null) {
				for (DepartBean depart : departs) {
					SearchResultBean result = new SearchResultBean(depart, 0);
					mSearchList.add(result);
				}
			}
			// The list is sorted before the task returns, so the listener receives the final
			// order.
			ComparatorSearchResultUtil.sortChildClassRelation(mSearchList);
			return TaskResult.OK;
		}

	}

	public boolean isSearching() {
		// Search state is kept by the search bar itself rather than by this fragment.
		return mSearchBar.isSearching();
	}
}
