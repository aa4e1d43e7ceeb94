/*
 * Base screen that ties each instance into app-wide services over its lifecycle. onCreate
 * registers it with the default EventBus and with StackManager, and onDestroy undoes both.
 * onResume and onPause forward to the analytics and push agents. onStart tints the status bar, and
 * subclasses change the colour through tinColorResid or by overriding getSystemBarResid.
 * initComponent and initEvent are empty hooks for subclasses to fill and call.
 */
package cn.calnotra.activitys.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.StackManager;
import cn.jpush.android.api.JPushInterface;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 基础Activity
 *
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Default status bar tint colour resource. It is read through getSystemBarResid at every
	 * onStart, so a value changed before onStart takes effect on that start.
	 */
	public int tinColorResid = R.color.header_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		StackManager.put(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		setSystemBar();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	protected void setSystemBar(){
		// Translucent status and tinting are only applied on API 19 and up. Older devices keep the
		// system's own bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus();
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// Uses getSystemBarResid rather than the field directly, so a subclass override
			// decides the colour.
			tintManager.setStatusBarTintResource(getSystemBarResid());
		}
	}

	protected int getSystemBarResid() {
		return tinColorResid;
	}

	@TargetApi(19)
	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	protected void initComponent() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		((SimbaApplication) getApplication()).cancelReceiveActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		StackManager.poll(this);
	}

	protected void initEvent() {

	}

	/**
	 * EventBus 2 refuses to register a class that has no onEvent method. These empty handlers let
	 * the register call in onCreate succeed for subclasses that declare none of their own.
	 */
	public void onEventMainThread(Object o) {

	}
	
	public void onEventMainThread(Integer o) {
		
	}

}
