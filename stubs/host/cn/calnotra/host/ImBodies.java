/*
 * Part of the stand-in IM server: the XML bodies of the server's answers (GetImPktRowBodyCopy), in
 * the form the client's parsers read them. Record attributes follow the beans that read them
 * (UserInfoBean, GroupBean, GroupRelationBean, FriendRelationBean, FriendGroupBean …) and the
 * parse methods of im.parsexml.
 */
package cn.calnotra.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImData.FriendGroup;
import cn.calnotra.host.ImData.Tribe;
import cn.calnotra.host.ImXml.Rec;

public final class ImBodies {

	private ImBodies() {
	}

	/** 27028: one record per configuration entry. */
	static String config(Map<String, String> config) {
		List<Rec> l = new ArrayList<Rec>();
		for (Map.Entry<String, String> e : config.entrySet()) {
			l.add(ImXml.rec("record").a("key", e.getKey()).a("value", e.getValue()));
		}
		return ImXml.recordset(l);
	}

	/** 27029: the number found for the login name. */
	static String nbr(Account a) {
		return ImXml.recordset(ImXml.rec("record").a("nbr", a.nbr).a("inner_id", a.innerId).a("login_name", a.loginName));
	}

	/** 27030: the authenticated account and its token. */
	static String auth(Account a, String token) {
		return ImXml.recordset(ImXml.rec("record").a("nbr", a.nbr).a("inner_id", a.innerId).a("token", token));
	}

	/** The profile attributes UserInfoBean reads. */
	static Rec user(String name, Account a) {
		return ImXml.rec(name).a("inner_id", a.innerId).a("nbr", a.nbr).a("nick_name", a.nickName).a("sex", a.sex).a("face_custom", a.faceCustom)
				.a("pic_url", a.picUrl).a("mobile", a.mobile).a("email", a.email).a("birthday", a.birthday).a("home_phone", a.homePhone)
				.a("office_phone", a.officePhone).a("tel_fix_work_ext", a.telFixWork).a("self_info_ver", a.selfInfoVer)
				.a("person_label", a.personLabel).a("headship", a.headship).a("login_name", a.loginName);
	}

	/**
	 * 27031 (ImXmlParseUtil.parseUserData): &lt;recordset name="user"&gt; the own profile,
	 * &lt;recordset name="tribe"&gt; every group and discussion the user is in, &lt;recordset
	 * name="enterprise"&gt; the organisation version and its file (ent_id org_ver org_url),
	 * &lt;recordset name="uace"&gt; the department visibility rows (type obj).
	 */
	static String userData(ImServer s, Account a) {
		StringBuilder sb = new StringBuilder("<user_data>");
		sb.append(named("user", java.util.Collections.singletonList(user("record", a))));
		List<Rec> tribes = new ArrayList<Rec>();
		for (Tribe t : s.data.tribes.values()) {
			if (t.members.containsKey(a.innerId)) {
				tribes.add(tribeRec(t).a("clan_id", t.id).a("tribe_name", t.name).a("tdbs", t.tdbs).a("pic", t.pic));
			}
		}
		sb.append(named("tribe", tribes));
		List<Rec> uace = new ArrayList<Rec>();
		for (String[] u : a.uace) {
			uace.add(ImXml.rec("record").a("type", u[0]).a("obj", u[1]));
		}
		sb.append(named("uace", uace));
		ImData.Company c = s.data.company;
		if (c != null && !s.data.deptTreeOf(a.innerId).isEmpty()) {
			String url = s.config().get("org_url");
			sb.append(named("enterprise", java.util.Collections.singletonList(ImXml.rec("record").a("ent_id", c.enterId).a("org_ver", c.ver)
					.a("org_url", url))));
		}
		return sb.append("</user_data>").toString();
	}

	static String named(String name, List<Rec> records) {
		StringBuilder sb = new StringBuilder("<recordset name=\"").append(name).append("\">");
		for (Rec r : records) {
			sb.append(r.xml());
		}
		return sb.append("</recordset>").toString();
	}

	/** 27637 / 27633: one profile. */
	static String userInfo(ImServer s, Account a, Account viewer) {
		return ImXml.recordset(user("record", a));
	}

	/**
	 * 27033 (ImXmlParseUtil.parseFriendGroup): &lt;recordset name="group"&gt; group_id group_name per
	 * friend group (the default group 0 too), &lt;recordset name="buddy"&gt; per buddy its
	 * group_id, buddy_nick_memo and profile (FriendRelationBean, UserInfoBean).
	 */
	static String friendGroups(ImServer s, Account a) {
		List<Rec> groups = new ArrayList<Rec>();
		List<Rec> buddies = new ArrayList<Rec>();
		for (FriendGroup g : a.friendGroups) {
			groups.add(ImXml.rec("record").a("group_id", g.id).a("group_name", g.name));
			for (Map.Entry<Integer, String> b : g.buddies.entrySet()) {
				Account buddy = s.data.byInnerId(b.getKey());
				if (buddy != null) {
					buddies.add(user("record", buddy).a("group_id", g.id).a("buddy_nick_memo", b.getValue() == null ? "" : b.getValue()));
				}
			}
		}
		return "<buddy_list>" + named("group", groups) + named("buddy", buddies) + "</buddy_list>";
	}

	/** 27032: GroupRelationBean and UserInfoBean.parseGroupRelation per member. */
	static String tribeMembers(ImServer s, Tribe t) {
		List<Rec> l = new ArrayList<Rec>();
		for (Map.Entry<Integer, Integer> m : t.members.entrySet()) {
			Account a = s.data.byInnerId(m.getKey());
			if (a == null) {
				continue;
			}
			l.add(ImXml.rec("record").a("clan_id", t.id).a("inner_id", a.innerId).a("nick_name", a.nickName).a("nbr", a.nbr).a("sex", a.sex)
					.a("popedom_flag", m.getValue()).a("person_label", a.personLabel));
		}
		return ImXml.recordset(l);
	}

