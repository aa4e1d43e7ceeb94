package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;

import cn.calnotra.activitys.MainActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.ImServer;
import cn.calnotra.manager.ContactSetTopManager;
import cn.calnotra.util.PackUtils;


/** 消息页：侧滑删除与置顶（MSG-3/4）及置顶上限；回到前台（MAIN-6） */
public class MessageJobsTest extends AppTestBase {

	private void waitForRow(String name) {
		assertTrue(host.screen(), host.waitUntil(() -> host.find(name) != null, 10000));
	}

	/** MSG-3/MSG-4：侧滑会话是“置顶聊天”，置顶后侧滑是“取消置顶”，取消后又是“置顶聊天”；侧滑删除，行消失 */
	@Test
	public void swipeMenuPinsUnpinsAndRemoves() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		waitForRow("李四");
		host.swipe("李四", "left");
		host.tap("置顶聊天");
		assertTrue(host.waitUntil(() -> {
			host.swipe("李四", "left");
			return host.find("取消置顶") != null;
		}, 5000));
		host.tap("取消置顶");
		assertTrue(host.waitUntil(() -> {
			host.swipe("李四", "left");
			return host.find("置顶聊天") != null;
		}, 5000));
		host.tap("删除");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") == null, 5000));
	}

	/** MSG-4 的上限：最多同时置顶 5 个会话，第 6 个提示并不置顶；取消一个后又能置顶 */
	@Test
	public void atMostFivePinned() {
		login("80000001", "123456");
		Context context = host.current();
		ChatContactBean[] contacts = new ChatContactBean[6];
		for (int i = 0; i < 6; i++) {
			contacts[i] = new ChatContactBean(1);
			contacts[i].sessionId = 90000001 + i;
		}
		try {
			for (int i = 0; i < 5; i++) {
				assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[i]));
			}
			assertFalse(ContactSetTopManager.toggleSetTopStatus(context, contacts[5]));
			assertEquals("最多只能置顶5个会话", ShadowToast.getTextOfLatestToast());
			assertEquals(0, contacts[5].setTop);
			assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[0]));
			assertEquals(0, contacts[0].setTop);
			assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[5]));
		} finally {
			// 会话库留在进程里，置顶的测试会话删掉，后面的测试不受上限影响
			for (ChatContactBean c : contacts) {
				DaoFactory.getInstance().getChatContactDao().deleteContact(c.sessionId, c.ccuserid, c.type);
			}
		}
	}

	/** MAIN-6：退到后台时告诉服务器（运行模式 1）；回到前台检查更新、运行模式回到 0，离开超过 5 分钟才重新取用户资料 */
	@Test
	public void backToForegroundReloadsUserDataAfterFiveMinutes() {
		login("80000001", "123456");
		ImServer.Session session = null;
		for (ImServer.Session s : ImServer.get().sessions()) {
			if (s.online) {
				session = s;
			}
		}
		ImServer.Session online = session;
		int fetches = online.userDataRequests;
		toBackground(online);
		host.toForeground();
		assertTrue(host.waitUntil(() -> online.runtimeMode == 0, 10000));
		host.waitFor(500);
		assertEquals(fetches, online.userDataRequests);

		toBackground(online);
		// 应用用 JVM 的真实时钟记下退到后台的时刻，时钟拨不动：把这个时刻提前 6 分钟，当作在后台待了 6 分钟
		PackUtils.backRungingForegroundTime -= 6 * 60 * 1000;
		host.toForeground();
		assertTrue(host.waitUntil(() -> online.runtimeMode == 0 && online.userDataRequests > fetches, 10000));
		assertTrue(on(MainActivity.class));
	}

	private void toBackground(ImServer.Session online) {
		PackUtils.backRungingForegroundTime = 0;
		host.toBackground();
		assertTrue(host.waitUntil(() -> online.runtimeMode == 1 && PackUtils.backRungingForegroundTime != 0, 10000));
	}
}
