/*
 * Checks that a session is kept or brought back: after a dropped connection through heartbeats, a
 * connectivity broadcast or a resumed main screen, and after a failed automatic login by landing
 * on the login screen. Online means the peer server, AotImCom and ImLoginStatusManager all agree.
 * Heartbeats are fired by advancing Robolectric's main looper by hand. Real sleeps get past the
 * ten-second limit on automatic login checks, which looper time does not move.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.service.AotImService;
import cn.calnotra.util.SharePrefs;

/** 会话保持：掉线后重新登录（心跳、回到界面），自动登录时认证失败回到登录页（SESS-1/2/3） */
public class SessionJobsTest extends AppTestBase {

	private static final String ME = "80000001";

	/** 应用的单例留在同一个 JVM 的各个测试之间：每个测试从没有当前用户、没有登录状态开始 */
	/** 已登录且在线：服务器和应用都这样认为 */
	private boolean online() {
		// Requiring all three keeps a test from passing when only the server or only the app has
		// reconnected.
		return peer.isOnline(ME) && AotImCom.getInstance().isOnLine()
				&& ImLoginStatusManager.getInstance().getLoginStatus() == ImLoginStatusManager.LOGIN_STATUS_LOGIN;
	}

	/** 掉线，应用收到断开后服务器恢复 */
	private void dropAndReturn() {
		peer.dropConnection(ME);
		// connectionUp runs only after the app reports offline, so recovery always starts from the
		// disconnected state.
		assertTrue("应用没有发现掉线", host.waitUntil(() -> !AotImCom.getInstance().isOnLine(), 5000));
		peer.connectionUp();
	}

	/** 每一轮把应用的时钟拨过一个心跳周期，直到条件成立 */
	private boolean heartbeatsUntil(BooleanSupplier condition, long millis) {
		// The deadline is wall time. Each round advances the looper by one heartbeat period and
		// then waits a real second, so a 20000 ms limit allows at most about twenty rounds.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AotImService.mHeartTime));
			host.waitFor(1000);
		}
		return true;
	}

	/** SESS-2、LOGIN-9：上次登录的帐号自动登录时密码已在服务器上修改，打开登录页（参数 2）提示密码验证失败，不再自动登录 */
	@Test
	public void authFailureInAutoLoginOpensLoginWithPasswordChanged() {
		// 上次运行留下的：自动登录的帐号和设置
		AccountBean saved = new AccountBean();
		saved.username = ME;
		saved.password = "123456";
		saved.autoLogin = 1;
		saved.save();
		SharePrefs.setAutoLogin(RuntimeEnvironment.getApplication(), true);
		// Changing the password on the server after saving means the stored 123456 no longer
		// authenticates.
		ImServer.get().changePassword(peer.account(ME), ImServer.encodePassword(ME, "123456"),
				ImServer.encodePassword(ME, "654321"));

		// 系统重新启动常驻的 AotImService，它用保存的帐号自动登录
		host.settle();
		waitFor(LoginActivity.class);

		// The login screen is opened with param extra 2 for this failure; 0 would mean the extra
		// is missing.
		assertEquals(2, host.current().getIntent().getIntExtra("param", 0));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("密码验证失败") != null, 5000));
		assertNotNull("没有密码已修改的提示\n" + host.screen(), host.find("帐号密码已修改，请重新输入!"));
		// Automatic login is switched off, and the last account is marked with remeberPwd 2 so the
		// password must be typed again.
		assertFalse(SharePrefs.getAutoLogin(RuntimeEnvironment.getApplication()));
		assertEquals(2, AccountManager.searchByLastLonginTime().remeberPwd);
		assertFalse(peer.isOnline(ME));
	}

	/** SESS-1、IM-8：连接断开又恢复，心跳重新登录；断开时李四发来的两条离线消息收到，会话行显示后一条 */
	@Test
	public void connectionReturnsHeartbeatLogsInAgain() {
		login(ME, "123456");
		assertTrue(host.waitUntil(this::online, 5000));

		dropAndReturn();
		// Both messages are sent while the app is offline, so the server holds them until the next
		// login.
		assertTrue(peer.sendChat("80000002", ME, "离线一"));
		assertTrue(peer.sendChat("80000002", ME, "离线二"));

		assertTrue("心跳没有重新登录\n" + host.screen(), heartbeatsUntil(this::online, 20000));
		assertEquals(MainActivity.class, host.current().getClass());
		assertTrue(host.screen(), host.waitUntil(() -> host.find("离线二") != null, 10000));
		// The conversation row shows only the later of the two messages.
		assertNull(host.find("离线一"));
	}

	/** SESS-1：没有网络时亮屏，告诉服务器离线；网络恢复的广播重新登录 */
	@Test
	public void screenOnWithoutNetworkGoesOfflineNetworkReturnLogsIn() throws InterruptedException {
		login(ME, "123456");
		assertTrue(host.waitUntil(this::online, 5000));
		// 主界面启动后的自动登录检查已经做过，下一次要在 10 秒以后
		host.waitFor(2500);
		long checked = System.currentTimeMillis();

		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be restored later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Screen-on with no network has to make the app go offline on the server.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue("没有网络时亮屏，服务器上仍在线", host.waitUntil(() -> !peer.isOnline(ME), 5000));
		assertFalse(AotImCom.getInstance().isOnLine());

		// Sleeps until 10.5 s after the noted check, e.g. 7.9 s if 2.6 s have passed; Math.max
		// stops a negative value, which Thread.sleep would reject.
		Thread.sleep(Math.max(0, checked + 10500 - System.currentTimeMillis()));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The connectivity broadcast after the network returns is what must trigger the new login.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue("网络恢复后没有重新登录\n" + host.screen(), host.waitUntil(this::online, 5000));
	}

	/** SESS-3：掉线时回到主界面，界面启动时自动登录 */
	@Test
	public void resumedScreenLogsInAgain() throws InterruptedException {
		login(ME, "123456");
		assertTrue(host.waitUntil(this::online, 5000));
		// 主界面第一次启动时的自动登录已经过去
		host.waitFor(2500);

		dropAndReturn();
		// 自动登录 10 秒内只检查一次；这段时间应用的时钟不走，心跳不来
		Thread.sleep(10500);
		host.settle();
		assertFalse(online());

		// 从桌面再次打开应用：回到已有的主界面
		host.launch(SplashActivity.class);
		assertTrue("回到主界面没有重新登录\n" + host.screen(), host.waitUntil(this::online, 5000));
		assertEquals(MainActivity.class, host.current().getClass());
	}
}
