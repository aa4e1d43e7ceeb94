package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.SetFragment;

/**
 * 设置
 * 
 * Hosts SetFragment, as AboutActivity hosts the about page.
 */
public class SysConfigActivity extends SimbaHeaderActivity {

	protected SetFragment mSetFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal);

		initComponent();
		initEvent();
		initComponentValue();

		// On first start a fresh fragment is added. After recreation the restored one is looked
		// up again.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mSetFragment = SetFragment.newInstance();
			transaction.replace(R.id.container, mSetFragment);
			transaction.commitAllowingStateLoss();
		} else {
			mSetFragment = (SetFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setTitle("设置");
		mRightBtn.setVisibility(View.INVISIBLE);
	}
}
