/*
 * Checks the main screen after login. The tests cover each bottom tab and its title, and unread
 * counts for incoming chats that survive a restart. They also cover the new-version dot raised by
 * a server broadcast, and the back-key and menu-key behaviour. Every test logs in first and reads
 * views by id through text and host.find.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.util.SharePrefs;

public class MainJobsTest extends AppTestBase {

	/** 每个测试从没有保存帐号的设备开始：帐号库由静态字段打开，Robolectric 换掉的存储管不到它 */
	/** MAIN-1：底部每个标签都能打开，标题随标签变化；在主界面收到单聊消息，会话列表、标题和角标显示 MsgQueue 的未读数，重启后还在（START-1） */
	@Test
	public void bottomTabsOpenAndTitleShowsUnread() {
		login("80000001", "123456");
		// Each pair is a tab button id and the title that tab must show. The message tab comes
		// last, so the unread checks below run on it.
		String[][] tabs = { { "rbtn_unit", "通讯录" }, { "rbtn_app", "应用" }, { "rbtn_discover", "发现" },
				{ "rbtn_h5", "门户" }, { "rbtn_dialog", "消息" } };
		for (String[] tab : tabs) {
			host.tap(tab[0]);
			assertTrue(host.screen(), on(MainActivity.class));
			assertEquals(host.screen(), tab[1], text("header_text_title"));
		}

		// 第一条消息带出李四的会话，标题、底部和行上都显示未读 1
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		// 标题、底部角标和行由不同的刷新更新，三处都到了再看
		assertTrue(host.screen(), host.waitUntil(() -> "消息(1)".equals(text("header_text_title"))
				&& "1".equals(text("main_text_msgcount")) && "1".equals(text("adapter_chatcontact_item_text_count")), 5000));
		// A second message from the same sender raises the same count to 2: title 消息(2) and 2 on
		// the row.
		assertTrue(peer.sendChat("80000002", "80000001", "在吗"));
		assertTrue(host.screen(), host.waitUntil(() -> "消息(2)".equals(text("header_text_title"))
				&& "2".equals(text("adapter_chatcontact_item_text_count")), 5000));

		// 未读记在库里（isshow），重启后会话行上还是 2
		host.restart(SplashActivity.class);
		// The restart goes through the splash screen back to the main screen. The row count is
		// read from storage, not from memory.
		assertTrue(host.screen(), host.waitUntil(() -> on(MainActivity.class) && "2".equals(text("adapter_chatcontact_item_text_count")), 10000));
	}

	/** MAIN-2、MENU-1：没有发布新版本时标题栏菜单按钮上没有红点；服务器广播更高的版本后，标题栏和菜单页的关于一行都显示新版本标记 */
	@Test
	public void newVersionShowsDot() {
		login("80000001", "123456");
		// No dot is shown before any version is published.
		assertNull(host.screen(), host.find("header_img_menu_prompt"));
		peer.setNewClientVersion("9.9.9");
		// 广播记下新版本的标记；界面在下次显示时读它
		assertTrue(host.waitUntil(() -> "version_9.9.9".equals(SharePrefs.get(host.current(), SharePrefs.CLIENT_NEW_VERSION, "")), 5000));
		// The left header button opens the menu page, where the about row must show
		// img_newversion.
		host.tap("header_btn_left");
		assertNotNull(host.screen(), host.find("img_newversion"));
		host.back();
		// Back on the main screen, the header's menu button now shows the dot.
		assertNotNull(host.screen(), host.find("header_img_menu_prompt"));
	}

	/** MAIN-3：按一次返回键提示再按一次退出，两秒内再按退到后台（界面不关闭）；菜单键弹出退出对话框 */
	@Test
	public void backTwiceGoesToBackgroundAndMenuOpensExitDialog() {
		login("80000001", "123456");
		// Toast count taken first, so the checks can show that only the first back press adds a
		// toast.
		int toasts = ShadowToast.shownToastCount();
		host.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		host.back();
		// One toast in total: the second press moves to the background and the activity is not
		// finishing.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(on(MainActivity.class));
		assertFalse(host.current().isFinishing());

		// The menu key must open a dialog with both exit and logout buttons.
		host.menu();
		assertNotNull(host.screen(), host.find("dialog_btn_exit"));
		assertNotNull(host.find("dialog_btn_logout"));
	}
}
