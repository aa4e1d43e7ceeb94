/*
 * Covers the teleconference screens: history and its details, choosing members by hand, from phone
 * contacts or from a past meeting, starting a meeting from a chat, in-meeting controls, and
 * inviting people into a running meeting. Tests navigate with taps, then poll TmCurrentState
 * through the member, inConference and info helpers; a status thread fills that state with member
 * states and info texts. The conference HTTP stub's down flag makes the server unreachable.
 * TmCache's static start list is cleared before each test so members from an earlier test do not
 * carry over.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.history.HistoryActivity;
import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.cache.RecordPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 电话会议：历史会议、详情和选人、从聊天发起、选择成员发起、会控、邀请新成员（TM-*） */
public class TeleconferenceJobsTest extends AppTestBase {

	/** 发起列表是静态的，上一个测试留下的清掉，和新进程一样 */
	@Before
	public void freshStartList() {
		TmCache.clearLstBeanForStartTm();
	}

	private int count(String id) {
		// Adapter count, which includes any list header and footer rows.
		return ((AdapterView<?>) host.find(id)).getCount();
	}

	private boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** 张三登录，从发现打开电话会议 */
	private void openConference() {
		login("80000001", "123456");
		host.tap("rbtn_discover");
		host.tap("电话会议");
		waitFor(ConferenceMainActivity.class);
	}

