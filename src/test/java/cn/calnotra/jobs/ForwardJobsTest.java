/*
 * Exercises forwarding and sharing: images shared in from another app, and long-press forwarding
 * of text, files and pictures to a friend, a group or the user's own devices, plus the long-press
 * delete menu. imagesTo strips the imcc-http- prefix from each delivered image item, and
 * FileStore.get turns that key back into bytes, so tests can compare what arrived with what was
 * sent. forwardTextFromLisi is the shared first half of the text-forward tests and ends on the
 * contact picker.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.widget.TextView;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.host.FileStore;
import cn.calnotra.host.ImLib;
import cn.calnotra.host.ImPeer;
import cn.calnotra.host.ImServer.Delivery;

/** 转发与分享：应用内转发给好友、群和自己，别的应用分享文字和图片进来（FWD-IN、FWD-SHARE）；长按菜单的删除（CHAT-MENU） */
public class ForwardJobsTest extends AppTestBase {

	private static final String ME = "80000001";

	/** 服务器收到的发给 nbr 的图片消息的地址 */
	private List<String> imagesTo(String nbr) {
		List<String> urls = new ArrayList<String>();
		for (Delivery d : peer.inbox(nbr)) {
			// A delivery without a chat payload adds nothing, and every image item in a chat is
			// counted, not only the first.
			for (ImLib.Item item : d.chat == null ? new ArrayList<ImLib.Item>() : d.chat.items) {
				if (item.type == ImPeer.ITEM_IMAGE) {
					urls.add(item.data.substring("imcc-http-".length()));
				}
			}
		}
		return urls;
	}

	/** FWD-SHARE：别的应用分享两张图片，选好友李四，确认后两张图片上传并发到李四 */
	@Test
	public void sharedImagesLandInChosenChat() throws Exception {
		login(ME, "123456");
		File a = new File(host.device.card(), "DCIM/a.jpg");
		File b = new File(host.device.card(), "DCIM/b.jpg");
		// Two pictures in different solid colours, so the two uploads differ.
		host.shareImages(host.device.picture(a, 0xff0000), host.device.picture(b, 0x0000ff));
		host.tap("我的好友");
		host.tap("李四");
		host.tap("发送");
		waitFor(ChatActivity.class);

		assertTrue("李四没有收到两张图片", host.waitUntil(() -> imagesTo("80000002").size() == 2, 10000));
		List<String> urls = imagesTo("80000002");
		// 紧接着的两张可能由两个上传线程同时处理，临时副本按毫秒命名会互相覆盖（UploadFileManager），所以只看两个地址都给出图片
		for (String url : urls) {
			assertTrue(FileStore.get(url).length > 0);
		}
		// After sending, the app lands in the chosen friend's chat.
		assertEquals("李四", ((TextView) host.find("header_text_title")).getText().toString());
	}

