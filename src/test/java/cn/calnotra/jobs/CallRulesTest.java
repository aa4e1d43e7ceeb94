/*
 * Checks the rules that calls depend on. SipCodeUtil turns SIP response codes into failure texts,
 * VoipManager saves call records, Contact scores keypad matches, and the dial pad refuses some
 * calls before dialling. Only callsRefusedBeforeDialling logs in and drives the UI; the other
 * tests call these methods directly. resetSip resets the peer and SIPhone state before each test
 * but does not clear the call-record table.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import com.mitatec.SipCodeUtil;

import com.mitatec.SIPhone;

import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.SipPeer;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.Contact;

/** 通话依据的规则：SIP 应答码的说明、呼叫前的拒绝、通话记录的种类和时长、拨号盘匹配 */
public class CallRulesTest extends AppTestBase {

	@Before
	public void resetSip() {
		SipPeer.get().reset();
		// 通话进程的状态和重新启动的进程一样（上一个测试结束时的挂断、注销可能还没有处理）
		SIPhone.getInstanceOpt().clearState();
	}

	/** 呼叫失败的原因按 SIP 应答码显示 */
	@Test
	public void sipCodesNameTheFailure() {
		// 403, 480 and 486 all give the busy text. An unlisted numeric code such as 500 is shown
		// in parentheses, and a non-numeric code such as "abc" is appended without them.
		String[][] cases = { { "402", "呼叫失败(余额不足)" }, { "403", "呼叫失败(对方正在通话中)" }, { "404", "呼叫失败(号码不存在)" },
				{ "408", "呼叫失败(对方未接听)" }, { "480", "呼叫失败(对方正在通话中)" }, { "486", "呼叫失败(对方正在通话中)" },
				{ "603", "呼叫失败(对方不在线)" }, { "500", "呼叫失败(500)" }, { "abc", "呼叫失败abc" } };
		for (String[] c : cases) {
			assertEquals(c[1], SipCodeUtil.codeToString(c[0]));
		}
	}

	/**
	 * CALL-PRECHECK 和拨号盘的输入检查：带 # 或中间带 * 的号码、没有数字的号码都提示号码不对；语音没有注册时提示注册失败；
	 * 空输入填回上次拨的号码；通话中再呼叫提示正在通话中
	 */
	@Test
	public void callsRefusedBeforeDialling() {
		// The account is refused before login, so registration fails from the start and the later
		// valid number hits the registration check.
		SipPeer.get().refuse("80000001", true);
		login("80000001", "123456");
		assertTrue(host.waitUntil(() -> "语音注册失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		host.tap("rbtn_discover");
		host.tap("语音通话");
		waitFor(DialActivity.class);
		// Badly formed numbers are rejected before registration is checked, so each gets the
		// wrong-number toast. The toast is reset so the next input cannot pass on a stale toast.
		for (String bad : new String[] { "12#3", "12*3", "abc" }) {
			host.type("et_input", bad);
			host.tap("免费电话");
			host.waitFor(100);
			assertEquals(bad, "请输入正确的号码", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		host.type("et_input", "80000002");
		host.tap("免费电话");
		assertTrue(host.waitUntil(() -> "语音电话注册失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Empty input does not call; it fills in the last dialled number, 80000002, which the
		// later free-call tap then uses.
		host.type("et_input", "");
		host.tap("免费电话");
		assertEquals("80000002", text("et_input"));

		// 服务端重新接受这个帐号，再注册后可以呼叫；通话中再拨提示正在通话中
		SipPeer.get().refuse("80000001", false);
		SIPhone.getInstanceOpt().reRegister();
		assertTrue(host.waitUntil(() -> SIPhone.getInstanceOpt().isRegSuccess, 5000));
		host.tap("免费电话");
		waitFor(CallingActivity.class);
		SipPeer.get().answer();
		assertTrue(host.waitUntil(() -> SipPeer.get().state() == SipPeer.State.TALKING, 5000));
		host.tap("header_layout_left");
		waitFor(DialActivity.class);
		host.type("et_input", "80000002");
		host.tap("免费电话");
		// Dialling while already TALKING is refused with a toast, and the app returns to the
		// existing call screen.
		assertTrue(host.waitUntil(() -> "正在通话中".equals(ShadowToast.getTextOfLatestToast()), 5000));
		waitFor(CallingActivity.class);
	}

	/** CALL-REC-SAVE 的记录：接通的呼入呼出记时长（秒），没接通的呼出记 0，没接的来电记为 miss 和响铃时长；视频通话不存本地 */
	@Test
	public void recordKindsAndDurations() {
		// The expected table shows how the flags combine. The third flag means incoming and the
		// fourth means connected: incoming and connected gives "in" 65, outgoing and connected
		// gives "out" 30, outgoing and not connected stores 0 instead of 12, and incoming and not
		// connected gives "miss" 8. The last flag set to true means video, and nothing is stored.
		VoipManager.saveCallRecordToDB("13900000001", "甲", true, true, 65, false);
		VoipManager.saveCallRecordToDB("13900000002", "乙", false, true, 30, false);
		VoipManager.saveCallRecordToDB("13900000003", "丙", false, false, 12, false);
		VoipManager.saveCallRecordToDB("13900000004", "丁", true, false, 8, false);
		VoipManager.saveCallRecordToDB("13900000005", "戊", false, true, 30, true);
		String[][] expected = { { "13900000001", "in", "65" }, { "13900000002", "out", "30" }, { "13900000003", "out", "0" },
				{ "13900000004", "miss", "8" } };
		for (String[] e : expected) {
			List<CallRecordBean> rows = DaoFactory.getInstance().getCallRecordDao().searchByNumber(e[0]);
			assertEquals(e[0], 1, rows.size());
			assertEquals(e[1], rows.get(0).call_type);
			assertEquals(Long.parseLong(e[2]), rows.get(0).call_time);
		}
		assertTrue(DaoFactory.getInstance().getCallRecordDao().searchByNumber("13900000005").isEmpty());
		// 65 seconds formats as 1 minute 5 seconds, and 0 formats as an empty string.
		assertEquals("1分5秒", CommonUtil.formatLongToTimeStr(65));
		assertEquals("", CommonUtil.formatLongToTimeStr(0));
	}

	/** DIAL-T9：拨号盘数字按键位匹配姓名全拼、首字母、全拼首字母混合和号码片段，全拼排在首字母前 */
	@Test
	public void dialPadMatchesNamesAndNumbers() {
		Contact lisi = new Contact("李四", "13800000002");
		lisi.addPhone("13800000002", 2, null);
		// match returns a score and records the level in matchValue; a full-spelling match must
		// score higher than an initials match.
		float full = lisi.match("5474");
		assertEquals(Contact.LEVEL_FULL, lisi.matchValue.matchLevel);
		float first = lisi.match("57");
		assertEquals(Contact.LEVEL_FIRST_LETTER, lisi.matchValue.matchLevel);
		assertTrue(full > first);
		// A partial spelling is classed as the pinyin level, a digit run from the phone number as
		// the phone level, and input matching nothing scores 0.
		lisi.match("547");
		assertEquals(Contact.LEVEL_PINYIN, lisi.matchValue.matchLevel);
		lisi.match("0002");
		assertEquals(Contact.LEVEL_PHONE, lisi.matchValue.matchLevel);
		assertEquals(0f, lisi.match("99"), 0f);
	}
}
