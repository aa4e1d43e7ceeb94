/*
 * Walks the main screen's tabs and lists and checks that each entry opens the right screen or
 * page. The areas covered are conversation rows, discover rows, the app and portal tabs backed by
 * WebViews, friend remark editing, and the contacts entries and buttons. firstRowType reads the
 * bean behind the first conversation row, and firstWebView takes the WebView at the front of the
 * content frame; tests use them to inspect state that has no visible label. Network loss is
 * simulated by clearing the active network in the Robolectric connectivity shadow and dropping the
 * server connection.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.activity.teleconference.history.HistoryActivity;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.PhoneContactActivity;
import cn.calnotra.activitys.SysMsgActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.notice.NoticesListActivity;
import cn.calnotra.activitys.offlinefile.MineOfflineFileActivity;
import cn.calnotra.activitys.publicnumber.ServiceMsgActivity;
import cn.calnotra.activitys.sharespace.AllShareSpaceActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.ShadowPageWebView;

/** 主界面各标签的入口：会话行（MSG-2）、发现（DISC-1）、应用（APP-1）、门户（H5-1）、好友备注（EDIT-2）、通讯录的按钮 */
public class EntryJobsTest extends AppTestBase {

	/**
	 * Returns -1 while the list is absent or empty, so a wait condition keeps polling instead of
	 * failing on a cast or index.
	 */
	private int firstRowType() {
		ListView list = (ListView) host.find("contact_swiplist");
		return list == null || list.getCount() == 0 ? -1 : ((ChatContactBean) list.getItemAtPosition(0)).type;
	}

	private void waitForRow(String name) {
		assertTrue(host.screen(), host.waitUntil(() -> host.find(name) != null, 10000));
	}

	/** MSG-2：验证消息行打开系统消息页，推送消息行打开服务消息页；断网掉线时的提示行打开系统的网络设置 */
	@Test
	public void rowsOpenTheirScreens() {
		login("80000001", "123456");
		peer.requestFriend("80000004", "80000001", "我是赵六");
		// The push arrives under the sender name "oa" with a link on the stub HTTP server, which
		// gives the row that is tapped next.
		peer.pushMessage("80000004", "报销单待审批", "oa", ImServer.get().httpBase() + "/svc/1");
		waitForRow("oa");
		host.tap("oa");
		waitFor(ServiceMsgActivity.class);
		host.back();
		waitFor(MainActivity.class);
		waitForRow("验证消息");
		host.tap("验证消息");
		waitFor(SysMsgActivity.class);
		host.back();
		waitFor(MainActivity.class);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both steps are taken: the device reports no network and the server drops the session.
		// The first row must then turn into type 8, the row the test expects to open the settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		peer.dropConnection("80000001");
		assertTrue(host.screen(), host.waitUntil(() -> firstRowType() == 8, 10000));
		int before = host.handedOut().size();
		ListView list = (ListView) host.find("contact_swiplist");
		// That row is clicked through the ListView at position 0 because it is not located by a
		// text label.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle();
		assertEquals(before + 1, host.handedOut().size());
		assertEquals(Settings.ACTION_SETTINGS, host.handedOut().get(before).getAction());
	}

	/** DISC-1：发现页的六个入口各自打开自己的界面 */
	@Test
	public void discoverRowsOpenTheirScreens() {
		login("80000001", "123456");
		host.tap("rbtn_discover");
		// Each pair is the row label and the activity class it must open.
		Object[][] rows = { { "通知公告", NoticesListActivity.class }, { "语音通话", DialActivity.class },
				{ "电话会议", ConferenceMainActivity.class }, { "我的文件", MineOfflineFileActivity.class },
				{ "共享空间", AllShareSpaceActivity.class }, { "历史电话会议", HistoryActivity.class } };
		for (Object[] row : rows) {
			host.tap((String) row[0]);
			Activity screen = host.current();
			assertEquals(row[0] + "\n" + host.screen(), row[1], screen.getClass());
			// Back is pressed until MainActivity is on top again, however many screens the entry
			// left open.
			while (!on(MainActivity.class)) {
				host.back();
			}
		}
	}

	/** APP-1：应用标签打开服务器配置下发的应用中心地址（替身 HTTP 服务器上的页面） */
	@Test
	public void appTabLoadsTheConfiguredAppCentre() {
		login("80000001", "123456");
		host.tap("rbtn_app");
		// The expected URL is the stub server base plus /appcenter/, so it follows whichever port
		// this run uses.
		assertEquals(ImServer.get().httpBase() + "/appcenter/", firstWebView().getUrl());
		assertEquals("应用中心", firstWebView().getTitle());
	}

