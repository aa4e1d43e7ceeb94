/*
 * Tests the member picker used to create discussions, add members and forward messages. People are
 * picked by tapping departments and the friends list. Results are checked on the title of the chat
 * that opens and on the member count of the server's tribe. members reads that count under the
 * server lock and maps an unknown tribe to 0, which lets one test show that no discussion was
 * created.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.ForwardActivity;
import cn.calnotra.activitys.group.AddDiscussionMemberActivity;
import cn.calnotra.activitys.group.CreateDiscussionActivity;
import cn.calnotra.activitys.group.DiscussionActivity;
import cn.calnotra.host.ImData.Tribe;
import cn.calnotra.host.ImServer.Delivery;

/** 选人：按部门和好友选人建讨论组（DIS-2、SEL-2），同样成员的讨论组已存在时打开它，添加成员（DIS-4），转发时单选群组（SEL-5） */
public class PickerJobsTest extends AppTestBase {

	private int members(int gid) {
		try {
			// An unknown tribe id makes peer.tribe throw IllegalArgumentException, caught below as
			// 0 members.
			Tribe t = peer.tribe(gid);
			synchronized (peer.server()) {
				return t.members.size();
			}
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * Opens the friends group, taps each name to select it, then goes back to the picker; earlier
	 * selections are kept.
	 */
	private void pickFromFriends(String... names) {
		host.tap("我的好友");
		for (String name : names) {
			host.tap(name);
		}
		host.back();
	}

	/** DIS-2、SEL-2：李四从研发部选，王五从好友选，一个已选集合；确定后建成“张三、李四、王五”，服务器上三人 */
	@Test
	public void createDiscussionPickingByDepartmentAndFriends() {
		login("80000001", "123456");
		host.tap("header_img_right2");
		waitFor(CreateDiscussionActivity.class);
		host.tap("研发部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("李四");
		host.back();
		pickFromFriends("王五");
		// The button counts the two people picked; the creator is not counted.
		assertEquals(host.screen(), "确定(2)", text("selectcontact_btn_sure"));

		host.tap("selectcontact_btn_sure");
		waitFor(ChatActivity.class);
		assertEquals("张三、李四、王五", text("header_text_title"));
		// Polled because creation is asynchronous; tribe 6001 must reach three members.
		assertTrue(host.waitUntil(() -> members(6001) == 3, 5000));
	}

	/** 同样成员（自己和李四）的讨论组“午餐讨论”已在：打开它，不再建新的 */
	@Test
	public void sameMembersOpenExistingDiscussion() {
		login("80000001", "123456");
		host.tap("header_img_right2");
		waitFor(CreateDiscussionActivity.class);
		pickFromFriends("李四");
		host.tap("selectcontact_btn_sure");
		waitFor(ChatActivity.class);
		assertEquals("午餐讨论", text("header_text_title"));
		peer.awaitIdle(2000);
		// After the peer is idle, tribe 6001 must still be unknown, so the existing discussion was
		// opened instead.
		assertEquals(0, members(6001));
	}

	/** DIS-4：讨论组资料里点“添加”，选好友王五，讨论组成了三人 */
	@Test
	public void addMemberToDiscussion() {
		login("80000001", "123456");
		peer.sendGroupChat("80000002", 5002, "中午吃什么");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("午餐讨论") != null, 5000));
		host.tap("午餐讨论");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(DiscussionActivity.class);
		// The discussion starts with two members.
		assertEquals("2个", text("discussion_text_member"));
		host.tap("添加");
		waitFor(AddDiscussionMemberActivity.class);
		pickFromFriends("王五");
		host.tap("selectcontact_btn_sure");
		waitFor(DiscussionActivity.class);
		assertTrue(host.waitUntil(() -> members(5002) == 3, 5000));
		assertTrue(host.screen(), host.waitUntil(() -> "3个".equals(text("discussion_text_member")), 5000));
	}

	/** SEL-5：长按收到的文件“转发”，选人界面进“我的群组”（标题“选择群组”），点项目群，确认发送，文件发到群里 */
	@Test
	public void forwardFileToPickedGroup() {
		login("80000001", "123456");
		peer.sendOfflineFile("80000002", "80000001", "report.doc", "http://127.0.0.1/report.doc", "http://127.0.0.1/report.doc", 1024);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("report.doc") != null, 5000));
		host.longTap("report.doc");
		host.tap("转发");
		waitFor(ForwardActivity.class);
		host.tap("我的群组");
		assertEquals("选择群组", text("header_text_title"));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("项目群(3)") != null, 5000));
		host.tap("项目群(3)");
		host.tap("发送");
		waitFor(ChatActivity.class);
		assertEquals("项目群", text("header_text_title"));
		// Polls the last delivery recorded for the peer account until it is a group delivery to
		// 5001, the picked group.
		assertTrue(host.waitUntil(() -> {
			Delivery d = peer.last("80000002");
			return d != null && d.groupId == 5001;
		}, 5000));
	}
}
