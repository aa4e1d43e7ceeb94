/*
 * Tests start-up from the splash screen. Saved accounts decide between automatic login into the
 * main screen and the login screen. A minimum client version above this build logs the user out to
 * the login screen with an upgrade dialog, whichever of splash, login, guide or main screen is in
 * front. Accounts are seeded by saving AccountBean rows, and results are checked on the current
 * activity, the toast text, the peer server's online flag and the last account's remeberPwd.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import cn.calnotra.activitys.GuideActivity;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.manager.AccountManager;
import de.greenrobot.event.EventBus;

public class StartJobsTest extends AppTestBase {

	/** 每个测试从没有保存帐号的设备开始：帐号库由静态字段打开，Robolectric 换掉的存储管不到它 */
	/** 上次登录留下的帐号（登录页保存帐号的样子） */
	private void saveAccount(String account, String password, boolean autoLogin) {
		AccountBean bean = new AccountBean();
		bean.username = account;
		bean.password = password;
		// The flag is stored as 1 or 0.
		bean.autoLogin = autoLogin ? 1 : 0;
		bean.save();
	}

	/** 启动页之后如有引导页就跳过 */
	private void skipGuide() {
		// Waits for the skip button or for the splash to leave; the wait's result is ignored
		// because having no guide is a valid outcome.
		host.waitUntil(() -> host.find("跳过") != null || !on(SplashActivity.class), 10000);
		if (host.find("跳过") != null) {
			host.tap("跳过");
		}
	}

	/** START-1：保存了自动登录的帐号，启动页自动登录，直接进入带底部标签的主界面，不出现登录页 */
	@Test
	public void savedAutoLoginAccountOpensMainScreen() {
		saveAccount("80000001", "123456", true);
		host.launch(SplashActivity.class);
		skipGuide();
		waitFor(MainActivity.class);
		// Bottom-tab view ids that the main screen must show.
		for (String tab : new String[] { "rbtn_dialog", "rbtn_unit", "rbtn_app", "rbtn_discover", "rbtn_h5" }) {
			assertNotNull(tab + " on\n" + host.screen(), host.find(tab));
		}
		// 启动页真的登录了服务器，而不只是 500 毫秒后跳到主界面
		assertTrue(host.waitUntil(() -> peer.isOnline("80000001"), 5000));
	}

	/** START-1 的失败分支：保存的密码已被改掉，自动登录验证失败，回到登录页并提示密码错误，而不是进主界面 */
	@Test
	public void savedAccountWithWrongPasswordReturnsToLogin() {
		saveAccount("80000001", "654321", true);
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		// An extra second confirms the app stays on the login screen rather than passing through
		// it.
		host.waitFor(1000);
		assertTrue(host.screen(), on(LoginActivity.class));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(peer.isOnline("80000001"));
	}

	/** START-1 的另一分支：保存的帐号没有勾自动登录，启动后停在登录页，帐号已填、密码不带出 */
	@Test
	public void savedAccountWithoutAutoLoginOpensLoginFilled() {
		saveAccount("80000001", "123456", false);
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		assertEquals("80000001", ((EditText) host.find("et_account")).getText().toString());
		// The account is filled in, but the password field stays empty.
		assertEquals("", ((EditText) host.find("et_pwd")).getText().toString());
		assertFalse(peer.isOnline("80000001"));
	}

	/** START-3、LOGIN-9：服务器要求的最低客户端版本高于本客户端，被注销，回到登录页弹出版本升级对话框 */
	@Test
	public void minimumVersionAboveOursLogsOutWithUpdateDialog() {
		login("80000001", "123456");
		// 99.0 is above this build, whose own version is 1.0.
		peer.setMinClientVersion("99.0");
		waitFor(LoginActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("版本升级") != null, 5000));
		assertNotNull(host.find("您当前的客户端版本太低，请先升级客户端到最新的版本!"));
		assertTrue(host.waitUntil(() -> !peer.isOnline("80000001"), 5000));
		// 帐号留着，但标记为需要重新输入密码
		assertEquals(2, AccountManager.searchByLastLonginTime().remeberPwd);
	}

	/** 首次登录：在登录页用帐号密码登录（之后是引导页） */
	private void firstLoginToGuide() {
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		host.type("et_account", "80000001");
		host.type("et_pwd", "123456");
		host.tap("btn_login");
	}

	/** START-3 在首次登录前已要求升级：通知先于登录成功到达，或到达时登录页正在离开，都回到（留在）登录页弹出版本升级对话框，不停在引导页 */
	@Test
	public void minimumVersionAboveOursBeforeFirstLoginReturnsToLogin() {
		// Set before login so the notice may arrive before login succeeds or while the login
		// screen is leaving.
		peer.setMinClientVersion("9.1.0");
		firstLoginToGuide();
		assertTrue(host.screen(), host.waitUntil(() -> on(LoginActivity.class) && host.find("版本升级") != null, 10000));
		// The guide's skip button must not be on screen.
		assertNull(host.find("跳过"));
	}

	/** START-3 在引导页：首次登录后引导页在前时要求升级，引导页回到登录页弹出版本升级对话框 */
	@Test
	public void minimumVersionAboveOursOnGuideReturnsToLogin() {
		firstLoginToGuide();
		waitFor(GuideActivity.class);
		peer.setMinClientVersion("9.1.0");
		assertTrue(host.screen(), host.waitUntil(() -> on(LoginActivity.class) && host.find("版本升级") != null, 10000));
	}

	/** START-3 在启动页离开时：内存里的用户让启动页去主界面后、主界面还没打开（没注册）时到了 4097，正在离开的启动页把它交给登录页 */
	@Test
	public void minimumVersionAboveOursWhileSplashLeavesReturnsToLogin() {
		login("80000001", "123456");
		// Closing the main screen and launching the splash again makes the splash use the user
		// still held in memory.
		host.current().finish();
		host.launch(SplashActivity.class);
		// 100 毫秒后启动页去主界面，系统还没打开它；这时收到服务器版本广播的观察者发出的 4097
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The splash is finishing and the main screen does not exist yet, so only the leaving
		// splash can handle the event.
		assertTrue(host.current().isFinishing());
		// Posts the same integer event that the version observer sends.
		EventBus.getDefault().post(4096 + 1);
		assertTrue(host.screen(), host.waitUntil(() -> on(LoginActivity.class) && host.find("版本升级") != null, 10000));
	}

	/** START-3 的边界：最低版本正好等于本客户端版本，不算过低，留在主界面、仍在线 */
	@Test
	public void minimumVersionEqualToOursKeepsSession() {
		login("80000001", "123456");
		// The same version as this build does not count as too low.
		peer.setMinClientVersion("1.0");
		// Waits 1.5 s so any logout would have happened before the checks.
		host.waitFor(1500);
		assertTrue(host.screen(), on(MainActivity.class));
		assertNull(host.find("版本升级"));
		assertTrue(peer.isOnline("80000001"));
	}

	/** LOGIN-10：登录页按返回键退出应用：界面全部关闭，进程被结束 */
	@Test
	public void backOnLoginScreenLeavesApp() {
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		host.back();
		assertNull(host.screen(), host.current());
		// ShadowProcess records that the process was killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
