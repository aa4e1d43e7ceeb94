/*
 * Covers the message list's swipe menu, the pin limit, and what happens on returning to the
 * foreground. Swipe tests swipe again and again until the menu opens on the intended row, because
 * the list reorders when it reloads. Foreground tests find the online server session with online()
 * and send the app to the background with toBackground, which waits until the server sees run mode
 * 1. They then move the app's stored timestamps back instead of waiting in real time.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cn.calnotra.activitys.MainActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.ImServer;
import cn.calnotra.manager.ContactSetTopManager;
import cn.calnotra.util.ClientVersionUpdateHelper;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SharePrefs;

import com.umeng.update.UmengUpdateAgent;

/** 消息页：两个新会话（MSG-1），侧滑删除与置顶（MSG-3/4）及置顶上限；回到前台（MAIN-6）与更新对话框（MAIN-7） */
public class MessageJobsTest extends AppTestBase {

	/** 侧滑名为 name 的行，直到菜单开在这一行上并有 item：会话列表在别的线程重读后重排，手指下的行可能换成别的会话 */
	private void openMenu(String name, String item) {
		assertTrue(host.screen(), host.waitUntil(() -> {
			host.swipe(name, "left");
			// The menu item and the name must sit in the same list row; row() of each is compared
			// by reference.
			return host.find(item) != null && row(host.find(item)) == row(host.find(name));
		}, 5000));
	}

	private View row(View view) {
		// Climbs parents until the view whose parent is the ListView, which is the row. It returns
		// null when there is no such ancestor.
		while (view != null && !(view.getParent() instanceof ListView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}

	/** MSG-1/MSG-3/MSG-4：两个新会话一起到达，列表两行；侧滑李四置顶、取消置顶；侧滑项目群删除，只剩李四 */
	@Test
	public void swipeMenuPinsUnpinsAndRemoves() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		assertTrue(peer.sendGroupChat("80000003", 5001, "大家好"));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null && host.find("项目群") != null, 10000));
		openMenu("李四", "置顶聊天");
		host.tap("置顶聊天");
		openMenu("李四", "取消置顶");
		host.tap("取消置顶");
		// 取消置顶后的重读到了（李四的菜单又是“置顶聊天”），再删项目群
		openMenu("李四", "置顶聊天");
		openMenu("项目群", "删除");
		host.tap("删除");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("项目群") == null, 5000));
		assertNotNull(host.screen(), host.find("李四"));
	}

	/** MSG-4 的上限：最多同时置顶 5 个会话，第 6 个提示并不置顶；取消一个后又能置顶 */
	@Test
	public void atMostFivePinned() {
		login("80000001", "123456");
		Context context = host.current();
		ChatContactBean[] contacts = new ChatContactBean[6];
		for (int i = 0; i < 6; i++) {
			// Six sessions with ids 90000001 to 90000006 are pinned directly through
			// ContactSetTopManager, without the UI.
			contacts[i] = new ChatContactBean(1);
			contacts[i].sessionId = 90000001 + i;
		}
		try {
			for (int i = 0; i < 5; i++) {
				// Each toggle returns true when it changes the state, so the first five pin.
				assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[i]));
			}
			// The sixth toggle is refused: false, a limit toast, and setTop stays 0.
			assertFalse(ContactSetTopManager.toggleSetTopStatus(context, contacts[5]));
			assertEquals("最多只能置顶5个会话", ShadowToast.getTextOfLatestToast());
			assertEquals(0, contacts[5].setTop);
			// Unpinning the first drops the count to four, so the sixth can now pin.
			assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[0]));
			assertEquals(0, contacts[0].setTop);
			assertTrue(ContactSetTopManager.toggleSetTopStatus(context, contacts[5]));
		} finally {
			// 会话库留在进程里，置顶的测试会话删掉，后面的测试不受上限影响
			for (ChatContactBean c : contacts) {
				// Deletes every test session, pinned or not, even when an assertion failed.
				DaoFactory.getInstance().getChatContactDao().deleteContact(c.sessionId, c.ccuserid, c.type);
			}
		}
	}

	/** MAIN-6：退到后台时告诉服务器（运行模式 1）；回到前台检查更新、运行模式回到 0，离开超过 5 分钟才重新取用户资料 */
	@Test
	public void backToForegroundReloadsUserDataAfterFiveMinutes() {
		login("80000001", "123456");
		ImServer.Session online = online();
		// Number of user-data fetches before going to the background, compared after each return.
		int fetches = online.userDataRequests;
		toBackground(online);
		host.toForeground();
		assertTrue(host.waitUntil(() -> online.runtimeMode == 0, 10000));
		// Extra wait so that a late fetch would break the equal-count check.
		host.waitFor(500);
		assertEquals(fetches, online.userDataRequests);

		toBackground(online);
		// 应用用 JVM 的真实时钟记下退到后台的时刻，时钟拨不动：把这个时刻提前 6 分钟，当作在后台待了 6 分钟
		PackUtils.backRungingForegroundTime -= 6 * 60 * 1000;
		host.toForeground();
		assertTrue(host.waitUntil(() -> online.runtimeMode == 0 && online.userDataRequests > fetches, 10000));
		assertTrue(on(MainActivity.class));
	}

	/** MAIN-7：服务器上有新版本，回到前台时的更新检查找到它，弹出更新对话框 */
	@Test
	public void backToForegroundShowsUpdateDialog() {
		login("80000001", "123456");
		UmengUpdateAgent.publishVersion("9.9.9", "修复若干问题");
		try {
			// 应用退到后台后在另一个线程里看自己是否在前台并记下，回到前台时据此检查更新：记下之后才回到前台
			toBackground(online());
			// 两次检查至少隔 10 秒（应用按 JVM 的真实时钟记下上次检查的时刻）：把这个时刻提前 11 秒
			Context app = RuntimeEnvironment.getApplication();
			SharePrefs.setLong(app, ClientVersionUpdateHelper.UPDATE_TIME, SharePrefs.getLong(app, ClientVersionUpdateHelper.UPDATE_TIME, 0L) - 11000);
			host.toForeground();
			// The dialog's title must carry the published version 9.9.9, and its body the release
			// note.
			assertTrue(host.screen(), host.waitUntil(() -> host.find("发现新版本 9.9.9") != null, 10000));
			assertNotNull(host.find("修复若干问题"));
		} finally {
			// Clears the published version so that later tests find no update.
			UmengUpdateAgent.publishVersion(null, null);
		}
	}

	private ImServer.Session online() {
		// Returns the last online session in the server's list, or null if none is online.
		ImServer.Session session = null;
		for (ImServer.Session s : ImServer.get().sessions()) {
			if (s.online) {
				session = s;
			}
		}
		return session;
	}

	private void toBackground(ImServer.Session online) {
		// Zeroing the timestamp lets the wait below tell when the app records a fresh background
		// time.
		PackUtils.backRungingForegroundTime = 0;
		host.toBackground();
		// Both the server-side run mode 1 and the app's recorded time must appear before the test
		// goes on.
		assertTrue(host.waitUntil(() -> online.runtimeMode == 1 && PackUtils.backRungingForegroundTime != 0, 10000));
	}
}
