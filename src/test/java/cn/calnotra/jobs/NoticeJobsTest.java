/*
 * Drives the notice feature through the UI. Each UI test logs in as ME and has the HTTP stub
 * publish a notice. The peer is then signalled, and the test taps from the message list into the
 * notice list and the detail screen. Assertions check both the text on screen and the server-side
 * Notice, whose readers, replies and deletedBy collections change when the client reports back.
 * The last test builds a NoticeBean straight from JSON.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.TextView;

import cn.calnotra.activitys.notice.NoticeDetailActivity;
import cn.calnotra.activitys.notice.NoticeReplyActivity;
import cn.calnotra.activitys.notice.NoticesListActivity;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.host.HttpLists.Notice;

/** 通知公告：收到通知、详情、回执、标为未读、删除、作者已删除（NOTICE-FETCH/DETAIL/REPLY/DELETE） */
public class NoticeJobsTest extends AppTestBase {

	/**
	 * The logged-in account number, also passed as a recipient when publishing, so every notice
	 * here is addressed to this user.
	 */
	private static final String ME = "80000001";

	/** 李四发一条通知给张三和王五，张三从消息列表的公告行打开它 */
	private Notice openNotice() {
		login(ME, "123456");
		Notice n = http.lists.publishNotice("80000002", "年终总结会议", "周五下午三点", ME, "80000003");
		// Publishing only stores the notice on the server. This call is what should make the
		// client fetch it; without it the row never appears and the wait below times out.
		peer.noticePublished();
		assertTrue(host.screen(), host.waitUntil(() -> host.find("公告消息") != null, 10000));
		host.tap("公告消息");
		waitFor(NoticesListActivity.class);
		host.tap("年终总结会议");
		waitFor(NoticeDetailActivity.class);
		return n;
	}

	/** NOTICE-FETCH、NOTICE-DETAIL：通知进入列表和公告行，详情显示标题、发送人、接收人，服务器记为已读 */
	@Test
	public void publishedNoticeShowsInListAndDetail() {
		Notice n = openNotice();
		// The server's record of who has read the notice is polled, not checked once, because the
		// read report from the detail screen arrives asynchronously.
		assertTrue(host.waitUntil(() -> n.readers.contains(peer.account(ME).innerId), 5000));
		assertEquals("李四", ((TextView) host.find("noticedetail_text_sendUserName")).getText().toString());
		assertEquals("张三\u3000王五\u3000", ((TextView) host.find("noticedetail_text_receiveUserName")).getText().toString());
	}

	/** NOTICE-REPLY：空回执不发送，写了内容提交后服务器记下回执 */
	@Test
	public void replySendsContent() {
		Notice n = openNotice();
		host.tap("header_img_right");
		host.tap("dialog_btn_reply");
		waitFor(NoticeReplyActivity.class);
		// The first tap on send happens while the content is still empty. The reply stored on the
		// server must end up being only the text typed afterwards.
		host.tap("header_btn_right");
		host.type("noticereply_edit_content", "收到，准时参加");
		host.tap("header_btn_right");
		assertTrue(host.waitUntil(() -> on(NoticeDetailActivity.class), 10000));
		assertEquals("收到，准时参加", n.replies.get(peer.account(ME).innerId));
	}

	/** 标为未读、NOTICE-DELETE：服务器上取消已读，删除后列表里没有它 */
	@Test
	public void markUnreadThenDelete() {
		Notice n = openNotice();
		int me = peer.account(ME).innerId;
		assertTrue(host.waitUntil(() -> n.readers.contains(me), 5000));
		host.tap("header_img_right");
		host.tap("dialog_btn_unread");
		// The unread action must take this user's innerId out of readers again, which only shows
		// because the earlier wait proved it was there.
		assertTrue(host.waitUntil(() -> !n.readers.contains(me), 5000));
		host.tap("header_img_right");
		host.tap("dialog_btn_remove");
		host.tap("vw_alert_btn_action");
		assertTrue(host.waitUntil(() -> n.deletedBy.contains(me), 5000));
	}

	/** 作者已删除的通知（3324）：提示后离开详情 */
	@Test
	public void noticeDeletedByAuthorSaysSo() {
		login(ME, "123456");
		Notice n = http.lists.publishNotice("80000002", "临时通知", "作废", ME);
		peer.noticePublished();
		assertTrue(host.waitUntil(() -> host.find("公告消息") != null, 10000));
		host.tap("公告消息");
		waitFor(NoticesListActivity.class);
		// Withdrawn is set after the list has loaded but before the row is tapped. The list still
		// shows the notice, while opening it finds it gone.
		n.withdrawn = true;
		host.tap("临时通知");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("该通知不存在或已经被作者删除") != null, 10000));
		host.tap("确定");
		assertTrue(host.waitUntil(() -> !on(NoticeDetailActivity.class), 5000));
	}

	/** 接收人"id|名字|类型;…"：三段齐全的才算，名字之间用全角空格 */
	@Test
	public void recipientsParsing() throws Exception {
		NoticeBean bean = new NoticeBean(new JSONObject()
				.put("noticeId", 1).put("recipient", "1002|李四|1;101|研发部|2;12|缺类型|;;1003|王五|1"));
		// The string has five ';' segments: three with id, name and type, one whose type is empty,
		// and one empty segment. Only the three complete ones may count.
		assertEquals(3, bean.mReceiveList.size());
		assertEquals("李四\u3000研发部\u3000王五\u3000", bean.getRecipient());
	}
}
