/*
 * Stands in for the call servers over HTTP: the call report server the SIP side posts each call to
 * (the app's "USSD" report, POST http://api.ussd.example/ussd/send_message with a JSON body), reached
 * through this run's proxy setting for that one host, and the business middleware's number-location
 * lookup (type=getNumberAddress, by phone number or by the peer's IP), answered from a small table
 * of number segments and operator prefixes.
 */
package cn.calnotra.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpCalls {

	/** the host the app writes for the call report server */
	static final String REPORT_HOST = "api.ussd.example";

	/** The call reports received, oldest first (each the JSON body the app posted). */
	public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** first 7 digits -> province, city */
	private static final String[][] SEGMENTS = { { "1380000", "北京", "北京" }, { "1390000", "广东", "深圳" },
			{ "1380048", "上海", "上海" }, { "1390048", "浙江", "杭州" } };
	/** first 3 digits -> operator */
	private static final String[][] OPERATORS = { { "134 135 136 137 138 139 150 151 152 157 158 159 182 183 187 188", "移动" },
			{ "130 131 132 155 156 185 186", "联通" }, { "133 153 180 181 189", "电信" } };

	/** Serves /ussd/ on the stand-in server and leads the report host there. */
	static void install(HttpServer server) {
		reports.clear();
		server.createContext("/ussd/", HttpCalls::report);
		InetSocketAddress here = server.getAddress();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(REPORT_HOST.equals(uri.getHost()) ? new Proxy(Proxy.Type.HTTP, here) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	private static void report(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean ok = body.optString("called_msisdn").length() > 0 && body.optString("dialing_msisdn").length() > 0;
			if (ok) {
				reports.add(body);
			}
			answer.put("code", ok ? 0 : 400).put("describe", ok ? "ok" : "缺少号码");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/** type=getNumberAddress: token, and phoneNumber or ip */
	static JSONObject numberAddress(Map<String, String> p) throws JSONException {
		JSONObject json = new JSONObject();
		if (ImServer.get().accountByToken(p.get("token")) == null) {
			return json.put("code", 301).put("describe", "令牌无效");
		}
		String number = p.getOrDefault("phoneNumber", "");
		String ip = p.getOrDefault("ip", "");
		json.put("code", 200).put("describe", "");
		if (number.isEmpty()) {
			// 按对方 IP：这里只有本机和内网地址
			return json.put("operator", ip.startsWith("127.") || ip.startsWith("192.168.") || ip.startsWith("10.") ? "内网" : "");
		}
		number = number.replaceFirst("^(\\+?86|0086)", "");
		for (String[] s : SEGMENTS) {
			if (number.startsWith(s[0])) {
				json.put("province", s[1]).put("city", s[2]);
			}
		}
		for (String[] o : OPERATORS) {
			if (number.length() == 11 && o[0].contains(number.substring(0, 3))) {
				json.put("operator", o[1]);
			}
		}
		return json;
	}
}
