package cn.calnotra.selectmember.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.UserStatusEvent;
import cn.calnotra.activitys.org.adapter.NavigationTitleAdapter;
import cn.calnotra.activitys.org.adapter.NewDepartAdapter;
import cn.calnotra.activitys.org.bean.NavigationTitleItem;
import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.activitys.org.constructor.DepartSubNodeConstructor;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 按部门选择成员
 * 
 * Browses the organisation inside the picker: the sub-departments and members of one department
 * (DepartSubNodeConstructor, NewDepartAdapter), with a breadcrumb from the company down to it as
 * on OrganizationActivity. A department row goes one level down, a crumb goes back up to it, and
 * setParentTreeNode goes up one level. In check mode the member rows toggle their selection in
 * the shared set; otherwise a member tap is handed to the single-click listener as a user
 * (onSingleClick(1, userid, 0, name)). The search bar searches all users, as in the other picker
 * lists.
 */
public class NewSelectDepartFragment extends BaseSelectUserFragment {

	private static final String TAG = NewSelectDepartFragment.class.getName();

	/** 部门id参数，0为单位根部门 */
	public static final String DEPART = "depart";

	private static final int MSG_DEPART_LOADED = 0;

	private ListView mListView;
	private NewDepartAdapter mAdapter;
	private LinearLayout mEmptyLayout;

	private TwoWayGridView mNavigationGridView;
	private NavigationTitleAdapter mNavigationAdapter;
	private List<NavigationTitleItem> mNavigationList = new ArrayList<NavigationTitleItem>();

	/** 当前显示的部门id */
	private int departid = 0;

	/** 视图创建前要求显示的部门，-1 表示按参数显示 */
	private int mPendingDepartid = -1;

	public NewSelectDepartFragment() {
	}

