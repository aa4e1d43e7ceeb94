/*
 * Hosts a DialFragment under tag "0" in R.id.container and puts a phone-contacts icon in the
 * header's right slot. onCreate runs initData before initComponent, so the phonenumber extra is
 * already read when it is passed to the fragment in its arguments bundle. Tapping the right slot
 * logs an analytics event and opens PhoneContactActivity.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.DialFragment;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.UmenUtil;

public class DialActivity extends SimbaHeaderActivity
{
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;

	public static final String PHONENUMBER = "phonenumber";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dial);
		initData();
		initComponent();
		initComponentValue();
		initEvent();
	}

	/**
	 * Overwritten in initData with the phonenumber extra, which is null when the intent lacks it.
	 */
	private String phoneNumber = "";

	protected void initData()
	{
		phoneNumber = getIntent().getStringExtra(PHONENUMBER);
	}


	@Override
	protected void initComponent()
	{
		super.initComponent();

		mFragmentManager = getSupportFragmentManager();

		// Checking the tag skips adding a second DialFragment when one already exists, such as one
		// restored by the fragment manager.
		if (mFragmentManager.findFragmentByTag("0") == null)
		{
			mFragmentTransaction = mFragmentManager.beginTransaction();
			DialFragment mDialFragment;
			mDialFragment = DialFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString(PHONENUMBER, phoneNumber);
			mDialFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.container, mDialFragment, "0");
			// commitAllowingStateLoss lets the commit go ahead even after state has been saved;
			// the change may then be lost on restore.
			mFragmentTransaction.commitAllowingStateLoss();
		}

		// The header's right slot is emptied and given a single icon, and the slot itself becomes
		// the click target.
		mRightLayout.removeAllViews();
		ImageView mImage = new ImageView(this);
		mRightLayout.addView(mImage);
		mImage.setImageResource(R.drawable.x_dialfrag_phonecontact);
		// onClick rightBtn

		mRightLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRightBtnClick();
			}
		});
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		UmenUtil.onEvent_dial_to_phonecontact(this);
		ActivityUtil.toActivity(this, PhoneContactActivity.class);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate; a fresh DialFragment is only added when no restored one exists.
		mFragmentManager = getSupportFragmentManager();

		if (mFragmentManager.findFragmentByTag("0") == null)
		{
			mFragmentTransaction = mFragmentManager.beginTransaction();
			DialFragment mDialFragment;
			mDialFragment = DialFragment.newInstance();
			mFragmentTransaction.replace(R.id.container, mDialFragment, "0");
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		mTitleText.setText(R.string.dial);
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();

	}

}
