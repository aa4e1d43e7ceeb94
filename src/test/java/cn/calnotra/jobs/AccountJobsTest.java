package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import cn.calnotra.activitys.ForgetPwdActivity;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.RegistActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.constant.AotImUrlConstant;
import cn.calnotra.util.SharePrefs;

/** 登录页上的帐号入口：试用帐号、注册、找回密码（LOGIN-5/6/7） */
public class AccountJobsTest extends AppTestBase {

	/** 同一个 JVM 里前一个测试登录过时，用户还在内存里：像在登录页按返回键那样退出程序，本测试从新进程开始 */
	/** 打开应用到登录页 */
	private void openLogin() {
		// The login screen is only reached through the splash screen, as on a real launch.
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
	}

	/** 从登录页进注册页，为这个手机号要验证码 */
	private void requestCode(String phone) {
		openLogin();
		pointServiceAtStandIn();
		host.tap("btn_login_regist_bg");
		waitFor(RegistActivity.class);
		host.type("scrregist_edit_phone", phone);
		host.tap("scrregist_btn_getcode");
		waitForToast("验证码已发送，请注意查收短信");
	}

	private boolean toast(String text) {
		// Only the most recent toast counts, so a matching toast replaced by a later one is
		// missed.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private void waitForToast(String text) {
		// On timeout the message includes the last toast and a dump of the screen.
		assertTrue("expected toast " + text + ", last: " + ShadowToast.getTextOfLatestToast() + "\n" + host.screen(),
				host.waitUntil(() -> toast(text), 10000));
	}

	/** 在登录页点登录，经过引导页进入主界面 */
	private void submitLogin() {
		host.tap("btn_login");
		toMainScreen();
	}

	/** 新安装的应用还没有登录过，业务中间件的地址由设置指向本机的替身服务器 */
	private void pointServiceAtStandIn() {
		SharePrefs.set(RuntimeEnvironment.getApplication(), AotImUrlConstant.EMBEDED_SERVICE_PATH,
				ImServer.get().httpBase() + "/SimbaEmbeded/service");
	}

	/** LOGIN-5：点“体验账号”，服务器给的试用帐号和密码填进登录表单 */
	@Test
	public void trialAccountFillsLoginForm() {
		openLogin();
		pointServiceAtStandIn();
		host.tap("login_btn_gettest1");
		assertTrue(host.screen(), host.waitUntil(() -> "80000004".equals(text("et_account")), 10000));
		assertEquals("123456", text("et_pwd"));
		assertTrue(on(LoginActivity.class));
	}

	/** LOGIN-5：服务器没有给出登录名时不算拿到试用帐号，提示稍后再试，表单不变 */
	@Test
	public void trialAccountWithoutLoginNameIsRefused() {
		http.trialNbr = "";
		openLogin();
		pointServiceAtStandIn();
		// The form contents are captured before the tap so the test can show they did not change.
		String account = text("et_account");
		String pwd = text("et_pwd");
		host.tap("login_btn_gettest1");
		waitForToast("暂时无法提供测试账号，请稍后再试");
		assertEquals(account, text("et_account"));
		assertEquals(pwd, text("et_pwd"));
	}

	/** LOGIN-6：手机号注册，收到验证码后设密码注册，回到登录页填好新帐号，再用它登录进入主界面 */
	@Test
	public void registerFillsLoginFormAndLogsIn() {
		String phone = "13912345678";
		requestCode(phone);
		String code = http.smsCodes.get(phone);
		assertNotNull(code);
		host.type("scrregist_edit_code", code);
		host.type("scrregist_edit_pwd", "abc123");
		host.type("scrregist_edit_pwd2", "abc123");
		host.tap("scrregist_btn_regist");
		waitFor(LoginActivity.class);
		assertEquals(phone, text("et_account"));
		assertEquals("abc123", text("et_pwd"));
		assertNotNull(ImServer.get().data().byLoginInput(phone));

		submitLogin();
	}

	/** LOGIN-6：验证码不对时服务器拒绝注册，提示服务器的原因，留在注册页，不建帐号 */
	@Test
	public void registerWithWrongCodeStaysOnRegist() {
		String phone = "13912345679";
		requestCode(phone);
		// Picks a code that always differs from the real one: 111111 if the sent code is 000000,
		// otherwise 000000.
		String wrong = "000000".equals(http.smsCodes.get(phone)) ? "111111" : "000000";
		host.type("scrregist_edit_code", wrong);
		host.type("scrregist_edit_pwd", "abc123");
		host.type("scrregist_edit_pwd2", "abc123");
		host.tap("scrregist_btn_regist");
		waitForToast("验证码错误");
		assertTrue(on(RegistActivity.class));
		assertTrue(host.find("scrregist_btn_regist").isEnabled());
		assertNull(ImServer.get().data().byLoginInput(phone));
	}

	/** 找回密码：在找回密码页对绑定手机取验证码，填新密码并重置 */
	private void resetPassword(String phone, String codeOverride, String newPwd) {
		host.tap("login_tv_forgetpwd");
		waitFor(ForgetPwdActivity.class);
		host.type("scrforgetpwd_edit_phone", phone);
		host.tap("scrforgetpwd_btn_getcode");
		waitForToast("验证码已发送，请注意查收短信");
		String code = http.smsCodes.get(phone);
		assertNotNull(code);
		host.type("scrforgetpwd_edit_code", codeOverride != null ? codeOverride : code);
		host.type("scrforgetpwd_edit_pwd", newPwd);
		host.type("scrforgetpwd_edit_pwd2", newPwd);
		host.tap("scrforgetpwd_btn_reset");
	}

	/** LOGIN-7：找回密码重置后，旧密码登录失败，新密码登录进入主界面 */
	@Test
	public void forgotPasswordResetsPassword() {
		openLogin();
		pointServiceAtStandIn();
		// 李四 lisi，绑定手机 13800000002
		resetPassword("13800000002", null, "newpwd88");
		waitFor(LoginActivity.class);
		waitForToast("密码已重置，请使用新密码登录");

		host.type("et_account", "lisi");
		host.type("et_pwd", "123456");
		host.tap("btn_login");
		// The old password is rejected after the reset.
		waitForToast("你输入的帐号和密码可能有误请重新输入");
		assertTrue(on(LoginActivity.class));

		host.type("et_account", "lisi");
		host.type("et_pwd", "newpwd88");
		submitLogin();
	}

	/** LOGIN-7：验证码不对时服务器拒绝重置，提示原因，留在找回密码页，密码不变 */
	@Test
	public void forgotPasswordWithWrongCodeKeepsPassword() {
		openLogin();
		pointServiceAtStandIn();
		Account lisi = ImServer.get().data().byLoginInput("lisi");
		// The hash is read from the same Account object before the attempt and compared after it.
		String before = lisi.pwdHash;
		resetPassword("13800000002", "999999x", "newpwd88");
		waitForToast("验证码错误");
		assertTrue(on(ForgetPwdActivity.class));
		assertTrue(host.find("scrforgetpwd_btn_reset").isEnabled());
		assertEquals(before, lisi.pwdHash);
	}
}
