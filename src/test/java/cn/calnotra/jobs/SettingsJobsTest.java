/*
 * Walks through the menu and settings screens with taps and typed text. Results are read from the
 * latest toast, from text views and switches, and from the singletons GlobalVarData and
 * NoDisturbingUtil. openModifyPassword goes from menu to settings to the change-password screen.
 * submitPasswords fills the three fields and taps the header's right button, so several
 * submissions can run on one screen. The last test calls NoDisturbingUtil directly with time
 * periods built around the current hour.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.CompoundButton;

import cn.calnotra.activitys.AboutActivity;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.MenuActivity;
import cn.calnotra.activitys.ModifyPasswordActivity;
import cn.calnotra.activitys.NoDisturbingActivity;
import cn.calnotra.activitys.MyUserInfoActivity;
import cn.calnotra.activitys.SysConfigActivity;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.NoDisturbingUtil;

/** 菜单与设置：菜单页的入口（MENU-1）、修改密码（SET-6），以及它们依靠的规则 */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Polls because toasts that follow a server round trip arrive later; on timeout the message
	 * shows the last toast seen and a screen dump.
	 */
	private void waitForToast(String text) {
		assertTrue("expected toast " + text + ", last: " + ShadowToast.getTextOfLatestToast() + "\n" + host.screen(),
				host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private void openModifyPassword() {
		host.tap("header_btn_left");
		host.tap("menu_layout_sysconfig");
		host.tap("set_layout_modifypassword");
		waitFor(ModifyPasswordActivity.class);
	}

	private void submitPasswords(String oldPwd, String newPwd, String repeat) {
		host.type("modifypassword_edit_oldpassword", oldPwd);
		host.type("modifypassword_edit_newpassword", newPwd);
		host.type("modifypassword_edit_checkpassword", repeat);
		// The header's right button submits the form; nothing here waits for the result.
		host.tap("header_btn_right");
	}

	/** SET-6：123456 改为 abcdef1，提示成功，保存的密码随之改变；注销后旧密码登录被拒，新密码登录进入主界面 */
	@Test
	public void changedPasswordIsTheOneThatLogsIn() {
		login("80000001", "123456");
		openModifyPassword();
		submitPasswords("123456", "abcdef1", "abcdef1");
		waitForToast("密码修改成功");
		// A successful change also updates the password held on the current account.
		assertEquals("abcdef1", GlobalVarData.getInstance().getAccount().password);

		host.tap("set_btn_exit");
		host.tap("dialog_btn_logout");
		waitFor(LoginActivity.class);
		host.type("et_account", "80000001");
		host.type("et_pwd", "123456");
		host.tap("btn_login");
		// The old password is now refused by the server and the app stays on the login screen.
		waitForToast("你输入的帐号和密码可能有误请重新输入");
		assertTrue(on(LoginActivity.class));
		host.type("et_pwd", "abcdef1");
		host.tap("btn_login");
		// After this login the guide may appear with its skip button, so either the guide or the
		// main screen counts.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("跳过") != null || on(MainActivity.class), 10000));
	}

	/** SET-6 的检查：新密码不能同旧密码、两次须一致、至少 6 位；服务器核对旧密码，不对时提示原因 */
	@Test
	public void passwordChecks() {
		login("80000001", "123456");
		openModifyPassword();
		// The three local checks show their toast at once, so the latest toast is read without
		// waiting.
		submitPasswords("123456", "123456", "123456");
		assertEquals("旧密码和新密码不能一样", ShadowToast.getTextOfLatestToast());
		submitPasswords("123456", "abcdef1", "abcdef2");
		assertEquals("新密码和重复密码不相同", ShadowToast.getTextOfLatestToast());
		submitPasswords("123456", "abc12", "abc12");
		assertEquals("新密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local checks and is refused only by the server, so this
		// toast is polled.
		submitPasswords("654321", "abcdef1", "abcdef1");
		waitForToast("旧密码不正确");
		assertTrue(on(ModifyPasswordActivity.class));
		// After the refusal, the stored password is still the original one.
		assertEquals("123456", GlobalVarData.getInstance().getAccount().password);
	}

	/** MENU-1：菜单页显示自己的名字和号码，头像行打开我的资料，设置行打开设置，关于行打开关于；返回后菜单页重新显示名字 */
	@Test
	public void menuOpensProfileSettingsAndAbout() {
		login("80000001", "123456");
		host.tap("header_btn_left");
		// Before any menu row is tapped, the menu screen must not show a right header button.
		assertNull("菜单页不该有右上角按钮", host.find("header_btn_right"));
		assertEquals("张三", text("menu_text_username"));
		assertEquals("80000001", text("menu_text_simba"));
		// 没有新版本，关于一行不带新版本标记
		assertNull(host.find("img_newversion"));
		// Each row holds the view id to tap and the activity it must open; after going back, the
		// menu must be in front again before the next row.
		Object[][] rows = { { "menu_layout_face", MyUserInfoActivity.class }, { "menu_layout_sysconfig", SysConfigActivity.class },
				{ "menu_layout_aboutsimba", AboutActivity.class } };
		for (Object[] row : rows) {
			host.tap((String) row[0]);
			waitFor((Class<? extends android.app.Activity>) row[1]);
			host.back();
			waitFor(MenuActivity.class);
		}
		// After returning from the other screens, the name shown matches the current user's unit
		// nickname.
		assertEquals(GlobalVarData.getInstance().getCurrentUser().getUnitNickName(), text("menu_text_username"));
	}

	/** SET-2/SET-3：关掉声音提醒，再进来仍是关的；免打扰一行打开免打扰设置，在时间选择框里输入的开始时间被采用 */
	@Test
	public void soundSwitchIsKeptAndNoDisturbingOpens() {
		login("80000001", "123456");
		host.tap("header_btn_left");
		host.tap("menu_layout_sysconfig");
		host.tap("set_layout_sound");
		// Sound is on by default, before the test switches it off.
		assertTrue(((CompoundButton) host.find("sound_checkbox_sound")).isChecked());
		host.tap("sound_checkbox_sound");
		// Leaving the screen and opening it again shows that the off state was saved.
		host.back();
		host.tap("set_layout_sound");
		assertFalse(host.screen(), ((CompoundButton) host.find("sound_checkbox_sound")).isChecked());
		// Switching sound off leaves vibration on.
		assertTrue(((CompoundButton) host.find("sound_checkbox_vibrate")).isChecked());
		host.tap("sound_layout_no_disturbing");
		waitFor(NoDisturbingActivity.class);
		// The switch is turned on before a start time is chosen.
		host.tap("nodisturbing_checkbox_no_disturbing");
		host.tap("nodisturbing_layout_begintime");
		host.type("numberpicker_input", "11");
		host.tap("确定");
		assertEquals(host.screen(), "11:00", text("nodisturbing_text_begintime"));
		// The chosen hour is saved in NoDisturbingUtil as well as shown on screen.
		assertEquals(11, NoDisturbingUtil.getInstance().getBeginTimeHour());
	}

	/** ABOUT-1：关于页显示版本号，检查更新时没有新版本就提示已是最新 */
	@Test
	public void aboutShowsVersionAndChecksForUpdates() {
		login("80000001", "123456");
		host.tap("header_btn_left");
		host.tap("menu_layout_aboutsimba");
		assertEquals("版本号:V1.0", text("about_text_version"));
		host.tap("about_btn_update");
		// With no newer version available, the update check ends with this toast.
		waitForToast("当前已是最新版本");
	}

	/** SET-3 的规则：默认 20:00–08:00；开关打开时，包含此刻的时段（也可跨过午夜）免打扰，不包含的不免打扰；关着时从不免打扰 */
	@Test
	public void noDisturbingTimes() {
		login("80000001", "123456");
		NoDisturbingUtil nd = NoDisturbingUtil.getInstance();
		// Defaults before any change: 20 to 8.
		assertEquals(20, nd.getBeginTimeHour());
		assertEquals(8, nd.getEndTimeHour());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		nd.setNoDisturbingSwitch(true);
		// One hour before to one hour after now contains now: at 14:30 this is 13:30 to 15:30.
		nd.setBeginTime((hour + 23) % 24, minute, (hour + 1) % 24, minute);
		assertTrue(nd.validateNoDisturbing());
		// A period that starts an hour from now, e.g. 15:30 to 16:30 at 14:30, leaves now out.
		nd.setBeginTime((hour + 1) % 24, minute, (hour + 2) % 24, minute);
		assertFalse(nd.validateNoDisturbing());
		// Start after end crosses midnight: 16:30 to 15:30 the next day includes 14:30.
		nd.setBeginTime((hour + 2) % 24, minute, (hour + 1) % 24, minute);
		assertTrue(nd.validateNoDisturbing());
		nd.setNoDisturbingSwitch(false);
		// With the switch off, even the period that includes now is not quiet time.
		assertFalse(nd.validateNoDisturbing());
	}
}
