/*
 * Stands in for the IM servers the native library talks to (login server "Lgs", message server
 * "Ims", feature and message-queue services), in process. It keeps the accounts and profiles,
 * friend groups and buddies, tribes (groups and discussions) with members, the organisation, the
 * messages (delivered to the recipient's session, kept for the next login when the recipient is
 * offline, stored for sync reads), presence and the server configuration. It answers the way the
 * native library does: by calling AotImSvc.OnImEvent with the event codes, handles and packet
 * bodies the observers expect, from one worker thread, never from the caller's thread.
 *
 * The peer side (other users acting, the connection dropping, forced logout, the minimum client
 * version) is ImPeer.
 */
package cn.calnotra.host;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImData.FriendGroup;
import cn.calnotra.host.ImData.Tribe;
import cn.calnotra.host.ImLib.Buffer;
import cn.calnotra.host.ImLib.ChatMsg;
import cn.calnotra.host.ImLib.Isp;
import cn.calnotra.host.ImXml.Rec;

public class ImServer {

	// ---------------------------------------------------------------- event codes (EvCode)

	/** Login server connection error (a login step while the server cannot be reached). */
	public static final int EV_LGS_CONNECTION_ERR = 27027;
	public static final int EV_CONFIG = 27028;
	public static final int EV_GET_NBR = 27029;
	public static final int EV_AUTH = 27030;
	public static final int EV_USER_DATA = 27031;
	public static final int EV_TRIBE_MEMBERS = 27032;
	public static final int EV_BUDDY_LIST = 27033;
	/** The account logged in elsewhere / was forced out. */
	public static final int EV_FORCE_OUT = 27128;
	/** ImsLogin failed. */
	public static final int EV_IM_REG_ERR = 27129;
	/** ImsLogin succeeded: the session is online. */
	public static final int EV_IM_REG_OK = 27130;
	/** The IM connection of an online session was lost. */
	public static final int EV_IM_DISCONNECT = 27131;

	public static final int EV_UD_T2T = 27229;
	public static final int EV_UD_TBM = 27230;
	public static final int EV_UD_EBM = 27231;
	/** Presence of the buddies (answer to SendBuddyList and after login). */
	public static final int EV_BUDDY_ONLINE_LIST = 27232;
	/** A buddy's presence changed. */
	public static final int EV_BUDDY_STATUS_CHANGE = 27234;
	/** The buddy list changed on the server (a buddy removed or added the user): the client fetches it again. */
	public static final int EV_BUDDY_CHANGED = 27236;
	/** Enterprise broadcast (organisation version, client version, notices, meetings, push). */
	public static final int EV_ENT_BROADCAST = 27237;
	public static final int EV_MYDEV_LIST = 27241;
	public static final int EV_MYDEV_CHANGE = 27243;
	public static final int EV_UD_D2D = 27244;
	/** Presence of the users asked for with SendGetUserListStatus. */
	public static final int EV_USER_STATUS_LIST = 27245;
	public static final int EV_KEY_BUDDY = 27246;
	public static final int EV_KEY_TRIBE = 27247;
	public static final int EV_KEY_DEP = 27248;
	public static final int EV_RECENT_CONTACTS = 27249;
	public static final int EV_BUDDY_LAST_SYNC = 27250;
	public static final int EV_BUDDY_OFFLINE = 27251;
	public static final int EV_BUDDY_OFFLINE_END = 27252;
	public static final int EV_BUDDY_SYNC = 27253;
	public static final int EV_DEP_LAST_SYNC = 27254;
	public static final int EV_DEP_SYNC = 27255;
	public static final int EV_DEP_OFFLINE_END = 27256;
	public static final int EV_TRIBE_LAST_SYNC = 27257;
	public static final int EV_TRIBE_SYNC = 27258;
	public static final int EV_TRIBE_OFFLINE_END = 27259;

	public static final int EV_CHAT_SINGLE = 27330;
	public static final int EV_ACK_SINGLE = 27331;
	public static final int EV_CHAT_TRIBE = 27431;
	public static final int EV_ACK_TRIBE = 27433;
	public static final int EV_CHAT_ENT = 27532;
	public static final int EV_ACK_ENT = 27533;
	public static final int EV_CHAT_D2D = 27734;
	public static final int EV_ACK_D2D = 27735;

	public static final int EV_CHANGE_MY_INFO = 27633;
	public static final int EV_BUDDY_INFO = 27634;
	public static final int EV_BUDDY_MEMO = 27636;
	public static final int EV_USER_INFO = 27637;
	/** Server notices (FeatureGetSrvNotifyMsg), read like the enterprise broadcast. */
	public static final int EV_SRV_NOTIFY = 27638;
	public static final int EV_TRIBE_INFO = 27639;
	public static final int EV_ADD_FRIEND_GROUP = 27640;
	public static final int EV_RENAME_FRIEND_GROUP = 27641;
	public static final int EV_DELETE_FRIEND_GROUP = 27642;
	/** Move of a buddy to another group (no present observer reads it; 27236 follows). */
	public static final int EV_MOVE_BUDDY = 27643;
	/** Buddy added to the own list (no present observer reads it; 27236 follows). */
	public static final int EV_ADD_BUDDY = 27644;
	public static final int EV_DELETE_BUDDY = 27645;
	public static final int EV_CREATE_DISCUSSION = 27646;
	public static final int EV_RENAME_DISCUSSION = 27647;
	public static final int EV_ADD_DISCUSSION_MEMBER = 27648;
	public static final int EV_EXIT_DISCUSSION = 27649;
	public static final int EV_CREATE_TRIBE = 27650;
	/** Member added to a tribe (no present observer reads it; the 22039 broadcast follows). */
	public static final int EV_ADD_TRIBE_MEMBER = 27651;
	public static final int EV_DELETE_TRIBE = 27652;
	/** Member power set (no present observer reads it; the 22044 broadcast follows). */
	public static final int EV_SET_TRIBE_POWER = 27653;
	public static final int EV_DELETE_TRIBE_MEMBER = 27654;
	public static final int EV_CHANGE_TRIBE_INFO = 27657;

	// user-defined business codes (wParam / CustomBusiCode)
	public static final int UD_ADD_BUDDY_INVITE = 22034;
	public static final int UD_ADD_BUDDY_RET = 22035;
	public static final int UD_CAN_YOU_JOIN_TRIBE = 22036;
	public static final int UD_CAN_I_JOIN_TRIBE = 22037;
	public static final int UD_JOIN_TRIBE_RET = 22038;
	public static final int UD_TRIBE_ADD_MEMBER = 22039;
	public static final int UD_TRIBE_DEL_MEMBER = 22040;
	public static final int UD_TRIBE_EXIT = 22041;
	public static final int UD_TRIBE_DISSOLVE = 22042;
	public static final int UD_TRIBE_UPDATE = 22043;
	public static final int UD_TRIBE_POWER = 22044;

	// ---------------------------------------------------------------- packet flags (PktExhdFlag)

	/** Bits of PktExhdFlag on delivered packets: every packet carries SESSION; sync and offline copies add theirs. */
	public static long FLAG_SESSION = 2;
	public static long FLAG_SYNC = 8;
	public static long FLAG_OFFLINE = 32;

	/** Presence values (AotImUserStatusInfo.Status). */
	public static final int STATUS_ONLINE = 0;
	public static final int STATUS_OFFLINE = 3;

	// ---------------------------------------------------------------- result codes (Ret)

	public static int RET_OK = 0;
	/** LgsGetNbr: no such account. */
	public static int RET_NO_ACCOUNT = 1;
	/** LgsAuth: wrong password (or no number resolved first). */
	public static int RET_AUTH_FAIL = 2;
	/** Any request the server refuses (unknown target, not a member, not logged in). */
	public static int RET_FAIL = 1;
	/** The server cannot be reached (config, login while the connection is down). */
	public static int RET_UNREACHABLE = -1;

	// ---------------------------------------------------------------- public records

	/** A client connection: one per CreateImSvc handle. */
	public static class Session {
		public long handle;
		final AotImSvc svc;
		public String lgsAddr = "", version = "", clientSid = "", subProduct = "", deviceId = "", model = "", dbRouteName = "";
		public int osType = 4, osVersion, licType;
		public boolean configured;
		public Account pending;
		public Account account;
		public String token = "";
		public boolean online;
		public int status;
		public boolean closed;
		/** SetRuntimeMode's last mode (1 in the background, 0 in front) and the LgsGetUserData calls so far */
		public volatile long runtimeMode;
		public volatile int userDataRequests;
		final Set<Integer> watched = new HashSet<Integer>();
		final Set<Integer> unsubscribedTribes = new HashSet<Integer>();
		final Set<Integer> subscribedTribes = new HashSet<Integer>();
		final Set<Integer> subscribedDeps = new HashSet<Integer>();

		Session(AotImSvc svc) {
			this.svc = svc;
		}

		public Account account() {
			return account;
		}
	}

	/** A stored message (history for sync reads and recent contacts). kind: 1 buddy, 2 tribe, 4 department, 7 own devices. */
	public static class Stored {
		public int kind;
		public int from;
		public int to;
		public int groupId;
		public int ccId;
		public long seq;
		public long ts;
		public String key = "";
		public ChatMsg chat;
		public String udBody;
		public long busiCode;
		public String dateTime = "";

		public String text() {
			return chat != null ? chat.text() : udBody;
		}
	}

	/** What an account was sent, kept in Account.inbox for the peer API and tests. */
	public static class Delivery {
		public final int code;
		public final long wParam;
		public final int from;
		public final long groupId;
		public final String body;
		public final ChatMsg chat;
		public final long time = System.currentTimeMillis();

		Delivery(Ev e) {
			this.code = e.code;
			this.wParam = e.wParam;
			this.from = (int) e.peerInnerId;
			this.groupId = e.groupId;
			this.body = e.chat != null ? e.chat.toXml() : e.body;
			this.chat = e.chat;
		}

		public String text() {
			return chat != null ? chat.text() : body;
		}

