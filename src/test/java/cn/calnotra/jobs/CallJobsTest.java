/*
 * Drives outgoing voice and video calls end to end through the UI host: log in, wait for the SIP
 * line to register, open the dial pad or a chat, place a call, then have SipPeer answer, refuse or
 * hang up from the far side. Before each test, resetSip resets the peer and the SIPhone state and
 * empties the call-record table, so record counts and top-row checks see only the current test's
 * calls. openDialPad and openChatWithLisi both begin with login and wait for registration, because
 * calls can only be placed after that. dial then expects the dial pad to be the current screen.
 * Most checks poll with waitUntil because registration, call state and record saving happen
 * asynchronously.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.mitatec.SIPhone;

import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.AppHost;
import cn.calnotra.host.HttpCalls;
import cn.calnotra.host.SipPeer;

/** 拨出的语音电话：注册、拨号盘呼出、接通、挂断、对方挂断、呼叫失败 */
public class CallJobsTest extends AppTestBase {

	/**
	 * Runs before every test. Emptying the call-record table makes the rows() baseline and the DAO
	 * counts in later tests depend only on calls made inside the same test.
	 */
	@Before
	public void resetSip() {
		SipPeer.get().reset();
		// 通话进程的状态和重新启动的进程一样（上一个测试结束时的挂断、注销可能还没有处理）
		SIPhone.getInstanceOpt().clearState();
		// 通话记录表和帐号表一样留在进程里，从空的记录开始
		DaoFactory.getInstance().getCallRecordDao().delete();
	}

	/** 拨号盘里通话记录的行数 */
	private int rows() {
		// Counts every adapter item in the call log list, including the phone's own call log
		// entries, so callers compare against a baseline taken earlier rather than a fixed number.
		return ((android.widget.AdapterView<?>) host.find("call_log_listall")).getCount();
	}