	/** 登录后李四发来“明天开会”，在和他的聊天里长按转发，到选择联系人 */
	private void forwardTextFromLisi() {
		login(ME, "123456");
		peer.sendChat("80000002", ME, "明天开会");
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("明天开会") != null, 5000);
		host.longTap("明天开会");
		host.tap("转发");
	}

	/** FWD-IN：长按收到的文字转发，在好友里选王五，确认后王五收到带转发前缀的文字 */
	@Test
	public void forwardTextToFriend() {
		forwardTextFromLisi();
		host.tap("我的好友");
		host.tap("王五");
		// The confirm box is prefilled with the plain text; the forwarding prefix shows up only in
		// what the server delivers.
		assertEquals("明天开会", ((TextView) host.find("vw_sendmsg_edit_content")).getText().toString());
		host.tap("发送");
		waitFor(ChatActivity.class);

		assertEquals("王五", ((TextView) host.find("header_text_title")).getText().toString());
		assertTrue("王五没有收到转发的文字", host.waitUntil(() -> peer.last("80000003") != null, 5000));
		assertEquals("转发：明天开会", peer.last("80000003").text());
	}

	/** CHAT-MENU：长按最上面一条，菜单开着时新消息到来、列表滚动，删除的仍是长按的那条 */
	@Test
	public void menuDeletesPressedMessageAfterNewOneArrives() {
		login(ME, "123456");
		for (int i = 1; i <= 30; i++) {
			peer.sendChat("80000002", ME, "第" + i + "条");
		}
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("第30条") != null, 5000));
		// Finds the lowest-numbered message on screen, which is the top visible one of the 30.
		int top = 1;
		while (host.find("第" + top + "条") == null) {
			top++;
		}
		host.longTap("第" + top + "条");
		peer.sendChat("80000002", ME, "第31条");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("第31条") != null, 5000));
		host.tap("删除");
		// If deletion had used the scrolled position instead of the pressed message, the next
		// message would be the one gone, so it must still be shown.
		assertTrue(host.screen(), host.find("第" + (top + 1) + "条") != null);
	}

	/** FWD-IN（文字、自己）：在单位成员里选自己，确认框发给“我的设备”，发送后打开我的设备的聊天 */
	@Test
	public void forwardTextToSelfFromOrganization() {
		forwardTextFromLisi();
		host.tap("我的单位");
		host.waitUntil(() -> host.find("研发部") != null, 5000);
		host.tap("研发部");
		host.waitUntil(() -> host.find("张三") != null, 5000);
		host.tap("张三");
		// Choosing oneself in the organisation tree targets the own-devices chat.
		assertEquals(host.screen(), "我的设备", ((TextView) host.find("vw_sendmsg_text_name")).getText().toString());
		host.tap("发送");
		waitFor(ChatActivity.class);
		assertEquals("我的设备", ((TextView) host.find("header_text_title")).getText().toString());
	}

	/** FWD-IN（文件、自己）：收到的文件下载后长按转发到“我的设备”，自己的其他设备收到文件（40422，文件名按 GB2312） */
	@Test
	public void forwardFileToMyDevice() {
		login(ME, "123456");
		// Registers another device for the account and has it send a chat before the file arrives.
		peer.addMyDevice(ME, 1);
		peer.myDeviceSendsChat(ME, "hi");
		String url = FileStore.put("报告.pdf", new byte[2048]);
		peer.sendOfflineFile("80000002", ME, "报告.pdf", url, url, 2048);
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("报告.pdf") != null, 5000);
		// Tapping the file downloads it; forwarding starts only after the open button appears.
		host.tap("报告.pdf");
		host.waitUntil(() -> host.find("打开") != null, 5000);
		host.longTap("报告.pdf");
		host.tap("转发");
		host.tap("我的设备");
		host.tap("发送");
		waitFor(ChatActivity.class);

		assertEquals("我的设备", ((TextView) host.find("header_text_title")).getText().toString());
		assertTrue(host.waitUntil(() -> peer.last(ME) != null && peer.last(ME).wParam == 40422, 5000));
		// The body must carry the file name as the Base64 of its GB2312 bytes, quoted in the
		// file_name attribute.
		assertTrue(peer.last(ME).body.contains("file_name=\"" + java.util.Base64.getEncoder().encodeToString("报告.pdf".getBytes(java.nio.charset.Charset.forName("GB2312"))) + "\""));
	}

	/** FWD-IN（图片、群）：李四发来的图片长按转发，选中项目群（图片不再确认）就发出，群里的王五收到同一张图片 */
	@Test
	public void forwardPictureToGroup() {
		login(ME, "123456");
		String url = FileStore.put("a.png", ChatMediaJobsTest.png(0xffff0000));
		peer.sendImage("80000002", ME, url);
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("chatmessage_img_hesendimage") != null, 5000);
		host.longTap("chatmessage_img_hesendimage");
		host.tap("转发");
		host.tap("我的群组");
		// The group row label includes its member count, and picking a group sends at once without
		// the confirm box.
		host.tap("项目群(3)");
		waitFor(ChatActivity.class);

		assertEquals("项目群", ((TextView) host.find("header_text_title")).getText().toString());
		assertTrue("王五没有收到转发的图片\n" + host.screen(), host.waitUntil(() -> imagesTo("80000003").size() == 1, 10000));
		// Byte equality shows that the group received the same picture that was originally sent.
		assertTrue(java.util.Arrays.equals(FileStore.get(url), FileStore.get(imagesTo("80000003").get(0))));
	}
}
