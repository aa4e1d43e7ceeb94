/*
 * Stand-in for the servers behind the app's lists, on the HTTP stand-in: the roaming-message
 * server (web_server_url + getRoamingMessage: pages of the messages the IM stand-in holds for a
 * buddy pair or a group, page 1 the oldest), the notice server (notify_server_url +
 * /noticeServlet and each notice's page), and the business middleware's service types getChannel,
 * offlineFile (the offline files the IM stand-in carried, per buddy, group or user), mbMsg
 * (service messages) and isFileExsit. Notices, service messages and channels live here in
 * memory; the start and the tests publish them.
 */
package cn.calnotra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImServer.Delivery;
import cn.calnotra.host.ImServer.Stored;

public class HttpLists {

	/** A published notice and what each recipient did with it. */
	public static class Notice {
		public int id;
		public Account sender;
		public String title = "";
		public String body = "";
		public long time;
		/** "id|name|type;…" as the client shows it */
		public String recipient = "";
		public final Set<Integer> readers = Collections.synchronizedSet(new HashSet<Integer>());
		public final Set<Integer> deletedBy = Collections.synchronizedSet(new HashSet<Integer>());
		public final Map<Integer, String> replies = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
		public final Set<Integer> to = new HashSet<Integer>();
		/** withdrawn by its author */
		public volatile boolean withdrawn;
	}

	/** A service message (mbMsg) to every user. */
	public static class ServiceMsg {
		public int id;
		public String type = "OA";
		public String title = "";
		public String text = "";
		public String sender = "";
		public long time;
		public final Set<Integer> readers = Collections.synchronizedSet(new HashSet<Integer>());
	}

	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<ServiceMsg> serviceMsgs = new ArrayList<ServiceMsg>();
	/** channelInfoList entries */
	public final List<JSONObject> channels = new ArrayList<JSONObject>();
	/** ids of offline files the server no longer holds (isFileExsit answers 203) */
	public final Set<Long> goneFiles = new HashSet<Long>();
	private int nextId = 3001;

	public HttpLists(HttpServer server) {
		server.createContext("/web/getRoamingMessage", ex -> json(ex, roaming(params(ex))));
		server.createContext("/notify/noticeServlet", ex -> json(ex, notice(params(ex))));
		server.createContext("/notify/page/", this::noticePage);
		server.createContext("/svcmsg/", this::noticePage);
		addChannel("公司新闻");
		addChannel("产品发布");
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		return HttpStandIn.params(ex);
	}

