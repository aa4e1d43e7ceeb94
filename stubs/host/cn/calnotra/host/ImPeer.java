/*
 * Stands in for the other side of the IM service, for the start and the tests: other users (the
 * accounts no client is logged in as) send chat messages, friend requests and answers, act on
 * groups; the user's own other device sends; presence changes; the connection drops and returns;
 * the account is forced out; the server announces a new organisation version, a notice, a newer or a
 * minimum client version. Everything goes through ImServer, so the client hears of it the way it
 * would from the real server. Accounts are named by number (or login name).
 *
 *   ImPeer peer = ImServer.get().peer();
 *   peer.sendChat("80000002", "80000001", "你好");
 *   peer.awaitIdle(2000);
 */
package cn.calnotra.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImData.Tribe;
import cn.calnotra.host.ImServer.Delivery;

public class ImPeer {

	/** Chat item types as the client builds them: 1 text, 2 image ("imcc-http-" + address). */
	public static final int ITEM_TEXT = 1;
	public static final int ITEM_IMAGE = 2;

	private final ImServer server;

	ImPeer(ImServer server) {
		this.server = server;
	}

	public ImServer server() {
		return server;
	}

	/** The account with this number, login name or mobile; throws if there is none. */
	public Account account(String who) {
		synchronized (server) {
			Account a = server.data.byLoginInput(who);
			if (a == null) {
				throw new IllegalArgumentException("no account " + who);
			}
			return a;
		}
	}

	public Tribe tribe(int gid) {
		synchronized (server) {
			Tribe t = server.data.tribes.get(gid);
			if (t == null) {
				throw new IllegalArgumentException("no group " + gid);
			}
			return t;
		}
	}

	private static ImLib.ChatMsg text(Account from, String text) {
		ImLib.ChatMsg m = new ImLib.ChatMsg();
		m.senderNbr = String.valueOf(from.nbr);
		m.senderNickname = from.nickName;
		m.items.add(new ImLib.Item(ITEM_TEXT, text));
		return m;
	}

	// ---------------------------------------------------------------- messages

	/** `from` sends a text to `to` (1:1). Kept for `to`'s next login if it is offline. */
	public boolean sendChat(String from, String to, String text) {
		Account a = account(from);
		return server.chatSingle(a, server.guidOf(a), account(to), text(a, text));
	}

	/** `from` sends an image (its address) to `to`. */
	public boolean sendImage(String from, String to, String imageUrl) {
		Account a = account(from);
		ImLib.ChatMsg m = new ImLib.ChatMsg();
		m.senderNbr = String.valueOf(a.nbr);
		m.senderNickname = a.nickName;
		m.items.add(new ImLib.Item(ITEM_IMAGE, "imcc-http-" + imageUrl));
		return server.chatSingle(a, server.guidOf(a), account(to), m);
	}

	/** `from` sends a voice message (the address of the sound file, command 40607). */
	public boolean sendVoice(String from, String to, String soundUrl) {
		Account a = account(from);
		ImLib.ChatMsg m = new ImLib.ChatMsg();
		m.senderNbr = String.valueOf(a.nbr);
		m.senderNickname = a.nickName;
		m.cmd = 40607;
		m.cmdParams.put("SoundFile", soundUrl);
		return server.chatSingle(a, server.guidOf(a), account(to), m);
	}

	/** `from` sends a location (command 40608; degrees as text). */
	public boolean sendLocation(String from, String to, String description, double latitude, double longitude) {
		Account a = account(from);
		ImLib.ChatMsg m = new ImLib.ChatMsg();
		m.senderNbr = String.valueOf(a.nbr);
		m.senderNickname = a.nickName;
		m.cmd = 40608;
		m.cmdParams.put("description", description);
		m.cmdParams.put("latitude", String.valueOf(latitude));
		m.cmdParams.put("longitude", String.valueOf(longitude));
		return server.chatSingle(a, server.guidOf(a), account(to), m);
	}

	/** `from` (a member) sends a text into group or discussion `gid`. */
	public boolean sendGroupChat(String from, int gid, String text) {
		Account a = account(from);
		return server.chatTribe(a, server.guidOf(a), null, tribe(gid), text(a, text));
	}

	/** `from` sends a text into department `depId` (the company id reaches everyone). */
	public boolean sendDeptChat(String from, int depId, String text) {
		Account a = account(from);
		return server.chatDept(a, server.guidOf(a), depId, 0, text(a, text));
	}

