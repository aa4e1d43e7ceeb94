/*
 * Stand-in for the HTTP servers the app reaches at the addresses the IM server hands over at
 * login (ImServer.config(), all on http://127.0.0.1:port): the business middleware
 * ("/SimbaEmbeded/service", parameters type/subType: manager check, trial account, registration,
 * password reset; organisation management in HttpOrgManage), the organisation file, the EOS
 * organisation version (HttpOrgManage) and the web tabs' pages. State lives in memory and in
 * the stand-in IM server's accounts.
 */
package cn.calnotra.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import cn.calnotra.host.ImData.Account;

public class HttpStandIn {

	private static final int CODE_OK = 200;
	/** 应用把 code 0 和 200 都当作成功（lib.ajax.Parser），失败用一个没有 Eos 提示映射的码，提示取 describe */
	private static final int CODE_FAIL = 500;

	private final HttpServer server;
	private final Random random = new Random();
	/** 企业管理员的号码 */
	public final Set<String> managers = new HashSet<String>();
	/** 试用帐号：号码与明文密码 */
	public String trialNbr = "80000004";
	public String trialPassword = "123456";
	/** 发给手机号的验证码，代替短信网关 */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> rands = new HashMap<String, String>();
	/** 电话会议服务器和会议控制服务器 */
	public final HttpConference conference;
	private final HttpOrgManage orgManage = new HttpOrgManage(this);
	/** 图片、语音、视频和离线文件的上传与下载（HttpFiles, FileStore） */
	public final HttpFiles files;
	/** 漫游消息、通知、服务消息、频道和离线文件列表（HttpLists） */
	public final HttpLists lists;
	/** 共享空间（HttpSpace） */
	public final HttpSpace space;

	public HttpStandIn() throws IOException {
		managers.add("80000001");
		server = bind();
		server.createContext("/SimbaEmbeded/service", this::service);
		server.createContext("/org/", this::org);
		server.createContext("/eos/service", orgManage::eos);
		files = new HttpFiles(server);
		lists = new HttpLists(server);
		space = new HttpSpace(server);
		server.createContext("/", this::page);
		conference = new HttpConference(server);
		HttpCalls.install(server);
		server.start();
		// 应用资源里写死的网页地址（custom_str_h5_url 等，127.0.0.1:8080）由本次运行的地址映射引到这里
		ShadowPageWebView.hosts.put("127.0.0.1:8080", "127.0.0.1:" + port());
	}

	/** 同一进程里再次启动时用上次的端口：应用把上传地址记在静态字段里（UploadFileManager），像真的服务器一样地址不变 */
	private static int lastPort;

	private static HttpServer bind() throws IOException {
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
		} catch (java.net.BindException e) {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		lastPort = s.getAddress().getPort();
		return new Reachable(s);
	}

	/** The phone has no network (Device.network): a request's connection closes unanswered, as one that never got through. */
	static volatile boolean phoneOffline;

	/** The server, each of whose paths first checks that the phone has a network. */
	private static final class Reachable extends HttpServer {
		private final HttpServer real;

		Reachable(HttpServer real) {
			this.real = real;
		}

		@Override
		public com.sun.net.httpserver.HttpContext createContext(String path, com.sun.net.httpserver.HttpHandler handler) {
			// Unlike the JDK HttpServer, whose createContext adds no filter of its own, each
			// context made here gets one that throws before its handler runs while phoneOffline is
			// set, so no handler on any path answers during that time.
			com.sun.net.httpserver.HttpContext context = real.createContext(path, handler);
			context.getFilters().add(com.sun.net.httpserver.Filter.beforeHandler("the phone's network", ex -> {
				if (phoneOffline) {
					throw new IllegalStateException("the phone has no network");
				}
			}));
			return context;
		}

		@Override
		public com.sun.net.httpserver.HttpContext createContext(String path) {
			// The JDK HttpServer accepts a context without a handler and lets one be set later
			// through HttpContext.setHandler; this wrapper throws instead, so every path has to be
			// registered together with its handler.
			throw new UnsupportedOperationException();
		}

		@Override
		public void bind(InetSocketAddress address, int backlog) throws IOException {
			real.bind(address, backlog);
		}

		@Override
		public void start() {
			real.start();
		}

		@Override
		public void setExecutor(java.util.concurrent.Executor executor) {
			real.setExecutor(executor);
		}

		@Override
		public java.util.concurrent.Executor getExecutor() {
			return real.getExecutor();
		}

		@Override
		public void stop(int delay) {
			real.stop(delay);
		}

		@Override
		public void removeContext(String path) {
			real.removeContext(path);
		}

		@Override
		public void removeContext(com.sun.net.httpserver.HttpContext context) {
			real.removeContext(context);
		}

