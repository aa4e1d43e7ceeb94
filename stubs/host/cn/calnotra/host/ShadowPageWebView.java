/*
 * Stand-in for the page side of the system WebView, which under Robolectric loads no page and
 * runs no script: a page load (loadUrl of an address) is reported to the app's WebViewClient and
 * WebChromeClient later on the main thread, as a device reports it (started, the page's title,
 * progress 100, finished); an http(s) page is fetched then (through this run's host mapping,
 * which leads an address the app names to the stand-in server), its title kept for getTitle, and
 * a failed fetch is reported as the device's error (onReceivedError) before finished; a script
 * the app runs in the page ("javascript:…" through loadUrl, or evaluateJavascript) is recorded,
 * for the start to print and the tests to read; call() runs a bridge method of the JavaScript
 * interface the app registered, as the page's script would. Named in robolectric.properties.
 */
package cn.calnotra.host;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	private static final List<String> scripts = new ArrayList<String>();

	/** 本次运行的地址映射：应用写死的 host:port → 本机替身服务器的 host:port（HttpStandIn 启动时设置） */
	static final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

	@RealObject
	private WebView real;

	/** the loaded page's title, null until a page with a title has loaded */
	private String title;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url != null && url.startsWith("javascript:")) {
			synchronized (scripts) {
				scripts.add(url.substring("javascript:".length()));
			}
			return;
		}
		super.loadUrl(url);
		title = null;
		new Handler(Looper.getMainLooper()).post(() -> load(url));
	}

	private void load(String url) {
		if (getWebViewClient() != null) {
			getWebViewClient().onPageStarted(real, url, (Bitmap) null);
		}
		if (url.matches("https?://.*")) {
			try {
				title = fetchTitle(url);
				if (title != null && getWebChromeClient() != null) {
					getWebChromeClient().onReceivedTitle(real, title);
				}
			} catch (IOException e) {
				if (getWebViewClient() != null) {
					getWebViewClient().onReceivedError(real, WebViewClient.ERROR_CONNECT, e.toString(), url);
				}
			}
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(real, 100);
		}
		if (getWebViewClient() != null) {
			getWebViewClient().onPageFinished(real, url);
		}
	}

	/** Fetches the page (its host:port led through the host mapping) and returns its title, or null. */
	private static String fetchTitle(String url) throws IOException {
		URL u = new URL(url);
		String to = hosts.get(u.getAuthority());
		HttpURLConnection c = (HttpURLConnection) (to == null ? u : new URL(u.getProtocol() + "://" + to + u.getFile())).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try (InputStream in = c.getInputStream()) {
			Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return m.find() ? m.group(1).trim() : null;
		} finally {
			c.disconnect();
		}
	}

	/** As a device: the loaded page's title, else the address. */
	@Implementation
	@Override
	protected String getTitle() {
		return title != null ? title : super.getTitle();
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
		synchronized (scripts) {
			scripts.add(script);
		}
		super.evaluateJavascript(script, callback);
	}

	/** The scripts the app ran in its pages since the last call, oldest first. */
	public static List<String> takeScripts() {
		synchronized (scripts) {
			List<String> out = new ArrayList<String>(scripts);
			scripts.clear();
			return out;
		}
	}

	/**
	 * Calls the @JavascriptInterface method `method` of the interface registered as `name` on the
	 * view, with the arguments (text, or numbers and comma lists where the method takes them), as
	 * the page's script would; returns what it returns.
	 */
	public static Object call(WebView view, String name, String method, String... args) {
		Object bridge = ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(view)).getJavascriptInterface(name);
		if (bridge == null) {
			throw new IllegalArgumentException("the page has no interface " + name);
		}
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.length];
				Class<?>[] types = m.getParameterTypes();
				for (int i = 0; i < args.length; i++) {
					values[i] = types[i] == int.class ? Integer.parseInt(args[i])
							: types[i] == long.class ? Long.parseLong(args[i])
									: types[i] == String[].class ? args[i].split(",") : args[i];
				}
				try {
					// 手机的 WebView 从本地代码调用桥方法，不受 Java 的访问限制（如私有内部类的方法）
					m.setAccessible(true);
					return m.invoke(bridge, values);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException(name + " has no method " + method + " with " + args.length + " arguments");
	}
}
