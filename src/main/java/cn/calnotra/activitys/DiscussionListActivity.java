/*
 * Shows a DiscussionListFragment inside the container of the shared activity_dial layout, under a
 * fixed header title. It replaces the fragment under tag "0" with no existence check, both in
 * initComponent and again in onRestoreInstanceState, so each path ends with a newly created
 * fragment.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.DiscussionListFragment;
import cn.calnotra.util.ActivityUtil;

public class DiscussionListActivity extends SimbaHeaderActivity
{
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dial);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		mFragmentManager = getSupportFragmentManager();

		mFragmentTransaction = mFragmentManager.beginTransaction();
		DiscussionListFragment mGroupFragment = new DiscussionListFragment();

		// replace swaps out whatever fragment sits in the container, including one the fragment
		// manager has restored.
		mFragmentTransaction.replace(R.id.container, mGroupFragment, "0");
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		// After the base class handling, the right button opens PhoneContactActivity.
		ActivityUtil.toActivity(this, PhoneContactActivity.class);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		DiscussionListFragment mGroupFragment = new DiscussionListFragment();

		mFragmentTransaction.replace(R.id.container, mGroupFragment, "0");
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		mTitleText.setText("讨论组");
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();

	}

}