	/** 会议中某个成员的状态（状态查询线程写入，这里读副本） */
	private TmMemberStatusInfo member(String name) {
		// Returns the first member with that name, or null when there is none, including a member
		// who was never added.
		for (TmMemberStatusInfo m : TmCurrentState.getInstance().getCurrentMemberStatusInfos()) {
			if (name.equals(m.getMemberName())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * True only when every name is found and that member is in the conference; with no names it
	 * returns true.
	 */
	private boolean inConference(String... names) {
		for (String name : names) {
			TmMemberStatusInfo m = member(name);
			if (m == null || !m.isInConference()) {
				return false;
			}
		}
		return true;
	}

	private boolean info(String text) {
		for (String s : TmCurrentState.getInstance().getTmInfoChangeTexts()) {
			// Matches on the end of each text, so any leading part is ignored.
			if (s.endsWith(text)) {
				return true;
			}
		}
		return false;
	}

	/** TM-HIST：从发现打开；服务器不通时首页显示错误，恢复后重新加载；每页 10 个，拉到底上拉加载下一页，下拉重新加载 */
	@Test
	public void historyPagesReloadsAndRetries() {
		login("80000001", "123456");
		host.tap("rbtn_discover");
		host.swipe("discoverfrag_lv", "up");
		// The server is made unreachable before the history screen opens, so its first load fails.
		http.conference.down = true;
		host.tap("历史电话会议");
		waitFor(HistoryActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("global_button_error") != null, 5000));
		assertEquals("网络请求失败，请稍后再试", text("global_tv_error"));

		// After the stub is back up, the error button reloads the first page.
		http.conference.down = false;
		host.tap("global_button_error");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("项目周会1") != null, 5000));
		// 列表的头和尾之外 10 行，还有下一页
		assertEquals(12, count("list"));
		PullToRefreshListView lv = (PullToRefreshListView) host.find("historyFragment_lv");
		// Both pull directions stay enabled while more pages may follow.
		assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
		AbsListView list = lv.getRefreshableView();
		// Swipes at most twenty times, until the last row is visible, so the pull from the end can
		// fire.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			host.swipe("list", "up");
		}
		host.pull("historyFragment_lv", false);
		// Thirteen rows mean eleven meetings plus header and footer, so the second page added one
		// meeting.
		assertTrue(host.waitUntil(() -> list.getCount() == 13, 5000));
		// With no further page, only pulling from the start is left.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			host.swipe("list", "down");
		}
		// Pulling from the start reloads the first page alone, back to ten meetings plus two rows.
		host.pull("historyFragment_lv", true);
		assertTrue(host.waitUntil(() -> list.getCount() == 12, 5000));
	}

	/** TM-HIST-DETAIL、TM-HIST-PICK：展开的会议列出主持人以外的成员和费用，可听录音；点成员选入（自己不行），确定后带着他们回到电话会议 */
	@Test
	public void historyDetailPicksMembersForNewConference() {
		openConference();
		host.tap("title_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("项目周会2") != null, 5000));
		host.tap("项目周会1");
		assertEquals("会议费用:12.00元", text("tm_itemHistoryMeeting3_tv_charge"));
		// The expanded meeting lists three members, the host excluded.
		assertEquals(3, count("tm_itemHistoryMeeting3_lv"));
		host.tap("tm_itemHistoryMeeting3_iv_play");
		// Playback needs this dialog confirmed before it starts.
		host.tap("确定");
		assertTrue(host.waitUntil(() -> RecordPlayer.getInstance().isPlaying(), 5000));
		host.tap("tm_itemHistoryMeeting3_iv_play");
		// A second tap on the play icon stops playback at once.
		assertTrue(!RecordPlayer.getInstance().isPlaying());

		host.tap("项目周会1");
		host.tap("项目周会2");
		// The second meeting lists four members.
		assertEquals(4, count("tm_itemHistoryMeeting3_lv"));
		host.tap("80000001");
		// The account's own number cannot be chosen.
		assertTrue(toast("不能选择自己为成员"));
		host.tap("李四");
		host.tap("王五");
		assertEquals("确定(2)", text("history_btn_sure"));
		host.tap("item_hlistview_iv");
		// The button counts the chosen members, so it drops from 2 to 1.
		assertEquals("确定(1)", text("history_btn_sure"));
		host.tap("李四");
		host.tap("history_btn_sure");
		waitFor(ConferenceMainActivity.class);
		assertEquals(4, count("conferenceMain_gv_members"));
		assertNotNull(host.find("王五"));
		assertNotNull(host.find("李四"));
	}

	/** TM-SELECT、TM-CREATE：没有成员时不发起；手工输入两人后发起，服务器收到 "名称(号码)"（括号改全角，86 去掉，不含自己），成员随呼叫入会 */
	@Test
	public void selectedMembersStartConference() {
		openConference();
		host.tap("conferenceMain_btn_start");
		assertTrue(toast("请先添加参会人员"));

		host.tap("添加");
		host.tap("手工输入");
		// The name's half-width brackets must reach the server as full-width ones.
		host.type("manul_edit_name", "王(小)五");
		// 没有号码时不能添加
		assertTrue(!host.find("manul_btn_add").isEnabled());
		// The leading 86 must be removed, leaving 13800000003.
		host.type("manul_edit_phonenum", "8613800000003");
		host.tap("manul_btn_add");
		host.type("manul_edit_name", "陈七");
		host.type("manul_edit_phonenum", "13900000007");
		host.tap("manul_btn_add");
		host.tap("selectcontact_btn_sure");
		waitFor(ConferenceMainActivity.class);
		assertEquals(4, count("conferenceMain_gv_members"));

		host.tap("conferenceMain_btn_start");
		assertTrue(host.screen(), host.waitUntil(() -> inConference("王（小）五", "陈七"), 10000));
		assertEquals("13800000003", member("王（小）五").getMemberPhone());
		// Three members: the two added plus the caller, who is chair.
		assertEquals(3, TmCurrentState.getInstance().getCurrentMemberStatusInfos().size());
		assertTrue(member("张三").isChair());
		// The state text shows the running time once the meeting has started.
		assertTrue(host.screen(), host.waitUntil(() -> text("conferenceMain_tv_state").contains("会议已进行"), 5000));
	}

	/** TM-SELECT（手机通讯录）：通讯录早已读完，选人页的手机通讯录列出联系人，选吴三带回电话会议 */
	@Test
	public void phoneContactIsSelected() {
		openConference();
		host.tap("添加");
		host.tap("手机通讯录");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("吴三") != null, 10000));
		host.tap("吴三");
		host.tap("selectcontact_btn_sure");
		waitFor(ConferenceMainActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("吴三") != null, 5000));
		assertEquals(3, count("conferenceMain_gv_members"));
	}

	/** TM-FROM-CHAT、TM-CTRL：从群聊发起，成员为群里除自己以外的人；会中静音、移出、重新呼叫、全体静音、录音、彩铃 */
	@Test
	public void groupChatConferenceIsControlled() {
		login("80000001", "123456");
		assertTrue(peer.sendGroupChat("80000002", 5001, "开个会"));
		assertTrue(host.waitUntil(() -> host.find("项目群") != null, 5000));
		host.tap("项目群");
		waitFor(ChatActivity.class);
		host.tap("chat_img_select");
		host.tap("电话会议");
		waitFor(ConferenceMainActivity.class);
		// Starting from the group chat fills the grid with the group's members.
		assertEquals(4, count("conferenceMain_gv_members"));
		host.tap("conferenceMain_btn_start");
		assertTrue(host.screen(), host.waitUntil(() -> inConference("李四", "王五"), 10000));

		host.tap("李四");
		host.tap("静音");
		// Muting is confirmed from the member state the status thread writes.
		assertTrue(host.waitUntil(() -> member("李四").isMute(), 10000));
		host.tap("王五");
		host.tap("移出会议");
		// The removed member's cell then shows the text for having left.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("已离开") != null, 10000));
		host.tap("王五");
		host.tap("重新呼叫");
		// Calling the member again brings them back into the meeting and records a success text.
		assertTrue(host.waitUntil(() -> inConference("王五"), 10000));
		assertTrue(info("重新呼叫【王五】成功"));

		host.tap("conferenceMain_btn_muteAll");
		host.tap("conferenceMain_btn_record");
		host.tap("conferenceMain_btn_ring");
		// 三个请求并发，回答的先后不定：等三个按钮都变了
		assertTrue(host.screen(), host.waitUntil(() -> "取消全体静音".equals(text("conferenceMain_btn_muteAll"))
				&& "暂停录音".equals(text("conferenceMain_btn_record")) && "关闭彩铃".equals(text("conferenceMain_btn_ring")), 5000));
		// A second tap on record pauses it, and the button goes back to its start label.
		host.tap("conferenceMain_btn_record");
		assertTrue(host.waitUntil(() -> "开始录音".equals(text("conferenceMain_btn_record")), 5000));
		assertTrue(info("关闭会议录音"));
	}

	/** TM-INVITE：会议中添加两人，每人一个请求，提示各人的结果，号码不存在的显示“不存在” */
	@Test
	public void invitesNewMembersIntoRunningConference() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "开会"));
		assertTrue(host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		host.tap("chat_img_select");
		host.tap("电话会议");
		waitFor(ConferenceMainActivity.class);
		host.tap("conferenceMain_btn_start");
		assertTrue(host.screen(), host.waitUntil(() -> inConference("李四"), 10000));

		host.tap("添加");
		host.tap("手工输入");
		host.type("manul_edit_name", "赵六");
		host.type("manul_edit_phonenum", "13800000004");
		host.tap("manul_btn_add");
		host.type("manul_edit_name", "孙八");
		// 123 is a number that does not exist, yet the invite request still reports success.
		host.type("manul_edit_phonenum", "123");
		host.tap("manul_btn_add");
		host.tap("selectcontact_btn_sure");
		// The confirmation lists each new member's name and number before the invites are sent.
		assertEquals("确定添加:【赵六】13800000004【孙八】123到会议?", text("dialog_text_message"));
		host.tap("确定");
		waitFor(ConferenceMainActivity.class);
		// Each new member gets a separate request and success text.
		assertTrue(host.waitUntil(() -> info("邀请赵六13800000004进入会议成功") && info("邀请孙八123进入会议成功"), 5000));
		assertTrue(host.screen(), host.waitUntil(() -> inConference("赵六"), 10000));
		// The member whose number does not exist ends in State_numNoExist instead of joining.
		assertEquals(TmMemberStatusInfo.State_numNoExist, member("孙八").getState());
		// Someone who was never in this meeting is not in the state list.
		assertNull(member("王五"));
	}
}