	private static void json(HttpExchange ex, JSONObject json) throws IOException {
		HttpStandIn.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject reply(int code, String describe) {
		return HttpStandIn.reply(code, describe);
	}

	private static Account account(String innerIdOrNbr) {
		ImData data = ImServer.get().data();
		synchronized (ImServer.get()) {
			int n = Integer.parseInt(innerIdOrNbr.trim());
			Account a = data.accounts.get(n);
			return a != null ? a : data.byLoginInput(innerIdOrNbr.trim());
		}
	}

	// ---------------------------------------------------------------- roaming messages

	/** The buddy pair's (type get*Buddy*) or the group's text messages the IM server holds, oldest first. */
	private static List<Stored> conversation(Account me, boolean group, int other, String content) {
		List<Stored> out = new ArrayList<Stored>();
		Account buddy = group ? null : account(String.valueOf(other));
		for (Stored m : ImServer.get().history()) {
			boolean mine = group ? m.kind == 2 && m.groupId == other
					: m.kind == 1 && buddy != null && (m.from == me.innerId && m.to == buddy.innerId || m.from == buddy.innerId && m.to == me.innerId);
			if (mine && m.chat != null && (content == null || content.isEmpty() || m.text().contains(content))) {
				out.add(m);
			}
		}
		return out;
	}

	private JSONObject roaming(Map<String, String> p) {
		Account me = ImServer.get().accountByToken(p.get("token"));
		if (me == null) {
			return reply(301, "令牌无效");
		}
		try {
			String type = p.getOrDefault("type", "");
			boolean group = type.startsWith("getClan");
			int pageSize = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
			List<Stored> all = conversation(me, group, Integer.parseInt(p.getOrDefault("buddyNbr", "0")), p.get("content"));
			int totalPage = (all.size() + pageSize - 1) / pageSize;
			JSONObject json = reply(200, "");
			if (type.endsWith("TotalPage")) {
				return json.put("totalPage", totalPage);
			}
			int page;
			if (type.endsWith("ById")) {
				int id = Integer.parseInt(p.getOrDefault("messageId", "0"));
				int at = 0;
				while (at < all.size() && all.get(at).seq != id) {
					at++;
				}
				page = at < all.size() ? at / pageSize + 1 : totalPage;
				json.put("activePage", page);
			} else {
				page = Integer.parseInt(p.getOrDefault("activePage", "1"));
			}
			JSONArray list = new JSONArray();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(all.size(), page * pageSize); i++) {
				Stored m = all.get(i);
				Account from = ImServer.get().data().byInnerId(m.from);
				StringBuilder html = new StringBuilder("<DIV>");
				for (ImLib.Item item : m.chat.items) {
					html.append(item.type == ImPeer.ITEM_IMAGE ? "<IMG src=\"" + item.data.replaceFirst("^imcc-http-", "") + "\">" : escape(item.data));
				}
				list.put(new JSONObject().put("sendAccNbr", from.nbr).put("message", html.append("</DIV>").toString())
						.put("sendName", from.nickName).put("sendTime", format.format(new Date(m.ts))).put("self", from == me)
						.put("id", m.seq));
			}
			return json.put("imMessages", list);
		} catch (JSONException | RuntimeException e) {
			return reply(500, String.valueOf(e.getMessage()));
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- notices

	/** `from` publishes a notice to the accounts named (numbers); the caller tells the clients (ImPeer.noticePublished). */
	public synchronized Notice publishNotice(String from, String title, String body, String... to) {
		Notice n = new Notice();
		n.id = nextId++;
		n.sender = account(from);
		n.title = title;
		n.body = body;
		n.time = System.currentTimeMillis();
		StringBuilder recipient = new StringBuilder();
		for (String nbr : to) {
			Account a = account(nbr);
			n.to.add(a.innerId);
			recipient.append(recipient.length() == 0 ? "" : ";").append(a.nbr).append('|').append(a.nickName).append("|1");
		}
		n.recipient = recipient.toString();
		notices.add(0, n);
		return n;
	}

	private JSONObject noticeJson(Notice n, Account me) throws JSONException {
		String base = ImServer.get().httpBase();
		return new JSONObject().put("accNbr", String.valueOf(n.sender.nbr)).put("noticeId", n.id).put("userName", n.sender.nickName)
				.put("title", n.title).put("publishTime", n.time).put("isRead", n.readers.contains(me.innerId) ? 1 : 0)
				.put("isReply", n.replies.containsKey(me.innerId) ? 1 : 0).put("noticeType", 0)
				.put("htmlUrl", base + "/notify/page/" + n.id).put("canReply", 1).put("canDelete", 1).put("recipient", n.recipient)
				.put("isAttachment", 0);
	}

	private synchronized JSONObject notice(Map<String, String> p) {
		Account me = ImServer.get().accountByToken(p.get("token"));
		if (me == null) {
			return reply(301, "令牌无效");
		}
		try {
			String type = p.getOrDefault("type", "");
			if ("getReceiveNotices".equals(type)) {
				int start = Integer.parseInt(p.getOrDefault("start", "0"));
				int count = Integer.parseInt(p.getOrDefault("count", "10"));
				JSONArray list = new JSONArray();
				int i = 0;
				for (Notice n : notices) {
					if (n.to.contains(me.innerId) && !n.withdrawn && !n.deletedBy.contains(me.innerId) && i++ >= start && list.length() < count) {
						list.put(noticeJson(n, me));
					}
				}
				return reply(200, "").put("receiveNotices", list);
			}
			Notice n = null;
			for (Notice x : notices) {
				if (String.valueOf(x.id).equals(p.get("noticeId")) && x.to.contains(me.innerId)) {
					n = x;
				}
			}
			if (n == null || n.withdrawn) {
				return reply(3324, "该通知不存在或已经被作者删除");
			}
			if (n.deletedBy.contains(me.innerId)) {
				return reply(3325, "该通知已被删除");
			}
			switch (type) {
			case "getNoticeInfo":
				n.readers.add(me.innerId);
				return reply(200, "").put("receiveNotice", noticeJson(n, me));
			case "replyNotice":
				if (p.getOrDefault("replyContent", "").trim().isEmpty()) {
					return reply(500, "回执内容不能为空");
				}
				n.replies.put(me.innerId, p.get("replyContent"));
				return reply(200, "回执成功");
			case "setUnReadNotice":
				n.readers.remove(me.innerId);
				return reply(200, "已标为未读");
			case "deleteNotice":
				n.deletedBy.add(me.innerId);
				return reply(200, "删除成功");
			default:
				return reply(500, "不支持的请求 " + type);
			}
		} catch (JSONException | RuntimeException e) {
			return reply(500, String.valueOf(e.getMessage()));
		}
	}

	/** A notice's page (/notify/page/id) or a service message's page (/svcmsg/id): its title and text. */
	private void noticePage(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1);
		String title = "", body = "";
		synchronized (this) {
			for (Notice n : notices) {
				if (path.startsWith("/notify/") && String.valueOf(n.id).equals(id)) {
					title = n.title;
					body = n.body;
				}
			}
			for (ServiceMsg m : serviceMsgs) {
				if (path.startsWith("/svcmsg/") && String.valueOf(m.id).equals(id)) {
					title = m.title;
					body = m.text;
				}
			}
		}
		byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title)
				+ "</h3><p>" + escape(body) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, html.length);
		ex.getResponseBody().write(html);
		ex.close();
	}

	// ---------------------------------------------------------------- service messages and channels

	/** A service message of the type from `sender`; the caller tells the clients (ImPeer.pushMessage with detailUrl()). */
	public synchronized ServiceMsg addServiceMessage(String sender, String type, String title, String text) {
		ServiceMsg m = new ServiceMsg();
		m.id = nextId++;
		m.type = type;
		m.title = title;
		m.text = text;
		m.sender = account(sender).nickName;
		m.time = System.currentTimeMillis();
		serviceMsgs.add(0, m);
		return m;
	}

	public static String detailUrl(ServiceMsg m) {
		return ImServer.get().httpBase() + "/svcmsg/" + m.id;
	}

	public synchronized JSONObject addChannel(String name) {
		int id = channels.size() + 1;
		try {
			JSONObject c = new JSONObject().put("recId", id).put("enterId", 100).put("channelName", name)
					.put("imageUrl", "").put("channelUrl", "/channel/" + id).put("createTime", "2026-01-0" + id + " 09:00:00").put("param", "");
			channels.add(c);
			return c;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The business middleware's list types (HttpStandIn's service dispatch). */
	synchronized JSONObject answer(String type, String subType, Map<String, String> p) throws JSONException {
		Account me = ImServer.get().accountByToken(p.get("token"));
		if (me == null) {
			return reply(301, "令牌无效");
		}
		switch (type) {
		case "getChannel": {
			JSONArray list = new JSONArray();
			for (JSONObject c : channels) {
				list.put(new JSONObject(c.toString()).put("channelUrl", ImServer.get().httpBase() + c.getString("channelUrl")));
			}
			return reply(200, "").put("channelInfoList", list);
		}
		case "offlineFile":
			return offlineFiles(me, subType, p);
		case "isFileExsit":
			return goneFiles.contains(Long.parseLong(p.getOrDefault("id", "0"))) ? reply(203, "文件已过期") : reply(200, "");
		case "mbMsg":
			return mbMsg(me, subType, p);
		default:
			return reply(500, "不支持的请求 " + type);
		}
	}

	private JSONObject mbMsg(Account me, String subType, Map<String, String> p) throws JSONException {
		switch (subType) {
		case "getMsgList": {
			String msgType = p.getOrDefault("msgType", "");
			boolean unreadOnly = "1".equals(p.get("status"));
			List<ServiceMsg> all = new ArrayList<ServiceMsg>();
			for (ServiceMsg m : serviceMsgs) {
				if ((msgType.isEmpty() || msgType.equals(m.type)) && !(unreadOnly && m.readers.contains(me.innerId))) {
					all.add(m);
				}
			}
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
			int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				ServiceMsg m = all.get(i);
				list.put(new JSONObject().put("msgId", m.id).put("msgType", m.type).put("uiType", 2).put("title", m.title)
						.put("context", m.text).put("imageUrl", "").put("detailUrl", detailUrl(m)).put("userName", m.sender)
						.put("sendTime", m.time).put("status", m.readers.contains(me.innerId) ? 1 : 0));
			}
			return reply(200, "").put("totalPage", (all.size() + size - 1) / size).put("mbMsgInfoList", list);
		}
		case "setMsgRead":
			for (ServiceMsg m : serviceMsgs) {
				if (String.valueOf(m.id).equals(p.get("msgId"))) {
					m.readers.add(me.innerId);
					return reply(200, "");
				}
			}
			return reply(500, "消息不存在");
		case "setAllMsgRead":
			for (ServiceMsg m : serviceMsgs) {
				if (m.type.equals(p.getOrDefault("msgType", ""))) {
					m.readers.add(me.innerId);
				}
			}
			return reply(200, "");
		default:
			return reply(500, "不支持的请求 " + subType);
		}
	}

	// ---------------------------------------------------------------- offline files

	static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** Base64 of GB2312 bytes, as the client and ImPeer write the file fields (Base64Util) */
	static String b64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s), java.nio.charset.Charset.forName("GB2312"));
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * The offline files (user-defined message 40108; 22063/22064 file_trans, plain text, to a
	 * group, discussion or department) the IM server delivered: to the buddy pair
	 * (getBuddyOfflineFiles, buddyNbr a user) or the group (buddyNbr a group id), else all the
	 * user sent or got (getOfflineFiles); newest first, pages from 1.
	 */
	private JSONObject offlineFiles(Account me, String subType, Map<String, String> p) throws JSONException {
		String other = p.getOrDefault("buddyNbr", "");
		boolean buddyList = "getBuddyOfflineFiles".equals(subType);
		boolean group = buddyList && ImServer.get().data().tribes.containsKey(Integer.parseInt(other.isEmpty() ? "0" : other));
		Account buddy = buddyList && !group ? account(other) : null;
		List<JSONObject> files = new ArrayList<JSONObject>();
		Set<String> seen = new HashSet<String>();
		List<Account> accounts;
		synchronized (ImServer.get()) {
			accounts = new ArrayList<Account>(ImServer.get().data().accounts.values());
		}
		for (Account to : accounts) {
			List<Delivery> inbox;
			synchronized (ImServer.get()) {
				inbox = new ArrayList<Delivery>(to.inbox);
			}
			for (Delivery d : inbox) {
				boolean plain = (d.wParam == 22063 || d.wParam == 22064) && d.body != null;
				if (!plain && (d.wParam != 40108 || d.body == null || !d.body.contains("offline_file_trans"))) {
					continue;
				}
				boolean ok = group ? d.groupId == Integer.parseInt(other)
						: buddy != null ? d.groupId == 0 && (d.from == me.innerId && to == buddy || d.from == buddy.innerId && to == me)
								: d.from == me.innerId || to == me;
				if (!ok || !seen.add(d.from + "/" + d.groupId + "/" + d.body)) {
					continue;
				}
				Map<String, String> a = new LinkedHashMap<String, String>();
				Matcher m = ATTR.matcher(d.body);
				while (m.find()) {
					a.put(m.group(1), m.group(2));
				}
				Account from = ImServer.get().data().byInnerId(d.from);
				String url = plain ? a.getOrDefault("http_url", "") : b64(a.getOrDefault("down_url", ""));
				files.add(0, new JSONObject().put("id", Math.abs((long) (d.from + "/" + d.time + url).hashCode()))
						.put("fileName", plain ? a.getOrDefault("file_name", "") : b64(a.getOrDefault("file_name", "")))
						.put("filePath", url.isEmpty() ? b64(a.getOrDefault("url", "")) : url)
						.put("fileSize", Long.parseLong(a.getOrDefault("file_size", "0"))).put("sendTime", d.time).put("fileDis", "")
						.put("senderNbr", from == null ? 0 : from.nbr).put("senderName", from == null ? "" : from.nickName)
						.put("receiverNbr", d.groupId != 0 ? 0 : to.nbr).put("receiverName", d.groupId != 0 ? "" : to.nickName));
			}
		}
		int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(files.size(), page * size); i++) {
			list.put(files.get(i));
		}
		return reply(200, "").put("curpage", page).put("pages", (files.size() + size - 1) / size).put("offlineFiles", list);
	}
}
