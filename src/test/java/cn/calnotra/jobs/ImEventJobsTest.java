/*
 * Pushes IM events from the server side through peer while the app is logged in, and checks that
 * the open screens follow them. The events cover group notices, membership and dissolution, a
 * contact's presence in the chat header, an incoming short video, and a file from the user's own
 * PC device. Events arrive asynchronously, so the checks poll with waitUntil and carry the screen
 * dump in their failure messages.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.graphics.Color;

import cn.calnotra.activitys.video.VideoPreviewActivity;
import cn.calnotra.host.FileStore;

/** IM 事件：群组事件、在线状态、自定义通知（IM-3、IM-4、IM-7、IM-10） */
public class ImEventJobsTest extends AppTestBase {

	/**
	 * The logged-in account, the account that sends the events, and the seeded group they target.
	 */
	private static final String ME = "80000001";
	private static final String LISI = "80000002";
	private static final int GROUP = 5001;

	/** IM-3：在群资料里看到公告更新；成员列表里有新加的赵六，没有退出的王五；群解散后消息列表里没有这个群 */
	@Test
	public void groupEventsShowInGroupInfoAndMembers() {
		login(ME, "123456");
		peer.sendGroupChat(LISI, GROUP, "大家好");
		// The group message makes the group's row appear in the message list, which gives the way
		// into its chat and group info.
		host.waitUntil(() -> host.find("项目群") != null, 5000);
		host.tap("项目群");
		host.tap("header_btn_right");
		assertEquals("本周五发布新版本", text("groupinfo_tv_post_content"));

		peer.updateGroupNotice(GROUP, LISI, "下周一发布");
		assertTrue("公告没有更新\n" + host.screen(), host.waitUntil(() -> "下周一发布".equals(text("groupinfo_tv_post_content")), 5000));
		peer.addGroupMember(GROUP, LISI, "80000004");
		peer.quitGroup(GROUP, "80000003");
		// Lets the server finish both membership changes before the member list is opened, so the
		// list is read after them.
		peer.awaitIdle(2000);
		host.tap("groupinfo_layout_member");
		assertTrue(host.waitUntil(() -> host.find("赵六") != null, 5000));
		assertNull(host.find("王五"));

		// Three backs leave the member list, group info and chat, returning to the message list.
		host.back();
		host.back();
		host.back();
		assertNotNull(host.find("项目群"));
		peer.dissolveGroup(GROUP, LISI);
		assertTrue("解散的群还在消息列表里\n" + host.screen(), host.waitUntil(() -> host.find("项目群") == null, 5000));
	}

	/** IM-4：李四下线，聊天标题栏的状态图标消失；再上线又出现 */
	@Test
	public void presenceShowsInChatHeader() {
		login(ME, "123456");
		peer.sendChat(LISI, ME, "在吗");
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		assertTrue(host.waitUntil(() -> host.find("header_img_status") != null, 5000));

		// Status 3 must hide the header's status icon; status 0 below must bring it back.
		peer.setPresence(LISI, 3, 1);
		assertTrue("下线后还有状态图标", host.waitUntil(() -> host.find("header_img_status") == null, 5000));
		peer.setPresence(LISI, 0, 1);
		assertTrue("上线后没有状态图标", host.waitUntil(() -> host.find("header_img_status") != null, 5000));
	}

	/** IM-10：李四发来的小视频在聊天里显示大小和时长，点开下载后播放；IM-7：自己电脑上发来的离线文件出现在“我的PC”聊天里 */
	@Test
	public void videoAndMyDeviceFileArriveAndShow() {
		login(ME, "123456");
		peer.addMyDevice(ME, 1);
		String video = FileStore.put("v.mp4", new byte[4096]);
		String frame = FileStore.put("v.png", ChatMediaJobsTest.png(Color.RED));
		// Sends 4096 bytes lasting 5 seconds, shown below as 4.00KB (4096 / 1024) and 0:05.
		peer.sendVideo(LISI, ME, "v.mp4", video, frame, 4096, 5);
		String file = FileStore.put("计划.xls", new byte[1024]);
		peer.myDeviceSendsFile(ME, "计划.xls", file, 1024);
		host.waitUntil(() -> host.find("我的PC(在线)") != null && host.find("李四") != null, 5000);

		host.tap("李四");
		assertTrue(host.waitUntil(() -> host.find("chat_video_text_duration") != null, 5000));
		assertEquals("0:05", text("chat_video_text_duration"));
		assertEquals("4.00KB", text("chat_video_text_filelength"));
		host.tap("chatting_item_video_play");
		// The size label goes away once the download finishes, so its absence signals the end of
		// the download; the second tap on play then opens the preview.
		assertTrue("视频没有下载完\n" + host.screen(), host.waitUntil(() -> host.find("chat_video_text_filelength") == null, 5000));
		host.tap("chatting_item_video_play");
		waitFor(VideoPreviewActivity.class);
		host.back();
		host.back();

		host.tap("我的PC(在线)");
		assertTrue(host.waitUntil(() -> host.find("计划.xls") != null, 5000));
		// 1024 bytes shows as 1.00KB.
		assertEquals("1.00KB", text("chatmessage_text_form_filesize"));
	}
}