		/** The text, and what a picture, voice, location or file message carries. */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(code + "/" + wParam + " from " + from + (groupId != 0 ? " in " + groupId : "") + ": ");
			if (chat == null) {
				if (body == null || !body.contains("offline_file_trans")) {
					return sb + body;
				}
				// an offline file: its name and address are Base64, as the client writes them
				Map<String, String> a = new LinkedHashMap<String, String>();
				java.util.regex.Matcher m = HttpLists.ATTR.matcher(body);
				while (m.find()) {
					a.put(m.group(1), m.group(2));
				}
				return sb + "[file " + HttpLists.b64(a.getOrDefault("file_name", "")) + ", " + a.get("file_size") + " bytes, "
						+ HttpLists.b64(a.getOrDefault("down_url", "")) + "]";
			}
			for (ImLib.Item i : chat.items) {
				sb.append(i.type == ImPeer.ITEM_IMAGE ? "[picture " + i.data.replaceFirst("^imcc-http-", "") + "]" : i.data);
			}
			if (chat.cmd != 0) {
				sb.append("[").append(chat.cmd == 40607 ? "voice" : chat.cmd == 40608 ? "location" : "command " + chat.cmd).append(" ").append(chat.cmdParams).append("]");
			}
			return sb.toString();
		}
	}

	/** A presence entry (AotImUserStatusInfo). Status 0 online, 1 busy, 2 away, 3 offline (4 unknown). */
	public static class Status {
		public long innerId;
		public int status;
		public int loginMode = 1;
		public int loginType;
		public String guid = "";
		public String strData = "";
	}

	/** The fields of one AotImEvent to send. */
	static class Ev {
		int code;
		int ret;
		String strData = "";
		long userKey;
		long wParam;
		long lParam;
		Object lObj;
		String body;
		ChatMsg chat;
		long customBusiCode;
		long seq;
		long ts;
		long flag;
		String strKey = "";
		String strUserKey = "";
		int fromLoginType;
		int fromStatus;
		long peerInnerId;
		String peerNbr = "";
		String peerGuid = "";
		long groupId;
		long ccInnerId;
		long t2tPeerInnerId;
		String t2tPeerNbr = "";
		String t2tPeerGuid = "";
		String msgDateTime;
		long msgDateTimeExact;
		/** Kept for the recipient's next login when it is offline. */
		boolean storable;

		Ev(int code) {
			this.code = code;
		}

		Ev copy() {
			Ev e = new Ev(code);
			e.ret = ret;
			e.strData = strData;
			e.userKey = userKey;
			e.wParam = wParam;
			e.lParam = lParam;
			e.lObj = lObj;
			e.body = body;
			e.chat = chat;
			e.customBusiCode = customBusiCode;
			e.seq = seq;
			e.ts = ts;
			e.flag = flag;
			e.strKey = strKey;
			e.strUserKey = strUserKey;
			e.fromLoginType = fromLoginType;
			e.fromStatus = fromStatus;
			e.peerInnerId = peerInnerId;
			e.peerNbr = peerNbr;
			e.peerGuid = peerGuid;
			e.groupId = groupId;
			e.ccInnerId = ccInnerId;
			e.t2tPeerInnerId = t2tPeerInnerId;
			e.t2tPeerNbr = t2tPeerNbr;
			e.t2tPeerGuid = t2tPeerGuid;
			e.msgDateTime = msgDateTime;
			e.msgDateTimeExact = msgDateTimeExact;
			e.storable = storable;
			return e;
		}
	}

	// ---------------------------------------------------------------- instance

	private static ImServer instance;

	/** The running server, created with the starting data on first use. */
	public static synchronized ImServer get() {
		if (instance == null) {
			instance = new ImServer(ImData.load());
		}
		return instance;
	}

	/**
	 * Reloads the starting data and returns every setting to its default (between tests). Events
	 * not yet sent are dropped. The client connections (CreateImSvc handles) stay, logged out and
	 * offline, so an app whose AotImSvc outlives a test logs in again against the fresh data.
	 */
	public static synchronized ImServer reset() {
		ImServer fresh = new ImServer(ImData.load());
		if (instance != null) {
			ImServer old = instance;
			old.worker.shutdownNow();
			synchronized (old) {
				for (Session s : old.sessions.values()) {
					s.pending = null;
					s.account = null;
					s.token = "";
					s.online = false;
					s.status = STATUS_ONLINE;
					s.watched.clear();
					s.subscribedTribes.clear();
					s.unsubscribedTribes.clear();
					s.subscribedDeps.clear();
					fresh.sessions.put(s.handle, s);
				}
				old.sessions.clear();
			}
		}
		instance = fresh;
		return instance;
	}

	/** The one-way encoding of a password (also what EncodePwd gives the client for its HTTP calls). */
	public static String encodePassword(String nbr, String password) {
		return ImData.sha256((nbr == null ? "" : nbr.trim()) + ":" + (password == null ? "" : password));
	}

	final ImData data;
	private final Map<Long, Session> sessions = new LinkedHashMap<Long, Session>();
	private final Map<Integer, List<Ev>> offline = new LinkedHashMap<Integer, List<Ev>>();
	private final List<Stored> history = new ArrayList<Stored>();
	private final Map<Integer, Tribe> dissolved = new LinkedHashMap<Integer, Tribe>();
	/** Virtual own devices of an account (another PC or phone), for the my-device list and D2D. */
	private final Map<Integer, List<Status>> virtualDevices = new LinkedHashMap<Integer, List<Status>>();
	private String httpBase = "http://127.0.0.1:8080";
	private String minClientVersion;
	/** The newest client version published (AppStart's peer newver); null while none is */
	private String newClientVersion;
	private boolean reachable = true;
	/** The address the login server listens on (host:port): the app's default (customstr_imserverUrl); a client set to another reaches nothing */
	private String address = "127.0.0.1:9090";
	/** Message sequence numbers go on across resets, as a server's do while the client keeps its database */
	private static long seqCounter = 1;
	private long lastTs;

	private final AtomicInteger pendingTasks = new AtomicInteger();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImServer-worker");
			t.setDaemon(true);
			return t;
		}
	});

	ImServer(ImData data) {
		this.data = data;
	}

	public ImData data() {
		return data;
	}

	public ImPeer peer() {
		return new ImPeer(this);
	}

	// ---------------------------------------------------------------- settings for the start and tests

	/** Port of the stand-in HTTP server: every configured address points at http://127.0.0.1:port. */
	public synchronized void setHttpPort(int port) {
		httpBase = "http://127.0.0.1:" + port;
	}

	public synchronized String httpBase() {
		return httpBase;
	}

	/**
	 * The server configuration the client reads (IMDReadServerConfigString) and gets in the 27028
	 * body: the addresses of the HTTP servers, all on this machine.
	 */
	public synchronized Map<String, String> config() {
		Map<String, String> c = new LinkedHashMap<String, String>();
		String b = httpBase;
		c.put("web_server_url", b + "/web/");
		c.put("mediax_url", b + "/mediax/");
		c.put("voip_addr", "127.0.0.1:5060");
		c.put("voip_domain", "127.0.0.1");
		c.put("stun_addr", "127.0.0.1:3478");
		c.put("upload_for_mobile", b + "/mediax/upload_for_mobile");
		c.put("upload_face_for_mobile", b + "/mediax/upload_face_for_mobile");
		c.put("upload_for_fixed", b + "/mediax/upload_for_fixed");
		c.put("space_server_url", b + "/space");
		c.put("notify_server_url", b + "/notify");
		c.put("ios_faq_url", b + "/faq");
		c.put("bug_feedback", b + "/bugfeedback");
		c.put("eos_service_url", b + "/eos/service");
		c.put("mobile_appcenter_url", b + "/appcenter/");
		c.put("pc_synopsis_url", b + "/synopsis");
		c.put("embeded_service_url", b + "/SimbaEmbeded/service");
		c.put("discovery_add_url", b + "/discovery/add");
		c.put("embeded_notice_servlet", b + "/SimbaEmbeded/notice");
		c.put("mobile_main_tab_order", "");
		c.put("android_new_version", newClientVersion == null ? "" : newClientVersion);
		c.put("android_min_version", minClientVersion == null ? "" : minClientVersion);
		c.put("hdcomm_download_android", b + "/download/app.apk");
		c.put("simba_conference_url_v2", b + "/conference/");
		c.put("video_meetting_url", b + "/videomeeting");
		c.put("appcenter_customization_url", b + "/appcenter/customization");
		c.put("org_url", b + "/org/org.xml");
		c.putAll(data.config);
		return c;
	}

	/** Minimum client version (e.g. "9.9.9"); null (the default) turns the check off. */
	public synchronized void setMinClientVersion(String version) {
		minClientVersion = version;
		broadcastVersion();
	}

	/** The newest client version (e.g. "9.9.9") is published. */
	public synchronized void setNewClientVersion(String version) {
		newClientVersion = version;
		broadcastVersion();
	}

	private void broadcastVersion() {
		if (minClientVersion != null || newClientVersion != null) {
			for (Session s : onlineSessions()) {
				send(s, versionBroadcast());
			}
		}
	}

	public synchronized String minClientVersion() {
		return minClientVersion;
	}

	/** While false, config and login requests fail and online sessions have been disconnected. */
	public synchronized void setReachable(boolean up) {
		reachable = up;
	}

	public synchronized boolean reachable() {
		return reachable;
	}

	/** The server listens on another address (host:port) from now on. */
	public synchronized void listenAt(String hostPort) {
		address = hostPort;
	}

	/** The session's client reaches the server: it is up, and the address the client was given (SetInitParam) is the server's. */
	private boolean reaches(Session s) {
		return reachable && address.equals(s.lgsAddr);
	}

	/** Waits until the worker has sent every event queued so far (and those they led to). */
	public boolean awaitIdle(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (pendingTasks.get() == 0) {
				return true;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return pendingTasks.get() == 0;
	}

	public synchronized List<Session> sessions() {
		return new ArrayList<Session>(sessions.values());
	}

	public synchronized List<Stored> history() {
		return new ArrayList<Stored>(history);
	}

	/** The account a token (GetMyToken) belongs to, for the HTTP stand-ins; null if none. */
	public synchronized Account accountByToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (Session s : sessions.values()) {
			if (token.equals(s.token) && s.account != null) {
				return s.account;
			}
		}
		return null;
	}

	/** For the HTTP password change: the encoded old password must match; the new one is stored. */
	public synchronized boolean changePassword(Account a, String oldEncoded, String newEncoded) {
		if (a == null || oldEncoded == null || newEncoded == null || !a.pwdHash.equals(oldEncoded)) {
			return false;
		}
		a.pwdHash = newEncoded;
		return true;
	}

	/**
	 * The organisation file as the client downloads it from org_url (27031): the address ends in
	 * ".xml", so the client fetches the same address ending in ".dat" and expects a zip holding this
	 * XML in GB2312 (for the HTTP stand-in to serve).
	 */
	public byte[] orgZip() {
		try {
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos);
			zos.putNextEntry(new java.util.zip.ZipEntry("org.xml"));
			zos.write(orgXml("GB2312").getBytes("GB2312"));
			zos.closeEntry();
			zos.close();
			return bos.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The organisation as the client's org file parser reads it: the company element holding nested
	 * dep elements, each holding its member elements.
	 */
	public synchronized String orgXml(String encoding) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		ImData.Company c = data.company;
		if (c == null) {
			return sb.append("<org/>").toString();
		}
		sb.append("<org><company");
		ImXml.attr(sb, "id", c.id);
		ImXml.attr(sb, "enter_id", c.enterId);
		ImXml.attr(sb, "name", c.name);
		ImXml.attr(sb, "nbr", c.nbr);
		ImXml.attr(sb, "ver", c.ver);
		ImXml.attr(sb, "domain", c.domain);
		ImXml.attr(sb, "short_name", c.shortName);
		ImXml.attr(sb, "post_no", c.postNo);
		ImXml.attr(sb, "tdbs", c.tdbs);
		ImXml.attr(sb, "address", c.address);
		ImXml.attr(sb, "tel_no", c.telNo);
		ImXml.attr(sb, "fax_no", c.faxNo);
		ImXml.attr(sb, "email", c.email);
		ImXml.attr(sb, "link_man", c.linkMan);
		sb.append(">");
		appendDeps(sb, c.id);
		sb.append("</company></org>");
		return sb.toString();
	}

	private void appendDeps(StringBuilder sb, int parentId) {
		for (ImData.Dept d : data.depts.values()) {
			if (d.parentId != parentId) {
				continue;
			}
			sb.append("<dep");
			ImXml.attr(sb, "id", d.id);
			ImXml.attr(sb, "name", d.name);
			ImXml.attr(sb, "clan_order", d.order);
			sb.append(">");
			for (ImData.DeptMember m : d.members) {
				Account a = data.byInnerId(m.innerId);
				if (a == null) {
					continue;
				}
				sb.append("<member");
				ImXml.attr(sb, "inner_id", a.innerId);
				ImXml.attr(sb, "name", a.nickName);
				ImXml.attr(sb, "nbr", a.nbr);
				ImXml.attr(sb, "sex", a.sex);
				ImXml.attr(sb, "birthday", a.birthday);
				ImXml.attr(sb, "home_phone", a.homePhone);
				ImXml.attr(sb, "office_phone", a.officePhone);
				ImXml.attr(sb, "mobile", a.mobile);
				ImXml.attr(sb, "email", a.email);
				ImXml.attr(sb, "headship", m.headship);
				ImXml.attr(sb, "login_name", a.loginName);
				ImXml.attr(sb, "sort_no", m.sortNo);
				sb.append("/>");
			}
			appendDeps(sb, d.id);
			sb.append("</dep>");
		}
	}

	// ---------------------------------------------------------------- event sending

	private void post(Runnable r) {
		pendingTasks.incrementAndGet();
		try {
			worker.execute(() -> {
				try {
					r.run();
				} catch (Throwable t) {
					System.err.println("ImServer: " + t);
					t.printStackTrace();
				} finally {
					pendingTasks.decrementAndGet();
				}
			});
		} catch (RuntimeException e) {
			pendingTasks.decrementAndGet();
		}
	}

	/** Queues an event for one session; it is sent from the worker thread. */
	void send(final Session s, final Ev e) {
		if (s == null || s.closed) {
			return;
		}
		post(() -> fire(s, e));
	}

	private void fire(Session s, Ev e) {
		if (s.closed) {
			return;
		}
		AotImEvent ev = new AotImEvent();
		ImLib.EventRec rec = new ImLib.EventRec();
		long eh = ImLib.put(rec);
		ev.EventImpl = eh;
		ev.EvCode = e.code;
		ev.Ret = e.ret;
		ev.StrData = e.strData;
		ev.UserKey = e.userKey;
		ev.wParam = e.wParam;
		ev.lParam = e.lParam;
		if (e.body != null || e.chat != null) {
			String body = e.chat != null ? e.chat.toXml() : e.body;
			rec.body = body;
			long ph = ImLib.put(new ImLib.Packet(body, e.chat));
			rec.handles.add(ph);
			ev.ImPktImpl = ph;
		}
		if (e.lObj != null) {
			long lh = ImLib.put(e.lObj);
			rec.handles.add(lh);
			ev.lParam = lh;
		}
		ev.CustomBusiCode = e.customBusiCode;
		ev.PktExhdSessionUniqueSeq = e.seq;
		ev.PktExhdTimeStamp = e.ts;
		ev.PktExhdFlag = e.flag;
		ev.PktExhdStrKey = e.strKey;
		ev.StrUserKey = e.strUserKey;
		ev.FromLoginType = e.fromLoginType;
		ev.FromStatus = e.fromStatus;
		ev.SessionInfoPeerInnerID = e.peerInnerId;
		ev.SessionInfoPeerNbr = e.peerNbr;
		ev.SessionInfoPeerGuid = e.peerGuid;
		ev.SessionInfoGroupID = e.groupId;
		ev.SessionInfoCcInnerID = e.ccInnerId;
		ev.SessionInfoT2TMyDeviceCcMsgPeerInnerID = e.t2tPeerInnerId;
		ev.SessionInfoT2TMyDeviceCcMsgPeerNbr = e.t2tPeerNbr;
		ev.SessionInfoT2TMyDeviceCcMsgPeerGuid = e.t2tPeerGuid;
		ev.MsgDateTime = e.msgDateTime != null ? e.msgDateTime : dateTime(System.currentTimeMillis());
		ev.MsgDateTimeExact = e.msgDateTimeExact != 0 ? e.msgDateTimeExact : System.currentTimeMillis();
		try {
			s.svc.OnImEvent(ev);
		} finally {
			// the observers release it with DestroyImEvent; this covers a dispatch that did not
			ImLib.destroyEvent(eh);
		}
	}

	/** Sends to every online session of the account; keeps storable events for its next login. */
	void deliver(Account to, Ev e) {
		if (to == null) {
			return;
		}
		to.inbox.add(new Delivery(e));
		List<Session> targets = onlineSessionsOf(to);
		if (targets.isEmpty()) {
			if (e.storable) {
				keep(to, e);
			}
			return;
		}
		for (Session s : targets) {
			send(s, e.copy());
		}
	}

	/** Keeps an event for the account's next login. */
	private void keep(Account to, Ev e) {
		List<Ev> q = offline.get(to.innerId);
		if (q == null) {
			q = new ArrayList<Ev>();
			offline.put(to.innerId, q);
		}
		q.add(e);
	}

	/** Records the event in the account's inbox and sends it to every online session of it but one (none when exclude is null). */
	private void toSessions(Account to, Ev e, Session exclude) {
		to.inbox.add(new Delivery(e));
		for (Session o : onlineSessionsOf(to)) {
			if (o != exclude) {
				send(o, e.copy());
			}
		}
	}

	synchronized List<Session> onlineSessions() {
		return sessionsWhere(s -> s.online && s.account != null);
	}

	synchronized List<Session> onlineSessionsOf(Account a) {
		return sessionsWhere(s -> s.online && s.account == a);
	}

	/** Sessions of the account that are logged in (authenticated), online or not. */
	synchronized List<Session> loggedInSessionsOf(Account a) {
		return sessionsWhere(s -> s.account == a);
	}

	/** The open sessions that pass the test, in creation order. */
	private synchronized List<Session> sessionsWhere(java.util.function.Predicate<Session> test) {
		List<Session> out = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (!s.closed && test.test(s)) {
				out.add(s);
			}
		}
		return out;
	}

	static String dateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A time stamp for a new message: milliseconds, strictly increasing. */
	private synchronized long nextTs() {
		long now = System.currentTimeMillis();
		lastTs = now > lastTs ? now : lastTs + 1;
		return lastTs;
	}

	/** The account with the inner id, or else with the number. */
	private Account accountOf(long innerId, String nbr) {
		Account a = data.byInnerId(innerId);
		return a != null ? a : data.byNbr(nbr);
	}

	private Ev reply(int code, int ret, long userKey) {
		Ev e = new Ev(code);
		e.ret = ret;
		e.userKey = userKey;
		return e;
	}

	private static Ev from(Ev e, Account a, String guid) {
		if (a != null) {
			e.peerInnerId = a.innerId;
			e.peerNbr = String.valueOf(a.nbr);
			e.peerGuid = guid == null ? "" : guid;
		}
		return e;
	}

	// ---------------------------------------------------------------- sessions (CreateImSvc …)

	synchronized long createSession(AotImSvc svc) {
		Session s = new Session(svc);
		long handle = ImLib.put(s);
		s.handle = handle;
		sessions.put(handle, s);
		return handle;
	}

	synchronized Session session(long handle) {
		Session s = sessions.get(handle);
		return s != null && !s.closed ? s : null;
	}

	synchronized boolean setInitParam(long h, String dbRoute, String version, String sid, String sub, int osType, int osVersion, int licType,
			String deviceId, String model, String dbRouteName) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		// the stand-in keeps what the client sends; it checks no licence of its own
		s.lgsAddr = nz(dbRoute);
		s.version = nz(version);
		s.clientSid = nz(sid);
		s.subProduct = nz(sub);
		s.osType = osType;
		s.osVersion = osVersion;
		s.licType = licType;
		s.deviceId = nz(deviceId);
		s.model = nz(model);
		s.dbRouteName = nz(dbRouteName);
		return true;
	}

	synchronized void destroySession(long h) {
		Session s = sessions.remove(h);
		ImLib.remove(h);
		if (s != null) {
			boolean wasOnline = s.online;
			s.closed = true;
			s.online = false;
			if (wasOnline && s.account != null) {
				presenceChanged(s.account);
			}
		}
	}

	synchronized String readConfig(long h, String key, String def) {
		Session s = session(h);
		if (s == null || !s.configured || key == null) {
			return def;
		}
		String v = config().get(key);
		return v == null ? def : v;
	}

	synchronized String token(long h) {
		Session s = session(h);
		return s == null || s.account == null ? "" : s.token;
	}

	synchronized String myNbr(long h) {
		Session s = session(h);
		Account a = s == null ? null : (s.account != null ? s.account : s.pending);
		return a == null ? "" : String.valueOf(a.nbr);
	}

	synchronized boolean isOnline(long h) {
		Session s = session(h);
		return s != null && s.online;
	}

	// ---------------------------------------------------------------- login (Lgs*, Ims*)

	synchronized boolean lgsGetConfig(long h) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		if (!reaches(s)) {
			send(s, reply(EV_CONFIG, RET_UNREACHABLE, 0));
			return true;
		}
		s.configured = true;
		Ev e = reply(EV_CONFIG, RET_OK, 0);
		e.body = ImBodies.config(config());
		send(s, e);
		return true;
	}

	synchronized boolean lgsGetNbr(long h, String loginInput) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		if (!reaches(s) || !s.configured) {
			send(s, reply(EV_LGS_CONNECTION_ERR, RET_UNREACHABLE, 0));
			return true;
		}
		Account a = data.byLoginInput(loginInput);
		if (a == null) {
			s.pending = null;
			send(s, reply(EV_GET_NBR, RET_NO_ACCOUNT, 0));
			return true;
		}
		s.pending = a;
		Ev e = reply(EV_GET_NBR, RET_OK, 0);
		e.strData = String.valueOf(a.nbr);
		e.wParam = a.innerId;
		e.lParam = a.nbr;
		e.body = ImBodies.nbr(a);
		send(s, e);
		return true;
	}

	synchronized boolean lgsAuth(long h, String password) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		if (!reaches(s) || !s.configured) {
			send(s, reply(EV_LGS_CONNECTION_ERR, RET_UNREACHABLE, 0));
			return true;
		}
		Account a = s.pending;
		if (a == null || !a.pwdHash.equals(encodePassword(String.valueOf(a.nbr), password))) {
			send(s, reply(EV_AUTH, RET_AUTH_FAIL, 0));
			return true;
		}
		s.account = a;
		s.token = UUID.randomUUID().toString().replace("-", "");
		Ev e = reply(EV_AUTH, RET_OK, 0);
		e.strData = s.token;
		e.wParam = a.innerId;
		e.lParam = a.nbr;
		e.body = ImBodies.auth(a, s.token);
		send(s, e);
		return true;
	}

	synchronized void lgsCancel(long h) {
		Session s = session(h);
		if (s != null && !s.online) {
			s.pending = null;
		}
	}

	synchronized boolean lgsGetUserData(long h) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		if (!reaches(s)) {
			send(s, reply(EV_LGS_CONNECTION_ERR, RET_UNREACHABLE, 0));
			return true;
		}
		s.userDataRequests++;
		if (s.account == null) {
			send(s, reply(EV_USER_DATA, RET_FAIL, 0));
			return true;
		}
		Ev e = reply(EV_USER_DATA, RET_OK, 0);
		e.body = ImBodies.userData(this, s.account);
		send(s, e);
		return true;
	}

	synchronized boolean lgsGetBuddyList(long h) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Ev e = reply(EV_BUDDY_LIST, RET_OK, 0);
		e.body = ImBodies.friendGroups(this, s.account);
		send(s, e);
		return true;
	}

	synchronized boolean lgsGetTribeMemberList(long h, String gids) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		for (String part : split(gids)) {
			long gid = ImData.parseLong(part, 0);
			if (gid == 0) {
				continue;
			}
			Tribe t = data.tribes.get((int) gid);
			if (t == null) {
				Ev e = reply(EV_TRIBE_MEMBERS, RET_FAIL, 0);
				e.wParam = gid;
				send(s, e);
				continue;
			}
			Ev e = reply(EV_TRIBE_MEMBERS, RET_OK, 0);
			e.wParam = gid;
			e.body = ImBodies.tribeMembers(this, t);
			send(s, e);
		}
		return true;
	}

	synchronized boolean imsLogin(long h, int mode) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		if (!reaches(s)) {
			s.online = false;
			send(s, reply(EV_IM_REG_ERR, RET_UNREACHABLE, 0));
			return true;
		}
		if (mode == 4) {
			// the client asks to show as offline (no network)
			if (s.online) {
				s.online = false;
				presenceChanged(s.account);
			}
			return true;
		}
		boolean was = s.online;
		s.online = true;
		s.status = STATUS_ONLINE;
		send(s, reply(EV_IM_REG_OK, RET_OK, 0));
		if (!was) {
			presenceChanged(s.account);
			sendBuddyStatuses(s, s.account.buddyIds(), EV_BUDDY_ONLINE_LIST);
			flushOffline(s);
			if (minClientVersion != null || newClientVersion != null) {
				send(s, versionBroadcast());
			}
		}
		return true;
	}

	synchronized boolean imsLogout(long h) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		boolean was = s.online;
		s.online = false;
		Account a = s.account;
		s.account = null;
		s.pending = null;
		s.token = "";
		if (was && a != null) {
			presenceChanged(a);
		}
		return true;
	}

	synchronized boolean changeMyStatus(long h, int status) {
		Session s = session(h);
		if (s == null || !s.online) {
			return false;
		}
		s.status = status;
		presenceChanged(s.account);
		return true;
	}

	/**
	 * What was kept while the account was offline and no message-queue read fetches (user-defined
	 * messages: friend requests and answers, group notices, files; own-device messages) goes out
	 * once it is online. Chat messages wait for the client's offline reads (MQUESread*OfflineMsg).
	 */
	private void flushOffline(Session s) {
		List<Ev> q = offline.get(s.account.innerId);
		if (q == null || q.isEmpty()) {
			return;
		}
		for (java.util.Iterator<Ev> it = q.iterator(); it.hasNext();) {
			Ev e = it.next();
			if (e.code == EV_CHAT_SINGLE || e.code == EV_CHAT_TRIBE || e.code == EV_CHAT_ENT) {
				continue;
			}
			it.remove();
			Ev c = e.copy();
			c.flag = FLAG_SESSION | FLAG_OFFLINE;
			send(s, c);
		}
	}

	/** The message-key event that goes before a chat packet (27246/27247/27248). */
	private Ev keyEvent(int code, Ev chat) {
		Ev k = new Ev(code);
		k.flag = chat.flag;
		k.seq = chat.seq;
		k.ts = chat.ts;
		k.strKey = chat.strKey;
		k.peerInnerId = chat.peerInnerId;
		k.peerNbr = chat.peerNbr;
		k.peerGuid = chat.peerGuid;
		k.groupId = chat.groupId;
		k.ccInnerId = chat.ccInnerId;
		k.msgDateTime = chat.msgDateTime;
		k.msgDateTimeExact = chat.msgDateTimeExact;
		return k;
	}

	// ---------------------------------------------------------------- presence

	/** The presence of an account as others see it. */
	synchronized Status statusOf(Account a) {
		Status st = new Status();
		st.innerId = a.innerId;
		List<Session> on = onlineSessionsOf(a);
		if (!on.isEmpty()) {
			Session s = on.get(on.size() - 1);
			st.status = s.status;
			st.loginType = s.osType == 0 ? 4 : s.osType;
			st.guid = s.deviceId;
			st.strData = String.valueOf(st.loginType);
		} else if (!loggedInSessionsOf(a).isEmpty()) {
			st.status = STATUS_OFFLINE;
			st.loginType = 4;
			st.guid = "";
		} else {
			st.status = a.peerStatus;
			st.loginType = a.peerLoginType;
			st.guid = a.peerStatus == STATUS_OFFLINE || a.peerStatus == 4 ? "" : "peer-" + a.nbr;
			st.strData = String.valueOf(st.loginType);
		}
		return st;
	}

	/** Tells every session that follows the account (as a buddy or by SendBuddyList) its new presence. */
	synchronized void presenceChanged(Account a) {
		Status st = statusOf(a);
		for (Session s : onlineSessions()) {
			if (s.account == a) {
				sendMyDeviceList(s, EV_MYDEV_CHANGE);
				continue;
			}
			if (s.account.hasBuddy(a.innerId) || s.watched.contains(a.innerId)) {
				ImLib.StatusList l = new ImLib.StatusList();
				l.entries.add(st);
				Ev e = reply(EV_BUDDY_STATUS_CHANGE, RET_OK, 0);
				e.lObj = l;
				e.fromStatus = st.status;
				e.fromLoginType = st.loginType;
				from(e, a, st.guid);
				send(s, e);
			}
		}
	}

	void sendBuddyStatuses(Session s, List<Integer> ids, int code) {
		ImLib.StatusList l = new ImLib.StatusList();
		for (Integer id : ids) {
			Account a = data.byInnerId(id);
			if (a != null) {
				l.entries.add(statusOf(a));
			}
		}
		Ev e = reply(code, RET_OK, 0);
		e.lObj = l;
		send(s, e);
	}

	synchronized void sendMyDeviceList(Session s, int code) {
		ImLib.StatusList l = new ImLib.StatusList();
		for (Session o : sessions.values()) {
			if (o != s && !o.closed && o.account == s.account && o.online) {
				Status st = new Status();
				st.innerId = o.account.innerId;
				st.status = o.status;
				st.loginType = o.osType;
				st.guid = o.deviceId;
				st.strData = String.valueOf(o.osType);
				l.entries.add(st);
			}
		}
		List<Status> virt = virtualDevices.get(s.account.innerId);
		if (virt != null) {
			l.entries.addAll(virt);
		}
		Ev e = reply(code, RET_OK, 0);
		e.lObj = l;
		send(s, e);
	}

	/** SendBuddyList (code 27232) and SendGetUserListStatus (27245): follow the users and get their presence. */
	synchronized boolean sendBuddyList(long h, List<Long> ids, int code) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (Long id : ids) {
			s.watched.add(id.intValue());
			list.add(id.intValue());
		}
		sendBuddyStatuses(s, list, code);
		return true;
	}

	synchronized boolean getMyDeviceOnlineList(long h) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		sendMyDeviceList(s, EV_MYDEV_LIST);
		return true;
	}

	synchronized void addVirtualDevice(Account a, int loginType, String guid) {
		List<Status> l = virtualDevices.get(a.innerId);
		if (l == null) {
			l = new ArrayList<Status>();
			virtualDevices.put(a.innerId, l);
		}
		Status st = new Status();
		st.innerId = a.innerId;
		st.status = 0;
		st.loginType = loginType;
		st.guid = guid;
		st.strData = String.valueOf(loginType);
		l.add(st);
		for (Session s : onlineSessionsOf(a)) {
			sendMyDeviceList(s, EV_MYDEV_CHANGE);
		}
	}

	synchronized Status virtualDevice(Account a) {
		List<Status> l = virtualDevices.get(a.innerId);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	// ---------------------------------------------------------------- subscriptions

	synchronized boolean subscribeTribes(long h, ImLib.PairList list, boolean on) {
		Session s = session(h);
		if (s == null || list == null) {
			return false;
		}
		for (long[] p : list.pairs) {
			int gid = (int) p[0];
			if (on) {
				s.subscribedTribes.add(gid);
				s.unsubscribedTribes.remove(gid);
			} else {
				s.subscribedTribes.remove(gid);
				s.unsubscribedTribes.add(gid);
			}
		}
		return true;
	}

	synchronized boolean subscribeEnt(long h, ImLib.PairList list) {
		Session s = session(h);
		if (s == null || list == null) {
			return false;
		}
		for (long[] p : list.pairs) {
			s.subscribedDeps.add((int) p[0]);
		}
		return true;
	}

	// ---------------------------------------------------------------- chat messages

	private synchronized Stored store(int kind, Account from, int to, int groupId, int cc, ChatMsg chat, String ud, long busi) {
		Stored m = new Stored();
		m.kind = kind;
		m.from = from.innerId;
		m.to = to;
		m.groupId = groupId;
		m.ccId = cc;
		m.seq = seqCounter++;
		m.ts = nextTs();
		m.key = UUID.randomUUID().toString();
		m.chat = chat;
		m.udBody = ud;
		m.busiCode = busi;
		m.dateTime = dateTime(m.ts);
		history.add(m);
		return m;
	}

	private Ev chatEvent(int code, Stored m, Account from, String fromGuid) {
		Ev e = new Ev(code);
		e.chat = m.chat;
		if (m.chat == null) {
			e.body = m.udBody;
		}
		e.seq = m.seq;
		e.ts = m.ts;
		e.strKey = m.key;
		e.flag = FLAG_SESSION;
		e.msgDateTime = m.dateTime;
		e.msgDateTimeExact = m.ts;
		e.groupId = m.groupId;
		e.ccInnerId = m.ccId;
		e.storable = true;
		return from(e, from, fromGuid);
	}

	private static long busiOf(Isp isp) {
		return isp == null ? 0 : isp.customBusiCode;
	}

	private void ack(Session s, int code, Isp isp, boolean ok) {
		Ev e = reply(code, ok ? RET_OK : RET_FAIL, 0);
		e.lParam = ok ? 0 : -1;
		e.strUserKey = isp == null ? "" : nz(isp.strUserKey);
		e.customBusiCode = busiOf(isp);
		send(s, e);
	}

	/** Sends a chat from an account to a buddy (1:1, 27330 + key 27246). Used by the client and by the peer API. */
	synchronized boolean chatSingle(Account from, String fromGuid, Account to, ChatMsg chat) {
		if (from == null || to == null || chat == null) {
			return false;
		}
		Stored m = store(1, from, to.innerId, 0, 0, chat.copy(), null, 0);
		Ev e = chatEvent(EV_CHAT_SINGLE, m, from, fromGuid);
		deliverChat(to, e, EV_KEY_BUDDY);
		return true;
	}

	/** Sends a chat into a tribe (27431 + key 27247) to every member but the sender's own session. */
	synchronized boolean chatTribe(Account from, String fromGuid, Session fromSession, Tribe t, ChatMsg chat) {
		if (from == null || t == null || !t.members.containsKey(from.innerId)) {
			return false;
		}
		Stored m = store(2, from, 0, t.id, 0, chat.copy(), null, 0);
		deliverChat(t.members.keySet(), from, chatEvent(EV_CHAT_TRIBE, m, from, fromGuid), EV_KEY_TRIBE);
		return true;
	}

	/** Sends a chat into a department (or the company) (27532 + key 27248). */
	synchronized boolean chatDept(Account from, String fromGuid, int depId, int cc, ChatMsg chat) {
		if (from == null || !validDept(depId)) {
			return false;
		}
		Stored m = store(4, from, 0, depId, cc, chat.copy(), null, 0);
		deliverChat(data.deptMembersDeep(depId), from, chatEvent(EV_CHAT_ENT, m, from, fromGuid), EV_KEY_DEP);
		return true;
	}

	private boolean validDept(int depId) {
		return data.depts.containsKey(depId) || (data.company != null && data.company.id == depId);
	}

	/** Delivers a group chat to every member but the sender. */
	private void deliverChat(Iterable<Integer> members, Account from, Ev e, int keyCode) {
		for (Integer id : members) {
			Account to = data.byInnerId(id);
			if (to != null && to != from) {
				deliverChat(to, e, keyCode);
			}
		}
	}

	private void deliverChat(Account to, Ev e, int keyCode) {
		to.inbox.add(new Delivery(e));
		List<Session> targets = onlineSessionsOf(to);
		if (targets.isEmpty()) {
			keep(to, e);
			return;
		}
		for (Session s : targets) {
			if (e.code == EV_CHAT_TRIBE && s.unsubscribedTribes.contains((int) e.groupId)) {
				continue;
			}
			send(s, keyEvent(keyCode, e));
			send(s, e.copy());
		}
	}

	/** While set, the server refuses every chat message a client sends (its ack reports the failure). */
	volatile boolean refuseSends;

	synchronized boolean sendSingleChat(long h, long buddyId, String guid, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		Account to = accountOf(buddyId, guid);
		boolean ok = !refuseSends && s.online && buf != null && buf.chat != null && to != null && chatSingle(s.account, s.deviceId, to, buf.chat);
		ack(s, EV_ACK_SINGLE, isp, ok);
		return ok;
	}

	synchronized boolean sendTribeChat(long h, long gid, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = !refuseSends && s.online && buf != null && buf.chat != null && chatTribe(s.account, s.deviceId, s, t, buf.chat);
		ack(s, EV_ACK_TRIBE, isp, ok);
		return ok;
	}

	synchronized boolean sendEntChat(long h, long depId, long cc, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		boolean ok = !refuseSends && s.online && buf != null && buf.chat != null && chatDept(s.account, s.deviceId, (int) depId, (int) cc, buf.chat);
		ack(s, EV_ACK_ENT, isp, ok);
		return ok;
	}

	/** A chat to the account's own other devices (27734); the virtual devices keep it in the inbox. */
	synchronized boolean sendD2DChat(long h, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null) {
			return false;
		}
		boolean ok = !refuseSends && s.online && buf != null && buf.chat != null;
		if (ok) {
			Stored m = store(7, s.account, s.account.innerId, 0, 0, buf.chat.copy(), null, 0);
			Ev e = chatEvent(EV_CHAT_D2D, m, s.account, s.deviceId);
			e.storable = false;
			e.fromLoginType = s.osType;
			toSessions(s.account, e, s);
		}
		ack(s, EV_ACK_D2D, isp, ok);
		return ok;
	}

	/** A chat from one of the account's other devices (peer API) to its sessions. */
	synchronized boolean chatFromMyDevice(Account a, String guid, ChatMsg chat) {
		Stored m = store(7, a, a.innerId, 0, 0, chat.copy(), null, 0);
		Ev e = chatEvent(EV_CHAT_D2D, m, a, guid);
		e.storable = true;
		Status dev = virtualDevice(a);
		e.fromLoginType = dev == null ? 1 : dev.loginType;
		e.fromStatus = STATUS_ONLINE;
		deliver(a, e);
		return true;
	}

	// ---------------------------------------------------------------- user-defined messages

	private Ev udEvent(int code, long busi, String body, Account from, String guid) {
		Ev e = new Ev(code);
		e.ret = RET_OK;
		e.wParam = busi;
		e.customBusiCode = busi;
		e.body = body;
		e.flag = FLAG_SESSION;
		e.ts = nextTs();
		e.seq = seqCounter++;
		e.strKey = UUID.randomUUID().toString();
		e.msgDateTime = dateTime(e.ts);
		e.msgDateTimeExact = e.ts;
		e.storable = true;
		return from(e, from, guid);
	}

	/** A user-defined message to one user (27229). */
	synchronized boolean udToUser(Account from, String guid, Account to, long busi, String body) {
		if (to == null) {
			return false;
		}
		Ev e = udEvent(EV_UD_T2T, busi, body, from, guid);
		deliver(to, e);
		return true;
	}

	/** A user-defined message to a tribe (27230), to every member but the sender's session. */
	synchronized boolean udToTribe(Account from, String guid, Session fromSession, int gid, long busi, String body) {
		Tribe t = data.tribes.get(gid);
		if (t == null) {
			t = dissolved.get(gid);
		}
		if (t == null) {
			return false;
		}
		Ev e = udEvent(EV_UD_TBM, busi, body, from, guid);
		e.groupId = gid;
		for (Integer id : new ArrayList<Integer>(t.members.keySet())) {
			Account to = data.byInnerId(id);
			if (to == null) {
				continue;
			}
			if (to == from) {
				toSessions(to, e, fromSession);
				continue;
			}
			deliver(to, e);
		}
		return true;
	}

	/** A user-defined message to a department (27231). */
	synchronized boolean udToDept(Account from, String guid, int depId, int cc, long busi, String body) {
		if (!validDept(depId)) {
			return false;
		}
		Ev e = udEvent(EV_UD_EBM, busi, body, from, guid);
		e.groupId = depId;
		e.ccInnerId = cc;
		for (Integer id : data.deptMembersDeep(depId)) {
			Account to = data.byInnerId(id);
			if (to != null && to != from) {
				deliver(to, e);
			}
		}
		return true;
	}

	synchronized boolean sendT2TUserDefine(long h, long userId, String guid, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null || s.account == null || buf == null) {
			return false;
		}
		Account to = accountOf(userId, guid);
		long busi = busiOf(isp);
		boolean ok = udToUser(s.account, s.deviceId, to, busi, buf.body());
		if (ok && to != null) {
			peerReacts(to, s.account, busi, buf.body());
		}
		return ok;
	}

	synchronized boolean sendTbmUserDefine(long h, long gid, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null || s.account == null || buf == null) {
			return false;
		}
		return udToTribe(s.account, s.deviceId, s, (int) gid, busiOf(isp), buf.body());
	}

	synchronized boolean sendEbmUserDefine(long h, long depId, Buffer buf, Isp isp, long cc) {
		Session s = session(h);
		if (s == null || s.account == null || buf == null) {
			return false;
		}
		return udToDept(s.account, s.deviceId, (int) depId, (int) cc, busiOf(isp), buf.body());
	}

	/** A user-defined message to the account's own other devices (27244). */
	synchronized boolean sendD2DUserDefine(long h, Buffer buf, Isp isp) {
		Session s = session(h);
		if (s == null || s.account == null || buf == null) {
			return false;
		}
		Ev e = udEvent(EV_UD_D2D, busiOf(isp), buf.body(), s.account, s.deviceId);
		e.storable = false;
		toSessions(s.account, e, s);
		return true;
	}

	/** A user-defined message from one of the account's other devices (peer API). */
	synchronized void udFromMyDevice(Account a, String guid, long busi, String body) {
		Ev e = udEvent(EV_UD_D2D, busi, body, a, guid);
		Status dev = virtualDevice(a);
		e.fromLoginType = dev == null ? 1 : dev.loginType;
		deliver(a, e);
	}

	/** How an account no client uses answers what it is sent. */
	private void peerReacts(Account peer, Account from, long busi, String body) {
		if (!loggedInSessionsOf(peer).isEmpty()) {
			return;
		}
		if (busi == 22057 && !body.contains("is_reply")) {
			// profile exchange: answer with the own profile once
			String reply = ImXml.udMsg(ImXml.rec("eupd").a("user_id", peer.nbr).a("person_label", peer.personLabel).a("pic_url", peer.picUrl)
					.a("face_custom", peer.faceCustom).a("nick_name", peer.nickName).a("version", peer.selfInfoVer).a("is_reply", 1));
			udToUser(peer, "peer-" + peer.nbr, from, 22057, reply);
		}
	}

	// ---------------------------------------------------------------- profiles

	synchronized boolean getUserInfo(long h, String nbr, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account a = data.byNbr(nbr);
		if (a == null) {
			a = data.byLoginInput(nbr);
		}
		Ev e = reply(EV_USER_INFO, a == null ? RET_FAIL : RET_OK, key);
		if (a != null) {
			e.body = ImBodies.userInfo(this, a, s.account);
		}
		send(s, e);
		return true;
	}

	synchronized boolean changeMyInfo(long h, String nick, String sex, String birthday, String mobile, String homePhone, String workPhone,
			String telFixWork, String sign, String face, String faceUrl, String email, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account a = s.account;
		if (nick != null && !nick.isEmpty()) {
			a.nickName = nick;
		}
		if (sex != null && !sex.isEmpty()) {
			a.sex = (int) ImData.parseLong(sex, a.sex);
		}
		a.birthday = nz(birthday);
		a.mobile = nz(mobile);
		a.homePhone = nz(homePhone);
		a.officePhone = nz(workPhone);
		a.telFixWork = nz(telFixWork);
		a.personLabel = nz(sign);
		a.faceCustom = nz(face);
		a.picUrl = nz(faceUrl);
		a.email = nz(email);
		a.selfInfoVer++;
		Ev e = reply(EV_CHANGE_MY_INFO, RET_OK, key);
		e.body = ImBodies.userInfo(this, a, a);
		send(s, e);
		return true;
	}

	// ---------------------------------------------------------------- buddies and friend groups

	synchronized boolean addFriendGroup(long h, String name, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		FriendGroup g = new FriendGroup();
		g.id = data.nextFriendGroupId++;
		g.name = nz(name);
		s.account.friendGroups.add(g);
		Ev e = reply(EV_ADD_FRIEND_GROUP, RET_OK, key);
		e.body = ImBodies.friendGroupOp(g, null);
		send(s, e);
		return true;
	}

	synchronized boolean renameFriendGroup(long h, String oldName, int fgId, String newName, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		FriendGroup g = s.account.friendGroup(fgId);
		Ev e = reply(EV_RENAME_FRIEND_GROUP, g == null ? RET_FAIL : RET_OK, key);
		if (g != null) {
			String old = g.name;
			g.name = nz(newName);
			e.body = ImBodies.friendGroupOp(g, oldName != null && !oldName.isEmpty() ? oldName : old);
		}
		send(s, e);
		return true;
	}

	synchronized boolean deleteFriendGroup(long h, int fgId, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		FriendGroup g = s.account.friendGroup(fgId);
		Ev e = reply(EV_DELETE_FRIEND_GROUP, g == null ? RET_FAIL : RET_OK, key);
		if (g != null) {
			s.account.friendGroups.remove(g);
			if (!g.buddies.isEmpty()) {
				// the buddies move to the default group (id 0)
				FriendGroup def = defaultGroup(s.account);
				def.buddies.putAll(g.buddies);
			}
			e.body = ImBodies.friendGroupOp(g, null);
		}
		send(s, e);
		return true;
	}

	private FriendGroup defaultGroup(Account a) {
		FriendGroup def = a.friendGroup(0);
		if (def == null) {
			def = new FriendGroup();
			def.id = 0;
			def.name = "我的好友";
			a.friendGroups.add(def);
		}
		return def;
	}

	synchronized boolean changeBuddyMemo(long h, String nbr, String memo, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account b = data.byNbr(nbr);
		FriendGroup g = b == null ? null : s.account.groupOf(b.innerId);
		Ev e = reply(EV_BUDDY_MEMO, g == null ? RET_FAIL : RET_OK, key);
		if (g != null) {
			g.buddies.put(b.innerId, nz(memo));
			e.body = ImXml.recordset(ImXml.rec("record").a("nbr", b.nbr).a("inner_id", b.innerId).a("buddy_nick_memo", nz(memo)).a("group_id", g.id));
		}
		send(s, e);
		return true;
	}

	synchronized boolean moveBuddy(long h, int fgId, String nbr, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account b = data.byNbr(nbr);
		FriendGroup from = b == null ? null : s.account.groupOf(b.innerId);
		FriendGroup to = fgId == 0 ? defaultGroup(s.account) : s.account.friendGroup(fgId);
		Ev e = reply(EV_MOVE_BUDDY, from == null || to == null ? RET_FAIL : RET_OK, key);
		if (from != null && to != null) {
			String memo = from.buddies.remove(b.innerId);
			to.buddies.put(b.innerId, memo == null ? "" : memo);
			e.body = ImXml.recordset(ImXml.rec("record").a("nbr", b.nbr).a("inner_id", b.innerId).a("group_id", to.id).a("old_group_id", from.id));
		}
		send(s, e);
		if (from != null && to != null) {
			send(s, reply(EV_BUDDY_CHANGED, RET_OK, 0));
		}
		return true;
	}

	/** Adds a buddy to the own list (accepting a request): both sides become buddies. */
	synchronized boolean addBuddyToDB(long h, int fgId, String nbr, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account b = data.byNbr(nbr);
		Ev e = reply(EV_ADD_BUDDY, b == null ? RET_FAIL : RET_OK, key);
		if (b != null) {
			makeBuddies(s.account, fgId, b, -1);
			e.body = ImXml.recordset(ImXml.rec("record").a("nbr", b.nbr).a("inner_id", b.innerId).a("group_id", fgId));
		}
		send(s, e);
		if (b != null) {
			send(s, reply(EV_BUDDY_CHANGED, RET_OK, 0));
			for (Session o : onlineSessionsOf(b)) {
				send(o, reply(EV_BUDDY_CHANGED, RET_OK, 0));
			}
		}
		return true;
	}

	/** a gets b in group fgA (0 = default); b gets a in group fgB (-1 = b's first group). */
	synchronized void makeBuddies(Account a, int fgA, Account b, int fgB) {
		if (!a.hasBuddy(b.innerId)) {
			FriendGroup g = fgA == 0 ? defaultGroupOrFirst(a) : a.friendGroup(fgA);
			if (g == null) {
				g = defaultGroupOrFirst(a);
			}
			g.buddies.put(b.innerId, "");
		}
		if (!b.hasBuddy(a.innerId)) {
			FriendGroup g = fgB > 0 ? b.friendGroup(fgB) : null;
			if (g == null) {
				g = defaultGroupOrFirst(b);
			}
			g.buddies.put(a.innerId, "");
		}
	}

	private FriendGroup defaultGroupOrFirst(Account a) {
		return a.friendGroups.isEmpty() ? defaultGroup(a) : a.friendGroups.get(0);
	}

	synchronized boolean deleteBuddy(long h, String nbr, long buddyId, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account b = data.byNbr(nbr);
		if (b == null) {
			b = data.byInnerId(buddyId);
		}
		FriendGroup g = b == null ? null : s.account.groupOf(b.innerId);
		Ev e = reply(EV_DELETE_BUDDY, g == null ? RET_FAIL : RET_OK, key);
		if (g != null) {
			g.buddies.remove(b.innerId);
			e.body = ImBodies.deleteBuddy(b);
		}
		send(s, e);
		return true;
	}

	/** SendDelBuddy: the other side drops the relation too. */
	synchronized boolean delBuddyNotify(long h, long userId, String nbr) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account b = data.byInnerId(userId);
		if (b == null) {
			b = data.byNbr(nbr);
		}
		if (b == null) {
			return false;
		}
		FriendGroup g = b.groupOf(s.account.innerId);
		if (g != null) {
			g.buddies.remove(s.account.innerId);
			for (Session o : onlineSessionsOf(b)) {
				send(o, reply(EV_BUDDY_CHANGED, RET_OK, 0));
			}
		}
		return true;
	}

	/**
	 * SendAddBuddyInvite as the callers pass it: (requester id, requester number, requester name,
	 * friend group, receiver id, receiver number, receiver name, message).
	 */
	synchronized boolean addBuddyInvite(long h, long senderId, String senderNbr, String senderName, int fgId, long recvId, String recvNbr,
			String recvName, String msg) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account to = data.byInnerId(recvId);
		if (to == null) {
			to = data.byNbr(recvNbr);
		}
		if (to == null) {
			return false;
		}
		requestFriend(s.account, fgId, to, msg);
		return true;
	}

	/** A friend request (22034) from one account to another; an auto-accepting peer answers at once. */
	synchronized void requestFriend(Account from, int fgId, Account to, String msg) {
		udToUser(from, guidOf(from), to, UD_ADD_BUDDY_INVITE, ImBodies.friendRequest(from, fgId, to, msg));
		if (to.autoAcceptFriend && loggedInSessionsOf(to).isEmpty()) {
			answerFriend(to, from, fgId, 0, "");
		}
	}

	/**
	 * The answer (22035) of `answerer` to a request of `requester` (result 0 agree, 1 refuse). On
	 * agreement both become buddies (the requester keeps the group it asked for).
	 */
	synchronized void answerFriend(Account answerer, Account requester, int requesterFgId, int result, String msg) {
		if (result == 0) {
			makeBuddies(requester, requesterFgId, answerer, -1);
			for (Session o : onlineSessionsOf(answerer)) {
				send(o, reply(EV_BUDDY_CHANGED, RET_OK, 0));
			}
		}
		FriendGroup g = requester.groupOf(answerer.innerId);
		udToUser(answerer, guidOf(answerer), requester, UD_ADD_BUDDY_RET,
				ImBodies.friendAnswer(answerer, requester, g == null ? requesterFgId : g.id, result, msg));
	}

	/**
	 * SendAddBuddyResult as the callers pass it: (result, answerer id, answerer number, answerer
	 * name, group, requester id, requester number, requester name, message).
	 */
	synchronized boolean addBuddyResult(long h, int result, long answererId, String answererNbr, String answererName, int fgId,
			long requesterId, String requesterNbr, String requesterName, String msg) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Account requester = data.byInnerId(requesterId);
		if (requester == null) {
			requester = data.byNbr(requesterNbr);
		}
		if (requester == null) {
			return false;
		}
		FriendGroup g = requester.groupOf(s.account.innerId);
		udToUser(s.account, s.deviceId, requester, UD_ADD_BUDDY_RET,
				ImBodies.friendAnswer(s.account, requester, g == null ? fgId : g.id, result, msg));
		return true;
	}

	String guidOf(Account a) {
		List<Session> on = onlineSessionsOf(a);
		return on.isEmpty() ? "peer-" + a.nbr : on.get(0).deviceId;
	}

	// ---------------------------------------------------------------- tribes

	synchronized boolean getTribeInfo(long h, long gid, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		Ev e = reply(EV_TRIBE_INFO, t == null ? RET_FAIL : RET_OK, key);
		e.wParam = gid;
		if (t != null) {
			e.body = ImBodies.tribeInfo(this, t);
		}
		send(s, e);
		return true;
	}

	synchronized boolean createTribe(long h, String name, int type, int pic, int authFlag, int attribute, String broadcast, String synopsis,
			long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = new Tribe();
		t.id = data.nextTribeId++;
		t.type = 0;
		t.name = nz(name);
		t.creatorNbr = s.account.nbr;
		t.pic = pic;
		t.authFlag = authFlag;
		t.attribute = attribute;
		t.broadcast = nz(broadcast);
		t.synopsis = nz(synopsis);
		t.members.put(s.account.innerId, 0);
		data.tribes.put(t.id, t);
		Ev e = reply(EV_CREATE_TRIBE, RET_OK, key);
		e.wParam = t.id;
		e.body = ImBodies.createdTribe(t, s.account);
		send(s, e);
		return true;
	}

	synchronized boolean changeTribeInfo(long h, long gid, String name, int type, int pic, int auth, int attribute, String broadcast, String synopsis,
			int kinds, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && isManager(t, s.account);
		Ev e = reply(EV_CHANGE_TRIBE_INFO, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		if (ok) {
			if (name != null && !name.isEmpty()) {
				t.name = name;
			}
			t.pic = pic;
			t.authFlag = auth;
			t.attribute = attribute;
			t.broadcast = nz(broadcast);
			t.synopsis = nz(synopsis);
			t.ver++;
			e.body = ImBodies.tribeInfo(this, t);
		}
		send(s, e);
		return true;
	}

	private boolean isManager(Tribe t, Account a) {
		Integer p = t.members.get(a.innerId);
		return p != null && (p == 0 || p == 1);
	}

	synchronized boolean deleteTribe(long h, long gid, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && (t.creatorNbr == s.account.nbr || isManager(t, s.account));
		Ev e = reply(EV_DELETE_TRIBE, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		e.body = ImBodies.tribeIdRecord((int) gid);
		if (ok) {
			data.tribes.remove(t.id);
			// kept so that the client's dissolve broadcast still reaches the former members
			dissolved.put(t.id, t);
		}
		send(s, e);
		return true;
	}

	/** Removes members (numbers, comma separated); each removal is broadcast (22040) to the tribe and the removed. */
	synchronized boolean deleteTribeMembers(long h, long gid, String nbrs, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		List<Account> removed = new ArrayList<Account>();
		if (t != null) {
			for (String n : split(nbrs)) {
				Account a = data.byNbr(n);
				if (a == null || !t.members.containsKey(a.innerId)) {
					continue;
				}
				// a member may remove itself (quit); others need a manager
				if (a != s.account && !isManager(t, s.account)) {
					continue;
				}
				removed.add(a);
			}
		}
		Ev e = reply(EV_DELETE_TRIBE_MEMBER, removed.isEmpty() ? RET_FAIL : RET_OK, key);
		e.wParam = gid;
		e.body = ImBodies.tribeIdRecord((int) gid);
		send(s, e);
		for (Account a : removed) {
			removeTribeMember(t, a, s.account, s);
		}
		return true;
	}

	synchronized void removeTribeMember(Tribe t, Account member, Account admin, Session exclude) {
		List<Integer> audience = new ArrayList<Integer>(t.members.keySet());
		t.members.remove(member.innerId);
		String body = ImXml.udMsg(ImXml.rec("del_tribe_member").a("tribe_id", t.id).a("tribe_name", t.name).a("admin_id", admin.nbr)
				.a("admin_name", admin.nickName).a("member_user_id", member.nbr).a("member_new_power", -1));
		Ev e = udEvent(EV_UD_TBM, UD_TRIBE_DEL_MEMBER, body, admin, guidOf(admin));
		e.groupId = t.id;
		for (Integer id : audience) {
			Account to = data.byInnerId(id);
			if (to == null) {
				continue;
			}
			toSessions(to, e, null);
		}
	}

	/** Adds members (numbers, comma separated) and tells the tribe (22039); an added client gets the tribe. */
	synchronized boolean addTribeMembers(long h, long gid, String nbrs, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && t.members.containsKey(s.account.innerId);
		Ev e = reply(EV_ADD_TRIBE_MEMBER, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		e.body = ImBodies.tribeIdRecord((int) gid);
		send(s, e);
		if (ok) {
			List<Account> added = new ArrayList<Account>();
			for (String n : split(nbrs)) {
				Account a = data.byNbr(n);
				if (a != null && !t.members.containsKey(a.innerId)) {
					added.add(a);
				}
			}
			addMembers(t, added, s.account);
		}
		return true;
	}

	synchronized void addMembers(Tribe t, List<Account> added, Account admin) {
		if (added.isEmpty()) {
			return;
		}
		for (Account a : added) {
			t.members.put(a.innerId, 2);
		}
		t.ver++;
		for (Account a : added) {
			// the new member learns it joined (22038)
			udToUser(admin, guidOf(admin), a, UD_JOIN_TRIBE_RET, ImBodies.joinTribeResult(t, admin, a, 0));
		}
		tribeBroadcast(t, UD_TRIBE_ADD_MEMBER, ImXml.udMsg(ImXml.rec("tribe_add_member").a("tribe_id", t.id).a("tribe_name", t.name)
				.a("admin_id", admin.nbr).a("admin_name", admin.nickName).a("member_list", nbrList(added))), admin, null);
	}

	private static String nbrList(List<Account> list) {
		StringBuilder sb = new StringBuilder();
		for (Account a : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(a.nbr);
		}
		return sb.toString();
	}

	/** A server notice to every member of the tribe (27230 with the business code), the sender's session too unless excluded. */
	synchronized void tribeBroadcast(Tribe t, long busi, String body, Account from, Session exclude) {
		Ev e = udEvent(EV_UD_TBM, busi, body, from, guidOf(from));
		e.groupId = t.id;
		for (Integer id : t.members.keySet()) {
			Account to = data.byInnerId(id);
			if (to == null) {
				continue;
			}
			toSessions(to, e, exclude);
		}
	}

	synchronized boolean setTribePower(long h, long gid, String nbr, int power, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		Account a = data.byNbr(nbr);
		boolean ok = t != null && a != null && t.members.containsKey(a.innerId) && isManager(t, s.account);
		Ev e = reply(EV_SET_TRIBE_POWER, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		send(s, e);
		if (ok) {
			int old = t.members.get(a.innerId);
			t.members.put(a.innerId, power);
			tribeBroadcast(t, UD_TRIBE_POWER, ImXml.udMsg(ImXml.rec("tribe_change_member_power").a("tribe_id", t.id).a("admin", s.account.nbr)
					.a("member_user_id", a.nbr).a("member_old_power", old).a("member_new_power", power)), s.account, null);
		}
		return true;
	}

	synchronized boolean createDiscussion(long h, String name, String nbrs, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = new Tribe();
		t.id = data.nextTribeId++;
		t.type = 1;
		t.name = nz(name);
		t.creatorNbr = s.account.nbr;
		t.members.put(s.account.innerId, 0);
		List<Account> others = new ArrayList<Account>();
		for (String n : split(nbrs)) {
			Account a = data.byNbr(n);
			if (a == null) {
				a = data.byInnerId(ImData.parseLong(n, 0));
			}
			if (a != null && !t.members.containsKey(a.innerId)) {
				t.members.put(a.innerId, 2);
				others.add(a);
			}
		}
		data.tribes.put(t.id, t);
		Ev e = reply(EV_CREATE_DISCUSSION, RET_OK, key);
		e.wParam = t.id;
		e.body = ImBodies.createdDiscussion(t);
		send(s, e);
		return true;
	}

	synchronized boolean renameDiscussion(long h, String name, long gid, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && t.members.containsKey(s.account.innerId) && name != null && !name.isEmpty();
		Ev e = reply(EV_RENAME_DISCUSSION, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		if (ok) {
			t.name = name;
			t.ver++;
			e.body = ImBodies.createdDiscussion(t);
		}
		send(s, e);
		return true;
	}

	synchronized boolean addDiscussionMembers(long h, long gid, String nbrs, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && t.members.containsKey(s.account.innerId);
		List<Account> added = new ArrayList<Account>();
		if (ok) {
			for (String n : split(nbrs)) {
				Account a = data.byNbr(n);
				if (a != null && !t.members.containsKey(a.innerId)) {
					t.members.put(a.innerId, 2);
					added.add(a);
				}
			}
			t.ver++;
		}
		Ev e = reply(EV_ADD_DISCUSSION_MEMBER, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		e.body = ok ? ImBodies.createdDiscussion(t) : ImBodies.tribeIdRecord((int) gid);
		send(s, e);
		return true;
	}

	synchronized boolean exitDiscussion(long h, long gid, long key) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		boolean ok = t != null && t.members.containsKey(s.account.innerId);
		Ev e = reply(EV_EXIT_DISCUSSION, ok ? RET_OK : RET_FAIL, key);
		e.wParam = gid;
		e.body = ImBodies.tribeIdRecord((int) gid);
		if (ok) {
			t.members.remove(s.account.innerId);
			if (t.members.isEmpty()) {
				data.tribes.remove(t.id);
			}
		}
		send(s, e);
		return true;
	}

	/**
	 * CanYouJoinToTribe as the callers pass it: the admin invites someone (22036 to the invitee). An
	 * invitee no client uses joins at once.
	 */
	synchronized boolean inviteToTribe(long h, int pic, long gid, String name, long serv, String adminNbr, String adminName, long adminId,
			String newNbr, String newName, long newId) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		Account invitee = accountOf(newId, newNbr);
		if (t == null || invitee == null) {
			return false;
		}
		udToUser(s.account, s.deviceId, invitee, UD_CAN_YOU_JOIN_TRIBE, ImBodies.joinTribeRequest(t, s.account, invitee, 0));
		if (loggedInSessionsOf(invitee).isEmpty() && !t.members.containsKey(invitee.innerId)) {
			addMembers(t, Collections.singletonList(invitee), s.account);
		}
		return true;
	}

	/** CanIJoinToTribe: someone asks the admin to join (22037 to the creator). */
	synchronized boolean askToJoinTribe(long h, int pic, long gid, String name, long serv, String adminNbr, String adminName, long adminId,
			String newNbr, String newName, long newId) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		Account admin = t == null ? null : data.byNbr(t.creatorNbr);
		if (admin == null) {
			return false;
		}
		udToUser(s.account, s.deviceId, admin, UD_CAN_I_JOIN_TRIBE, ImBodies.joinTribeRequest(t, admin, s.account, 0));
		return true;
	}

	/**
	 * SendJoinToTribeResult as the callers pass it: (result, picture, tribe, name, server, admin
	 * number, admin name, admin id, new member number, name, id, message). The new member gets 22038;
	 * on result 0 (and 3, which the discussion callers send) the member joins if not yet in.
	 */
	synchronized boolean joinTribeResult(long h, int result, int pic, long gid, String name, long serv, String adminNbr, String adminName,
			long adminId, String newNbr, String newName, long newId, String msg) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		Tribe t = data.tribes.get((int) gid);
		Account member = accountOf(newId, newNbr);
		if (t == null || member == null) {
			return false;
		}
		if ((result == 0 || result == 3) && !t.members.containsKey(member.innerId)) {
			t.members.put(member.innerId, 2);
		}
		udToUser(s.account, s.deviceId, member, UD_JOIN_TRIBE_RET, ImBodies.joinTribeResult(t, s.account, member, result));
		return true;
	}

	// ---------------------------------------------------------------- enterprise broadcasts (27638)

	Ev versionBroadcast() {
		String min = minClientVersion == null ? "" : minClientVersion;
		String newest = newClientVersion == null ? min : newClientVersion;
		Ev e = udEvent(EV_ENT_BROADCAST, 0, ImBodies.entBroadcast(0, 4, newest, min, 0, null), null, null);
		e.storable = false;
		return e;
	}

	/** An enterprise broadcast to every online session (busi_type/busi_code as the client reads them). */
	synchronized void entBroadcast(int busiType, int busiCode, int version, Map<String, String> extra) {
		for (Session s : onlineSessions()) {
			Ev e = udEvent(EV_ENT_BROADCAST, 0, ImBodies.entBroadcast(busiType, busiCode, null, null, version, extra), null, null);
			e.storable = false;
			send(s, e);
		}
	}

	// ---------------------------------------------------------------- connection events

	/** The connection of the account's sessions drops (27027); they are offline until they log in again. */
	synchronized void disconnect(Account a) {
		for (Session s : loggedInSessionsOf(a)) {
			if (s.online) {
				s.online = false;
				send(s, reply(EV_IM_DISCONNECT, RET_UNREACHABLE, 0));
			}
		}
		presenceChanged(a);
	}

	/** The account is forced out (27128, logged in elsewhere); the session is logged out. */
	synchronized void forceOut(Account a, int code) {
		for (Session s : loggedInSessionsOf(a)) {
			Ev e = reply(code, RET_OK, 0);
			e.strData = "";
			s.online = false;
			s.account = null;
			s.token = "";
			send(s, e);
		}
		presenceChanged(a);
	}

	// ---------------------------------------------------------------- message queue (sync, offline, recent contacts)

	/** Stored 1:1 messages between two accounts, oldest first. */
	synchronized List<Stored> conversation(int a, int b) {
		List<Stored> out = new ArrayList<Stored>();
		for (Stored m : history) {
			if (m.kind == 1 && ((m.from == a && m.to == b) || (m.from == b && m.to == a))) {
				out.add(m);
			}
		}
		return out;
	}

	synchronized List<Stored> groupHistory(int kind, int gid) {
		List<Stored> out = new ArrayList<Stored>();
		for (Stored m : history) {
			if (m.kind == kind && m.groupId == gid) {
				out.add(m);
			}
		}
		return out;
	}

	synchronized boolean recentContacts(long h) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		int me = s.account.innerId;
		LinkedHashMap<Integer, Stored> last = new LinkedHashMap<Integer, Stored>();
		for (Stored m : history) {
			if (m.kind == 1 && (m.from == me || m.to == me)) {
				int other = m.from == me ? m.to : m.from;
				last.remove(other);
				last.put(other, m);
			}
		}
		ImLib.RowResult r = new ImLib.RowResult();
		List<Map.Entry<Integer, Stored>> entries = new ArrayList<Map.Entry<Integer, Stored>>(last.entrySet());
		Collections.reverse(entries);
		for (Map.Entry<Integer, Stored> en : entries) {
			r.rows.add(new long[] { en.getKey(), en.getValue().seq, en.getValue().ts });
			r.keys.add(en.getValue().key);
		}
		sendResult(s, EV_RECENT_CONTACTS, r);
		return true;
	}

	/** Buddy offline read: whatever is still kept for this account is sent flagged offline, then 27251. */
	synchronized boolean readBuddyOffline(long h, ImLib.Param p) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		ImLib.MsgResult r = new ImLib.MsgResult();
		List<Ev> q = offline.get(s.account.innerId);
		if (q != null) {
			for (Ev e : q) {
				if (e.code == EV_CHAT_SINGLE) {
					r.count++;
					if (r.seqBegin == 0) {
						r.seqBegin = e.seq;
					}
					r.seqEnd = e.seq;
				}
			}
		}
		sendKeptChats(s, EV_CHAT_SINGLE, EV_KEY_BUDDY, null);
		sendResult(s, EV_BUDDY_OFFLINE, r);
		return true;
	}

	/** Last-sync read over buddies: rows pushed (id, time, seq, key); 27250 lists (buddy, sync count, offline count). */
	synchronized boolean readBuddyLastSync(long h, ImLib.Param p) {
		return readLastSync(h, p, BUDDIES);
	}

	/** Sync read of one buddy between two times: the messages go out flagged sync, then 27253. */
	synchronized boolean readBuddySync(long h, ImLib.Param p) {
		return readSync(h, p, BUDDIES);
	}

	/** Tribe offline read: kept group messages of the tribes pushed (server id, tribe id) go out flagged offline, then 27259. */
	synchronized boolean readTribeOffline(long h, ImLib.Param p) {
		return readGroupOffline(h, p, TRIBES);
	}

	/** Last-sync read over tribes the user is a member of: rows pushed (server id, tribe id, time, seq[, key]), then 27257. */
	synchronized boolean readTribeLastSync(long h, ImLib.Param p) {
		return readLastSync(h, p, TRIBES);
	}

	/** Sync read of one tribe between two times, then 27258. */
	synchronized boolean readTribeSync(long h, ImLib.Param p) {
		return readSync(h, p, TRIBES);
	}

	/** Department offline read: kept messages of the departments pushed (server id, department id) go out flagged offline, then 27256. */
	synchronized boolean readDeptOffline(long h, ImLib.Param p) {
		return readGroupOffline(h, p, DEPTS);
	}

	/** Last-sync read over departments: rows pushed (server id, department id, time, seq[, key]), then 27254. */
	synchronized boolean readDeptLastSync(long h, ImLib.Param p) {
		return readLastSync(h, p, DEPTS);
	}

	/** Sync read of one department between two times, then 27255. */
	synchronized boolean readDeptSync(long h, ImLib.Param p) {
		return readSync(h, p, DEPTS);
	}

	/** What differs between the buddy, tribe and department reads: the stored kind, where the id stands, the event codes. */
	private static final class Queue {
		/** Stored.kind; tribes (2) count in a last-sync read only for their members. */
		final int kind;
		/** Column of the id in a last-sync row; the time follows it. */
		final int rowIdCol;
		/** Index of the id, and of the max count, in the sync read's values (begin time at max + 4, end time at max + 6). */
		final int idAt, maxAt;
		final int chatCode, keyCode, lastSyncCode, syncCode, offlineEndCode;

		Queue(int kind, int rowIdCol, int idAt, int maxAt, int chatCode, int keyCode, int lastSyncCode, int syncCode, int offlineEndCode) {
			this.kind = kind;
			this.rowIdCol = rowIdCol;
			this.idAt = idAt;
			this.maxAt = maxAt;
			this.chatCode = chatCode;
			this.keyCode = keyCode;
			this.lastSyncCode = lastSyncCode;
			this.syncCode = syncCode;
			this.offlineEndCode = offlineEndCode;
		}
	}

	// sync values: (buddy, max count, max len, how read, how write, begin time, begin seq, [begin key], end time, end seq, [end key])
	private static final Queue BUDDIES = new Queue(1, 0, 0, 1, EV_CHAT_SINGLE, EV_KEY_BUDDY, EV_BUDDY_LAST_SYNC, EV_BUDDY_SYNC, 0);
	// sync values: (tribe, server id, max count, max len, how read, how write, begin time, begin seq, [begin key], end time, end seq, [end key])
	private static final Queue TRIBES = new Queue(2, 1, 0, 2, EV_CHAT_TRIBE, EV_KEY_TRIBE, EV_TRIBE_LAST_SYNC, EV_TRIBE_SYNC, EV_TRIBE_OFFLINE_END);
	// sync values: (ent, dep, server id, max count, max len, how read, how write, begin time, begin seq, [begin key], end time, end seq, [end key])
	private static final Queue DEPTS = new Queue(4, 1, 1, 3, EV_CHAT_ENT, EV_KEY_DEP, EV_DEP_LAST_SYNC, EV_DEP_SYNC, EV_DEP_OFFLINE_END);

	/** The stored messages of one buddy conversation, tribe or department, oldest first. */
	private List<Stored> history(Session s, Queue q, int id) {
		return q.kind == 1 ? conversation(s.account.innerId, id) : groupHistory(q.kind, id);
	}

	/** Kept messages of the groups pushed go out flagged offline, then the end event. */
	private boolean readGroupOffline(long h, ImLib.Param p, Queue q) {
		Session s = session(h);
		if (s == null || s.account == null) {
			return false;
		}
		sendKeptChats(s, q.chatCode, q.keyCode, requestedIds(p));
		send(s, reply(q.offlineEndCode, RET_OK, 0));
		return true;
	}

	/**
	 * Last-sync read: for each id pushed the newest message after the time goes out flagged sync,
	 * then the result lists (id, sync count, offline count).
	 */
	private boolean readLastSync(long h, ImLib.Param p, Queue q) {
		Session s = session(h);
		if (s == null || s.account == null || p == null) {
			return false;
		}
		ImLib.RowResult r = new ImLib.RowResult();
		for (long[] row : p.rows) {
			int id = (int) (row.length > q.rowIdCol ? row[q.rowIdCol] : row[0]);
			long since = row.length > q.rowIdCol + 1 ? row[q.rowIdCol + 1] : 0;
			if (q.kind == 2) {
				Tribe t = data.tribes.get(id);
				if (t == null || !t.members.containsKey(s.account.innerId)) {
					continue;
				}
			}
			List<Stored> newer = after(history(s, q, id), since, Long.MAX_VALUE);
			if (newer.isEmpty()) {
				continue;
			}
			sendSyncCopy(s, newer.get(newer.size() - 1), q.chatCode, q.keyCode);
			r.rows.add(new long[] { id, newer.size(), 0 });
		}
		sendResult(s, q.lastSyncCode, r);
		return true;
	}

	/** Sync read of one conversation or group between two times: the messages go out flagged sync, then the result. */
	private boolean readSync(long h, ImLib.Param p, Queue q) {
		Session s = session(h);
		if (s == null || s.account == null || p == null) {
			return false;
		}
		int id = (int) val(p, q.idAt);
		long max = val(p, q.maxAt);
		long begin = val(p, q.maxAt + 4);
		long end = val(p, q.maxAt + 6);
		List<Stored> msgs = limit(after(history(s, q, id), begin, end == 0 ? Long.MAX_VALUE : end), max);
		for (Stored m : msgs) {
			sendSyncCopy(s, m, q.chatCode, q.keyCode);
		}
		ImLib.MsgResult r = new ImLib.MsgResult();
		// (buddy or tribe) or (ent, dep)
		r.id1 = (int) val(p, 0);
		r.id2 = q.idAt == 0 ? 0 : id;
		r.count = msgs.size();
		r.msgs.addAll(msgs);
		sendResult(s, q.syncCode, r);
		return true;
	}

	/** The second column of each pushed row (server id, id). */
	private static Set<Integer> requestedIds(ImLib.Param p) {
		Set<Integer> ids = new HashSet<Integer>();
		if (p != null) {
			for (long[] row : p.rows) {
				ids.add((int) (row.length > 1 ? row[1] : row[0]));
			}
		}
		return ids;
	}

	/**
	 * Sends the kept chat messages of one kind (of the given sessions, or all when ids is null)
	 * flagged offline, newest first: the client's offline queue puts each one in front
	 * (OfflineMsgQuene.addOfflineMsg) and hands them on oldest first.
	 */
	private void sendKeptChats(Session s, int code, int keyCode, Set<Integer> ids) {
		List<Ev> q = offline.get(s.account.innerId);
		if (q == null) {
			return;
		}
		for (java.util.ListIterator<Ev> it = q.listIterator(q.size()); it.hasPrevious();) {
			Ev e = it.previous();
			if (e.code != code || (ids != null && !ids.contains((int) e.groupId))) {
				continue;
			}
			it.remove();
			Ev c = e.copy();
			c.flag = FLAG_SESSION | FLAG_OFFLINE;
			send(s, keyEvent(keyCode, c));
			send(s, c);
		}
	}

	/** The answer to a read: the result object travels as lParam. */
	private void sendResult(Session s, int code, Object result) {
		Ev e = reply(code, RET_OK, 0);
		e.lObj = result;
		send(s, e);
	}

	private void sendSyncCopy(Session s, Stored m, int code, int keyCode) {
		Account from = data.byInnerId(m.from);
		Ev c = chatEvent(code, m, from, from == null ? "" : guidOf(from));
		c.flag = FLAG_SESSION | FLAG_SYNC;
		c.storable = false;
		if (m.kind == 1 && from == s.account) {
			// a message the user sent (from this or another device): the peer is the receiver
			Account to = data.byInnerId(m.to);
			c.t2tPeerInnerId = m.to;
			c.t2tPeerNbr = to == null ? "" : String.valueOf(to.nbr);
			c.t2tPeerGuid = to == null ? "" : guidOf(to);
		}
		send(s, keyEvent(keyCode, c));
		send(s, c);
	}

	private static long val(ImLib.Param p, int i) {
		return i < p.values.length ? p.values[i] : 0;
	}

	private static List<Stored> after(List<Stored> list, long since, long until) {
		List<Stored> out = new ArrayList<Stored>();
		for (Stored m : list) {
			if (m.ts > since && m.ts < until) {
				out.add(m);
			}
		}
		return out;
	}

	private static List<Stored> limit(List<Stored> list, long max) {
		if (max <= 0 || list.size() <= max) {
			return list;
		}
		return new ArrayList<Stored>(list.subList((int) (list.size() - max), list.size()));
	}

	// ---------------------------------------------------------------- status objects for the client

	/** Builds AotImUserStatusInfo objects (the app class) from a status list, by field name. */
	static Object[] statusInfos(ImLib.StatusList list, ClassLoader loader) {
		if (list == null) {
			return null;
		}
		Class<?> c;
		try {
			c = Class.forName("cn.calnotra.AotImUserStatusInfo", true, loader);
		} catch (ClassNotFoundException e) {
			return null;
		}
		Object[] out = (Object[]) java.lang.reflect.Array.newInstance(c, list.entries.size());
		for (int i = 0; i < out.length; i++) {
			Status st = list.entries.get(i);
			try {
				Object o = c.getDeclaredConstructor().newInstance();
				setField(o, "InnerID", st.innerId);
				setField(o, "Status", st.status);
				setField(o, "LoginMode", st.loginMode);
				setField(o, "LoginType", st.loginType);
				setField(o, "Guid", st.guid);
				setField(o, "StrData", st.strData);
				out[i] = o;
			} catch (Exception e) {
				throw new IllegalStateException("cannot build AotImUserStatusInfo", e);
			}
		}
		return out;
	}

	private static void setField(Object o, String name, Object value) throws Exception {
		Field f;
		try {
			f = o.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(o, value == null ? null : String.valueOf(value));
		} else if (t == int.class || t == Integer.class) {
			f.set(o, ((Number) value).intValue());
		} else if (t == long.class || t == Long.class) {
			f.set(o, ((Number) value).longValue());
		} else if (t == short.class) {
			f.set(o, ((Number) value).shortValue());
		} else if (t == byte.class) {
			f.set(o, ((Number) value).byteValue());
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static List<String> split(String s) {
		return Arrays.asList(nz(s).split("[,;| ]"));
	}
}
