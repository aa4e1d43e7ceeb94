/*
 * Stand-in for the telephone conference servers, served by HttpStandIn on 127.0.0.1: the
 * conference server at "/conference/" (ListHistoryConferences, paged, by the token's account;
 * CreateConference) and the media control server at "/mediax/controlService" (opType and the JSON
 * requestData: controlLogin, getConferenceMemberStatus, inviteNew, the member controls and the
 * conference controls). Conferences and their members live in memory. The stand-in "rings" a
 * member on each status poll: dialing (1) becomes joining (2), then in the conference (0); a number
 * that is not 5 or more digits becomes "no such number" (4). The conference is "dialing" (2) until
 * the chair is in, then running (3). A recorded conference gives a recording address
 * (recordFileUrl) that the device's player (AppHost) plays.
 */
package cn.calnotra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.calnotra.host.ImData.Account;

public class HttpConference {

	private static final int CODE_OK = 200;
	private static final int CODE_FAIL = 500;
	/** 令牌无效 */
	private static final int CODE_TOKEN = 301;
	/** 没有（更多的）历史会议 */
	private static final int CODE_NO_RECORD = 472;
	/** 每位成员每分钟的费用（元） */
	private static final BigDecimal PRICE = new BigDecimal("0.10");
	private static final long MINUTE = 60000L;

	static class Member {
		int id;
		String name;
		String phone;
		int role = 2;
		int state = 1;
		long enter;
		long leave;
		int mute;
		int canListen = 1;
		int callout = 1;
	}

	static class Conference {
		long tmConfId;
		int conferenceId;
		String pwd;
		int owner;
		String userName;
		String subject;
		String hostNum;
		long created;
		long end;
		int state = 2;
		boolean recording;
		boolean recorded;
		boolean ring;
		String key;
		int nextMemberId = 1;
		final List<Member> members = new ArrayList<Member>();

		Member add(String name, String phone, int role) {
			Member m = new Member();
			m.id = nextMemberId++;
			m.name = name;
			m.phone = phone;
			m.role = role;
			members.add(m);
			return m;
		}
	}

	/** 会议，按发起的先后 */
	private final List<Conference> conferences = new ArrayList<Conference>();
	private final Random random = new Random();
	private final String base;
	/** 服务器停机：每个请求回 HTTP 503 */
	public volatile boolean down;

	public HttpConference(HttpServer server) {
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/conference/", this::conference);
		server.createContext("/mediax/controlService", this::control);
		seed();
	}

	/** 张三的 11 次历史会议（两页），和李四、王五、一个外部号码；最近的一次有录音，第二次张三也用壹信号码入会 */
	private void seed() {
		ImData data = ImServer.get().data();
		Account zs = data.byNbr(80000001);
		Account ls = data.byNbr(80000002);
		Account ww = data.byNbr(80000003);
		long now = System.currentTimeMillis();
		for (int i = 11; i >= 1; i--) {
			Conference c = newConference(zs.nbr, zs.nickName, zs.mobile, "项目周会" + i);
			c.created = now - i * 24 * 3600000L;
			c.end = c.created + 30 * MINUTE;
			c.state = 4;
			c.recorded = i == 1;
			c.add(zs.nickName, zs.mobile, 1);
			if (i == 2) {
				// 主持人又用壹信号码入会
				c.add(zs.nickName, String.valueOf(zs.nbr), 2);
			}
			c.add(ls.nickName, ls.mobile, 2);
			c.add(ww.nickName, ww.mobile, 2);
			c.add("陈七", "13900000007", 2);
			for (Member m : c.members) {
				m.state = 3;
				m.enter = c.created;
				m.leave = c.end;
			}
		}
	}

	private Conference newConference(int owner, String userName, String hostNum, String subject) {
		Conference c = new Conference();
		c.tmConfId = conferences.size() + 1;
		c.conferenceId = 70001 + conferences.size();
		c.pwd = String.format("%04d", 1000 + random.nextInt(9000));
		c.owner = owner;
		c.userName = userName;
		c.hostNum = hostNum;
		c.subject = subject;
		c.created = System.currentTimeMillis();
		conferences.add(c);
		return c;
	}

	private String recordUrl(Conference c) {
		return base + "/conference/record/" + c.conferenceId + ".mp3";
	}

	private static JSONObject reply(int code, String describe) {
		return HttpStandIn.reply(code, describe);
	}

