/*
 * Covers startup and login: routing from the splash screen without a saved account, password login
 * and what it stores, login refused for empty fields, a wrong password or an unreachable server,
 * picking a saved account, and being kicked out. Results are checked in three places: the activity
 * on screen, the account table and shared preferences, and peer's record of who is online.
 * saveAccount writes account rows directly, so a test can prepare saved accounts before the login
 * screen reads them.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.util.SharePrefs;

public class LoginJobsTest extends AppTestBase {

	/** 应用的单例留在同一个 JVM 的各个测试之间：每个测试从没有当前用户、没有登录状态开始 */
	/** START-2：没有保存的帐号，启动后进入登录页 */
	@Test
	public void startWithoutSavedAccountOpensLogin() {
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
	}

	/** LOGIN-1：帐号密码登录进入主界面，帐号存入帐号表（自动登录），服务器上在线 */
	@Test
	public void loginOpensMainScreen() {
		login("80000001", "123456");
		// After login the main screen must be the current activity.
		assertEquals(MainActivity.class, host.current().getClass());

		// The account read back must carry the credentials just used, the auto-login flag and the
		// server's inner id for 80000001.
		AccountBean saved = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
		assertNotNull(saved);
		assertEquals("80000001", saved.username);
		assertEquals("123456", saved.password);
		assertTrue(saved.isAutoLogin());
		assertEquals(peer.account("80000001").innerId, saved.userId);
		assertTrue(SharePrefs.getAutoLogin(SimbaApplication.mContext));
		assertTrue(peer.isOnline("80000001"));
	}

	/** LOGIN-2：帐号或密码为空、密码错误，提示后仍在登录页 */
	@Test
	public void emptyFieldOrWrongPasswordKeepsLoginScreen() {
		openLoginScreen();
		host.tap("btn_login");
		// With both fields empty, the account check comes first.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		host.type("et_account", "80000001");
		host.tap("btn_login");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		host.type("et_pwd", "654321");
		host.tap("btn_login");
		// A wrong password is refused by the server, so its toast arrives later and is polled for
		// up to 10 seconds.
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast("你输入的帐号和密码可能有误请重新输入"), 10000));
		// Short pause so a late move away from the login screen would be caught.
		host.waitFor(300);
		assertTrue(on(LoginActivity.class));
		assertFalse(peer.isOnline("80000001"));
	}

	/** LOGIN-2：服务器连不上，提示连接中断，仍在登录页 */
	@Test
	public void unreachableServerKeepsLoginScreen() {
		openLoginScreen();
		// Cuts the connection before submitting, so the attempt fails at the network.
		peer.connectionDown();
		host.type("et_account", "80000001");
		host.type("et_pwd", "123456");
		host.tap("btn_login");
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast("连接中断"), 10000));
		host.waitFor(300);
		assertTrue(on(LoginActivity.class));
		// 登录中连接断开（loginDisconnect）：已取得的配置保留，状态退回可以登录
		ImLoginStatusManager status = ImLoginStatusManager.getInstance();
		assertTrue(status.IsInitConfigSuccee());
		assertFalse(status.isLoginIng());
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, status.getLoginStatus());
	}

	/** LOGIN-3/4：从帐号列表选以前的帐号填入帐号密码；清空帐号时密码一起清空 */
	@Test
	public void pickEarlierAccountThenClearAccount() throws InterruptedException {
		saveAccount("80000002", "123456", peer.account("80000002").innerId, 1);
		// The sleep keeps the two saves in order, so 80000001 is the most recent account and is
		// the one prefilled.
		Thread.sleep(5);
		saveAccount("80000001", "123456", peer.account("80000001").innerId, 0);
		openLoginScreen();
		// 最近的帐号没有自动登录：只填帐号
		assertEquals("80000001", field("et_account"));
		assertEquals("", field("et_pwd"));

		host.tap("login_iv_arrow_up");
		// Picking the older account, saved with autoLogin 1, fills its password as well.
		host.tap("80000002");
		assertEquals("80000002", field("et_account"));
		assertEquals("123456", field("et_pwd"));

		// Clearing the account field must also clear the password field.
		host.type("et_account", "");
		assertEquals("", field("et_pwd"));
	}

	/** LOGIN-9：在别处登录被踢下线（forceOut），回到登录页并提示被踢下线；状态退回可以登录，自动登录关闭 */
	@Test
	public void kickedOutShowsDialogOnLogin() {
		login("80000001", "123456");
		// Auto-login is switched on first, so the check below can see the kick-out turn it off.
		SharePrefs.setAutoLogin(SimbaApplication.mContext, true);
		peer.kickOut("80000001");
		waitFor(LoginActivity.class);
		assertTrue(host.waitUntil(() -> host.find("被踢下线") != null, 5000));
		assertNotNull(host.find("本帐号已在其它地方登录,当前客户端已经断开连接!"));
		assertEquals(ImLoginStatusManager.LOGIN_STATUS_READY, ImLoginStatusManager.getInstance().getLoginStatus());
		assertFalse(SharePrefs.getAutoLogin(SimbaApplication.mContext));
		assertFalse(peer.isOnline("80000001"));
	}

	private void openLoginScreen() {
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		host.waitUntil(() -> host.find("btn_login") != null, 10000);
	}

	private String field(String id) {
		// Reads the current text of the EditText found by id.
		return ((EditText) host.find(id)).getText().toString();
	}

	private static void saveAccount(String name, String password, long userId, int autoLogin) {
		AccountBean account = new AccountBean();
		account.username = name;
		account.password = password;
		// userId is stored as int; inner ids such as those from peer.account fit.
		account.userId = (int) userId;
		account.autoLogin = autoLogin;
		account.save();
	}
}