	/**
	 * The adapters are built in onViewCreated and take the set from the field then.
	 */
	public NewSelectDepartFragment(AdapterSelectSet<SelectMemberItem> selectSet) {
		this.mSelectSet = selectSet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_newselectdepart, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int startDepartid = 0;
		if (mPendingDepartid >= 0) {
			startDepartid = mPendingDepartid;
		} else if (getArguments() != null) {
			startDepartid = getArguments().getInt(DEPART, 0);
		}
		initComponent(view);
		initEvent();
		initDepartView(startDepartid);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().post(SelectUserTitle.SELECT_UNIT_TITLE);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mListView = (ListView) view.findViewById(R.id.selectdepart_listview);
		mEmptyLayout = (LinearLayout) view.findViewById(R.id.selectdepart_layout_empty);

		mAdapter = new NewDepartAdapter(getActivity());
		mAdapter.setIsCheckModule(isCheckModule);
		mAdapter.setShowContactType(showContactType);
		mAdapter.setAdpaterSelectSet(mSelectSet);
		mAdapter.setmSingleClickListener(mSingleClickListener);
		mListView.setAdapter(mAdapter);

		// 导航条
		mNavigationGridView = (TwoWayGridView) view.findViewById(R.id.selectdepart_navigation_gridview);
		mNavigationGridView.setSelector(new ColorDrawable(0));
		mNavigationAdapter = new NavigationTitleAdapter(getActivity());
		mNavigationAdapter.setList(mNavigationList);
		mNavigationGridView.setAdapter(mNavigationAdapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// Department rows, and member rows outside check mode, come here; in check mode the
		// member rows take their own taps to toggle the selection.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= mAdapter.getCount()) {
					return;
				}
				NewDepartSubNodeItem item = (NewDepartSubNodeItem) mAdapter.getItem(position);
				if (item == null) {
					return;
				}
				switch (item.type) {
				case NewDepartSubNodeItem.DEPART_TYPE:
					enterDepart(item.departid, item.getNodeTitle());
					break;
				case NewDepartSubNodeItem.MEMBER_TYPE:
					if (!isCheckModule && mSingleClickListener != null && item.userid != 0) {
						mSingleClickListener.onSingleClick(1, item.userid, 0, item.getNodeTitle());
					}
					break;
				}
			}
		});

		mNavigationGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// The last crumb is the department shown.
				if (position < 0 || position >= mNavigationList.size() - 1) {
					return;
				}
				for (int i = mNavigationList.size(); i > position + 1; i--) {
					mNavigationList.remove(i - 1);
				}
				mNavigationAdapter.notifyDataSetChanged();
				mNavigationGridView.smoothScrollToPosition(mNavigationAdapter.getCount());
				loadDepart(mNavigationList.get(position).departid);
			}
		});
	}

	/**
	 * Shows the department and rebuilds the breadcrumb from the company down to it. 0 means the
	 * company's root department. Without a stored company nothing is shown.
	 */
	public void initDepartView(int departid) {
		if (mNavigationAdapter == null) {
			// 视图未创建，创建后再显示
			mPendingDepartid = departid;
			return;
		}
		mNavigationList.clear();
		CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
		if (company == null || company.id == 0) {
			mNavigationAdapter.notifyDataSetChanged();
			this.departid = 0;
			mAdapter.setList(null);
			mAdapter.notifyDataSetChanged();
			mEmptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		mNavigationList.add(new NavigationTitleItem(company.id, company.getName()));
		if (departid == 0 || departid == company.id) {
			departid = company.id;
		} else {
			// The department itself and its parents below the root, top first.
			List<DepartBean> parentList = new ArrayList<DepartBean>();
			DepartCacheManager.getParentDeparts(parentList, departid);
			for (DepartBean depart : parentList) {
				NavigationTitleItem item = new NavigationTitleItem(depart.departId, depart.departName);
				if (!mNavigationList.contains(item)) {
					mNavigationList.add(item);
				}
			}
		}
		mNavigationAdapter.notifyDataSetChanged();
		mNavigationGridView.smoothScrollToPosition(mNavigationAdapter.getCount());
		loadDepart(departid);
	}

	/**
	 * Retargets the fragment when the picker opens departments again: 0 shows the company root.
	 */
	public void refreshDepartid(int departid) {
		initDepartView(departid);
	}

	/**
	 * 返回上一级部门
	 * 
	 * @return true when it went up a level, false when the company root is already shown
	 */
	public boolean setParentTreeNode() {
		if (mNavigationList.size() < 2) {
			return false;
		}
		mNavigationList.remove(mNavigationList.size() - 1);
		mNavigationAdapter.notifyDataSetChanged();
		mNavigationGridView.smoothScrollToPosition(mNavigationAdapter.getCount());
		loadDepart(mNavigationList.get(mNavigationList.size() - 1).departid);
		return true;
	}

	/**
	 * 进入下一级部门
	 */
	private void enterDepart(int departid, String name) {
		if (departid == 0) {
			return;
		}
		NavigationTitleItem item = new NavigationTitleItem(departid, name);
		if (!mNavigationList.contains(item)) {
			mNavigationList.add(item);
			mNavigationAdapter.notifyDataSetChanged();
			mNavigationGridView.smoothScrollToPosition(mNavigationAdapter.getCount());
		}
		loadDepart(departid);
	}

	/**
	 * Builds the rows on the shared pool; only the answer for the department still current is
	 * shown.
	 */
	private void loadDepart(final int departid) {
		this.departid = departid;
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			@Override
			public void run() {
				List<NewDepartSubNodeItem> list = DepartSubNodeConstructor.buildDepartSubNodes(departid);
				mHandler.obtainMessage(MSG_DEPART_LOADED, departid, 0, list).sendToTarget();
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_DEPART_LOADED || !isAdded() || msg.arg1 != departid) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<NewDepartSubNodeItem> list = (List<NewDepartSubNodeItem>) msg.obj;
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
			if (list == null || list.size() == 0) {
				mEmptyLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mEmptyLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void setIsCheckModule(boolean isCheckModule) {
		super.setIsCheckModule(isCheckModule);
		if (mAdapter != null) {
			mAdapter.setIsCheckModule(isCheckModule);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置联系人类型，3 时成员显示单位电话
	 */
	public void setShowContactType(int showContactType) {
		setContactType(showContactType);
		if (mAdapter != null) {
			mAdapter.setShowContactType(showContactType);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setSingleClickListener(SingleClickListener singleClickListener) {
		super.setSingleClickListener(singleClickListener);
		if (mAdapter != null) {
			mAdapter.setmSingleClickListener(singleClickListener);
		}
	}

	@Override
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		super.setAdapterSelectSet(selectSet);
		if (mAdapter != null) {
			mAdapter.setAdpaterSelectSet(selectSet);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择改变后刷新勾选状态
	 */
	@Override
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event) {
		super.onEventMainThread(event);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 状态改变
	 */
	public void onEventMainThread(UserStatusEvent event) {
		super.onEventMainThread(event);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
