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

public class MainJobsTest extends AppTestBase {

	/** 每个测试从没有保存帐号的设备开始：帐号库由静态字段打开，Robolectric 换掉的存储管不到它 */
	/** MAIN-1：底部每个标签都能打开，标题随标签变化；在主界面收到单聊消息，会话列表、标题和角标显示 MsgQueue 的未读数，重启后还在（START-1） */
	@Test
	public void bottomTabsOpenAndTitleShowsUnread() {
		login("80000001", "123456");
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
		assertTrue(peer.sendChat("80000002", "80000001", "在吗"));
		assertTrue(host.screen(), host.waitUntil(() -> "消息(2)".equals(text("header_text_title"))
				&& "2".equals(text("adapter_chatcontact_item_text_count")), 5000));

		// 未读记在库里（isshow），重启后会话行上还是 2
		host.restart(SplashActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> on(MainActivity.class) && "2".equals(text("adapter_chatcontact_item_text_count")), 10000));
	}

	/** MAIN-2：没有发布新版本时，标题栏菜单按钮上不显示新版本的红点 */
	@Test
	public void noNewVersionShowsNoDot() {
		login("80000001", "123456");
		assertNull(host.screen(), host.find("header_img_menu_prompt"));
	}

	/** MAIN-3：按一次返回键提示再按一次退出，两秒内再按退到后台（界面不关闭）；菜单键弹出退出对话框 */
	@Test
	public void backTwiceGoesToBackgroundAndMenuOpensExitDialog() {
		login("80000001", "123456");
		int toasts = ShadowToast.shownToastCount();
		host.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		host.back();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(on(MainActivity.class));
		assertFalse(host.current().isFinishing());

		host.menu();
		assertNotNull(host.screen(), host.find("dialog_btn_exit"));
		assertNotNull(host.find("dialog_btn_logout"));
	}
}
