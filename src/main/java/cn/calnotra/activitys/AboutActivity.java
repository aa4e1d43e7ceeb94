/*
 * Shows the about screen by placing an AboutSimbaFragment into the container of the shared normal
 * layout, under a header titled from the about string. On a fresh start it creates and commits the
 * fragment. After recreation it takes the fragment the manager already holds, and restoring saved
 * state puts a new instance in its place.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.AboutSimbaFragment;

/**
 * 关于我们
 *
 */
public class AboutActivity extends SimbaHeaderActivity{
	
	protected AboutSimbaFragment mAboutFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal);
		
		initComponent();
    	initEvent();
    	initComponentValue();
    	
    	if(savedInstanceState==null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mAboutFragment = new AboutSimbaFragment();
			transaction.replace(R.id.container, mAboutFragment);
			transaction.commitAllowingStateLoss();
		}else{
			// After recreation the fragment manager has already put the old fragment back into the
			// container, so it is looked up here rather than added a second time.
			mAboutFragment = (AboutSimbaFragment)getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs only when there is saved state, after onCreate has fetched the existing
		// fragment, and it replaces that fragment with a new one.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mAboutFragment = new AboutSimbaFragment();
		transaction.replace(R.id.container, mAboutFragment);
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		setTitle(getString(R.string.about));
	}
}
