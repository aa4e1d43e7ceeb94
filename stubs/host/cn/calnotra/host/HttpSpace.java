/*
 * Stand-in for the share-space server (space_server_url): the files and folders of each group,
 * discussion and department ("clan"), in memory. /SharingSpaceServlet pages one clan's folder;
 * /mySharingSpaceServlet (type spaceSize, getSharingFilesPages, getSharingFolderFilesCount,
 * getSharingFiles, getSharingFolderFiles) pages what the user's clans hold; /servlet/uploadfile4mobile
 * takes a multipart "upfile" with the headers token, clan_id, fold_id and stores it (FileStore) in
 * that clan's folder. /h5/upload is a web page's upload target (UCJavaScription.uploadFile): each
 * "upfile" is stored and listed in h5Uploads. Starting data: a folder with a file in 项目群 (5001) and a file in 研发部 (101).
 */
package cn.calnotra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImData.Tribe;

public class HttpSpace {

	/** A file or folder of a clan's space. */
	public static class Entry {
		public int id;
		public int clan;
		public int parent;
		public String name = "";
		public boolean dir;
		public long size;
		public long time = System.currentTimeMillis();
		public Account owner;
		/** path of the stored file on the HTTP stand-in */
		public String url = "";
	}

	public static final long TOTAL_SIZE = 100L * 1024 * 1024;
	private static final int PAGE_SIZE = 30;

