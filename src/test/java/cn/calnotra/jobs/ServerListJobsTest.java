/*
 * Checks the verification-message, service-message and channel lists. Each test seeds data through
 * the peer or the HTTP stub's lists, navigates from the main screen, and then checks the screen
 * that opens, the latest toast, or what the stub recorded. Reads of service messages are confirmed
 * by polling the stub message's reader set for the logged-in account's inner id.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.calnotra.activitys.BrowserActivity;
import cn.calnotra.activitys.SysMsgActivity;
import cn.calnotra.activitys.group.JoinGroupActivity;
import cn.calnotra.activitys.publicnumber.ServiceMsgActivity;
import cn.calnotra.bean.Channel;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.HttpLists;
import cn.calnotra.host.HttpLists.ServiceMsg;

/** 验证消息的群邀请和三天失效、服务消息、频道（SYS-OPEN, SVC-LIST/OPEN/READALL, COM-CHANNEL） */
public class ServerListJobsTest extends AppTestBase {

	private static final String ME = "80000001";

	private void openSysMsgs() {
		// The verification entry has to appear in the conversation list before it can be tapped.
		assertTrue(host.waitUntil(() -> host.find("验证消息") != null, 10000));
		host.tap("验证消息");
		waitFor(SysMsgActivity.class);
	}

	/** SYS-OPEN：新的群邀请打开群邀请页 */
	@Test
	public void groupInvitationOpensJoinGroup() {
		login(ME, "123456");
		// Another account creates the group, so the logged-in account is not yet a member when
		// invited.
		int gid = peer.createGroup("80000002", "读书会", false, "80000003");
		peer.inviteToGroup(gid, "80000002", ME);
		openSysMsgs();
		host.tap("读书会");
		waitFor(JoinGroupActivity.class);
		assertTrue(host.find("同意加入") != null);
	}

	/** 三天前的群邀请：提示消息无效，不打开群邀请页 */
	@Test
	public void invitationOlderThanThreeDaysIsInvalid() {
		login(ME, "123456");
		int gid = peer.createGroup("80000002", "旧群", false, "80000003");
		// Dated four days back, past the three-day validity of an invitation.
		peer.inviteToGroupDaysAgo(gid, "80000002", ME, 4);
		openSysMsgs();
		host.tap("旧群");
		assertEquals("消息无效", ShadowToast.getTextOfLatestToast());
		// The tap only shows the toast; the verification list stays in front.
		assertTrue(on(SysMsgActivity.class));
	}

	/** SVC-LIST、SVC-OPEN：两条 OA 消息，打开未读的一条看详情页，服务器记为已读 */
	@Test
	public void serviceMessagesListAndOpen() {
		login(ME, "123456");
		ServiceMsg first = http.lists.addServiceMessage("80000002", "OA", "报销审批通过", "金额 320 元");
		// The push carries the detail URL built from the stub message, which the list entry opens.
		peer.pushMessage("80000002", first.title, "OA", HttpLists.detailUrl(first));
		ServiceMsg second = http.lists.addServiceMessage("80000003", "OA", "请假审批待办", "王五请假一天");
		peer.pushMessage("80000003", second.title, "OA", HttpLists.detailUrl(second));
		assertTrue(host.waitUntil(() -> host.find("OA") != null, 10000));
		host.tap("OA");
		waitFor(ServiceMsgActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("报销审批通过") != null && host.find("请假审批待办") != null, 10000));
		host.tap("报销审批通过");
		waitFor(BrowserActivity.class);
		// The detail page loads the message by id, with a token in the query.
		assertTrue(host.screen().contains("/svcmsg/" + first.id + "?token="));
		// The stub adds the reader only after the app reports the message as read for this
		// account.
		assertTrue(host.waitUntil(() -> first.readers.contains(peer.account(ME).innerId), 10000));
	}

	/** SVC-READALL：全部标为已读 */
	@Test
	public void markAllServiceMessagesRead() {
		login(ME, "123456");
		ServiceMsg m = http.lists.addServiceMessage("80000002", "OA", "会议室预订成功", "三楼大会议室");
		peer.pushMessage("80000002", m.title, "OA", HttpLists.detailUrl(m));
		assertTrue(host.waitUntil(() -> host.find("OA") != null, 10000));
		host.tap("OA");
		waitFor(ServiceMsgActivity.class);
		assertTrue(host.waitUntil(() -> host.find("已读") != null, 10000));
		host.tap("已读");
		assertTrue(host.waitUntil(() -> m.readers.contains(peer.account(ME).innerId), 10000));
	}

	/** COM-CHANNEL：频道列在发现页并存入 t_channel，点开是频道的页面 */
	@Test
	public void channelsListedAndOpened() {
		// Added before login so the first channel fetch already includes it.
		http.lists.addChannel("技术分享");
		login(ME, "123456");
		host.tap("rbtn_discover");
		// Polls the t_channel table until the fetch has stored three rows.
		assertTrue(host.waitUntil(() -> DaoFactory.getInstance().getChannelDao().search().size() == 3, 10000));
		boolean stored = false;
		for (Channel c : DaoFactory.getInstance().getChannelDao().search()) {
			// The |= keeps the flag true once any row matches the added name.
			stored |= "技术分享".equals(c.channelName);
		}
		assertTrue(stored);
		host.swipe("discoverfrag_lv", "up");
		host.tap("技术分享");
		waitFor(BrowserActivity.class);
		// The browser URL carries channel number 3 and a token query.
		assertTrue(host.screen(), host.screen().contains("/channel/3?token="));
	}
}
