/*
 * Checks three teleconference rules: how TmCache turns the picked members into the members string
 * of the create-conference parameters, which text each member state puts on a head tag, and that
 * the history screen shows "暂无记录" when no conference exists. The first test sets the current user
 * in GlobalVarData before building the parameters. The last test drives the app through the host
 * and login of AppTestBase.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.activity.teleconference.history.HistoryActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;

/** 电话会议所依据的规则：发起时成员的写法、成员状态的显示、历史会议为空 */
public class TeleconferenceRulesTest extends AppTestBase {

	/**
	 * Builds a member with only a name and a phone number, as the member picker would add it.
	 */
	private static TmMemberBean bean(String name, String phone) {
		TmMemberBean b = new TmMemberBean();
		b.setName(name);
		b.setPhoneNum(phone);
		return b;
	}

	/** 发起会议的成员为 "名称(号码)"：名称里的括号改全角，号码只留数字，长号码去掉 86/0086，自己（壹信号码）不算 */
	@Test
	public void membersAreWrittenAsNameAndPhoneWithoutSelf() {
		UserInfoBean me = new UserInfoBean();
		me.simbaid = 80000001;
		me.mobile = "13800000001";
		// The current user must be set before getParams, because the member whose phone equals
		// this simbaid is left out of the string.
		GlobalVarData.getInstance().setCurrentUser(me);
		TmCache.initContactBeansForStartTm();
		TmCache.addOneContactBeanForStartTm(bean("王(小)五", "+86 138-0000-0003"));
		TmCache.addOneContactBeanForStartTm(bean("李四", "008613800000002"));
		TmCache.addOneContactBeanForStartTm(bean("短号", "8612345"));
		TmCache.addOneContactBeanForStartTm(bean("张三", "80000001"));

		CreateConferenceParams p = TmCache.getParams(CreateConferenceParams.TYPE_immediately, "13800000001", "周会",
				"2026-12-14", "10:00:00");
		// Traced: "+86 138-0000-0003" keeps its digits 8613800000003 and drops 86.
		// "008613800000002" drops 0086. The short "8612345" keeps its 86. "80000001" is the user's
		// own number and is left out.
		assertEquals("王（小）五(13800000003),李四(13800000002),短号(8612345)", p.getGenelPhonesStr());
		assertEquals("13800000001", p.toMap().get("hostNum"));
	}

	/** 成员头像上的状态：各状态的文字，会议中显示名字，静音或不能听时不显示，未知状态为 null */
	@Test
	public void memberStateTags() {
		// Index 0 is null so that tags[state] lines up with states 1 to 8.
		String[] tags = { null, "拨号中", "加入中", "已离开", "不存在", "对方忙", "无应答", "已拒绝", "呼失败" };
		TmMemberStatusInfo m = new TmMemberStatusInfo();
		m.setMemberName("李四");
		for (int state = 1; state <= 8; state++) {
			m.setState(state);
			assertEquals(tags[state], m.getHeadTagStr());
		}
		m.setState(TmMemberStatusInfo.State_ing);
		assertTrue(m.isInConference());
		assertEquals("李四", m.getHeadTagStr());
		m.setIsMute(1);
		assertEquals("", m.getHeadTagStr());
		m.setIsMute(0);
		m.setCanListen(0);
		assertEquals("", m.getHeadTagStr());
		m.setCanListen(1);
		// A state outside the known ones gives null, not an empty string.
		m.setState(-1);
		assertNull(m.getHeadTagStr());
	}

	/** 没有历史会议（服务器回 472）：列表隐藏，显示“暂无”的提示 */
	@Test
	public void historyWithoutConferencesShowsNoRecord() {
		login("80000002", "123456");
		host.tap("rbtn_discover");
		host.swipe("discoverfrag_lv", "up");
		host.tap("历史电话会议");
		waitFor(HistoryActivity.class);
		// Passes the screen dump as the failure message and gives the server's reply up to 5
		// seconds.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("暂无记录") != null, 5000));
		assertNull(host.find("historyFragment_lv"));
	}
}
