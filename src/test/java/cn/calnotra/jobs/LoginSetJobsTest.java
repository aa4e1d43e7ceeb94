/*
 * Tests the login settings screen, which stores the IM server address in shared preferences under
 * LoginAdressConstant.IMLOGINADDR. saveAddr opens the screen from the login page and submits an
 * address. savedAddr reads back what was stored, giving null when nothing is stored. Fixed name
 * ordering places the test that exits and logs in again after the two tests that only save.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.LoginSetActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.application.LoginAdressConstant;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.host.ImServer;
import cn.calnotra.util.SharePrefs;

/**
 * 登录设置：IM 服务器地址（LOGIN-8）。
 * 应用的单例留在同一个 JVM 里：按名字顺序运行，登录的测试排在最后。
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginSetJobsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private String savedAddr() {
		// The null default lets a test tell an unset address apart from one that was saved.
		return SharePrefs.get(app, LoginAdressConstant.IMLOGINADDR, null);
	}

	/** 从登录页打开登录设置，填地址并保存 */
	private void saveAddr(String addr) {
		host.launch(SplashActivity.class);
		waitFor(LoginActivity.class);
		host.tap("login_iv_set");
		waitFor(LoginSetActivity.class);
		host.type("loginset_edit_inputIP", addr);
		host.tap("loginset_btn_save");
	}

	/** LOGIN-8：保存 host:port，提示重启生效；退出再打开应用登录，IM 服务按这个地址创建 */
	@Test
	public void savedAddressIsUsedByNextLogin() {
		// Address in host:port form; invalidAddressIsRefused shows the port is required.
		saveAddr("127.0.0.1:7070");
		assertEquals(app.getString(R.string.you_need_to_exit_the_restart_the_program_to_take_effect),
				ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:7070", savedAddr());

		// 按提示退出程序（登录页按返回键退出），再从启动页打开登录
		host.back();
		waitFor(LoginActivity.class);
		// A back press on the login page exits, leaving no current activity.
		host.back();
		assertTrue(host.screen(), host.waitUntil(() -> host.current() == null, 10000));
		// 退出时进程结束，内存里的当前用户随之清空（语音进程的初始化会按最近帐号读出当前用户）
		GlobalVarData.getInstance().setCurrentUser(null);
		// 服务器就在这个地址上
		ImServer.get().listenAt("127.0.0.1:7070");
		login("80000001", "123456");

		boolean used = false;
		// Looks for the online session of account 80000001. Its lgsAddr must equal the saved
		// address.
		for (ImServer.Session s : ImServer.get().sessions()) {
			if (s.online && s.account() != null && s.account().nbr == 80000001) {
				assertEquals("127.0.0.1:7070", s.lgsAddr);
				used = true;
			}
		}
		assertTrue("no online session for 80000001", used);
		assertTrue(on(MainActivity.class));
	}

	/** LOGIN-8：地址留空保存即恢复为默认地址 */
	@Test
	public void emptyAddressRestoresDefault() {
		// Seeds a custom address so that a reset to the default can be seen.
		SharePrefs.set(app, LoginAdressConstant.IMLOGINADDR, "127.0.0.1:7070");
		saveAddr("");
		assertEquals(app.getString(R.string.you_need_to_exit_the_restart_the_program_to_take_effect),
				ShadowToast.getTextOfLatestToast());
		// The default is the customstr_imserverUrl string resource.
		assertEquals(app.getString(R.string.customstr_imserverUrl), savedAddr());
	}

	/** LOGIN-8：没有端口或端口越界的地址不保存，提示设置失败 */
	@Test
	public void invalidAddressIsRefused() {
		SharePrefs.set(app, LoginAdressConstant.IMLOGINADDR, "127.0.0.1:7070");
		// An address without a port is refused with set_failed.
		saveAddr("127.0.0.1");
		assertEquals(app.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
		// Port 70000 is above the TCP maximum of 65535 and is refused too; it is retyped on the
		// same settings screen.
		host.type("loginset_edit_inputIP", "127.0.0.1:70000");
		host.tap("loginset_btn_save");
		assertEquals(app.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
		// After both failures the seeded address is unchanged and the settings screen stays open.
		assertEquals("127.0.0.1:7070", savedAddr());
		assertTrue(on(LoginSetActivity.class));
	}
}