	/** 登录，等语音线路注册成功，从“发现”打开拨号盘 */
	private void openDialPad() {
		login("80000001", "123456");
		// Registration has to succeed first; otherwise pressing the free-call button only shows
		// the registration-failure toast and no call screen opens.
		assertTrue(host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 10000));
		host.tap("rbtn_discover");
		host.tap("语音通话");
		waitFor(DialActivity.class);
	}

	/** 登录，等语音线路注册成功，从组织架构打开和李四的会话 */
	private void openChatWithLisi() {
		login("80000001", "123456");
		assertTrue(host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 10000));
		openContactRow("我的单位");
		// Each step waits for the next row to appear because the organisation tree loads
		// asynchronously; passing host.screen() as the message makes a timeout print what was
		// shown.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("研发部") != null, 5000));
		host.tap("研发部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("李四");
	}

	/**
	 * Precondition: the dial pad is the current screen. The method returns once CallingActivity is
	 * up, and callers then check SipPeer's state and number.
	 */
	private void dial(String number) {
		host.type("et_input", number);
		host.tap("免费电话");
		waitFor(CallingActivity.class);
	}

	/** CALL-REG / MAIN-5：登录后语音线路注册，主界面提示注册成功；服务端拒绝的帐号提示注册失败 */
	@Test
	public void lineRegistersAfterLoginOrIsRefused() {
		login("80000001", "123456");
		// The failure message lists the SIPhone init flags, the peer's registration and the user,
		// so a registration timeout shows which stage stalled.
		assertTrue("inited=" + SIPhone.getInstanceOpt().isInited + " initing=" + SIPhone.getInstanceOpt().isIniting + " peer=" + SipPeer.get().registered()
				+ " user=" + SIPhone.getInstanceOpt().user, host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 10000));
		assertTrue(SipPeer.get().registered());

		// 服务端停了这个帐号的语音：再次注册（网络切换后）被拒，主界面提示；恢复后再注册提示成功
		SipPeer.get().refuse("80000001", true);
		SIPhone.getInstanceOpt().reRegister();
		assertTrue(host.waitUntil(() -> "语音注册失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		SipPeer.get().refuse("80000001", false);
		SIPhone.getInstanceOpt().reRegister();
		assertTrue(host.waitUntil(() -> "语音注册成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** CALL-LOGOUT, CALL-EXIT：菜单里注销，语音线路随之注销；再登录后退出，通话进程停下 */
	@Test
	public void logoutAndExitTakeTheLineDown() {
		login("80000001", "123456");
		assertTrue(host.waitUntil(() -> SipPeer.get().registered(), 10000));
		// 主界面启动 2 秒后的自动登录也可能初始化一次语音，之后 1.5 秒内再次登录的初始化会被丢掉：像用户一样稍等再注销
		host.waitFor(5000);
		host.menu();
		host.tap("dialog_btn_logout");
		waitFor(cn.calnotra.activitys.LoginActivity.class);
		// Logging out must also unregister the line; polling is needed because unregistration
		// finishes after the login screen is already shown.
		assertTrue(host.waitUntil(() -> !SipPeer.get().registered(), 5000));

		// 在登录页重新登录
		host.type("et_pwd", "123456");
		host.tap("btn_login");
		toMainScreen();
		assertTrue(host.waitUntil(() -> SipPeer.get().registered(), 10000));
		host.menu();
		host.tap("dialog_btn_exit");
		// Exit is held to a stronger rule than logout: the line must be unregistered and SIPhone
		// must no longer report itself as inited.
		assertTrue(host.waitUntil(() -> !SipPeer.get().registered() && !SIPhone.getInstanceOpt().isInited, 5000));
	}

	/**
	 * DIAL-T9, CALL-OUT-DIAL, CALL-INVITE, CALL-HANGUP, CALL-REC-SAVE：拨号盘按 9、7 找到手机通讯录里的吴三；输入李四的号码呼出，
	 * 通话界面显示名字和“正在呼叫”；对方接听后计时，挂断回到拨号盘，通话记录里有这通电话和时长
	 */
	@Test
	public void dialAnswerHangUpSavesRecord() {
		openDialPad();
		// Pressing 9 then 7 runs a keypad search over the phone contacts, which switches the dial
		// pad title to the search-results text.
		host.tap("dialNum9");
		host.tap("dialNum7");
		assertEquals("搜索结果", text("dial_tv_title"));
		assertEquals("吴三", text("tv_name"));
		dial("80000002");
		// The calling screen resolves the typed number 80000002 to the contact's display name.
		assertEquals("李四", text("calling_text_name"));
		assertEquals("正在呼叫…", text("calling_text_call_state"));
		assertEquals(SipPeer.State.CALLING_OUT, SipPeer.get().state());
		assertEquals("80000002", SipPeer.get().number());

		// answer() reports whether the peer had a ringing call to pick up; the call timer starting
		// in the state line is the app-side sign that it saw the answer.
		assertTrue(SipPeer.get().answer());
		assertTrue(host.screen(), host.waitUntil(() -> timerStarted("calling_text_call_state"), 5000));
		host.tap("calling_layout_hang_up");
		waitFor(DialActivity.class);
		// 最上面一行是这通电话：李四，时长至少一秒（列表里还有手机通话记录）
		assertTrue(host.screen(), host.waitUntil(() -> "李四".equals(text("item_callrecord_tv_name"))
				&& String.valueOf(text("item_callrecord_tv_duration")).matches("[1-9]\\d*秒"), 5000));
		assertEquals(SipPeer.State.IDLE, SipPeer.get().state());
	}

	/**
	 * REC-LIST, REC-CALLBACK, REC-DEL, CALL-REC-CHAT：点通话记录再呼叫一次（没接通，记为“未接通”）；
	 * 左滑一条记录删除；和李四的会话里有这两通电话
	 */
	@Test
	public void recordsCallBackDeleteAndShowInChat() {
		openDialPad();
		dial("80000002");
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		waitFor(DialActivity.class);
		// Hanging up before the peer answers saves the call with the unanswered text in place of a
		// duration.
		assertTrue(host.waitUntil(() -> "未接通".equals(text("item_callrecord_tv_duration")), 5000));
		// 拨号盘也列出手机里的通话记录（Device 的三条），按这时的行数数
		int rows = rows();
		// Tapping the top record's name redials that record's number, which is why the peer's
		// number is checked next.
		host.tap("item_callrecord_tv_name");
		waitFor(CallingActivity.class);
		assertEquals("80000002", SipPeer.get().number());
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		waitFor(DialActivity.class);
		assertTrue(host.waitUntil(() -> rows() == rows + 1, 5000));
		host.swipe("item_callrecord_tv_name", "left");
		host.tap("删除");
		assertTrue(host.waitUntil(() -> rows() == rows, 5000));
		assertEquals(1, DaoFactory.getInstance().getCallRecordDao().searchByNumber("80000002").size());

		// Goes back and opens the conversations tab, where the chat's latest preview must start
		// with the voice-call marker; this shows that the calls are also logged in the chat.
		host.tap("header_layout_left");
		host.tap("rbtn_dialog");
		assertTrue(host.screen(), host.waitUntil(() -> String.valueOf(text("adapter_chatcontact_item_text_msgcontent")).startsWith("[语音通话]"), 5000));
	}

	/**
	 * USSD-1, SVC-3, CALL-REMOTE-END：呼叫外线号码时把通话报告发给报告服务器；接通后界面显示号码归属地；
	 * 对方挂断，通话界面关闭
	 */
	@Test
	public void outsideCallIsReportedLocatedAndEndedByRemote() {
		openDialPad();
		dial("13900000000");
		// Dialling an outside number posts a report, which HttpCalls.reports collects. The caller
		// field carries 13800000001, not the SIP account 80000001, and the called field only has
		// to contain the dialled number.
		assertTrue(host.waitUntil(() -> !HttpCalls.reports.isEmpty(), 5000));
		JSONObject report = HttpCalls.reports.get(0);
		assertEquals("13800000001", report.optString("dialing_msisdn"));
		assertTrue(report.optString("called_msisdn"), report.optString("called_msisdn").contains("13900000000"));
		// 外线号码一秒后接听
		assertTrue(host.screen(), host.waitUntil(() -> "广东深圳 移动".equals(text("calling_text_phonenum")), 5000));
		// The far side hangs up here, so the app has to close the call screen by itself and return
		// to the dial pad.
		assertTrue(SipPeer.get().hangup());
		waitFor(DialActivity.class);
	}

	/** CALL-FAIL：对方忙，通话界面换成失败面板，显示原因；重拨再呼一次，取消关闭 */
	@Test
	public void busyCalleeShowsFailurePanel() {
		openDialPad();
		// The peer reports this callee as busy, so the state line shows the failure text with the
		// busy reason instead of a timer.
		dial("13800000486");
		assertTrue(host.screen(), host.waitUntil(() -> "呼叫失败(对方正在通话中)".equals(text("calling_text_call_state")), 5000));
		assertTrue(host.find("callfalse_btn_recall") != null);
		host.tap("callfalse_btn_recall");
		// Recall places a new outgoing call at once, so the peer is CALLING_OUT again before the
		// call fails a second time.
		assertEquals(SipPeer.State.CALLING_OUT, SipPeer.get().state());
		assertTrue(host.waitUntil(() -> "呼叫失败(对方正在通话中)".equals(text("calling_text_call_state")), 5000));
		host.tap("callfalse_btn_cancel");
		waitFor(DialActivity.class);
	}

	/** CALL-FAIL：李四拒接（忙），重拨后接通；李四挂断，通话界面关闭 */
	@Test
	public void redialAnsweredThenRemoteHangupCloses() {
		openDialPad();
		dial("80000002");
		// Rejects the ringing call with SIP 486 (Busy Here), which SipCodeUtil maps to the busy
		// failure text.
		assertTrue(SipPeer.get().refuse(486));
		// 失败面板出来、线路释放（免提恢复）后再重拨
		AudioManager audio = (AudioManager) host.current().getSystemService(Context.AUDIO_SERVICE);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("callfalse_btn_recall") != null && audio.isSpeakerphoneOn(), 5000));
		host.tap("callfalse_btn_recall");
		assertTrue(SipPeer.get().answer());
		assertTrue(host.screen(), host.waitUntil(() -> timerStarted("calling_text_call_state"), 5000));
		assertTrue(SipPeer.get().hangup());
		waitFor(DialActivity.class);
	}

	/**
	 * CALL-MUTE, CALL-SPEAKER, CALL-HOLD, CALL-DTMF, CALL-BG：通话中静音、免提；保持按钮接通后可用；拨号键盘发出按键音（0、#）；
	 * 按返回键离开通话界面后悬浮窗和通知栏的“点击返回通话界面”，点哪个都回到通话
	 */
	@Test
	public void inCallControlsAndBackground() {
		openDialPad();
		dial("13900000000");
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.TALKING, 5000));
		host.waitFor(600);
		host.tap("calling_ll_mute");
		// Tapping mute must reach the peer as mic-mute set to 1 in its config, not only change the
		// button.
		assertEquals(Integer.valueOf(1), SipPeer.get().config.get("mic-mute"));
		host.waitFor(600);
		host.tap("calling_ll_speaker");
		assertTrue(((AudioManager) host.current().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertTrue(host.find("calling_btn_hold").isEnabled());
		host.waitFor(600);
		host.tap("calling_ll_dial_pad");
		host.tap("dialNum1");
		host.tap("dialNum0");
		host.tap("dialj");
		assertEquals("10#", text("calling_dial_tv_pressnumber"));
		// Each key is sent as an integer; pressing 1, 0 and # gives [1, 0, 11], so # is sent as
		// 11.
		assertEquals(Arrays.asList(1, 0, 11), SipPeer.get().dtmf);

		host.tap("btn_hide_dialpad");
		host.waitFor(600);
		// Back leaves the call screen without hanging up; the floating view shown over the dial
		// pad leads back to the live call.
		host.back();
		waitFor(DialActivity.class);
		host.tap("phonefloatview_tv");
		waitFor(CallingActivity.class);
		host.waitFor(600);
		host.tap("header_layout_left");
		waitFor(DialActivity.class);
		// After leaving through the header back button, exactly one notification must exist, the
		// return-to-call one, whose target is CallingActivity.
		assertEquals(1, host.notifications().size());
		assertEquals("企业通讯 | 点击返回通话界面 → CallingActivity", AppHost.describe(host.notifications().get(0)));
		host.tapNotification(1);
		waitFor(CallingActivity.class);
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		waitFor(DialActivity.class);
	}

	/** CALL-OUT-OTHER：组织架构里点李四进入会话，标题栏的电话按钮呼叫；再从他的联系人详情“免费电话”呼叫 */
	@Test
	public void callFromChatHeaderAndContactDetail() {
		openChatWithLisi();
		host.tap("header_btn_call");
		waitFor(CallingActivity.class);
		assertEquals("80000002", SipPeer.get().number());
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		// Here the chat screen comes back instead of the dial pad, so the hang-up is confirmed
		// through the peer returning to IDLE.
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.IDLE, 5000));

		// The header's right button leads to the contact detail, whose free-call row places the
		// second call.
		host.tap("header_btn_right");
		host.tap("rl_contact_detail_info");
		host.tap("rl_free_call");
		waitFor(CallingActivity.class);
		assertEquals("李四", text("calling_text_name"));
		assertEquals(SipPeer.State.CALLING_OUT, SipPeer.get().state());
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		// 两通电话都记下了（记录在挂断后才保存，不留给下一个测试）
		assertTrue(host.waitUntil(() -> DaoFactory.getInstance().getCallRecordDao().searchByNumber("80000002").size() == 2, 5000));
	}

	/** VID-OUT、VID-MEDIA：会话里“视频通话”呼叫李四，视频通话界面“正在连接…”，对方接听后计时，摄像头画面送到对方，挂断 */
	@Test
	public void videoCallFromChat() {
		openChatWithLisi();
		host.tap("chat_img_select");
		host.tap("视频通话");
		waitFor(cn.calnotra.activitys.sip.VideoActivity.class);
		assertEquals("正在连接…", text("videocall_tv_title"));
		assertEquals("80000002", SipPeer.get().number());
		assertTrue(SipPeer.get().answer());
		assertTrue(host.screen(), host.waitUntil(() -> timerStarted("videocall_tv_title"), 5000));
		// VID-MEDIA：前摄像头的预览画面（640x480，每像素 12 位）送到对方；切换摄像头后接着送后摄像头的画面
		assertTrue(host.waitUntil(() -> SipPeer.get().framesSent > 5, 5000));
		assertEquals("640x480, 460800 bytes", SipPeer.get().frame);
		assertEquals(-90, SipPeer.get().rotation);
		host.tap("videocall_btn_changecamera");
		// The frame count is taken after switching cameras, so the wait needs more than five new
		// frames. These come from the back camera, which reports rotation 90.
		int frames = SipPeer.get().framesSent;
		assertTrue(host.waitUntil(() -> SipPeer.get().framesSent > frames + 5, 5000));
		assertEquals(90, SipPeer.get().rotation);
		host.tap("videocall_btn_hangup");
		// Hanging up a video call must both idle the peer and close VideoActivity.
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.IDLE && !on(cn.calnotra.activitys.sip.VideoActivity.class), 5000));
	}

	/** CALL-SYS, CALL-SYS-SWITCH, CALL-OUT-OTHER（tel: 链接）：拨号盘的“普通电话”交给系统拨号，呼出中也可改用普通电话；别的应用里点 tel: 链接用应用呼叫 */
	@Test
	public void systemCallAndTelLink() {
		openDialPad();
		host.type("et_input", "13900000000");
		// The ordinary-call button hands an ACTION_CALL intent with a tel: URI to the system
		// instead of calling over SIP. The last entry in handedOut is the most recent intent.
		host.tap("btn_dial");
		Intent call = host.handedOut().get(host.handedOut().size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());

		// CALL-SYS-SWITCH：呼出的号码不是本系统的用户时改用普通电话：挂断，交给系统拨号
		dial("13900000002");
		// Switching mid-call asks for confirmation. After confirming, the SIP call is ended (IDLE)
		// and the same number goes out as a tel: intent.
		host.tap("普通电话");
		host.tap("确定");
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.IDLE, 5000));
		assertEquals("tel:13900000002", host.handedOut().get(host.handedOut().size() - 1).getDataString());

		// Simulates another app opening a tel: link; the app places it as its own SIP call to that
		// number.
		host.openTel("13900000001");
		waitFor(CallingActivity.class);
		assertEquals("13900000001", SipPeer.get().number());
		host.waitFor(600);
		host.tap("calling_layout_hang_up");
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.IDLE, 5000));
	}
}