	/** The user's own other device (a PC, see addMyDevice) sends a text to the user's phone. */
	public boolean myDeviceSendsChat(String nbr, String text) {
		Account a = account(nbr);
		ImServer.Status dev = server.virtualDevice(a);
		return server.chatFromMyDevice(a, dev == null ? "pc-" + a.nbr : dev.guid, text(a, text));
	}

	/** Another device of the account comes online (login type 1 PC, 2 iOS, 4 Android). */
	public void addMyDevice(String nbr, int loginType) {
		Account a = account(nbr);
		server.addVirtualDevice(a, loginType, "dev-" + a.nbr + "-" + loginType);
	}

	/** A user-defined message (27229, business code) from `from` to `to` with the given body. */
	public boolean sendUserDefined(String from, String to, long busiCode, String udBody) {
		Account a = account(from);
		return server.udToUser(a, server.guidOf(a), account(to), busiCode, udBody);
	}

	/** `from` sends an offline file to `to` (40108, fields Base64 as the client writes them). */
	public boolean sendOfflineFile(String from, String to, String fileName, String url, String downUrl, long size) {
		String body = ImXml.udMsg(ImXml.rec("offline_file_trans").a("is_send", 1).a("file_name", b64(fileName)).a("url", b64(url))
				.a("down_url", b64(downUrl)).a("file_size", size));
		return sendUserDefined(from, to, 40108, body);
	}

	/**
	 * `from` sends an offline file to group or discussion `gid` as the client does (22063, section
	 * file_trans in plain text, type 3 for a group and 1 for a discussion).
	 */
	public boolean sendGroupOfflineFile(String from, int gid, String fileName, String url, long size) {
		Account a = account(from);
		Tribe t = tribe(gid);
		String body = ImXml.udMsg(ImXml.rec("file_trans").a("sender_id", a.nbr).a("sender_name", a.nickName).a("type", t.type == 1 ? 1 : 3)
				.a("file_name", fileName).a("download_url", url).a("http_url", url).a("file_size", size).a("recver_id", gid));
		return server.udToTribe(a, server.guidOf(a), null, gid, 22063, body);
	}

	/** `from` sends a short video to `to` (40110, section video_msg: the video and its first frame by address). */
	public boolean sendVideo(String from, String to, String fileName, String videoUrl, String imageUrl, long size, int seconds) {
		Account a = account(from);
		String body = ImXml.udMsg(ImXml.rec("video_msg").a("sender_id", a.nbr).a("sender_name", a.nickName).a("sessiond_id", a.innerId)
				.a("file_size", size).a("file_name", fileName).a("file_duration", seconds).a("video_url", videoUrl).a("image_url", imageUrl)
				.a("send_time", ImServer.dateTime(System.currentTimeMillis())));
		return sendUserDefined(from, to, 40110, body);
	}

	/** The user's own other device sends an offline file to the user's phone (27244, 40422). */
	public void myDeviceSendsFile(String nbr, String fileName, String url, long size) {
		Account a = account(nbr);
		ImServer.Status dev = server.virtualDevice(a);
		String body = ImXml.udMsg(ImXml.rec("offline_file_trans").a("is_send", 1).a("file_name", b64(fileName)).a("url", b64(url))
				.a("down_url", b64(url)).a("file_size", size));
		server.udFromMyDevice(a, dev == null ? "pc-" + a.nbr : dev.guid, 40422, body);
	}

