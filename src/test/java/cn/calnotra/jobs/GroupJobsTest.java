/*
 * Drives the group screens through the UI and checks each action's result on the server through
 * peer. The actions are creating a group from picked friends, inviting a searched non-friend,
 * dissolving or quitting a group, quitting a discussion by long press, and answering a friend
 * request and a group invitation from the system messages. Every test logs in first. It then walks
 * the screens with host taps and waitFor. Server state changes after the app's requests, so the
 * test polls it with waitUntil. member and tribeGone both treat an IllegalArgumentException from
 * peer.tribe as the group being gone.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.AdapterView;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.DiscussionListActivity;
import cn.calnotra.activitys.GroupListActivity;
import cn.calnotra.activitys.SysMsgActivity;
import cn.calnotra.activitys.group.CreateGroupActivity;
import cn.calnotra.activitys.group.GroupInfoActivity;
import cn.calnotra.activitys.group.SelectUserCreateGroupActivity;
import cn.calnotra.host.ImData.Tribe;
import cn.calnotra.host.ImServer.Delivery;

/** 群组：建群选人（GRP-3）、搜索邀请（GRP-6、SEL-4）、解散和退出（GRP-7）、接受群邀请（GRP-8）、拒绝好友请求（FRI-4） */
public class GroupJobsTest extends AppTestBase {

	/**
	 * Inner user ids of the seeded accounts. The tests log in with 8000000x numbers, but tribe
	 * membership is keyed by these ids: account 80000002 logs in memberQuitsGroup and is then
	 * checked as LI.
	 */
	private static final int ZHANG = 1001, LI = 1002, ZHAO = 1004;

	/** 服务器上群 gid 是否有这个成员；群已不在时为 false */
	private boolean member(int gid, int innerId) {
		try {
			Tribe t = peer.tribe(gid);
			// Holds the server object's monitor while reading members; waitUntil repeats this read
			// until the expected membership shows up.
			synchronized (peer.server()) {
				return t.members.containsKey(innerId);
			}
		} catch (IllegalArgumentException e) {
			// A group that no longer exists counts as having no members, so a negative check such
			// as !member(...) also passes after the group is dissolved.
			return false;
		}
	}

	/**
	 * True once peer.tribe rejects the id; this confirms a dissolve reached the server.
	 */
	private boolean tribeGone(int gid) {
		try {
			peer.tribe(gid);
			return false;
		} catch (IllegalArgumentException e) {
			return true;
		}
	}

	/**
	 * Path is contacts, then group list, then the group's chat, then group info through the chat
	 * header's right button. row is the list label including the member count in brackets.
	 */
	private void openGroupInfo(String row) {
		openContactRow("我的群组");
		waitFor(GroupListActivity.class);
		// The group list fills in after loading, so the row is awaited before the tap; on timeout
		// the assertion message is the screen dump.
		assertTrue(host.screen(), host.waitUntil(() -> host.find(row) != null, 5000));
		host.tap(row);
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(GroupInfoActivity.class);
	}

	/** GRP-3：“+”菜单建群，好友里勾两人，已选条显示两人，确定后建群，进入群聊，服务器上三人在群里 */
	@Test
	public void createGroupWithTwoPickedFriends() {
		login("80000001", "123456");
		host.tap("rbtn_unit");
		host.tap("header_img_right2");
		host.tap("创建群组");
		waitFor(CreateGroupActivity.class);
		host.tap("creategroup_btn_addmember");
		waitFor(SelectUserCreateGroupActivity.class);
		host.tap("我的好友");
		host.tap("李四");
		host.tap("王五");
		// The confirm button's label carries the number of picks, so two ticked friends give
		// 确定(2).
		assertEquals(host.screen(), "确定(2)", text("selectcontact_btn_sure"));
		// 两个已选头像加末尾的空位
		assertEquals(3, ((AdapterView<?>) host.find("gridview")).getCount());
		host.tap("selectcontact_btn_sure");
		waitFor(CreateGroupActivity.class);
		assertEquals("人员(2)", text("creategroup_tv_memberNum"));

		host.type("creategroup_edittext_groupname", "测试群");
		host.tap("完成");
		waitFor(ChatActivity.class);
		assertEquals("测试群", text("header_text_title"));
		// The new group is expected under id 6001. Its members are the creator ZHANG plus the two
		// picked friends, one of them checked by its raw id 1003.
		assertTrue(host.waitUntil(() -> member(6001, LI) && member(6001, 1003) && member(6001, ZHANG), 5000));
	}