	private void answer(HttpExchange ex, Answer answer) throws IOException {
		Map<String, String> p = HttpStandIn.params(ex);
		if (down) {
			HttpStandIn.send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject json;
		try {
			synchronized (this) {
				json = answer.answer(p);
			}
		} catch (JSONException | RuntimeException e) {
			json = reply(CODE_FAIL, "请求数据错误 " + e);
		}
		HttpStandIn.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private interface Answer {
		JSONObject answer(Map<String, String> p) throws JSONException;
	}

	private void conference(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/ListHistoryConferences")) {
			answer(ex, this::history);
		} else if (path.endsWith("/CreateConference")) {
			answer(ex, this::create);
		} else {
			answer(ex, p -> reply(CODE_FAIL, "不支持的请求 " + path));
		}
	}

	private JSONObject history(Map<String, String> p) throws JSONException {
		Account a = ImServer.get().accountByToken(p.get("token"));
		if (a == null) {
			return reply(CODE_TOKEN, "令牌无效");
		}
		int page = Integer.parseInt(p.getOrDefault("currentPage", "1"));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
		List<Conference> mine = new ArrayList<Conference>();
		for (int i = conferences.size() - 1; i >= 0; i--) {
			if (conferences.get(i).owner == a.nbr) {
				mine.add(conferences.get(i));
			}
		}
		int from = (page - 1) * size;
		if (page < 1 || size < 1 || from >= mine.size()) {
			return reply(CODE_NO_RECORD, "暂无历史会议");
		}
		JSONArray list = new JSONArray();
		for (Conference c : mine.subList(from, Math.min(mine.size(), from + size))) {
			list.put(info(c));
		}
		return reply(CODE_OK, "").put("total", mine.size()).put("conferences", list);
	}

	/** 发起会议：参会人员 genelPhones 为 "名称(号码)" 以逗号相连，发起人 hostNum 为主持人 */
	private JSONObject create(Map<String, String> p) throws JSONException {
		Account a = ImServer.get().accountByToken(p.get("token"));
		if (a == null) {
			return reply(CODE_TOKEN, "令牌无效");
		}
		String phones = p.getOrDefault("genelPhones", "");
		if (phones.isEmpty()) {
			return reply(CODE_FAIL, "没有参会人员");
		}
		String subject = p.getOrDefault("subject", "");
		String hostNum = p.getOrDefault("hostNum", "");
		Conference c = newConference(a.nbr, a.nickName, hostNum, subject);
		c.add(a.nickName, hostNum, 1).callout = 0;
		for (String one : phones.split(",")) {
			int open = one.lastIndexOf('(');
			if (open < 0 || !one.endsWith(")")) {
				conferences.remove(c);
				return reply(CODE_FAIL, "参会人员格式错误：" + one);
			}
			c.add(one.substring(0, open), one.substring(open + 1, one.length() - 1), 2);
		}
		return reply(CODE_OK, "发起会议成功").put("tmConferenceInfo", info(c));
	}

	/** 一次会议，字段同应用的 TmConferenceInfo，成员同 TmMemberInfo（时间为 yyyy-MM-dd HH:mm:ss） */
	private JSONObject info(Conference c) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long until = c.end > 0 ? c.end : System.currentTimeMillis();
		BigDecimal charge = BigDecimal.ZERO;
		long billMinute = 0;
		JSONArray members = new JSONArray();
		for (Member m : c.members) {
			long minutes = m.enter == 0 ? 0 : ((m.leave > 0 ? m.leave : until) - m.enter + MINUTE - 1) / MINUTE;
			billMinute += minutes;
			charge = charge.add(PRICE.multiply(BigDecimal.valueOf(minutes)));
			JSONObject o = new JSONObject().put("tmMemberId", c.tmConfId * 1000 + m.id).put("tmConfId", c.tmConfId)
					.put("memberName", m.name).put("mobile", m.phone).put("memberRole", m.role)
					.put("billMinute", minutes);
			if (m.enter > 0) {
				o.put("enterTime", format.format(new Date(m.enter)));
			}
			if (m.leave > 0) {
				o.put("exitTime", format.format(new Date(m.leave)));
			}
			members.put(o);
		}
		return new JSONObject().put("tmConfId", c.tmConfId).put("conferenceId", String.valueOf(c.conferenceId))
				.put("conferencePwd", c.pwd).put("accNbr", String.valueOf(c.owner)).put("userName", c.userName)
				.put("subject", c.subject).put("conferenceState", c.state).put("scheduserMobile", c.hostNum)
				.put("accessNumber", "4008200100").put("chargeSum", charge.setScale(2, RoundingMode.HALF_UP).toPlainString())
				.put("createdTimeLong", c.created).put("startTimeLong", c.created).put("endTimeLong", c.end)
				.put("billMinute", billMinute).put("recordStatus", c.recorded ? 1 : 0)
				.put("recordFileUrl", c.recorded ? recordUrl(c) : "").put("tmMemberInfos", members);
	}

	private void control(HttpExchange ex) throws IOException {
		answer(ex, this::control);
	}

