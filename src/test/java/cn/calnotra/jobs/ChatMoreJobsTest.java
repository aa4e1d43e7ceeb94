/*
 * Drives the chat "+" panel end to end through the simulated host and the peer server. Each panel
 * entry must bring up the screen paired with it, and the take-photo entry must hand an
 * image-capture intent out of the app. Sends from a restricted department or a muted group must be
 * refused with a toast, and the server must receive nothing. openPanel and tapItem share the
 * host's screen state: openPanel lands in a chat with the panel open, and tapItem returns to that
 * chat and reopens the panel when needed, so entries can be tapped one after another. A last test
 * checks that department text and a gallery picture are relayed as department messages.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.provider.MediaStore;

import cn.calnotra.activity.fileexplorer.LocaleFileMainActivity;
import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.multimediaimage.ImageCatalogActivity;
import cn.calnotra.activitys.RoamingMsgActivity;
import cn.calnotra.activitys.WhiteBoardActivity;
import cn.calnotra.activitys.sharespace.ShareSpaceActivity;
import cn.calnotra.activitys.video.VideoRecordActivity;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.ImServer.Delivery;

/** 聊天的“+”面板（CHAT-MORE）：每一项打开它写的界面；受限的部门和屏蔽的群不能发送 */
public class ChatMoreJobsTest extends AppTestBase {

	/**
	 * ME is the account that logs in for the first two tests; LISI is the peer that sends to it,
	 * and in the last test the roles are swapped.
	 */
	private static final String ME = "80000001";
	private static final String LISI = "80000002";

	private void openPanel(String chat) {
		host.tap(chat);
		host.waitUntil(() -> on(ChatActivity.class), 5000);
		// The panel is opened through the chat's image-select button; tapItem uses the same id to
		// reopen it.
		host.tap("chat_img_select");
	}

	/**
	 * Expects the tapped entry to reach the given activity within 3 seconds, then backs out to the
	 * chat so the next entry can be tapped.
	 */
	private void tapItem(String item, Class<? extends Activity> opens) {
		host.tap(item);
		assertTrue(item + " 没有打开 " + opens.getSimpleName() + "\n" + host.screen(), host.waitUntil(() -> on(opens), 3000));
		host.back();
		host.waitUntil(() -> on(ChatActivity.class), 3000);
		// After coming back, the panel may be closed; the function label is the sign that it is
		// still open, so the button is tapped only when that label is missing.
		if (host.find("chatbottom_function_text") == null) {
			host.tap("chat_img_select");
		}
	}

	@Test
	public void plusPanelItemsOpenWhatTheyName() {
		login(ME, "123456");
		peer.sendChat(LISI, ME, "在吗");
		peer.sendGroupChat(LISI, 5001, "大家好");
		host.waitUntil(() -> host.find("项目群") != null && host.find("李四") != null, 5000);

		openPanel("李四");
		// A LinkedHashMap keeps insertion order, so entries are tapped in the listed order and a
		// failure points at the first one that misbehaved.
		Map<String, Class<? extends Activity>> items = new LinkedHashMap<String, Class<? extends Activity>>();
		items.put("图片", ImageCatalogActivity.class);
		items.put("小视频", VideoRecordActivity.class);
		items.put("涂鸦", WhiteBoardActivity.class);
		items.put("文件", LocaleFileMainActivity.class);
		items.put("漫游消息", RoamingMsgActivity.class);
		for (Map.Entry<String, Class<? extends Activity>> e : items.entrySet()) {
			tapItem(e.getKey(), e.getValue());
		}
		// The photo entry leaves the app instead of opening a screen, so the test counts
		// handed-out intents: one more must appear, at index out, carrying the image-capture
		// action.
		int out = host.handedOut().size();
		host.tap("拍照");
		assertEquals("拍照没有交给相机\n" + host.screen(), out + 1, host.handedOut().size());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.handedOut().get(out).getAction());
		// Only the group chat's panel has a share-space entry, which is checked at the end.
		assertNull("单聊没有共享空间", host.find("共享空间"));
		host.back();
		// Two backs are needed before openPanel can tap the group's row.
		host.back();

		openPanel("项目群");
		tapItem("共享空间", ShareSpaceActivity.class);
	}

	/** 管理员限制的部门和屏蔽了消息的群，发送被拒绝并提示，服务器什么也没收到 */
	@Test
	public void restrictedDepartmentAndMutedGroupRefuseSending() {
		login(ME, "123456");
		peer.sendDeptChat(LISI, 101, "部门通知");
		peer.sendGroupChat(LISI, 5001, "大家好");
		host.waitUntil(() -> host.find("项目群") != null && host.find("研发部") != null, 5000);
		// Baseline of the peer's inbox; it must be unchanged at the end, which proves neither
		// refused send reached the server.
		int sent = peer.inbox(LISI).size();

		host.tap("研发部");
		host.type("chat_edittext_content", "收到");
		host.tap("chat_btn_send");
		assertTrue(ShadowToast.showedToast("对不起，由于管理员限制你不能向该部门群发消息."));
		host.back();

		host.tap("项目群");
		host.tap("header_btn_right");
		// Opens group info from the header and toggles the receive checkbox to mute the group; the
		// short wait lets the change settle before returning to the chat.
		host.tap("groupinfo_checkbox_receive");
		host.waitFor(500);
		host.back();
		host.type("chat_edittext_content", "收到");
		host.tap("chat_btn_send");
		assertTrue("没有屏蔽群的提示\n" + host.screen(), ShadowToast.showedToast("对不起，由于屏蔽了该群消息，不能向该群发送消息."));
		host.waitFor(500);
		assertEquals(sent, peer.inbox(LISI).size());
	}

	/** IM-9（部门）：有部门发送权的李四在研发部发文字和相册图片，服务器按部门消息（研发部）转给张三 */
	@Test
	public void departmentTextAndPictureReachMembers() {
		login(LISI, "123456");
		peer.sendDeptChat(ME, 101, "部门通知");
		host.waitUntil(() -> host.find("研发部") != null, 5000);
		host.tap("研发部");
		host.type("chat_edittext_content", "收到");
		host.tap("chat_btn_send");
		host.tap("chat_img_select");
		host.tap("图片");
		host.tap("Camera");
		host.tap("select_img#1");
		host.tap("selectimage_btn_sure");
		waitFor(ChatActivity.class);

		// Waits for exactly two deliveries to ME with the enterprise chat event code and group id
		// 101: the typed text and the picture.
		assertTrue("张三没有收到部门消息\n" + host.screen(), host.waitUntil(() -> peer.inbox(ME).stream()
				.filter(d -> d.code == ImServer.EV_CHAT_ENT && d.groupId == 101).count() == 2, 10000));
		List<String> texts = new ArrayList<String>();
		for (Delivery d : peer.inbox(ME)) {
			texts.add(d.text());
		}
		assertEquals("收到", texts.get(0));
		// The picture arrives as text that starts with the http upload prefix, not as inline data.
		assertTrue(texts.get(1), texts.get(1).startsWith("imcc-http-"));
	}
}
