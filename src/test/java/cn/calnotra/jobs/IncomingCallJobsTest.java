/*
 * Places incoming SIP calls to the logged-in user through SipPeer and checks the ringing, answer,
 * reject, quick-reply and missed-call paths, plus the controls of a video call. ringing() logs in,
 * waits for SIPhone to report registration and places a voice call; most tests start from it.
 * lastRecord() reads the call-record table to see what the app stored after the call ended.
 * resetSip runs before each test, so every call starts from a reset SipPeer and cleared SIPhone
 * state.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mitatec.SIPhone;

import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.IncomingActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.sip.VideoActivity;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.host.ImServer;
import cn.calnotra.host.SipPeer;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.bean.CallRecordBean;

/** 来电：响铃、接听、拒接、短信回复、未接 */
public class IncomingCallJobsTest extends AppTestBase {

	@Before
	public void resetSip() {
		SipPeer.get().reset();
		// 通话进程的状态和重新启动的进程一样（上一个测试结束时的挂断、注销可能还没有处理）
		SIPhone.getInstanceOpt().clearState();
	}

	/** 登录后李四打来电话，来电界面显示他的名字和号码 */
	private void ringing() {
		login("80000001", "123456");
		// A call is placed only after the client reports registration success. The wait allows 10
		// seconds.
		assertTrue(host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 10000));
		// false asks for a voice call; acceptVideoCallAndControlIt passes true to get the video
		// incoming screen.
		assertTrue(SipPeer.get().call("80000002", false));
		waitFor(IncomingActivity.class);
		assertEquals("李四", text("calling_text_name"));
		assertEquals("80000002", text("tv_phone_num"));
	}

	/** 和李四最新的一条通话记录 */
	private CallRecordBean lastRecord() {
		java.util.List<CallRecordBean> l = DaoFactory.getInstance().getCallRecordDao().searchByNumber("80000002");
		// The first entry is taken as the newest. An empty list gives null, which the polling
		// callers read as not yet recorded.
		return l.isEmpty() ? null : l.get(0);
	}

	/** IN-RING, IN-ACCEPT：接听后进入通话界面计时，对方挂断后记下一条“in”记录 */
	@Test
	public void acceptTalkAndRecordIncoming() {
		ringing();
		host.tap("btn_telephone_accept");
		waitFor(CallingActivity.class);
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.TALKING, 5000));
		// The call-state label is polled until timerStarted accepts it as a running timer.
		assertTrue(host.screen(), host.waitUntil(() -> timerStarted("calling_text_call_state"), 5000));
		assertTrue(SipPeer.get().hangup());
		waitFor(MainActivity.class);
		// lastRecord is read again on each poll, because the record is written after the remote
		// hangup.
		assertTrue(host.waitUntil(() -> lastRecord() != null && "in".equals(lastRecord().call_type), 5000));
		assertEquals("80000002", lastRecord().phone_number);
		// At least one second of talk time must be stored; the failure message shows the actual
		// value.
		assertTrue(String.valueOf(lastRecord().call_time), lastRecord().call_time >= 1);
	}

	/** IN-REJECT：拒接挂断线路，来电界面关闭 */
	@Test
	public void rejectReleasesLine() {
		ringing();
		host.tap("btn_reject");
		waitFor(MainActivity.class);
		assertEquals(SipPeer.State.IDLE, SipPeer.get().state());
	}

	/** IN-QUICKMSG：选一句回复，拒接并把这句话作为消息发给来电的人；来电的是手机号（不是本系统的用户）时提示找不到这个用户 */
	@Test
	public void quickReplyReachesCaller() {
		ringing();
		host.tap("incoming_btn_msg");
		host.tap("我在开会");
		waitFor(MainActivity.class);
		assertEquals(SipPeer.State.IDLE, SipPeer.get().state());
		// The chosen sentence must reach the caller as an IM message, read from the server's last
		// delivery to 80000002.
		assertTrue(host.waitUntil(() -> ImServer.get().peer().last("80000002") != null
				&& "我在开会".equals(ImServer.get().peer().last("80000002").text()), 5000));

		// The second call waits until SipPeer reports registered again.
		assertTrue(host.waitUntil(() -> SipPeer.get().registered(), 5000));
		// A phone number that is not an account on the IM server; quick reply must end in a
		// not-found toast and an idle line.
		assertTrue(SipPeer.get().call("13900000001", false));
		waitFor(IncomingActivity.class);
		host.tap("incoming_btn_msg");
		host.tap("我在开会");
		waitFor(MainActivity.class);
		assertTrue(host.waitUntil(() -> "未找到该用户".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(SipPeer.State.IDLE, SipPeer.get().state());
	}

	/** IN-MISSED：对方在接听前挂断，通知栏提示未接来电，记下一条“miss”记录 */
	@Test
	public void unansweredCallIsMissed() {
		ringing();
		assertTrue(SipPeer.get().hangup());
		waitFor(MainActivity.class);
		NotificationManager nm = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
		boolean shown = false;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// |= keeps shown true once any notification carries the missed-call text, wherever it
			// sits in the list.
			shown |= "您有一个来自\"李四\"的未接来电".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		assertTrue(shown);
		assertTrue(host.waitUntil(() -> lastRecord() != null && "miss".equals(lastRecord().call_type), 5000));
		// The logged-in user is still 80000001 after the missed call.
		assertEquals(GlobalVarData.getInstance().getCurrentUser().simbaid, 80000001);
	}

	/** IN-ACCEPT（视频）、VID-CTRL：接听视频来电进入视频通话，打开参数显示通话统计，静音，挂断 */
	@Test
	public void acceptVideoCallAndControlIt() {
		login("80000001", "123456");
		assertTrue(host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 10000));
		assertTrue(SipPeer.get().call("80000002", true));
		waitFor(IncomingActivity.class);
		assertEquals("李四", text("videoincoming_tv_name"));
		host.tap("videoincoming_btn_accept");
		waitFor(VideoActivity.class);
		assertTrue(host.waitUntil(() -> timerStarted("videocall_tv_title"), 5000));
		host.tap("videocall_btn_set");
		// The call statistics line appears after the settings button opens the parameter panel.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("rtt=20ms loss=0%") != null, 3000));
		host.tap("videocall_btn_mute");
		// Muting shows up on the remote side's config as mic-mute = 1.
		assertEquals(Integer.valueOf(1), SipPeer.get().config.get("mic-mute"));
		host.tap("videocall_btn_hangup");
		// Ending the call must both idle the line and close the video screen.
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.IDLE && !on(VideoActivity.class), 5000));
	}
}