	/** H5-1：门户标签加载资源里的门户地址，本次运行的地址映射把它引到替身 HTTP 服务器，显示那里的门户首页 */
	@Test
	public void portalTabLoadsThePortalPage() {
		login("80000001", "123456");
		host.tap("门户");
		// Only the prefix is checked because a token query value follows it.
		assertTrue(firstWebView().getUrl(), firstWebView().getUrl().startsWith("http://127.0.0.1:8080/h5/index.html?token="));
		assertEquals("企业门户", firstWebView().getTitle());
	}

	/** H5-1：门户网页按名字另开两页再回到第一页，网页要返回时关掉的是在看的这一页 */
	@Test
	public void portalBackClosesTheShownTab() {
		login("80000001", "123456");
		host.tap("门户");
		String base = ImServer.get().httpBase();
		// Plays the page script: the uc object's newTab opens named tab "a", then "b"; asking for
		// "a" again with an empty URL must bring back the first WebView instead of creating one.
		ShadowPageWebView.call(firstWebView(), "uc", "newTab", "a", base + "/news/2");
		host.settle();
		WebView a = firstWebView();
		ShadowPageWebView.call(a, "uc", "newTab", "b", base + "/news/3");
		host.settle();
		ShadowPageWebView.call(firstWebView(), "uc", "newTab", "a", "");
		host.settle();
		// assertSame shows that the same WebView instance is reused when a tab name repeats.
		assertSame(a, firstWebView());
		// Back requested from page "a" closes "a", so the front page becomes the one loaded for
		// "b".
		ShadowPageWebView.call(a, "uc", "onBackPressed");
		host.settle();
		assertTrue(firstWebView().getUrl(), firstWebView().getUrl().startsWith(base + "/news/3"));
	}

	private WebView firstWebView() {
		android.view.ViewGroup frame = (android.view.ViewGroup) host.find("content_frame");
		// Returns null when the frame is empty or its first child is not a WebView.
		return frame.getChildCount() > 0 && frame.getChildAt(0) instanceof WebView ? (WebView) frame.getChildAt(0) : null;
	}

	/** EDIT-2：“同学”分组里好友王五的资料页显示备注行，改备注后好友列表显示新备注 */
	@Test
	public void friendRemarkShowsInFriendList() {
		login("80000001", "123456");
		openContactRow("我的好友");
		host.tap("同学");
		host.tap("user_item_img_face");
		waitFor(UserInfoActivity.class);
		// The fixture friend already has this remark before the edit.
		assertEquals("小王", text("tv_memo"));
		host.tap("rl_memo");
		host.type("alert_edit", "王工");
		host.tap("header_btn_right");
		// 服务器应答后备注才存下（资料页回到前台时可能还是旧的），好友列表回到前台时重读
		waitFor(UserInfoActivity.class);
		// The user id comes from the info screen's intent extra, with 0 as the default when it is
		// absent.
		int wangwu = host.current().getIntent().getIntExtra(UserInfoActivity.USERID, 0);
		// Polls the user cache instead of the screen, because the remark is stored only after the
		// server answers.
		assertTrue(host.waitUntil(() -> "王工".equals(UserCacheManager.getInstance().getUserInfoByUserId(wangwu).getRemark()), 10000));
		host.back();
		assertTrue(host.screen(), host.waitUntil(() -> host.find("王工") != null, 10000));
	}

	/** CONT-1：通讯录页的入口各自打开单位、好友、手机通讯录、群组、讨论组 */
	@Test
	public void contactEntriesOpenTheirLists() {
		login("80000001", "123456");
		host.tap("rbtn_unit");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("讨论组") != null, 5000));
		// Expected screens are compared by simple class name.
		String[][] rows = { { "我的单位", "OrganizationActivity" }, { "我的好友", "FriendActivity" },
				{ "手机通讯录", "PhoneContactActivity" }, { "我的群组", "GroupListActivity" }, { "讨论组", "DiscussionListActivity" } };
		for (String[] row : rows) {
			host.tap(row[0]);
			assertEquals(host.screen(), row[1], host.current().getClass().getSimpleName());
			host.back();
			waitFor(MainActivity.class);
		}
	}

	/** 通讯录：管理员在“我的单位”行看到“管理”按钮；我的群组页的标题栏按钮写“手机通讯录”，打开手机通讯录 */
	@Test
	public void contactButtonsSayWhatTheyDo() {
		login("80000001", "123456");
		host.tap("rbtn_unit");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("管理") != null, 10000));
		host.tap("我的群组");
		// The group list's header button reads as the phone-contacts entry and must open
		// PhoneContactActivity.
		assertEquals("手机通讯录", text("header_btn_right"));
		host.tap("header_btn_right");
		waitFor(PhoneContactActivity.class);
	}
}
