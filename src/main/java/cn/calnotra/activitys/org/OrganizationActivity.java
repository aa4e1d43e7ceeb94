/*
 * Browses the organisation tree. A horizontal breadcrumb grid lists the company first, then
 * department crumbs, and the container shows one DepartSubNodeFragment per department id.
 * Fragments are cached in mFragments by id and tagged with the id string, so
 * trackRestoredFragments can recover them after recreation. The starting department comes from
 * saved state or the intent extra, where 0 means the company root. A NextDepartEvent appends a
 * crumb and switches fragment, tapping an earlier crumb switches back and truncates the trail, and
 * the right button opens info for the last crumb.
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
import cn.calnotra.activitys.org.fragment.DepartSubNodeFragment;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationActivity extends SimbaHeaderActivity
{

	/**
	 * Breadcrumb trail; index 0 is the company and the last item is the department being shown.
	 */
	List<NavigationTitleItem> mNavigationList = null;

	TwoWayGridView mNavigationGridView;

	NavigationTitleAdapter mNavigationAdapter;

	// 部门id
	public int departid = 0;

	public static final String DEPART = "depart";

	/**
	 * Keyed by department id, matching the fragment tag "" + id that trackRestoredFragments parses
	 * back into the key.
	 */
	Map<Integer, DepartSubNodeFragment> mFragments = new HashMap<Integer, DepartSubNodeFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orgination);

		// Must run before initComponent, because initComponent builds the trail and fragment from
		// departid.
		initData(savedInstanceState);
		initComponent();

		initEvent();
	}

	protected void initData(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// getInt yields 0 when the key is absent, which selects the company root.
			departid = savedInstanceState.getInt(DEPART);

		}
		else
		{
			departid = getIntent().getIntExtra(DEPART, 0);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity reopens the same department.
		outState.putInt(DEPART, departid);
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		// 导航条
		mNavigationGridView = (TwoWayGridView) findViewById(R.id.organization_navigation_gridview);
		// Transparent selector, so taps draw no highlight.
		mNavigationGridView.setSelector(new ColorDrawable(0));
		mNavigationAdapter = new NavigationTitleAdapter(this);
		mNavigationGridView.setAdapter(mNavigationAdapter);

		mRightBtn.setText("设置");
		mRightBtn.setVisibility(View.VISIBLE);

		initNavigationData();
	}

	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		// The last crumb is the department currently displayed.
		if (mNavigationList != null && mNavigationList.size() > 0)
		{
			NavigationTitleItem item = mNavigationList
					.get(mNavigationList.size() - 1);
			if (item != null)
			{
				ActivityUtil
						.toDepartInfoActivity(
								OrganizationActivity.this,
								item.departid,
								item.departName);
			}
		}
	};

	private void initNavigationData()
	{
		// Rebuilt from scratch on every call, including after loadCompanySuccee, so earlier crumbs
		// never accumulate.
		mNavigationList = new ArrayList<NavigationTitleItem>();

		CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao()
				.search();
		// Without a stored company nothing is listed and no fragment is added.
		if (companyBean != null)
		{
			mNavigationList.add(new NavigationTitleItem(companyBean.id,
					companyBean.getName()));

			if (departid == 0)
			{
				departid = companyBean.id;
				setTitle("组织架构");
			}
			else
			{
				// 获取部门父级，并添加到导航
				List<DepartBean> parentList = new ArrayList<DepartBean>();
				// getParentDeparts fills the passed list, and the crumbs follow the order it
				// produces.
				DepartCacheManager.getParentDeparts(parentList, departid);

				// 部门名称
				setTitle(DepartCacheManager.getInstance().getDepartName(departid));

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

			// Scrolls to the end so the newest crumb is visible.
			mNavigationGridView
					.smoothScrollToPosition(mNavigationAdapter.getCount());

			switchOrganizationFragment(departid);
		}
	}

	/**
	 * After a restore this shows the saved departid, matching the navigation bar.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The company id gets the fixed "组织架构" title and any other id gets its department name.
		// This runs after onCreate already switched to the same id, so the second switch finds the
		// fragment in mFragments and shows it rather than adding a copy.
		setTitle(DepartCacheManager.getInstance().isCompanyDepartid(this.departid) ? "组织架构"
				: DepartCacheManager.getInstance().getDepartName(this.departid));
		int departid = this.departid;
		switchOrganizationFragment(departid);
	}

	private void trackRestoredFragments()
	{
		// The support FragmentManager can return null here, hence the guard.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null)
		{
			return;
		}
		for (Fragment fragment : fragments)
		{
			// Fragments recreated by the system are put back in the map by their numeric tag, so
			// they get hidden and reused instead of duplicated.
			if (fragment instanceof DepartSubNodeFragment
					&& !mFragments.containsKey(Integer.valueOf(fragment.getTag())))
			{
				mFragments.put(Integer.valueOf(fragment.getTag()),
						(DepartSubNodeFragment) fragment);
			}
		}
	}

	protected void switchOrganizationFragment(int departid)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// ft管理
		trackRestoredFragments();
		// Every tracked fragment is hidden first so only the target is visible after the commit.
		hideFragment(ft);
		DepartSubNodeFragment departSubNodeFragment = null;
		if (mFragments.containsKey(departid))
		{
			departSubNodeFragment = mFragments.get(departid);
		}

		// A cached fragment that is no longer attached is replaced by a new one, which also
		// overwrites the map entry.
		if (departSubNodeFragment != null && departSubNodeFragment.isAdded())
		{
			ft.show(departSubNodeFragment);
		}
		else
		{
			DepartSubNodeFragment newFragment = new DepartSubNodeFragment();
			Bundle args = new Bundle();
			args.putInt(DEPART, departid);
			mFragments.put(departid, newFragment);
			newFragment.setArguments(args);
			// The tag is the id as a string; addToBackStack lets a back press undo this add.
			ft.add(R.id.container, newFragment, "" + departid);
			ft.addToBackStack(null);
		}
		// Allows the switch even after state was saved, when event callbacks can still arrive.
		ft.commitAllowingStateLoss();
	}

	public void onEventMainThread(NextDepartEvent event)
	{
		if (event != null)
		{
			NavigationTitleItem item = new NavigationTitleItem(event.departid,
					event.title);
			// A crumb that equals an existing one (by NavigationTitleItem.equals) is ignored, so a
			// repeated event neither adds a crumb nor switches.
			if (!mNavigationList.contains(item))
			{
				mNavigationList.add(item);
				mNavigationAdapter.notifyDataSetChanged();

				setTitle(event.title);

				switchOrganizationFragment(event.departid);
				mNavigationGridView
						.smoothScrollToPosition(mNavigationAdapter.getCount());
			}
		}

	}

	@Override
	public void loadCompanySuccee()
	{
		// Reloaded company data rebuilds the trail and shows the fragment for departid.
		initNavigationData();
	}

	@Override
	public void loadCompanyStart()
	{

	}

	@Override
	public void noNewOrgVersion()
	{
		super.noNewOrgVersion();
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

						// Tapping the last crumb does nothing because that department is already
						// shown.
						if (position == mNavigationAdapter.getCount() - 1)
						{
							return;
						}

						NavigationTitleItem item = mNavigationList
								.get(position);

						if (DepartCacheManager.getInstance()
								.isCompanyDepartid(item.departid))
						{
							setTitle("组织架构");
						}
						else
						{
							setTitle(item.departName);
						}
						switchOrganizationFragment(item.departid);

						// Drops every crumb after the tapped one; with 4 crumbs and position 1,
						// i=4 removes index 3 and i=3 removes index 2, leaving 2 with the tapped
						// crumb last.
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
