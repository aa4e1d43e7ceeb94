/*
 * Covers chat media in both directions: sending smileys, files and scrawls, and receiving smiley
 * text, pictures, files, voice, locations and history. Incoming items are injected with the peer's
 * send methods, and their content is first stored with FileStore.put. Outgoing items are checked
 * by reading peer.last or peer.inbox for contact 80000002 and fetching uploads back from
 * FileStore. png builds image bytes for the picture tests, and field decodes attributes from
 * file-message bodies.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.ImageViewPagerActivity;
import cn.calnotra.activitys.WhiteBoardActivity;
import cn.calnotra.activitys.LocationOverlayActivity;
import cn.calnotra.host.FileStore;
import cn.calnotra.host.ImLib;
import cn.calnotra.host.ImServer.Delivery;
import cn.calnotra.view.chatmsg.DynaImageSpan;
import cn.calnotra.view.text.style.span.NumberSpan;

/** 聊天里的表情、图片、文件（CHAT-SMILEY、CHAT-IMG-VIEW、CHAT-FILE-RECV，单聊和讨论组） */
public class ChatMediaJobsTest extends AppTestBase {

	private static final String ME = "80000001";
	private static final String LISI = "80000002";

	/** CHAT-SMILEY：光标放在“好”后面点第一个表情，表情按代码的写法插进光标处，发出去是文字、表情、文字三项 */
	@Test
	public void smileyInsertedAtCursorAndSent() {
		openChatFromLisi();
		host.type("chat_edittext_content", "好的");
		((EditText) host.find("chat_edittext_content")).setSelection(1);
		host.tap("chat_img_smiley");
		host.tap("chat_smiley_img#2");
		// The edit box holds the smiley's code form, not an image. On sending, the text is split
		// into three items: type 1 text, type 2 smiley path, type 1 text.
		assertEquals("好&<img>1<img>&的", ((TextView) host.find("chat_edittext_content")).getText().toString());
		host.tap("chat_btn_send");

		assertTrue(host.waitUntil(() -> peer.last(LISI) != null && peer.last(LISI).chat != null, 5000));
		List<String> items = new ArrayList<String>();
		for (ImLib.Item i : peer.last(LISI).chat.items) {
			items.add(i.type + ":" + i.data);
		}
		assertEquals(Arrays.asList("1:好", "2:~/经典/1.gif", "1:的"), items);
	}

	/** CHAT-SMILEY：李四发来“[嘿][撇嘴]13800138000”，不认识的“[嘿]”后面的表情照样画成图，号码整段可点 */
	@Test
	public void receivedSmileyTextShowsImageAndNumber() {
		openChatFromLisi();
		peer.sendChat(LISI, ME, "[嘿][撇嘴]13800138000");
		assertTrue(host.waitUntil(() -> host.find("chatmessage_text_fromsendcontent", 2) != null, 5000));
		Spanned text = (Spanned) ((TextView) host.find("chatmessage_text_fromsendcontent", 2)).getText();
		// Only one image span appears, for the known smiley after the unknown bracket. The
		// 11-digit run becomes a single NumberSpan covering the whole number.
		assertEquals(1, text.getSpans(0, text.length(), DynaImageSpan.class).length);
		NumberSpan[] numbers = text.getSpans(0, text.length(), NumberSpan.class);
		assertEquals(1, numbers.length);
		assertEquals("13800138000", text.subSequence(text.getSpanStart(numbers[0]), text.getSpanEnd(numbers[0])).toString());
	}

	/**
	 * Builds a 40 × 30 PNG filled with one colour, so the two pictures of different colours have
	 * different bytes.
	 */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** CHAT-IMG-VIEW：李四发来两张图片，点第二张，看图界面打开这张，也能翻到聊天里的另一张 */
	@Test
	public void receivedPictureOpensInViewer() {
		openChatFromLisi();
		String red = FileStore.put("a.png", png(Color.RED));
		String blue = FileStore.put("b.png", png(Color.BLUE));
		peer.sendImage(LISI, ME, red);
		peer.sendImage(LISI, ME, blue);
		host.waitUntil(() -> host.find("chatmessage_img_hesendimage", 1) != null, 5000);
		host.tap("chatmessage_img_hesendimage#2");
		waitFor(ImageViewPagerActivity.class);

		// The viewer receives the tapped URL plus every chat picture URL in order; pager index 1
		// is the second of the two.
		assertEquals(blue, host.current().getIntent().getStringExtra("imgUrl"));
		assertEquals(Arrays.asList(red, blue), Arrays.asList(host.current().getIntent().getStringArrayExtra("imgUrls")));
		assertEquals(1, ((ViewPager) host.find("imageViewPager_hackyViewpager")).getCurrentItem());
	}

