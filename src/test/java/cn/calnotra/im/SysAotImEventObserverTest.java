package cn.calnotra.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.jobs.AppTestBase;
import cn.calnotra.receiver.AotImCallReceiverHandle;

/**
 * 登录状态机（SysAotImEventObserver）的失败分支：由 AotImCom.login 发起，替身服务器应答，
 * 检查发给界面的广播代码、ImLoginStatusManager 的状态和自动登录设置。
 */
public class SysAotImEventObserverTest extends AppTestBase {

	/**
	 * The process-wide ImLoginStatusManager singleton; setup clears it so state from earlier tests
	 * does not leak in.
	 */
	private ImLoginStatusManager status;
	/** 主线程上收到的 IM 状态广播；广播由 IM 线程发出，这里只在主线程（测试线程）读写 */
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void startService() {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra(AotImCallReceiverHandle.EXTRA_STATE, -1));
			}
		}, new IntentFilter(SimbaConfiguration.SIMBA_BROAD_ACTION_IM));
		status = ImLoginStatusManager.getInstance();
		status.clear();
		// 应用启动时拉起的 IM 服务（创建连接、先取一次配置）
		host.settle();
		peer.awaitIdle(2000);
		host.settle();
	}

	/** 登录页开始登录的方式：状态复位后调用 AotImCom.login */
	private void imLogin(String account, String password) {
		host.settle();
		states.clear();
		// Puts the config and login status back to the values a fresh login starts from, so
		// earlier attempts do not block this one.
		status.setInitConfigStatus(0);
		status.setLoginStatus(4);
		assertTrue(AotImCom.getInstance().login(account, password));
	}

	private void awaitState(int state) {
		// Times out after 10 seconds; the failure message lists every code received so far.
		assertTrue("broadcast " + state + " not in " + states, host.waitUntil(() -> states.contains(state), 10000));
		peer.awaitIdle(2000);
		host.settle();
	}

	/** 服务器连不上时取配置失败：configFail，配置未取得，登录结束 */
	@Test
	public void configFailureEndsLogin() {
		// The connection is dropped and the config status cleared before logging in, so login must
		// fetch the config again and fail.
		peer.connectionDown();
		status.clearInitConfigStatus();
		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.CONFIG_FAIL);
		assertFalse(status.IsInitConfigSuccee());
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());
	}

	/** 密码错误：authFail，状态退回可以登录，下一次登录不受影响 */
	@Test
	public void wrongPasswordFailsAuth() {
		imLogin("80000001", "654321");
		awaitState(AotImCallReceiverHandle.AUTH_FAIL);
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());

		// A second login in the same test shows that a failed authentication leaves nothing that
		// blocks the next attempt.
		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.LOGIN_SUCCEE);
		assertFalse(states.contains(AotImCallReceiverHandle.AUTH_FAIL));
		assertTrue(peer.isOnline("80000001"));
	}
}
