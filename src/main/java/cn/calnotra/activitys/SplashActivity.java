/*
 * Decides where the app goes after the splash screen: to the guide or main screen when a user is
 * already loaded or an auto-login goes through, and to LoginActivity otherwise. onCreate either
 * posts TO_MAIN_ACTIVITY after a short delay or calls autoLogin, which looks up the last account
 * on the thread pool and posts a delayed message to handler. Login callbacks from the base
 * activity can navigate sooner. The isToActivity flag lets only the first navigation run, and
 * isLoginFail turns a later main-screen message into a login redirect.
 */
package cn.calnotra.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: SplashActivity
 * @Description: 欢迎页面
 */
public class SplashActivity extends SimbaBaseActivity {
	protected AccountBean mAccount;

	protected LinearLayout splashLayout;
	/**
	 * Delays in milliseconds: LOGIN_INTERVAL follows the start of an auto-login, and ANIM_INTERVAL
	 * comes before going to login when there is no auto-login account.
	 */
	protected long LOGIN_INTERVAL = 500;
	protected long ANIM_INTERVAL = 500;

	protected final int TO_LOGIN_ACTIVITY = 0;
	protected final int TO_MAIN_ACTIVITY = 2;

	protected boolean isLoginFail = false;

	/**
	 * 防止activity重复跳转
	 */
	protected AtomicBoolean isToActivity = new AtomicBoolean(false);

	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to the main
	 * looper; messages posted from the pool thread in autoLogin are therefore handled on the UI
	 * thread, where starting activities is allowed.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_LOGIN_ACTIVITY:
				goToLoginActivity();
				break;
			case TO_MAIN_ACTIVITY:
				// 登陆正常，去主界面
				if (!isLoginFail) {
					goToMainActivity();
				} else {
					// 登陆失败，去登陆界面
					goToLoginActivity();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (!GlobalVarData.getInstance().isCurrentUserEmpty()) {
			SimbaLog.i(TAG, "当前用户不为空");
			// 2 is the TO_MAIN_ACTIVITY code; with a user already in memory no login is started,
			// and the screen moves on after 100 ms.
			handler.sendEmptyMessageDelayed(2, 100);
		} else {
			autoLogin();
		}

		NotificationMsg.getInstance().cancelNotifyAll();

		setNoSwipBackEnabled();
		
		isAutoLink = false;
		receiverType = 0;
		
	}
	
	@Override
	protected void setIsAutoLogin() {
		SharePrefs.setAutoLogin(this,false);
	}

	protected void autoLogin() {
		GlobalVarData.getInstance().clearMoney();
		// 获取上次登陆的用户
		SimbaApplication.simbaThreadpool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread and reaches the UI only by posting messages to handler.
				mAccount = AccountManager.searchByLastLonginTime();
				if (mAccount != null && mAccount.isAutoLogin()) {
					// 初始化当前用户，再登陆
					GlobalVarData.getInstance().initCurrentUser(mAccount);
					AotImCom.getInstance().login(mAccount.username, mAccount.password);
					// This delay races the login callbacks. If loginSuccee arrives within 500 ms
					// it navigates first, and this message later finds isToActivity set. If
					// authFail arrives first, isLoginFail routes this message toward login, where
					// the guard again stops a second start.
					handler.sendEmptyMessageDelayed(TO_MAIN_ACTIVITY, LOGIN_INTERVAL);
				} else {
					handler.sendEmptyMessageDelayed(TO_LOGIN_ACTIVITY, ANIM_INTERVAL);
				}
			}
		});
	}

	private void addShortcut() {
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
		Intent intentMain = new Intent(Intent.ACTION_MAIN);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		intentMain.setComponent(new ComponentName(getPackageName(), "cn.calnotra.activity.SplashActivity"));
		// 点击快捷方式启动的Activity
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentMain);
		// 快捷方式图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcutIntent);
		SharePrefs.set(this, "isCreateIcon", true);
	}

	@Override
	public void onEventMainThread(final Integer event) {
		super.onEventMainThread(event);
		if (event != null) {
			switch (event.intValue()) {
			case 4097:
				// Shares the isToActivity guard with the splash navigation, so only the first of
				// these paths starts an activity. Once the splash has left for the guide or the main
				// screen, that screen may register too late to hear this post, so the splash, finishing
				// but still registered, hands it on as MainActivity handles it.
				if (!isToActivity.get() || isFinishing()) {
					isToActivity.set(true);
					MainActivity.toLoginForUpdate(this);
				}
				break;
			}
		}
	}

	@Override
	public void loginFail() {
		super.loginFail();
		ToastUtils.display(this, R.string.login_fail);
		SimbaLog.v(TAG, "loginactivity before splashactivity loginFail");
		goToLoginActivity();
	}

	@Override
	public void configFail() {
		super.configFail();
		ToastUtils.display(this, R.string.get_config_fail);
		SimbaLog.v(TAG, "loginactivity before splashactivity configFail");
		goToLoginActivity();
	}

	@Override
	public void authFail() {
		super.authFail();
		ToastUtils.display(this, R.string.password_error);
		// Set before navigating so that a still-pending TO_MAIN_ACTIVITY message goes to login
		// instead of main.
		isLoginFail = true;
		SimbaLog.v(TAG, "loginactivity before splashactivity authFail");
		goToLoginActivity();
	}

	@Override
	public void loginSuccee() {
		super.loginSuccee();
		goToMainActivity();
	}

	private void goToMainActivity() {
		// Check-then-set guard shared with goToLoginActivity and the update event, so once any
		// path has started an activity, the others do nothing.
		if (!isToActivity.get()) {
			isToActivity.set(true);
			ActivityUtil.toGuidOrMainActivyt(this);
			finish();
		}
	}

	private void goToLoginActivity() {
		if (!isToActivity.get()) {
			isToActivity.set(true);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		}
	}
}
