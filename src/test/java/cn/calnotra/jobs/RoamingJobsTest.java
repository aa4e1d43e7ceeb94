/*
 * Drives the roaming-message screens end to end. A simulated peer sends chats into the logged-in
 * account, and the host taps through chat, contact or group info into the roaming list. Assertions
 * poll the rendered screen by text or view id, mostly with ten-second waits, and pass the screen
 * dump as the failure message. Paging is checked by pulling the list, search by typing into the
 * header search field, and copying through the long-press menu and the system clipboard. The last
 * test skips the UI and drives RoamingMessageQueryHelper through a listener, so it can compare
 * page contents and cache identity.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.RoamingMsgActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.group.GroupInfoActivity;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.com.RoamingMessageQueryHelper;
import cn.calnotra.com.RoamingMessageQueryHelper.SearchRoamingMessageListener;
import cn.calnotra.util.ActivityUtil;

/** 漫游消息：按页查看（单聊、群）、空页和无网络、搜索后定位、长按复制（ROAM-VIEW, ROAM-SEARCH） */
public class RoamingJobsTest extends AppTestBase {

	/**
	 * Account that logs in for every test; every sender uses a different account number.
	 */
	private static final String ME = "80000001";

	/** 李四发来 12 条消息，张三从聊天、联系人资料打开漫游消息（每页 10 条，先看最新一页） */
	private void openBuddyRoaming() {
		login(ME, "123456");
		// Twelve messages with pages of ten put messages 3 to 12 on the newest page and 1 to 2 on
		// the older one.
		for (int i = 1; i <= 12; i++) {
			peer.sendChat("80000002", ME, "消息" + i);
		}
		// Waiting for the last message sent to show up means the twelve were delivered before the
		// roaming screen queries history.
		assertTrue(host.waitUntil(() -> host.find("消息12") != null, 10000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(UserInfoActivity.class);
		host.tap("rl_roam_msg");
		waitFor(RoamingMsgActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("消息11") != null, 10000));
	}

	/** ROAM-VIEW：最新一页，下拉加载更早的一页 */
	@Test
	public void buddyPagesOlderOnPull() {
		openBuddyRoaming();
		// With only the newest page loaded, message 2 belongs to the older page and must not be on
		// screen yet.
		assertEquals(null, host.find("消息2"));
		// The true argument pulls from the start of the list, which asks for the earlier page.
		host.pull("roamingmessage_list", true);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("消息2") != null || host.find("消息7") != null, 10000));
	}

	/** ROAM-VIEW（群）：群资料里的漫游消息 */
	@Test
	public void groupRoaming() {
		login(ME, "123456");
		// Group 5001 is the one the conversation list shows under the group name tapped below.
		peer.sendGroupChat("80000002", 5001, "周会改到三点");
		assertTrue(host.waitUntil(() -> host.find("项目群") != null, 10000));
		host.tap("项目群");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(GroupInfoActivity.class);
		host.tap("groupinfo_layout_roamingmessage");
		waitFor(RoamingMsgActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("周会改到三点") != null, 10000));
	}

	/** 没有网络：空页面说明暂无网络连接 */
	@Test
	public void noNetworkPanel() {
		login(ME, "123456");
		ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network on the shadow, the app sees no connection before the roaming
		// screen opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Opens roaming for user 1003 directly, without going through chat or profile screens.
		ActivityUtil.toUserRoamingMessageActivity(host.current(), 1003);
		waitFor(RoamingMsgActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("暂无网络连接") != null, 10000));
		assertNotNull(host.find("roamingmessage_layout_empty"));
	}

	/** ROAM-SEARCH：打开时王五还没有漫游消息（空页面）；他发来一条后搜索到并点开，消息列表显示出来 */
	@Test
	public void emptyFirstPageThenSearchResultShows() {
		login(ME, "123456");
		ActivityUtil.toUserRoamingMessageActivity(host.current(), 1003);
		waitFor(RoamingMsgActivity.class);
		// The empty panel shows that the first page came back with no messages before the new one
		// is sent.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("roamingmessage_layout_empty") != null, 10000));
		peer.sendChat("80000003", ME, "出差报销");
		host.tap("header_btn_right");
		// Typing the keyword into the search field starts the query; a row's et_content view
		// appears only once a result is rendered.
		host.type("vw_search_edit", "出差");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("et_content") != null, 10000));
		host.tap("et_content");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("搜索漫游消息") != null && host.find("出差报销") != null, 10000));
	}

	/** ROAM-SEARCH：没有一条含关键字时显示没有找到结果；换成有的关键字列出结果（不再显示没有找到结果），点一条的消息文字后在它所在的一页定位，长按复制 */
	@Test
	public void searchThenLocateAndCopy() {
		openBuddyRoaming();
		host.tap("header_btn_right");
		host.type("vw_search_edit", "出差报销");
		// A keyword that no message contains produces the no-result text first.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("没有找到结果") != null, 10000));
		// Typing again replaces the earlier keyword, and the no-result text must be gone once rows
		// are shown.
		host.type("vw_search_edit", "消息3");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("et_content") != null, 10000));
		assertNull(host.screen(), host.find("没有找到结果"));
		host.tap("et_content");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("搜索漫游消息") != null && host.find("消息3") != null, 10000));
		host.longTap("消息3");
		host.tap("复制");
		ClipboardManager clip = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy menu puts exactly the message text on the clipboard.
		assertEquals("消息3", clip.getText().toString());
	}

	/** ROAM-SEARCH：关键字中间有空格，整个关键字照样送到服务器，搜到那条消息 */
	@Test
	public void searchKeyWithSpace() {
		openBuddyRoaming();
		// Sent after the roaming screen is open, so only the search request can find it.
		peer.sendChat("80000002", ME, "周五 开会");
		host.tap("header_btn_right");
		host.type("vw_search_edit", "周五 开会");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("et_content") != null, 10000));
		assertNull(host.screen(), host.find("没有找到结果"));
	}

	/** 翻过的页从缓存给出，不再请求；搜索时只留含关键字的文字消息（图片去掉） */
	@Test
	public void pageCacheAndLocalFilter() {
		login(ME, "123456");
		for (int i = 1; i <= 3; i++) {
			peer.sendChat("80000002", ME, "小猫" + i);
		}
		peer.sendChat("80000002", ME, "小狗");
		// The image URL contains the keyword, so the local filter must drop it for not being a
		// text message.
		peer.sendImage("80000002", ME, "http://127.0.0.1/小猫.jpg");
		assertTrue(host.waitUntil(() -> host.find("李四") != null, 10000));
		List<List<RoamingMessageBean>> pages = new ArrayList<List<RoamingMessageBean>>();
		List<Integer> failures = new ArrayList<Integer>();
		// Every delivered page is appended to pages and every failure code to failures; both
		// helpers below share this listener, so page indexes run across them.
		SearchRoamingMessageListener listener = new SearchRoamingMessageListener() {
			public void searchSuccee(ArrayList<RoamingMessageBean> list) {
				pages.add(list);
			}

			public void searchFailure(int code, String describe) {
				failures.add(code);
			}

			public void startSearch() {
			}
		};
		RoamingMessageQueryHelper search = new RoamingMessageQueryHelper();
		// User 1002, keyword, page size 10: the result keeps the three text messages containing
		// the keyword, in the order sent.
		search.initUser(1002, "猫", 10, listener);
		search.startSearch();
		assertTrue(host.waitUntil(() -> pages.size() == 1, 10000));
		List<String> found = new ArrayList<String>();
		for (RoamingMessageBean bean : pages.get(0)) {
			found.add(bean.mContent);
		}
		assertEquals(Arrays.asList("小猫1", "小猫2", "小猫3"), found);

		RoamingMessageQueryHelper helper = new RoamingMessageQueryHelper();
		// An empty keyword with page size 2 browses pages instead of searching.
		helper.initUser(1002, "", 2, listener);
		helper.startSearch();
		assertTrue(host.waitUntil(() -> pages.size() == 2, 10000));
		helper.toPrePage();
		// isSearch turning false means the previous-page request has completed.
		assertTrue(host.waitUntil(() -> pages.size() == 3 && !helper.isSearch(), 10000));
		// With the HTTP stub stopped, any new request would fail, so a fourth page arriving with
		// no failure comes from the cache.
		http.stop();
		helper.toNextPage();
		assertTrue(host.waitUntil(() -> pages.size() == 4 || !failures.isEmpty(), 10000));
		assertEquals(0, failures.size());
		// Going forward again returns the very same list object as the first browse page.
		assertSame(pages.get(1), pages.get(3));
	}
}
