/*
 * Checks the send rules around failure and resending. Image uploads are retried, and when every
 * try fails the row shows a failure icon that resends when tapped; text, voice, picture and file
 * sends that are refused or fail to upload behave the same way. Failure is injected through two
 * switches, the HTTP stub's failUploads counter and the peer's refuseSends flag. Each test sets a
 * switch before a send and clears it before tapping the icon. imagesTo counts image deliveries to
 * a number and measures what actually arrived.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;


import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.host.ImPeer;

/** 发送的规则：上传重试与失败状态、失败后重发（CHAT-RESEND）；3 分钟的时间标题见 util.TimeUtilsTest */
public class ChatSendRulesTest extends AppTestBase {

	private static final String ME = "80000001";
	private static final String LISI = "80000002";

	/**
	 * Counts only deliveries that carry a non-empty chat payload whose first item is an image;
	 * deliveries with no chat or with another first item are ignored.
	 */
	private long imagesTo(String nbr) {
		return peer.inbox(nbr).stream().filter(d -> d.chat != null && !d.chat.items.isEmpty() && d.chat.items.get(0).type == ImPeer.ITEM_IMAGE).count();
	}

	/** 别的应用分享一张图片给李四 */
	private void shareImageToLisi(String name) throws Exception {
		// Writes a solid-colour picture into the card's DCIM folder, shares it as if from another
		// app, then picks the friend and confirms, ending on the chat screen.
		host.shareImages(host.device.picture(new File(host.device.card(), "DCIM/" + name), 0x00ff00));
		host.tap("我的好友");
		host.tap("李四");
		host.tap("发送");
		waitFor(ChatActivity.class);
	}

	/**
	 * 上传失败两次、第三次成功，图片照样发出去；三次都失败，图片行显示失败图标，没有发出（CHAT-RESEND：点失败图标重发，这次发出去）。
	 * 上传地址只在进程里第一次上传时读一次，所以放在一个测试里。
	 */
	@Test
	public void uploadRetriedThreeTimesThenFailsAndTapResends() throws Exception {
		login(ME, "123456");
		// With 2, the first two uploads fail and the third succeeds; the check below that the
		// counter reaches 0 shows that each failed try uses up one.
		http.files.failUploads = 2;
		shareImageToLisi("retry.jpg");
		assertTrue("重试后图片没有发出去", host.waitUntil(() -> imagesTo(LISI) == 1, 10000));
		assertEquals(0, http.files.failUploads);
		assertNull(host.find("chatmessage_img_sendstate_failed"));

		host.back();
		// With 3, all three tries fail, so the count of delivered images stays at 1 from the first
		// share.
		http.files.failUploads = 3;
		shareImageToLisi("fail.jpg");
		assertTrue("没有失败图标\n" + host.screen(), host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") != null, 10000));
		assertEquals(1, imagesTo(LISI));
		host.tap("chatmessage_img_sendstate_failed");
		// The counter is spent by now, so the resend goes through and the count reaches 2.
		assertTrue("重发的图片没有到\n" + host.screen(), host.waitUntil(() -> imagesTo(LISI) == 2, 10000));
		assertTrue(host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") == null, 5000));
	}

	/** CHAT-RESEND（文字）：服务器拒收时文字行显示失败图标，李四没有收到；服务器恢复后点图标，文字发到李四，图标消失 */
	@Test
	public void refusedTextResentByTappingFailIcon() {
		login(ME, "123456");
		peer.sendChat(LISI, ME, "在吗");
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("在吗") != null, 5000);
		// Baseline for the peer's inbox: the refused send must leave it unchanged, and the resend
		// must raise it by exactly one.
		int before = peer.inbox(LISI).size();
		peer.refuseSends(true);
		host.type("chat_edittext_content", "收到");
		host.tap("chat_btn_send");
		assertTrue("没有失败图标\n" + host.screen(), host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") != null, 10000));
		assertEquals(before, peer.inbox(LISI).size());

		peer.refuseSends(false);
		host.tap("chatmessage_img_sendstate_failed");
		assertTrue("重发的没有到\n" + host.screen(), host.waitUntil(() -> peer.inbox(LISI).size() == before + 1, 10000));
		assertEquals("收到", peer.last(LISI).text());
		assertTrue(host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") == null, 5000));
	}

	/** CHAT-RESEND（语音、图片、文件）：服务器拒收的语音、图片和上传失败的文件都显示失败图标；点图标重发，李四收到，图标消失 */
	@Test
	public void refusedVoiceAndPictureAndFailedFileResentByTappingFailIcon() {
		login(ME, "123456");
		peer.sendChat(LISI, ME, "在吗");
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("在吗") != null, 5000);
		peer.refuseSends(true);
		host.tap("chat_btn_switch_audio");
		// Holding the talk button for 2000 ms records a voice clip; the fixed 2-second wait
		// replaces polling before the icon check.
		host.hold("chat_btn_talk", 2000, false);
		host.waitFor(2000);
		assertTrue("语音没有失败图标\n" + host.screen(), host.find("chatmessage_img_sendstate_failed") != null);
		peer.refuseSends(false);
		host.tap("chatmessage_img_sendstate_failed");
		// The voice resend is recognised only by command 40607 on the last delivery to the peer.
		assertTrue("重发的语音没有到\n" + host.screen(), host.waitUntil(() -> peer.last(LISI) != null && peer.last(LISI).chat != null && peer.last(LISI).chat.cmd == 40607, 10000));
		assertTrue(host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") == null, 5000));

		peer.refuseSends(true);
		host.tap("chat_img_select");
		host.tap("图片");
		host.tap("Camera");
		host.tap("select_img");
		host.tap("selectimage_btn_sure");
		waitFor(ChatActivity.class);
		assertTrue("图片没有失败图标\n" + host.screen(), host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") != null, 10000));
		peer.refuseSends(false);
		host.tap("chatmessage_img_sendstate_failed");
		assertTrue("重发的图片没有到\n" + host.screen(), host.waitUntil(() -> imagesTo(LISI) == 1, 10000));
		assertTrue(host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") == null, 5000));

		// The file case fails at upload rather than by server refusal; 10 is more than the tries
		// one send makes.
		http.files.failUploads = 10;
		host.tap("chat_img_select");
		host.tap("文件");
		host.tap("手机存储");
		host.tap("Download");
		host.tap("会议纪要.txt");
		host.tap("localefile_bottom_btn");
		waitFor(ChatActivity.class);
		assertTrue("文件没有失败图标\n" + host.screen(), host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") != null, 10000));
		http.files.failUploads = 0;
		host.tap("chatmessage_img_sendstate_failed");
		// File arrival is recognised by wParam 40108 on the last delivery.
		assertTrue("重发的文件没有到\n" + host.screen(), host.waitUntil(() -> peer.last(LISI).wParam == 40108, 10000));
		assertTrue(host.waitUntil(() -> host.find("chatmessage_img_sendstate_failed") == null, 5000));
	}
}