	private JSONObject control(Map<String, String> p) throws JSONException {
		String op = p.getOrDefault("opType", "");
		JSONObject req = new JSONObject(p.getOrDefault("requestData", "{}"));
		if (op.equals("controlLogin")) {
			return controlLogin(req);
		}
		Conference c = null;
		for (Conference x : conferences) {
			if (x.key != null && x.key.equals(req.optString("controlKey"))) {
				c = x;
			}
		}
		if (c == null) {
			return reply(CODE_FAIL, "会议控制密钥无效");
		}
		switch (op) {
		case "getConferenceMemberStatus":
			return status(c);
		case "inviteNew": {
			String phone = req.optString("memberPhone");
			for (Member m : c.members) {
				if (m.phone.equals(phone) && m.state <= 2) {
					return reply(CODE_FAIL, "该号码已在会议中");
				}
			}
			Member m = c.add(req.optString("memberName", phone), phone, 2);
			return reply(CODE_OK, "已邀请").put("memberId", m.id);
		}
		case "invite":
		case "hangup":
		case "openMemberRing":
		case "mute":
		case "cancelMute":
		case "setSilence":
		case "cancelSetSilence":
			return memberControl(c, op, req.optString("memberId"));
		case "muteAll":
		case "cancelMuteAll":
			for (Member m : c.members) {
				if (m.role != 1) {
					m.mute = op.equals("muteAll") ? 1 : 0;
				}
			}
			return reply(CODE_OK, "");
		case "startRecord":
			c.recording = true;
			c.recorded = true;
			return reply(CODE_OK, "");
		case "pauseRecord":
			c.recording = false;
			return reply(CODE_OK, "");
		case "openConferenceRing":
		case "cancelConferenceRing":
			c.ring = op.equals("openConferenceRing");
			return reply(CODE_OK, "");
		default:
			return reply(CODE_FAIL, "不支持的操作 " + op);
		}
	}

	/** 控制登录：reqStr 为发起人壹信号 + 会议密码 * 97 */
	private JSONObject controlLogin(JSONObject req) throws JSONException {
		int id = req.optInt("conferenceId");
		String accNbr = req.optString("accNbr");
		for (Conference c : conferences) {
			if (c.conferenceId == id && c.state <= 3 && String.valueOf(c.owner).equals(accNbr)
					&& req.optLong("reqStr") == c.owner + Long.parseLong(c.pwd) * 97) {
				if (c.key == null) {
					c.key = Long.toHexString(random.nextLong());
				}
				return reply(CODE_OK, "").put("controlKey", c.key);
			}
		}
		return reply(CODE_FAIL, "会议号或密码错误");
	}

	/** 每查询一次，正在呼叫的成员前进一步 */
	private JSONObject status(Conference c) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray list = new JSONArray();
		for (Member m : c.members) {
			if (m.state == 1) {
				m.state = m.phone.matches("\\d{5,}") ? 2 : 4;
			} else if (m.state == 2) {
				m.state = 0;
				m.enter = now;
				m.leave = 0;
			}
			if (m.role == 1 && m.state == 0 && c.state == 2) {
				c.state = 3;
			}
			list.put(new JSONObject().put("memberId", m.id).put("memberName", m.name).put("memberPhone", m.phone)
					.put("memberRole", m.role).put("enterTime", m.enter).put("leaveTime", m.leave).put("state", m.state)
					.put("isMute", m.mute).put("canListen", m.canListen).put("calloutFlag", m.callout));
		}
		return reply(CODE_OK, "").put("conferenceState", c.state).put("recordStatus", c.recording ? 1 : 0)
				.put("conferenceMember", list);
	}

	/** 成员控制，memberId 可为以逗号相连的多个 */
	private JSONObject memberControl(Conference c, String op, String ids) throws JSONException {
		List<Member> chosen = new ArrayList<Member>();
		for (String id : ids.split(",")) {
			Member found = null;
			for (Member m : c.members) {
				if (String.valueOf(m.id).equals(id.trim())) {
					found = m;
				}
			}
			if (found == null) {
				return reply(CODE_FAIL, "没有这个成员 " + id);
			}
			chosen.add(found);
		}
		for (Member m : chosen) {
			switch (op) {
			case "invite":
			case "openMemberRing":
				m.state = 1;
				m.callout = 1;
				break;
			case "hangup":
				m.state = 3;
				m.leave = System.currentTimeMillis();
				break;
			case "mute":
			case "cancelMute":
				m.mute = op.equals("mute") ? 1 : 0;
				break;
			default:
				m.canListen = op.equals("setSilence") ? 0 : 1;
				break;
			}
		}
		return reply(CODE_OK, "");
	}
}
