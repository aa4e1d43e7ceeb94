package cn.calnotra.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.jobs.AppTestBase;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;

/**
 * 登录状态机（SysAotImEventObserver）的失败分支：由 AotImCom.login 发起，替身服务器应答，
 * 检查发给界面的广播代码、ImLoginStatusManager 的状态和自动登录设置。
 */
public class SysAotImEventObserverTest extends AppTestBase {

	private ImLoginStatusManager status;

	@Before
	public void startService() {
		status = ImLoginStatusManager.getInstance();
		status.clear();
		// 应用启动时拉起的 IM 服务（创建连接、先取一次配置）
		host.settle();
		peer.awaitIdle(2000);
		host.settle();
	}

	/** 登录页开始登录的方式：状态复位后调用 AotImCom.login */
	private void imLogin(String account, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		status.setInitConfigStatus(0);
		status.setLoginStatus(4);
		assertTrue(AotImCom.getInstance().login(account, password));
	}

	private List<Integer> imStates() {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (SimbaConfiguration.SIMBA_BROAD_ACTION_IM.equals(i.getAction())) {
				states.add(i.getIntExtra(AotImCallReceiverHandle.EXTRA_STATE, -1));
			}
		}
		return states;
	}

	private void awaitState(int state) {
		assertTrue("broadcast " + state + " not in " + imStates(), host.waitUntil(() -> imStates().contains(state), 10000));
		peer.awaitIdle(2000);
		host.settle();
	}

	/** 服务器连不上时取配置失败：configFail，配置未取得，登录结束 */
	@Test
	public void configFailureEndsLogin() {
		peer.connectionDown();
		status.clearInitConfigStatus();
		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.CONFIG_FAIL);
		assertFalse(status.IsInitConfigSuccee());
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());
	}

	/** 密码错误、帐号不存在：authFail，状态退回可以登录，下一次登录不受影响 */
	@Test
	public void wrongPasswordOrUnknownAccountFailsAuth() {
		imLogin("80000001", "654321");
		awaitState(AotImCallReceiverHandle.AUTH_FAIL);
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());

		imLogin("89999999", "123456");
		awaitState(AotImCallReceiverHandle.AUTH_FAIL);
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());

		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.LOGIN_SUCCEE);
		assertFalse(imStates().contains(AotImCallReceiverHandle.AUTH_FAIL));
		assertTrue(peer.isOnline("80000001"));
	}

	/** 登录中连接断开（27027）：loginDisconnect，已取得的配置保留，状态退回可以登录 */
	@Test
	public void connectionLostDuringLoginReportsDisconnect() {
		assertTrue(status.IsInitConfigSuccee());
		peer.connectionDown();
		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.LOGIN_DISCONNECT);
		assertTrue(status.IsInitConfigSuccee());
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());
	}

	/** 被强制下线（27128）：forceOut，状态退回可以登录，自动登录关闭 */
	@Test
	public void forcedOutTurnsAutoLoginOff() {
		imLogin("80000001", "123456");
		awaitState(AotImCallReceiverHandle.LOGIN_SUCCEE);
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_LOGIN, status.getLoginStatus());
		SharePrefs.setAutoLogin(SimbaApplication.mContext, true);

		peer.kickOut("80000001");
		awaitState(AotImCallReceiverHandle.FORCE_OUT);
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());
		assertFalse(SharePrefs.getAutoLogin(SimbaApplication.mContext));
		assertFalse(peer.isOnline("80000001"));
	}
}
