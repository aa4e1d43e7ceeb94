/*
 * Runs the remaining main-screen tasks, each after login: message search, the discover and app
 * header menus, clearing the image cache and all chat records from the auxiliary settings, exit,
 * and the notification and vibration for a new message. openAuxiliary walks from the menu through
 * system settings to the auxiliary functions page. menuOpensPage logs in by itself, so its two
 * callers pass only the tab id, the menu item text and the expected path.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.os.Process;
import android.os.Vibrator;
import android.widget.TextView;

import cn.calnotra.activitys.AuxiliaryFunctionActivity;
import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activity.R;
import cn.calnotra.host.AppHost;
import cn.calnotra.host.ImServer;
import cn.calnotra.activitys.BrowserActivity;

/** 主界面的其余作业：消息页搜索（MSG-5）、发现和应用的菜单（DISC-2、APP-2）、辅助功能和退出（SET-4/5/8）、新消息的通知和提醒（NOTIF-1/2） */
public class MainScreenJobsTest extends AppTestBase {

	private void openAuxiliary() {
		host.tap("header_btn_left");
		host.tap("menu_layout_sysconfig");
		host.tap("set_layout_auxiliary_fuction");
		waitFor(AuxiliaryFunctionActivity.class);
	}

	/** 标题栏右边的菜单选一项，打开的浏览器载入服务器配置给的地址 */
	private void menuOpensPage(String tab, String item, String path) {
		login("80000001", "123456");
		host.tap(tab);
		host.tap("header_img_right2");
		host.tap(item);
		waitFor(BrowserActivity.class);
		// The browser gets its page in the intent's url extra. That must equal the server's HTTP
		// base plus the path, for example httpBase() + /discovery/add.
		assertEquals(ImServer.get().httpBase() + path, host.current().getIntent().getStringExtra("url"));
	}

	/** MSG-5：消息页搜索“李四”找到他，点结果打开和他的单聊 */
	@Test
	public void searchOpensChat() {
		login("80000001", "123456");
		// The first right header icon opens search on the message page.
		host.tap("header_img_right1");
		host.type("vw_search_edit", "李四");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("adapter_search_user_item_text_name") != null, 5000));
		// The first result's name must be the searched contact before it is tapped.
		assertEquals("李四", text("adapter_search_user_item_text_name"));
		host.tap("adapter_search_user_item_text_name");
		waitFor(ChatActivity.class);
		assertEquals("李四", text("header_text_title"));
	}

	/** DISC-2：发现页“我要增加”打开 discovery_add_url 的页面 */
	@Test
	public void discoverAddOpensPage() {
		menuOpensPage("rbtn_discover", "我要增加", "/discovery/add");
	}

	/** APP-2：应用页“我要定制”打开 appcenter_customization_url 的页面 */
	@Test
	public void appCustomizationOpensPage() {
		menuOpensPage("rbtn_app", "我要定制", "/appcenter/customization");
	}

	/** SET-4：辅助功能里清除图片缓存，确认后提示已清除 */
	@Test
	public void clearImageCache() {
		login("80000001", "123456");
		openAuxiliary();
		host.tap("auxiliary_layout_clear_imagecache");
		host.tap("vw_alert_btn_action");
		// This toast uses a custom layout, so its text is read from the message TextView inside
		// its view rather than through getTextOfLatestToast.
		TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vw_new_data_toast_message);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clear_image_cache_success), shown.getText().toString());
	}

	/** SET-5：李四发来一句话后清除全部聊天记录，记录删除，回到消息页没有会话 */
	@Test
	public void clearAllChatRecords() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		// The sender's row must appear first, so there is a conversation to clear.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 10000));
		openAuxiliary();
		host.tap("auxiliary_layout_clear_allchatrecord");
		host.tap("vw_alert_btn_action");
		// Three backs leave the auxiliary, settings and menu pages for the main screen.
		host.back();
		host.back();
		host.back();
		waitFor(MainActivity.class);
		// 记录在工作线程里删除，消息页随后重读
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") == null, 10000));
	}

	/** SET-8：菜单键的退出对话框里“退出”，界面全部关闭，进程结束 */
	@Test
	public void exitClosesApp() {
		login("80000001", "123456");
		host.menu();
		host.tap("dialog_btn_exit");
		// settle lets the exit finish before the check that no screen remains and the process was
		// killed.
		host.settle();
		assertNull(host.screen(), host.current());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** NOTIF-1：主界面上收到李四的消息，通知栏显示他的名字和内容，点通知打开和他的单聊 */
	@Test
	public void chatNotificationOpensChat() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		assertTrue(host.screen(), host.waitUntil(() -> !host.notifications().isEmpty(), 10000));
		// describe returns title, text and target activity. The sender's name must be the title
		// and name:message the text.
		assertEquals("李四 | 李四:你好 → ChatActivity", AppHost.describe(host.notifications().get(0)));
		host.tapNotification(1);
		waitFor(ChatActivity.class);
		assertEquals("李四", text("header_text_title"));
	}

	/** NOTIF-2：不在免打扰时段，收到消息按设置震动 100 毫秒 */
	@Test
	public void newMessageVibrates() {
		login("80000001", "123456");
		// Do-not-disturb is switched off, so the vibration setting takes effect.
		cn.calnotra.util.NoDisturbingUtil.getInstance().setNoDisturbingSwitch(false);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 10000));
		// The vibrator shadow reports the length of the last vibration, which must be 100 ms.
		assertTrue(host.waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 100, 5000));
	}
}