	/** Base64 of the GB2312 bytes, as the client writes and reads these fields (Base64Util). */
	private static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(java.nio.charset.Charset.forName("GB2312")));
	}

	// ---------------------------------------------------------------- friends

	/** `from` asks `to` to become friends (22034), with the message. */
	public void requestFriend(String from, String to, String message) {
		Account a = account(from);
		Account b = account(to);
		synchronized (server) {
			int fg = a.friendGroups.isEmpty() ? 0 : a.friendGroups.get(0).id;
			server.requestFriend(a, fg, b, message);
		}
	}

	/** `answerer` agrees to or refuses the request `requester` sent it (22035). */
	public void answerFriend(String answerer, String requester, boolean agree) {
		Account a = account(answerer);
		Account r = account(requester);
		synchronized (server) {
			int fg = r.friendGroups.isEmpty() ? 0 : r.friendGroups.get(0).id;
			server.answerFriend(a, r, fg, agree ? 0 : 1, agree ? "" : "拒绝");
		}
	}

	// ---------------------------------------------------------------- presence

	/** Presence of an account no client uses: 0 online, 1 busy, 2 away, 3 offline (4 unknown). */
	public void setPresence(String nbr, int status, int loginType) {
		Account a = account(nbr);
		synchronized (server) {
			a.peerStatus = status;
			a.peerLoginType = loginType;
			server.presenceChanged(a);
		}
	}

	// ---------------------------------------------------------------- groups

	/** `admin` adds `member` to group `gid`: the member gets 22038, the group 22039. */
	public void addGroupMember(int gid, String admin, String member) {
		server.addMembers(tribe(gid), Collections.singletonList(account(member)), account(admin));
	}

	/** `admin` removes `member` from group `gid` (22040 to the group and the member). */
	public void removeGroupMember(int gid, String admin, String member) {
		Tribe t = tribe(gid);
		Account m = account(member);
		synchronized (server) {
			if (t.members.containsKey(m.innerId)) {
				server.removeTribeMember(t, m, account(admin), null);
			}
		}
	}

	/** `member` leaves group `gid` (22041 to the others). */
	public void quitGroup(int gid, String member) {
		Tribe t = tribe(gid);
		Account m = account(member);
		synchronized (server) {
			if (!t.members.containsKey(m.innerId)) {
				return;
			}
			t.members.remove(m.innerId);
			server.tribeBroadcast(t, ImServer.UD_TRIBE_EXIT, ImXml.udMsg(ImXml.rec("exit_tribe").a("tribe_id", t.id).a("tribe_name", t.name)
					.a("member_user_id", m.nbr).a("member_user_name", m.nickName)), m, null);
		}
	}

	/** `admin` dissolves group `gid` (22042 to every member). */
	public void dissolveGroup(int gid, String admin) {
		Tribe t = tribe(gid);
		Account a = account(admin);
		synchronized (server) {
			server.tribeBroadcast(t, ImServer.UD_TRIBE_DISSOLVE, ImXml.udMsg(ImXml.rec("dissolve_tribe").a("tribe_id", t.id).a("tribe_name", t.name)
					.a("admin_id", a.nbr).a("admin_name", a.nickName)), a, null);
			server.data.tribes.remove(t.id);
		}
	}

	/** `admin` changes the notice (broadcast) of group `gid` (22043; the client then asks for the group info). */
	public void updateGroupNotice(int gid, String admin, String notice) {
		Tribe t = tribe(gid);
		Account a = account(admin);
		synchronized (server) {
			t.broadcast = notice;
			t.ver++;
			server.tribeBroadcast(t, ImServer.UD_TRIBE_UPDATE, ImXml.udMsg(ImXml.rec("tribe_update_notice").a("tribe_id", t.id).a("admin", a.nbr)
					.a("new_tribe_name", t.name).a("new_tribe_synopsis", t.synopsis).a("new_notice", notice)), a, null);
		}
	}

	/** `admin` sets the power of `member` in group `gid` (0 creator, 1 manager, 2 member; 22044). */
	public void setGroupPower(int gid, String admin, String member, int power) {
		Tribe t = tribe(gid);
		Account a = account(admin);
		Account m = account(member);
		synchronized (server) {
			Integer old = t.members.get(m.innerId);
			if (old == null) {
				return;
			}
			t.members.put(m.innerId, power);
			server.tribeBroadcast(t, ImServer.UD_TRIBE_POWER, ImXml.udMsg(ImXml.rec("tribe_change_member_power").a("tribe_id", t.id).a("admin", a.nbr)
					.a("member_user_id", m.nbr).a("member_old_power", old).a("member_new_power", power)), a, null);
		}
	}

	/** `admin` invites `member` to join group `gid` (22036 to the member, who answers in the client). */
	public void inviteToGroup(int gid, String admin, String member) {
		Tribe t = tribe(gid);
		Account a = account(admin);
		Account m = account(member);
		synchronized (server) {
			server.udToUser(a, server.guidOf(a), m, ImServer.UD_CAN_YOU_JOIN_TRIBE, ImBodies.joinTribeRequest(t, a, m, 0));
		}
	}

	/** As inviteToGroup, the invitation's event dated `daysAgo` days back (e.g. past the client's 3-day limit). */
	public void inviteToGroupDaysAgo(int gid, String admin, String member, int daysAgo) {
		Tribe t = tribe(gid);
		Account a = account(admin);
		Account m = account(member);
		synchronized (server) {
			try {
				java.lang.reflect.Method udEvent = ImServer.class.getDeclaredMethod("udEvent", int.class, long.class, String.class, Account.class, String.class);
				udEvent.setAccessible(true);
				ImServer.Ev e = (ImServer.Ev) udEvent.invoke(server, ImServer.EV_UD_T2T, (long) ImServer.UD_CAN_YOU_JOIN_TRIBE,
						ImBodies.joinTribeRequest(t, a, m, 0), a, server.guidOf(a));
				e.ts -= daysAgo * 86400000L;
				e.msgDateTime = ImServer.dateTime(e.ts);
				e.msgDateTimeExact = e.ts;
				server.deliver(m, e);
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/** `creator` makes a new group (or discussion when discussion is true) with the members; returns its id. */
	public int createGroup(String creator, String name, boolean discussion, String... members) {
		Account c = account(creator);
		List<Account> added = new ArrayList<Account>();
		for (String m : members) {
			added.add(account(m));
		}
		synchronized (server) {
			Tribe t = new Tribe();
			t.id = server.data.nextTribeId++;
			t.type = discussion ? 1 : 0;
			t.name = name;
			t.creatorNbr = c.nbr;
			t.members.put(c.innerId, 0);
			server.data.tribes.put(t.id, t);
			server.addMembers(t, added, c);
			return t.id;
		}
	}

	// ---------------------------------------------------------------- connection and server notices

	/** The connection of the account's sessions drops (27027); the server stays unreachable until connectionUp. */
	public void dropConnection(String nbr) {
		server.setReachable(false);
		server.disconnect(account(nbr));
	}

	/** The server is reachable again: the client's next login (heartbeat, screen on) succeeds. */
	public void connectionUp() {
		server.setReachable(true);
	}

	/** The server cannot be reached at all (config and login fail). */
	public void connectionDown() {
		server.setReachable(false);
	}

	/** The account is forced out, as when it logs in elsewhere (27128). */
	public void kickOut(String nbr) {
		server.forceOut(account(nbr), ImServer.EV_FORCE_OUT);
	}

	/** A minimum client version; the enterprise broadcast (busi_code 4) goes out now and at each login. Null turns it off. */
	public void setMinClientVersion(String version) {
		server.setMinClientVersion(version);
	}

	/** A newer client version is published: in the server configuration and the busi_code 4 broadcast, now and at each login. */
	public void setNewClientVersion(String version) {
		server.setNewClientVersion(version);
	}

	/** A manager elsewhere adds a top-level department; the server announces the new organisation version. */
	public void addDepartment(String name) {
		int version;
		synchronized (server) {
			HttpOrgManage.newDept(server.data, server.data.company.id, name, 999);
			version = server.data.company.ver + 1;
		}
		orgUpdated(version);
	}

	/** The organisation has a new version (broadcast busi_type 0, busi_code 1). */
	public void orgUpdated(int version) {
		synchronized (server) {
			if (server.data.company != null) {
				server.data.company.ver = version;
			}
		}
		server.entBroadcast(0, 1, version, null);
	}

	/** A notice was published (broadcast busi_type 1, busi_code 0: the client fetches its notices). */
	public void noticePublished() {
		server.entBroadcast(1, 0, 0, null);
	}

	/** A pushed service message (broadcast busi_code 7) from `sender` with title, type and link. */
	public void pushMessage(String sender, String title, String msgType, String url) {
		Account a = account(sender);
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("sender_nbr", String.valueOf(a.nbr));
		extra.put("sender_name", a.nickName);
		extra.put("msg_type", msgType);
		extra.put("title", title);
		extra.put("msg_type_url", url);
		extra.put("type", "0");
		server.entBroadcast(2, 7, 0, extra);
	}

	/** The server refuses (true) or takes again (false) the chat messages clients send. */
	public void refuseSends(boolean refuse) {
		server.refuseSends = refuse;
	}

	// ---------------------------------------------------------------- inspection

	/** What the server addressed to the account so far (chat, notices, answers), oldest first. */
	public List<Delivery> inbox(String nbr) {
		Account a = account(nbr);
		synchronized (server) {
			return new ArrayList<Delivery>(a.inbox);
		}
	}

	/** The last thing the account was sent, or null. */
	public Delivery last(String nbr) {
		List<Delivery> l = inbox(nbr);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** True while a client is online as the account. */
	public boolean isOnline(String nbr) {
		return !server.onlineSessionsOf(account(nbr)).isEmpty();
	}

	/** Waits until every event queued so far has been sent to the client. */
	public boolean awaitIdle(long timeoutMillis) {
		return server.awaitIdle(timeoutMillis);
	}
}
