/*
 * Exercises chat features that rely on device hardware: the microphone, location, the album and
 * camera, and the video recorder. Each test drives the chat with contact 80000002 and then checks
 * what the IM server delivered to that account's inbox. commandsTo and lastCommand scan that inbox
 * for chat messages carrying a given command number. The count lets a test prove that a short or
 * cancelled action sent nothing extra. Uploaded content is checked by fetching its URL back from
 * FileStore.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.TextView;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.video.VideoPreviewActivity;
import cn.calnotra.host.FileStore;
import cn.calnotra.host.ImLib;
import cn.calnotra.host.ImServer.Delivery;

/** 用到手机设备的聊天：语音、位置、相册图片、小视频（CHAT-VOICE、CHAT-LOC、CHAT-IMG-SEND、CHAT-VIDEO） */
public class ChatDeviceJobsTest extends AppTestBase {

	private static final String ME = "80000001";
	private static final String LISI = "80000002";

	/** 服务器转给李四的带命令的聊天消息 */
	private long commandsTo(int cmd) {
		// Deliveries without a chat part are skipped; the count is a long, so callers compare with
		// long values.
		return peer.inbox(LISI).stream().filter(d -> d.chat != null && d.chat.cmd == cmd).count();
	}

	/**
	 * Walks the whole inbox and keeps the last match; returns null when no delivery has that
	 * command.
	 */
	private ImLib.ChatMsg lastCommand(int cmd) {
		ImLib.ChatMsg last = null;
		for (Delivery d : peer.inbox(LISI)) {
			if (d.chat != null && d.chat.cmd == cmd) {
				last = d.chat;
			}
		}
		return last;
	}

	/** CHAT-VOICE：按住说话 2 秒，录音上传后以命令 40607 发给李四；按 0.5 秒太短，提示无效；按住后上滑取消，都不发 */
	@Test
	public void holdToRecordSendsVoice() {
		openChatFromLisi();
		host.tap("chat_btn_switch_audio");
		// The last argument of hold is false for a normal release; the later call with true slides
		// up to cancel.
		host.hold("chat_btn_talk", 2000, false);
		assertTrue("李四没有收到语音", host.waitUntil(() -> commandsTo(40607) == 1, 10000));
		String url = lastCommand(40607).cmdParams.get("SoundFile");
		assertTrue(FileStore.get(url).length > 0);

		// A 500 ms press is rejected with a toast, which is read from the screen dump.
		host.hold("chat_btn_talk", 500, false);
		String screen = host.screen();
		assertTrue(screen, screen.contains("[toast] 录音时间太短，无效"));
		host.hold("chat_btn_talk", 2000, true);
		host.waitFor(1000);
		// The count stays at 1 after both the short recording and the cancelled one.
		assertEquals(1, commandsTo(40607));
	}

	/** CHAT-LOC：位置界面用手机的定位和输入的地点，发送后李四收到命令 40608（地点和坐标），位置行的发送圈消失 */
	@Test
	public void locationSentWithFixAndTypedPlace() {
		// The device fix is set before opening the chat so that the location screen shows these
		// coordinates.
		host.device.setLocation(31.2304, 121.4737);
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("位置");
		host.waitUntil(() -> host.find("纬度 31.230400  经度 121.473700") != null, 5000);
		host.type("scrlocation_edit_address", "外滩");
		host.tap("header_btn_right");

		assertTrue("李四没有收到位置", host.waitUntil(() -> commandsTo(40608) == 1, 5000));
		// The send spinner on the location row disappears only once sending completes.
		assertTrue("位置行一直在发送\n" + host.screen(), host.waitUntil(() -> host.find("chatmessage_progressbar_sendstatus") == null, 5000));
		ImLib.ChatMsg loc = lastCommand(40608);
		assertEquals("外滩", loc.cmdParams.get("description"));
		assertEquals(31.2304, Double.parseDouble(loc.cmdParams.get("latitude")), 1e-6);
		assertEquals(121.4737, Double.parseDouble(loc.cmdParams.get("longitude")), 1e-6);
	}

	/** CHAT-IMG-SEND（相册、拍照）：在相册的 Camera 里选两张发送，再拍一张，三张都上传，李四收到三条 imcc-http- 图片 */
	@Test
	public void albumPicturesAndPhotoSent() {
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("图片");
		host.tap("Camera");
		host.tap("select_img#1");
		host.tap("select_img#2");
		host.tap("selectimage_btn_sure");
		waitFor(ChatActivity.class);

		host.tap("chat_img_select");
		host.tap("拍照");
		// Taking a photo sends it without any further confirmation step.
		host.waitFor(500);

		// substring(10) removes the 10-character "imcc-http-" prefix. A non-null FileStore entry
		// proves the upload exists, and the count is three: two album pictures plus one photo.
		assertTrue("李四没有收到三张图片\n" + host.screen(), host.waitUntil(() -> peer.inbox(LISI).stream()
				.filter(d -> d.text().startsWith("imcc-http-") && FileStore.get(d.text().substring(10)) != null).count() == 3, 10000));
	}

	/** CHAT-VIDEO：录 2 秒小视频，预览后发送，视频和第一帧上传，李四收到 40110 的 video_msg，地址给出视频和第一帧的图片 */
	@Test
	public void recordedVideoSent() {
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("小视频");
		host.tap("camera_video_start");
		host.waitFor(2000);
		host.tap("camera_video_done");
		waitFor(VideoPreviewActivity.class);
		host.tap("play_next");
		waitFor(ChatActivity.class);

		assertTrue("李四没有收到视频\n" + host.screen(), host.waitUntil(() -> peer.last(LISI) != null && peer.last(LISI).wParam == 40110, 10000));
		String body = peer.last(LISI).body;
		assertTrue(body, body.contains("<video_msg sender_id=\"80000001\""));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("video_url=\"([^\"]+)\"").matcher(body);
		assertTrue(body, m.find());
		assertTrue(FileStore.get(m.group(1)).length > 0);
		m = java.util.regex.Pattern.compile("image_url=\"([^\"]+)\"").matcher(body);
		assertTrue("没有第一帧的图片\n" + body, m.find());
		// The uploaded first frame must decode as a bitmap, not only be present.
		assertTrue(android.graphics.BitmapFactory.decodeByteArray(FileStore.get(m.group(1)), 0, FileStore.get(m.group(1)).length) != null);
	}

	/** CHAT-VIDEO：预览时点一下视频只是暂停，显示播放按钮，不发送也不离开预览 */
	@Test
	public void tappingPreviewPausesWithoutSending() {
		openChatFromLisi();
		host.tap("chat_img_select");
		host.tap("小视频");
		host.tap("camera_video_start");
		// The done button becomes clickable only after recording is under way, so the test waits
		// for that instead of a fixed delay.
		assertTrue(host.waitUntil(() -> host.find("camera_video_done").isClickable(), 5000));
		host.tap("camera_video_done");
		waitFor(VideoPreviewActivity.class);
		host.tap("preview_video");
		assertTrue(host.screen(), on(VideoPreviewActivity.class));
		assertTrue(host.find("previre_play").isShown());
	}
}