	/** 27639 / 27657: GroupBean.parseGroupInfo. */
	static String tribeInfo(ImServer s, Tribe t) {
		return ImXml.recordset(tribeRec(t));
	}

	static Rec tribeRec(Tribe t) {
		return ImXml.rec("record").a("tribe_id", t.id).a("count", t.members.size()).a("clan_name", t.name).a("auth_flag", t.authFlag)
				.a("broadcast", t.broadcast).a("clan_buddy_version", t.ver).a("memo", t.memo).a("pic_id", t.pic).a("synopsis", t.synopsis)
				.a("server_id", t.tdbs).a("type", t.type).a("ver", t.ver).a("creator", t.creatorNbr);
	}

	/** 27650: GroupBean.parseCreateGroup. */
	static String createdTribe(Tribe t, Account creator) {
		return ImXml.recordset(ImXml.rec("record").a("tribe_name", t.name).a("tribe_id", t.id).a("server_id", t.tdbs).a("pic", t.pic)
				.a("broadcast", t.broadcast).a("synopsis", t.synopsis).a("acc_nbr", creator.nbr));
	}

	/** 27646 (and 27647/27648): GroupBean.parseDiscussion. */
	static String createdDiscussion(Tribe t) {
		return ImXml.recordset(ImXml.rec("record").a("tribe_name", t.name).a("tribe_id", t.id).a("server_id", t.tdbs));
	}

	/** 27649 / 27652 / 27654: GroupXmlParseUtil.parseQuitGroup. */
	static String tribeIdRecord(int gid) {
		return ImXml.recordset(ImXml.rec("record").a("tribe_id", gid));
	}

	/** 27640 / 27641 / 27642: the friend group (FriendGroupBean). */
	static String friendGroupOp(FriendGroup g, String oldName) {
		Rec r = ImXml.rec("record").a("group_id", g.id).a("group_name", g.name);
		if (oldName != null) {
			r.a("old_group_name", oldName).a("new_group_name", g.name);
		}
		return ImXml.recordset(r);
	}

	/** 27645: the deleted buddy. */
	static String deleteBuddy(Account b) {
		return ImXml.recordset(ImXml.rec("record").a("nbr", b.nbr).a("inner_id", b.innerId));
	}

	/** 22034: a friend request. */
	static String friendRequest(Account from, int fgId, Account to, String msg) {
		return ImXml.udMsg(ImXml.rec("add_buddy_invite").a("sender_inner_id", from.innerId).a("sender_nbr", from.nbr)
				.a("sender_nickname", from.nickName).a("recver_want_add_to_group_id", fgId).a("recver_inner_id", to.innerId)
				.a("recver_nbr", to.nbr).a("recver_nickname", to.nickName).a("msg", msg == null ? "" : msg));
	}

	/** 22035: the answer to a friend request (ret 0 agreed). */
	static String friendAnswer(Account answerer, Account requester, int fgId, int result, String msg) {
		return ImXml.udMsg(ImXml.rec("add_buddy_ret").a("ret", result).a("sender_inner_id", answerer.innerId).a("sender_nbr", answerer.nbr)
				.a("sender_nickname", answerer.nickName).a("recver_want_add_to_group_id", fgId).a("recver_inner_id", requester.innerId)
				.a("recver_nbr", requester.nbr).a("recver_nickname", requester.nickName).a("msg", msg == null ? "" : msg));
	}

	/** 22036 / 22037: a tribe invitation or join request. */
	static String joinTribeRequest(Tribe t, Account admin, Account member, int result) {
		return ImXml.udMsg(ImXml.rec("can_you_join_to_tribe").a("type", ImServer.UD_CAN_YOU_JOIN_TRIBE).a("tribe_id", t.id).a("tribe_name", t.name).a("tribe_type", t.type == 1 ? 3 : 0)
				.a("tribe_pic_id", t.pic).a("server_id", t.tdbs).a("admin_inner_id", admin.innerId).a("admin_user_id", admin.nbr)
				.a("admin_user_name", admin.nickName).a("new_inner_id", member.innerId).a("new_user_id", member.nbr)
				.a("new_user_name", member.nickName).a("ret", result));
	}

	/** 22038: the result of joining a tribe. */
	static String joinTribeResult(Tribe t, Account admin, Account member, int result) {
		return ImXml.udMsg(ImXml.rec("join_tribe_ret").a("type", ImServer.UD_JOIN_TRIBE_RET).a("ret", result).a("tribe_id", t.id).a("tribe_name", t.name)
				.a("tribe_type", t.type == 1 ? 3 : 0).a("tribe_pic_id", t.pic).a("server_id", t.tdbs).a("admin_inner_id", admin.innerId)
				.a("admin_user_id", admin.nbr).a("admin_user_name", admin.nickName).a("new_inner_id", member.innerId)
				.a("new_user_id", member.nbr).a("new_user_name", member.nickName));
	}

	/** 27638: an enterprise broadcast (the client escapes '&' itself, so values carry none). */
	static String entBroadcast(int busiType, int busiCode, String newVer, String minVer, int version, Map<String, String> extra) {
		Rec r = ImXml.rec("ent_broadcast").a("sid", "").a("busi_type", busiType).a("busi_code", busiCode).a("version", version);
		if (newVer != null) {
			r.a("new_ver", newVer);
		}
		if (minVer != null) {
			r.a("min_ver", minVer);
		}
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				r.a(e.getKey(), e.getValue() == null ? "" : e.getValue().replace("&", " "));
			}
		}
		return ImXml.udMsg(r);
	}
}
