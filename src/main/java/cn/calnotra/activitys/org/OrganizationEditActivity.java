/*
 * Editing counterpart of the organisation browser, titled "管理部门和成员", built on
 * EditDepartSubNodeFragment. It uses the same scheme: a breadcrumb trail from the company down,
 * one fragment per department id cached in mFragments and tagged by id, and departid taken from
 * saved state or the intent. Re-shown fragments get onShow so they can refresh. Moving down
 * through NextDepartEvent also updates departid. The finish events for deleting or editing a
 * department rebuild the trail, and a delete first steps back to the parent crumb.
 */
package cn.calnotra.activitys.org;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.org.adapter.NavigationTitleAdapter;
import cn.calnotra.activitys.org.bean.NavigationTitleItem;
import cn.calnotra.activitys.org.bean.NextDepartEvent;
import cn.calnotra.activitys.org.fragment.EditDepartSubNodeFragment;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationEditActivity extends SimbaHeaderActivity
{

	/**
	 * Breadcrumb trail; index 0 is the company and the last item is the department being edited.
	 */
	List<NavigationTitleItem> mNavigationList = null;

	TwoWayGridView mNavigationGridView;

	NavigationTitleAdapter mNavigationAdapter;

	// 部门id
	public int departid = 0;

	public static final String DEPART = "depart";

	/**
	 * Keyed by department id, matching the fragment tag that trackRestoredFragments parses back.
	 */
	Map<Integer, EditDepartSubNodeFragment> mFragments = new HashMap<Integer, EditDepartSubNodeFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orgination);

		// Must run before initComponent, which builds the trail and fragment from departid.
		initData(savedInstanceState);
		initComponent();

		initEvent();
	}

	protected void initData(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			departid = savedInstanceState.getInt(DEPART);

		}
		else
		{
			// A missing extra yields 0, which selects the company root.
			departid = getIntent().getIntExtra(DEPART, 0);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(DEPART, departid);
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		// 导航条
		mNavigationGridView = (TwoWayGridView) findViewById(R.id.organization_navigation_gridview);
		mNavigationGridView.setSelector(new ColorDrawable(0));
		mNavigationAdapter = new NavigationTitleAdapter(this);
		mNavigationGridView.setAdapter(mNavigationAdapter);

		initNavigationData();
	}

	private void initNavigationData()
	{
		// Rebuilt from scratch, so the delete and edit handlers can call this to refresh the
		// trail.
		mNavigationList = new ArrayList<NavigationTitleItem>();

		CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao()
				.search();
		if (companyBean != null)
		{
			mNavigationList.add(new NavigationTitleItem(companyBean.id,
					companyBean.getName()));

			// 0 means the company root; the title is not changed here for other departments.
			if (departid == 0)
			{
				departid = companyBean.id;
				setTitle("管理部门和成员");
			}
			else
			{
				// 获取部门父级，并添加到导航
				List<DepartBean> parentList = new ArrayList<DepartBean>();
				// Crumbs after the company follow the order getParentDeparts writes into
				// parentList.
				DepartCacheManager.getParentDeparts(parentList, departid);

				if (parentList != null)
				{
					for (DepartBean departBean : parentList)
					{
						mNavigationList.add(new NavigationTitleItem(
								departBean.departId,
								departBean.departName));
					}
				}
			}

			mNavigationAdapter.setList(mNavigationList);
			mNavigationAdapter.notifyDataSetChanged();

			mNavigationGridView
					.smoothScrollToPosition(mNavigationAdapter.getCount());

			// Shows the fragment for departid, reusing a cached one when it is still attached.
			switchOrganizationFragment(departid);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Only the company id sets a title here.
		if (DepartCacheManager.getInstance().isCompanyDepartid(departid))
		{
			setTitle("管理部门和成员");
		}
		// After a restore this shows the department whose departid was saved.
		switchOrganizationFragment(departid);
	}

	private void trackRestoredFragments()
	{
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null)
		{
			return;
		}
		for (Fragment fragment : fragments)
		{
			// Restored fragments re-enter the map by their numeric tag so they are hidden and
			// reused, not duplicated.
			if (fragment instanceof EditDepartSubNodeFragment
					&& !mFragments.containsKey(Integer.valueOf(fragment.getTag())))
			{
				mFragments.put(Integer.valueOf(fragment.getTag()),
						(EditDepartSubNodeFragment) fragment);
			}
		}
	}

	protected void switchOrganizationFragment(int departid)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// ft管理
		trackRestoredFragments();
		// Hides every tracked fragment so only the target is visible after the commit.
		hideFragment(ft);
		EditDepartSubNodeFragment departSubNodeFragment = null;
		if (mFragments.containsKey(departid))
		{
			departSubNodeFragment = mFragments.get(departid);
		}

		if (departSubNodeFragment != null && departSubNodeFragment.isAdded())
		{
			ft.show(departSubNodeFragment);
			// Lets a reused fragment refresh when it becomes visible again.
			departSubNodeFragment.onShow();
		}
		else
		{
			EditDepartSubNodeFragment newFragment = new EditDepartSubNodeFragment();
			Bundle args = new Bundle();
			args.putInt(DEPART, departid);
			mFragments.put(departid, newFragment);
			newFragment.setArguments(args);
			ft.add(R.id.container, newFragment, "" + departid);
			// The tag is the id string used for restoring; addToBackStack lets a back press undo
			// the add.
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	public void onEventMainThread(NextDepartEvent event)
	{
		if (event != null)
		{

			// Updated before the duplicate check, so saved state and later rebuilds use the
			// department just entered.
			this.departid = event.departid;
			NavigationTitleItem item = new NavigationTitleItem(event.departid,
					event.title);
			if (!mNavigationList.contains(item))
			{
				mNavigationList.add(item);
				mNavigationAdapter.notifyDataSetChanged();

				mNavigationGridView
						.smoothScrollToPosition(mNavigationAdapter.getCount());
				switchOrganizationFragment(event.departid);

			}
		}

	}

	public void onEventMainThread(EventConstant.EventOrganizationData event)
	{
		if (event != null)
		{
			switch (event)
			{
			// 删除部门完成
				case ORGDATA_DEL_DEPART_FINISH:
					// Fewer than two crumbs means only the company remains and there is nothing to
					// pop.
					int position = mNavigationList.size();
					if (mNavigationList == null || position < 2)
					{
						return;
					}
					// With crumbs [company, A, B], deleting B removes index 2, departid becomes
					// A's id, and the rebuild below shows A's trail and fragment.
					mNavigationList.remove(position - 1);
					NavigationTitleItem item = mNavigationList
							.get(position - 2);
					departid = item.departid;
					mNavigationAdapter.notifyDataSetChanged();
					initNavigationData();
					break;
				// 编辑部门结束
				case ORGDATA_EDIT_DEPART_FINISH:
					// Rebuilds the trail from the current departid so renamed departments show
					// fresh names.
					initNavigationData();
					break;

				default:
					break;
			}
		}
	}

	public void hideFragment(FragmentTransaction ft)
	{
		for (Fragment fragment : mFragments.values())
		{
			ft.hide(fragment);
		}
	}

	protected void initEvent()
	{
		super.initEvent();

		mNavigationGridView
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id)
					{

						// Tapping the last crumb does nothing because it is already shown.
						if (position == mNavigationAdapter.getCount() - 1)
						{
							return;
						}

						NavigationTitleItem item = mNavigationList
								.get(position);

						if (DepartCacheManager.getInstance()
								.isCompanyDepartid(item.departid))
						{
							setTitle("管理部门和成员");
						}
						else
						{
							setTitle(item.departName);
						}
						switchOrganizationFragment(item.departid);

						// Removes crumbs after the tapped one; with 3 crumbs and position 0, i=3
						// removes index 2 and i=2 removes index 1.
						for (int i = mNavigationList.size(); i > position + 1; i--)
						{
							mNavigationList.remove(i - 1);
						}

						mNavigationAdapter.notifyDataSetChanged();
						mNavigationGridView.smoothScrollToPosition(mNavigationAdapter
								.getCount());
					}
				});
	}
}
