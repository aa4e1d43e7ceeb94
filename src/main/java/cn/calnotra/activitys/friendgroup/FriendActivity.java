/*
 * Hosts a FriendFragment in the container of the activity_dial layout, with the header's right
 * button opening PhoneContactActivity. onCreate and onRestoreInstanceState both replace the
 * container's content with a new FriendFragment tagged "0". After a restore, this fresh fragment
 * takes the place of whatever the framework restored.
 */
package cn.calnotra.activitys.friendgroup;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.PhoneContactActivity;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.FriendFragment;
import cn.calnotra.util.ActivityUtil;

public class FriendActivity extends SimbaHeaderActivity {

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial);
		initComponent();
		initComponentValue();
		initEvent();
		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mFragmentManager=getSupportFragmentManager();
		mFragmentTransaction=mFragmentManager.beginTransaction();
		FriendFragment mFriendFragment=new FriendFragment();
		// replace drops any fragment already in the container. commitAllowingStateLoss does not
		// throw if the activity's state has already been saved, unlike commit, at the cost of the
		// change possibly being lost on a later restore.
		mFragmentTransaction.replace(R.id.container, mFriendFragment, String.valueOf(0));
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
			ActivityUtil.toActivity(this, PhoneContactActivity.class);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats the setup in initComponent because the fields and fragment have to be rebuilt
		// after a restore.
		mFragmentManager=getSupportFragmentManager();
		mFragmentTransaction=mFragmentManager.beginTransaction();
		FriendFragment mFriendFragment=new FriendFragment();
		mFragmentTransaction.replace(R.id.container, mFriendFragment, String.valueOf(0));
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		mTitleText.setText("我的好友");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
	}
}