		@Override
		public InetSocketAddress getAddress() {
			return real.getAddress();
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : new String[] { query, body }) {
			if (part == null || part.isEmpty() || part.startsWith("{")) {
				continue;
			}
			for (String pair : part.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static JSONObject reply(int code, String describe) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("describe", describe);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private void service(HttpExchange ex) throws IOException {
		JSONObject json;
		try {
			json = answer(params(ex));
		} catch (JSONException e) {
			json = reply(CODE_FAIL, e.getMessage());
		}
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(Map<String, String> p) throws JSONException {
		String type = p.getOrDefault("type", "");
		String subType = p.getOrDefault("subType", "");
		ImServer im = ImServer.get();
		switch (type) {
		case "judgeManager": {
			Account a = im.accountByToken(p.get("token"));
			if (a == null) {
				return reply(301, "令牌无效");
			}
			JSONObject json = reply(CODE_OK, "");
			json.put("isManager", managers.contains(String.valueOf(a.nbr)) ? "1" : "0");
			return json;
		}
		case "getTestAccount": {
			JSONObject json = reply(CODE_OK, "");
			json.put("accNbr", trialNbr);
			json.put("loginName", trialNbr);
			json.put("passWord", trialPassword);
			return json;
		}
		case "simbaUnitRegist":
			return regist(subType, p);
		case "findPassWord":
			return findPassWord(subType, p);
		case "setNewPwd":
			return HttpSettings.setNewPwd(p);
		case "orgManage":
			return orgManage.answer(subType, p);
		case "getChannel": case "offlineFile": case "isFileExsit": case "mbMsg":
			return lists.answer(type, subType, p);
		case "getNumberAddress":
			return HttpCalls.numberAddress(p);
		default:
			return reply(CODE_FAIL, "不支持的请求 " + type);
		}
	}

	private synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	private synchronized boolean checkCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	private JSONObject regist(String subType, Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("account", "");
		ImData data = ImServer.get().data();
		if ("getValidCode".equals(subType)) {
			if (!phone.matches("1\\d{10}")) {
				return reply(CODE_FAIL, "手机号码格式不正确");
			}
			JSONObject json = reply(CODE_OK, "验证码已发送");
			json.put("validCode", newCode(phone));
			return json;
		}
		if ("phoneRegist".equals(subType)) {
			if (!checkCode(phone, p.get("validCode"))) {
				return reply(CODE_FAIL, "验证码错误");
			}
			synchronized (ImServer.get()) {
				for (Account a : data.accounts.values()) {
					if (phone.equals(a.mobile) || phone.equals(a.loginName)) {
						return reply(CODE_FAIL, "该手机号已注册");
					}
				}
				Account a = new Account();
				int max = 0;
				for (Account x : data.accounts.values()) {
					max = Math.max(max, Math.max(x.innerId, x.nbr));
				}
				a.innerId = max + 1;
				a.nbr = max + 1;
				a.loginName = phone;
				a.mobile = phone;
				a.nickName = phone;
				a.pwdHash = ImServer.encodePassword(String.valueOf(a.nbr), p.getOrDefault("passWord", ""));
				data.accounts.put(a.innerId, a);
				JSONObject json = reply(CODE_OK, "注册成功");
				json.put("accNbr", String.valueOf(a.nbr));
				json.put("loginName", phone);
				return json;
			}
		}
		return reply(CODE_FAIL, "不支持的请求 " + subType);
	}

	private JSONObject findPassWord(String subType, Map<String, String> p) throws JSONException {
		String input = p.getOrDefault("account", "");
		ImServer im = ImServer.get();
		Account a = im.data().byLoginInput(input);
		if (a == null) {
			return reply(CODE_FAIL, "帐号不存在");
		}
		switch (subType) {
		case "getRand": {
			String rand = Integer.toHexString(random.nextInt());
			synchronized (this) {
				rands.put(input, rand);
			}
			JSONObject json = reply(CODE_OK, "");
			json.put("rand", rand);
			return json;
		}
		case "getValidCode":
			if (!p.getOrDefault("rand", "").equals(rands.get(input))) {
				return reply(CODE_FAIL, "请求已失效");
			}
			newCode(a.mobile.isEmpty() ? input : a.mobile);
			return reply(CODE_OK, "验证码已发送到绑定的手机");
		case "resetPassWord":
			if (!p.getOrDefault("rand", "").equals(rands.get(input))
					|| !checkCode(a.mobile.isEmpty() ? input : a.mobile, p.get("validCode"))) {
				return reply(CODE_FAIL, "验证码错误");
			}
			synchronized (im) {
				a.pwdHash = ImServer.encodePassword(String.valueOf(a.nbr), p.getOrDefault("newPassWord", ""));
			}
			return reply(CODE_OK, "密码已重置");
		default:
			return reply(CODE_FAIL, "不支持的请求 " + subType);
		}
	}

	private void org(HttpExchange ex) throws IOException {
		drain(ex);
		send(ex, 200, "application/octet-stream", ImServer.get().orgZip());
	}

	private static void drain(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
	}

	/** 门户和应用中心的首页：标题和一行字 */
	private static final Map<String, String[]> PAGES = Map.of("/h5/index.html", new String[] { "企业门户", "欢迎使用企业门户" },
			"/appcenter/", new String[] { "应用中心", "企业的应用都在这里" });

	/** 门户、应用中心等网页：一页纯文本的占位页面，别的地址以地址为标题 */
	private void page(HttpExchange ex) throws IOException {
		drain(ex);
		String path = ex.getRequestURI().getPath();
		String[] page = PAGES.getOrDefault(path, new String[] { path, "" });
		String html = "<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>" + page[0]
				+ "</h3><p>" + page[1] + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