	/** GRP-6、SEL-4：群资料里邀请成员，在选人界面搜索到不是好友的赵六，勾选后邀请，赵六进群 */
	@Test
	public void inviteMemberFoundBySearch() {
		login("80000001", "123456");
		openGroupInfo("项目群(3)");
		host.tap("groupinfo_layout_addmember");
		waitFor(SelectUserCreateGroupActivity.class);
		host.type("vw_search_edit", "赵六");
		// 第一个“赵六”是搜索框本身
		assertTrue(host.screen(), host.waitUntil(() -> host.find("赵六", 2) != null, 5000));
		// The #2 suffix selects the second view with this text, the search result rather than the
		// search field.
		host.tap("赵六#2");
		assertEquals(host.screen(), "确定(1)", text("selectcontact_btn_sure"));
		host.tap("selectcontact_btn_sure");
		waitFor(GroupInfoActivity.class);
		assertTrue(host.waitUntil(() -> member(5001, ZHAO), 5000));
	}

	/** GRP-7：群主解散群，服务器上群不在了，空的群列表显示“创建”按钮 */
	@Test
	public void creatorDissolvesGroup() {
		login("80000001", "123456");
		openGroupInfo("项目群(3)");
		// For the creator (80000001) this button reads dissolve; memberQuitsGroup shows it reading
		// quit for a plain member.
		assertEquals("解散该群", text("groupinfo_text_exitOrDisband"));
		host.tap("groupinfo_text_exitOrDisband");
		// Confirms the alert that the tap opened.
		host.tap("vw_alert_btn_action");
		waitFor(GroupListActivity.class);
		assertTrue(host.waitUntil(() -> tribeGone(5001), 5000));
		// With no groups left, the group list shows a create button.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("创建") != null, 5000));
	}

	/** GRP-7：成员退出群，服务器上不再是成员，本地群列表也没有了 */
	@Test
	public void memberQuitsGroup() {
		login("80000002", "123456");
		openGroupInfo("项目群(3)");
		assertEquals("退出该群", text("groupinfo_text_exitOrDisband"));
		host.tap("groupinfo_text_exitOrDisband");
		host.tap("vw_alert_btn_action");
		waitFor(GroupListActivity.class);
		assertTrue(host.waitUntil(() -> !member(5001, LI), 5000));
		// Only LI left the group. The creator is still a member, which shows the group was not
		// dissolved.
		assertTrue(member(5001, ZHANG));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("项目群(3)") == null, 5000));
	}

	/** DIS-1：讨论组列表里长按“午餐讨论”，只弹出退出的确认、不打开聊天；确定后服务器上不再是成员 */
	@Test
	public void longPressQuitsDiscussionWithoutOpeningChat() {
		login("80000001", "123456");
		openContactRow("讨论组");
		waitFor(DiscussionListActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("午餐讨论(2)") != null, 5000));
		// Holds the row for one second; the on() check right after proves that releasing it did
		// not open a chat screen.
		host.hold("午餐讨论(2)", 1000, false);
		assertTrue(host.screen(), on(DiscussionListActivity.class));
		host.tap("确定");
		assertTrue(host.waitUntil(() -> !member(5002, ZHANG), 5000));
	}

	/** FRI-4 拒绝、GRP-8：验证消息里拒绝赵六的好友请求，接受李四的群邀请，进入群聊 */
	@Test
	public void rejectFriendRequestAcceptGroupInvitation() {
		// Account 80000002 creates the group before login. The friend request and the invitation
		// are sent after login, so both reach the running app as system messages.
		int gid = peer.createGroup("80000002", "李四的群", false);
		login("80000001", "123456");
		peer.requestFriend("80000004", "80000001", "我是赵六");
		peer.inviteToGroup(gid, "80000002", "80000001");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("验证消息") != null, 5000));
		host.tap("验证消息");
		waitFor(SysMsgActivity.class);
		// Both pending items must be listed before either is tapped.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四的群") != null && host.find("赵六") != null, 5000));

		host.tap("赵六");
		host.tap("拒绝");
		waitFor(SysMsgActivity.class);
		assertNotNull(host.screen(), host.find("已拒绝"));
		assertTrue(host.waitUntil(() -> {
			Delivery d = peer.last("80000004");
			// The reply delivered to the requesting account must be an add_buddy_ret with ret="1",
			// the value this test expects for a rejection.
			return d != null && d.body != null && d.body.contains("add_buddy_ret ret=\"1\"");
		}, 5000));

		host.tap("李四的群");
		host.tap("同意加入");
		waitFor(ChatActivity.class);
		assertEquals("李四的群", text("header_text_title"));
		// Accepting must make ZHANG a member on the server, not only open the chat.
		assertTrue(host.waitUntil(() -> member(gid, ZHANG), 5000));
	}
}
