package cn.calnotra.host;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the page side of the system WebView, which under Robolectric loads no page and
 * runs no script: a page load (loadUrl of an address) is reported to the app's WebViewClient and
 * WebChromeClient as a device reports a loaded page (started, progress 100, finished); a script
 * the app runs in the page ("javascript:…" through loadUrl, or evaluateJavascript) is recorded,
 * for the start to print and the tests to read; call() runs a bridge method of the JavaScript
 * interface the app registered, as the page's script would. Named in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	private static final List<String> scripts = new ArrayList<String>();

	@RealObject
	private WebView real;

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
		if (getWebViewClient() != null) {
			getWebViewClient().onPageStarted(real, url, (Bitmap) null);
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(real, 100);
		}
		if (getWebViewClient() != null) {
			getWebViewClient().onPageFinished(real, url);
		}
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
					return m.invoke(bridge, values);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException(name + " has no method " + method + " with " + args.length + " arguments");
	}
}