	public final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());
	/** names of the files posted to the web page's upload target */
	public final List<String> h5Uploads = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 1;

	public HttpSpace(HttpServer server) {
		server.createContext("/space/SharingSpaceServlet", ex -> json(ex, answer(HttpStandIn.params(ex), true)));
		server.createContext("/space/mySharingSpaceServlet", ex -> json(ex, answer(HttpStandIn.params(ex), false)));
		server.createContext("/space/servlet/uploadfile4mobile", this::upload);
		server.createContext("/h5/upload", this::h5Upload);
		Account zhang = ImServer.get().data().byLoginInput("80000001");
		Entry folder = add(5001, 0, "设计文档", true, null, zhang);
		add(5001, folder.id, "界面草图.png", false, "草图".getBytes(StandardCharsets.UTF_8), zhang);
		add(101, 0, "员工手册.pdf", false, "手册".getBytes(StandardCharsets.UTF_8), zhang);
	}

	/** Adds a file (bytes stored in FileStore) or, with dir, a folder to the clan's folder `parent` (0 the top). */
	public synchronized Entry add(int clan, int parent, String name, boolean dir, byte[] bytes, Account owner) {
		Entry e = new Entry();
		e.id = nextId++;
		e.clan = clan;
		e.parent = parent;
		e.name = name;
		e.dir = dir;
		e.owner = owner;
		if (!dir) {
			e.size = bytes.length;
			// 起始数据在端口定下之前存入：只记路径，回答时加上服务器地址
			e.url = FileStore.put(name, bytes).replaceFirst("^http://[^/]+", "");
		}
		entries.add(e);
		return e;
	}

	private static void json(HttpExchange ex, JSONObject json) throws IOException {
		HttpStandIn.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject reply(int code, String describe) {
		return HttpStandIn.reply(code, describe);
	}

	/** The clans whose space the user sees: the groups and discussions it is in and its departments. */
	private static List<Integer> clansOf(Account me) {
		ImData data = ImServer.get().data();
		synchronized (ImServer.get()) {
			List<Integer> clans = new ArrayList<Integer>(data.deptTreeOf(me.innerId));
			for (Tribe t : data.tribes.values()) {
				if (t.members.containsKey(me.innerId)) {
					clans.add(t.id);
				}
			}
			return clans;
		}
	}

	private static String clanName(int clan) {
		ImData data = ImServer.get().data();
		Tribe t = data.tribes.get(clan);
		if (t != null) {
			return t.name;
		}
		ImData.Dept d = data.depts.get(clan);
		return d == null ? "" : d.name;
	}

	private synchronized JSONObject answer(Map<String, String> p, boolean oneClan) {
		Account me = ImServer.get().accountByToken(p.get("token"));
		if (me == null) {
			return reply(301, "令牌无效");
		}
		try {
			String type = oneClan ? "getSharingFolderFiles" : p.getOrDefault("type", "");
			int folder = Integer.parseInt(p.getOrDefault(oneClan ? "fold_id" : "f_id", "0"));
			List<Integer> clans = oneClan ? List.of(Integer.parseInt(p.getOrDefault("clan_id", "0"))) : clansOf(me);
			String filter = p.getOrDefault("fileName", "");
			List<Entry> list = new ArrayList<Entry>();
			long used = 0;
			for (Entry e : entries) {
				if (clans.contains(e.clan)) {
					used += e.size;
					if ((type.startsWith("getSharingFolder") ? e.parent == folder : e.parent == 0) && e.name.contains(filter)) {
						list.add(e);
					}
				}
			}
			int pageSize = Integer.parseInt(p.getOrDefault("pagesize", String.valueOf(PAGE_SIZE)));
			int totalPage = (list.size() + pageSize - 1) / pageSize;
			switch (type) {
			case "spaceSize":
				return reply(200, "").put("usedSize", used).put("totalSize", TOTAL_SIZE);
			case "getSharingFilesPages":
			case "getSharingFolderFilesCount":
				return reply(200, "").put("totalPage", totalPage).put("totalCount", list.size());
			case "getSharingFiles":
			case "getSharingFolderFiles":
				int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
				JSONArray files = new JSONArray();
				for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
					files.put(clanroom(list.get(i)));
				}
				return reply(200, "").put("page", page).put("totalPage", totalPage).put("fileList", files);
			default:
				return reply(500, "不支持的请求 " + type);
			}
		} catch (JSONException | RuntimeException e) {
			return reply(500, String.valueOf(e.getMessage()));
		}
	}

	private static JSONObject clanroom(Entry e) throws JSONException {
		return new JSONObject().put("f_id", e.id).put("objname", e.name).put("objsize", e.size)
				.put("createDate", new JSONObject().put("time", e.time)).put("path", "/" + e.name).put("objstate", "1")
				.put("createaccnbr", String.valueOf(e.owner.nbr)).put("fileType", e.dir ? "0" : "1").put("enter_id", 100)
				.put("clan_id", e.clan).put("auth_num", 0).put("downUrl", e.url.isEmpty() ? "" : ImServer.get().httpBase() + e.url).put("parent_id", String.valueOf(e.parent))
				.put("objRealName", e.name).put("user_name", e.owner.nickName).put("memo", "").put("clanName", clanName(e.clan));
	}

	/** POST multipart "upfile" with headers token, clan_id, fold_id: stored in that clan's folder. */
	private void upload(HttpExchange ex) throws IOException {
		FileStore.Upload u = FileStore.readUpload(ex);
		Account me = ImServer.get().accountByToken(ex.getRequestHeaders().getFirst("token"));
		String clan = ex.getRequestHeaders().getFirst("clan_id");
		if (me == null || u.bytes == null || clan == null || !clan.matches("\\d+")) {
			json(ex, reply(500, "上传失败"));
			return;
		}
		String fold = ex.getRequestHeaders().getFirst("fold_id");
		Entry e = add(Integer.parseInt(clan), fold == null ? 0 : Integer.parseInt(fold), u.fileName, false, u.bytes, me);
		try {
			json(ex, reply(200, "上传成功").put("downUrl", e.url.isEmpty() ? "" : ImServer.get().httpBase() + e.url));
		} catch (JSONException x) {
			throw new IOException(x);
		}
	}

	private void h5Upload(HttpExchange ex) throws IOException {
		FileStore.Upload u = FileStore.readUpload(ex);
		if (u.bytes == null) {
			json(ex, reply(500, "没有文件"));
			return;
		}
		String url = FileStore.put(u.fileName, u.bytes);
		h5Uploads.add(u.fileName);
		try {
			json(ex, reply(200, "上传成功").put("url", url));
		} catch (JSONException x) {
			throw new IOException(x);
		}
	}
}