	/** CHAT-FILE-RECV：李四发来“报告.pdf”，文件行显示真名和大小，点一下从服务器下载，之后可以打开 */
	@Test
	public void receivedFileShowsNameAndDownloads() {
		openChatFromLisi();
		// 2048 bytes are shown as 2.00KB (2048 / 1024).
		byte[] pdf = new byte[2048];
		String url = FileStore.put("报告.pdf", pdf);
		peer.sendOfflineFile(LISI, ME, "报告.pdf", url, url, pdf.length);
		assertTrue(host.waitUntil(() -> host.find("报告.pdf") != null, 5000));
		assertEquals("2.00KB", ((TextView) host.find("chatmessage_text_form_filesize")).getText().toString());
		assertEquals("未下载", ((TextView) host.find("chatmessage_text_form_filestatus")).getText().toString());
		host.tap("报告.pdf");

		// The "open" label replaces the download status once the file has downloaded.
		assertTrue("文件没有下载完\n" + host.screen(), host.waitUntil(() -> host.find("打开") != null, 5000));
	}

	/** CHAT-FILE-RECV（讨论组）：李四往午餐讨论发“菜单.xls”，会话列表和讨论组的聊天里都有，点一下下载 */
	@Test
	public void discussionFileShowsAndDownloads() {
		login(ME, "123456");
		String url = FileStore.put("菜单.xls", new byte[1024]);
		peer.sendGroupOfflineFile(LISI, 5002, "菜单.xls", url, 1024);
		// The conversation list preview names the sender and the file before the chat is opened.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四群发了离线文件\"菜单.xls\"") != null, 10000));
		host.tap("午餐讨论");
		assertTrue(host.screen(), host.waitUntil(() -> on(ChatActivity.class) && host.find("菜单.xls") != null, 10000));
		host.tap("菜单.xls");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("打开") != null, 10000));
	}

	/** 一个属性的值（Base64 按 GB2312 解出） */
	private static String field(String body, String name) {
		// The leading space stops a name from matching inside a longer attribute; for example,
		// file_name will not match xfile_name. The value is Base64-decoded and then read as
		// GB2312.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(body);
		assertTrue(body, m.find());
		return new String(java.util.Base64.getDecoder().decode(m.group(1)), Charset.forName("GB2312"));
	}

	/** CHAT-FILE-SEND：从存储卡的 Download 里选两个文件发给李四，两个都上传，李四收到离线文件通知（文件名按 GB2312 写），下载地址给出文件本身 */
	@Test
	public void filesSentFromCard() throws Exception {
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("文件");
		host.tap("手机存储");
		host.tap("Download");
		host.tap("会议纪要.txt");
		host.tap("产品介绍.pdf");
		assertEquals("发送(2)", text("localefile_bottom_btn"));
		host.tap("localefile_bottom_btn");
		waitFor(ChatActivity.class);

		assertTrue("李四没有收到两个文件", host.waitUntil(() -> peer.inbox(LISI).stream().filter(d -> d.wParam == 40108).count() == 2, 10000));
		Map<String, String> sent = new HashMap<String, String>();
		for (Delivery d : peer.inbox(LISI)) {
			if (d.wParam == 40108) {
				// Keyed by decoded file name, so the comparison ignores the order in which the two
				// files were sent.
				sent.put(field(d.body, "file_name"), field(d.body, "down_url"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("会议纪要.txt", "产品介绍.pdf")), sent.keySet());
		// The uploaded bytes must equal the file on the card byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(host.device.card(), "Download/会议纪要.txt").toPath()), FileStore.get(sent.get("会议纪要.txt")));
		assertTrue(host.waitUntil(() -> host.find("chatmessage_text_to_filestatus", 1) != null
				&& "打开".equals(text("chatmessage_text_to_filestatus")), 5000));
	}

	private int rows() {
		// Counts adapter items rather than visible rows, so it includes rows scrolled out of view.
		return ((ListView) host.find("list")).getAdapter().getCount();
	}

	/** CHAT-HIST：再次打开聊天只载入最新的 10 条；列表拉到顶再下拉，载入更早的 10 条 */
	@Test
	public void pullDownLoadsOlderRows() {
		login(ME, "123456");
		// Sends 25 messages. Reopening loads only the newest 10 (messages 16 to 25), so message 15
		// is absent until one pull adds 10 more (6 to 25).
		for (int i = 1; i <= 25; i++) {
			peer.sendChat(LISI, ME, "第" + i + "条");
		}
		// 会话列表里李四一行的最新一条是第 25 条：都收到了
		assertTrue(host.waitUntil(() -> host.find("第25条") != null, 5000));
		host.tap("李四");
		host.waitUntil(() -> host.find("第25条") != null, 5000);
		// The chat is closed and opened again because the 10-row limit under test applies to a
		// repeated opening.
		host.back();
		host.tap("李四");
		host.waitUntil(() -> host.find("第25条") != null, 5000);
		int before = rows();
		assertNull(host.find("第15条"));

		host.pull("chat_list", true);
		// Two pulls are made: one to reach the top of the list and one to pull down from there.
		host.pull("chat_list", true);
		assertTrue("下拉没有载入更早的消息\n" + host.screen(), host.waitUntil(() -> rows() == before + 10, 5000));
	}

	/** CHAT-VOICE（收）：李四的语音行显示时长和未听的红点，点一下播放，红点消失 */
	@Test
	public void receivedVoicePlaysAndClearsUnreadDot() {
		login(ME, "123456");
		// A 1000 ms clip is shown with a duration of 1".
		peer.sendVoice(LISI, ME, FileStore.put("v.amr", cn.calnotra.host.ShadowMicrophone.amr(1000)));
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		assertTrue(host.waitUntil(() -> host.find("chatmessage_fromtalk_audiostatus") != null, 5000));
		assertEquals("1\"", text("chatmessage_text_fromtalktime"));
		host.tap("chatmessage_layout_fromtalk");

		// The unread dot goes away right after the tap. The absence of a missing-file toast shows
		// that playback found the downloaded file.
		assertNull(host.find("chatmessage_fromtalk_audiostatus"));
		assertFalse(ShadowToast.showedToast("录音文件不存在"));
	}

	/** CHAT-LOC（收）：李四发来的位置行显示地点，点开位置界面显示地点和坐标 */
	@Test
	public void receivedLocationOpensShowingPlace() {
		login(ME, "123456");
		peer.sendLocation(LISI, ME, "天安门广场", 39.908, 116.397);
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		assertTrue(host.waitUntil(() -> host.find("天安门广场") != null, 5000));
		host.tap("天安门广场");
		waitFor(LocationOverlayActivity.class);

		assertEquals("天安门广场", text("scrlocation_text_address"));
		// Coordinates are shown with six decimal places.
		assertEquals("纬度 39.908000  经度 116.397000", text("scrlocation_text_coordinate"));
	}

	/** CHAT-IMG-SEND（涂鸦）：在涂鸦板上画两笔发送，图片上传后李四收到 imcc-http- 图片，地址给出上传的图片 */
	@Test
	public void scrawlSentAsPicture() {
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("涂鸦");
		waitFor(WhiteBoardActivity.class);
		// Two swipes in different directions draw the two strokes.
		host.swipe("scrwhiteboard_gview", "right");
		host.swipe("scrwhiteboard_gview", "down");
		host.tap("header_btn_right");
		waitFor(ChatActivity.class);

		assertTrue("李四没有收到涂鸦", host.waitUntil(() -> peer.last(LISI) != null && peer.last(LISI).text().startsWith("imcc-http-"), 10000));
		// The prefix is removed by its length, and the rest is the FileStore URL of the uploaded
		// scrawl.
		byte[] sent = FileStore.get(peer.last(LISI).text().substring("imcc-http-".length()));
		assertTrue(sent != null && sent.length > 0);
		assertNotNull(host.find("chatmessage_img_mesendimage"));
	}
}
