/*
 * Stand-in for SwipeBackLayout's activity (me.imid.swipebacklayout.lib.app.SwipeBackActivity).
 *
 * It extends the app's own BaseActivity, as its users require: SimbaBaseActivity and its
 * subclasses rely on BaseActivity's EventBus registration and onEventMainThread handlers, its
 * status bar tint (getSystemBarResid) and initComponent/initEvent. It adds the swipe-back layout:
 * made in onCreate (so getSwipeBackLayout works right after super.onCreate), wrapped around the
 * content in onPostCreate.
 */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import cn.calnotra.activitys.base.BaseActivity;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	/** Turns the swipe-back gesture on or off. */
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	/** Finishes the activity, as a completed swipe would (SimbaBaseActivity.onBackPressed). */
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
