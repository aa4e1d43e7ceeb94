/*
 * Wraps one WebView as a browser tab. The constructor configures it, installs a page client, a
 * chrome client, a download listener, a long-press detector and the JavaScript bridge, and then
 * loads the first address. Page events flow from the inner client classes to the
 * BrowserController; page-start addresses and load progress are reported only while
 * setForegroundTab(true) is in effect. The public methods forward to the WebView and become no-ops
 * once onDestroy has released it and set the field to null. loadUrl and onDestroy are synchronized
 * on the tab, and loadUrl hands the call to the WebView's thread when it is called from elsewhere.
 */
package cn.calnotra.webview.lighting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器的一个标签页
 * 
 * Wraps one WebView with the app's settings, reports page events to the BrowserController and
 * exposes the JavaScript bridge (UCJavaScription) to the page under the name "uc". The WebView
 * may only be touched on the main thread; loadUrl and callbackJS may be called from any thread
 * (the bridge calls them from the JavaScript thread).
 */
public class LightningView {

	private static final String TAG = "LightningView";

	private final Activity mActivity;
	private final BrowserController mBrowserController;
	private WebView mWebView;
	private final UCJavaScription mJavaScription;

	/** 标签页名字（网页通过setCurrentWebViewTag设置） */
	private String mName;

	/**
	 * Set by the host through setForegroundTab and read by onPageStarted and onProgressChanged.
	 */
	private boolean isForegroundTab;

	private final GestureDetector mGestureDetector;

	@SuppressLint("SetJavaScriptEnabled")
	public LightningView(Activity activity, String url, BrowserController controller) {
		mActivity = activity;
		mBrowserController = controller;
		mWebView = new WebView(activity);
		mWebView.setFocusableInTouchMode(true);
		mWebView.setFocusable(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(0xffffffff);
		mWebView.setSaveEnabled(true);

		mWebView.setWebChromeClient(new LightningChromeClient());
		mWebView.setWebViewClient(new LightningWebClient());
		mWebView.setDownloadListener(new LightningDownloadListener());

		mGestureDetector = new GestureDetector(activity, new CustomGestureListener());
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The first touch gives the WebView focus, so the page can receive key input.
				if (!view.hasFocus()) {
					view.requestFocus();
				}
				// Only watched for the long press; the page still gets every touch.
				mGestureDetector.onTouchEvent(event);
				// Returning false leaves the event to the WebView's own handling.
				return false;
			}
		});

		initializeSettings(mWebView.getSettings());

		mJavaScription = new LightningJavaScription(activity, controller);
		// The bridge is registered under the name returned by its toString.
		mWebView.addJavascriptInterface(mJavaScription, mJavaScription.toString());

		// A null or empty address leaves the tab blank until loadUrl is called.
		if (!TextUtil.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		// Lets page scripts call window.open without a user gesture.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// onCreateWindow opens window.open() and target="_blank" links in a new tab.
		settings.setSupportMultipleWindows(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// With a wide viewport and overview mode, pages are laid out at their declared viewport
		// width and then fitted to the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom works, but no on-screen zoom buttons are shown.
		settings.setDisplayZoomControls(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		// The app's own pages may be bundled files; they still cannot read other files.
		settings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		// Form data is saved only when the host is not in incognito mode; a null controller counts
		// as not incognito.
		if (mBrowserController != null && mBrowserController.isIncognito()) {
			settings.setSaveFormData(false);
		} else {
			settings.setSaveFormData(true);
		}
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	/*********************** 标签页状态 ************************/

	public WebView getWebView() {
		return mWebView;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * 设置是否为当前显示的标签页：只有前台标签页回调加载进度
	 */
	public void setForegroundTab(boolean isForeground) {
		isForegroundTab = isForeground;
	}

	public String getUrl() {
		// After onDestroy these getters return "" or 100 instead of touching a released WebView.
		return mWebView != null ? mWebView.getUrl() : "";
	}

	public int getProgress() {
		return mWebView != null ? mWebView.getProgress() : 100;
	}

	public String getUserAgent() {
		return mWebView != null ? mWebView.getSettings().getUserAgentString() : "";
	}

	public void setVisibility(int visibility) {
		if (mWebView != null) {
			mWebView.setVisibility(visibility);
		}
	}

	public boolean canGoBack() {
		return mWebView != null && mWebView.canGoBack();
	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}
	}

	public void stopLoading() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	/**
	 * 加载地址，或执行 "javascript:" 开头的脚本；可在任意线程调用
	 */
	public synchronized void loadUrl(final String url) {
		if (mWebView == null || url == null) {
			return;
		}
		// On the main thread the address loads at once. On any other thread it is posted to the
		// WebView, and the field is checked again when the runnable runs, because onDestroy may
		// have cleared it in between.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mWebView.loadUrl(url);
		} else {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl(url);
					}
				}
			});
		}
	}

	/**
	 * 在该标签页中执行js，例如 "javascript:uploadFileResult('[]')"
	 */
	public void callbackJS(String jsScript) {
		if (TextUtil.isEmpty(jsScript)) {
			return;
		}
		// For example, "  alert(1) " becomes "javascript:alert(1)"; a script that already starts
		// with the prefix is passed on as is.
		String js = jsScript.trim();
		if (!js.startsWith("javascript:")) {
			js = "javascript:" + js;
		}
		loadUrl(js);
	}

	public void clearCache(boolean includeDiskFiles) {
		if (mWebView != null) {
			mWebView.clearCache(includeDiskFiles);
		}
	}

	/**
	 * WebView timers are shared by the whole process, so this pauses every tab.
	 */
	public void pauseTimers() {
		if (mWebView != null) {
			mWebView.pauseTimers();
		}
	}

	public void resumeTimers() {
		if (mWebView != null) {
			mWebView.resumeTimers();
		}
	}

	public void onPause() {
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	public void onResume() {
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	/**
	 * 销毁标签页：停止加载并释放WebView，之后不可再使用
	 */
	public synchronized void onDestroy() {
		// Loading stops and the view is paused and hidden before destroy. Setting the field to
		// null then turns every later call on this tab into a no-op.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.onPause();
			mWebView.clearHistory();
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}
	}

	/*********************** WebView回调 ************************/

	/**
	 * Ordinary web addresses stay in the tab; tel:, mailto:, sms: and other app addresses are
	 * handed to the system.
	 */
	private boolean handleUrl(WebView view, String url) {
		if (url == null) {
			return false;
		}
		// Schemes are matched regardless of case by lower-casing with a fixed locale.
		String lower = url.toLowerCase(java.util.Locale.ENGLISH);
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
				|| lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
			// Returning false lets the WebView load these addresses itself.
			return false;
		}
		try {
			Intent intent;
			if (lower.startsWith("intent:")) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// Only let the page open activities that are allowed to be browsed to.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With the component and selector cleared, the intent can reach only activities
				// resolved through its action, its data and the browsable category, not a class
				// named by the page.
				intent.setComponent(null);
				intent.setSelector(null);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
			}
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SimbaLog.w(TAG, "no activity for " + url);
		} catch (Exception e) {
			SimbaLog.w(TAG, e);
		}
		// true is returned even when no activity took the address, so the WebView never tries to
		// load an unknown scheme itself.
		return true;
	}

	private class LightningWebClient extends WebViewClient {

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (isForegroundTab && mBrowserController != null) {
				mBrowserController.updateUrl(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mBrowserController == null) {
				return;
			}
			// The address bar follows only a visible tab, while history gets every finished page.
			if (view.isShown()) {
				mBrowserController.updateUrl(url);
			}
			mBrowserController.updateHistory(view.getTitle(), url);
		}
	}

	private class LightningChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (isForegroundTab && mBrowserController != null) {
				mBrowserController.updateProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are skipped; onPageFinished still reports history with the page's
			// title.
			if (mBrowserController != null && !TextUtil.isEmpty(title)) {
				mBrowserController.updateHistory(title, view.getUrl());
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			if (mBrowserController == null) {
				return false;
			}
			mBrowserController.onCreateWindow(isUserGesture, resultMsg);
			// Returning true tells the WebView that the controller now owns resultMsg and will
			// attach the new WebView to its transport.
			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mBrowserController != null) {
				// This overload has no orientation argument, so the activity's current requested
				// orientation is passed on.
				mBrowserController.onShowCustomView(view, mActivity.getRequestedOrientation(), callback);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			if (mBrowserController != null) {
				mBrowserController.onShowCustomView(view, requestedOrientation, callback);
			}
		}

		@Override
		public void onHideCustomView() {
			if (mBrowserController != null) {
				mBrowserController.onHideCustomView();
			}
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return mBrowserController != null ? mBrowserController.getDefaultVideoPoster() : null;
		}

		@Override
		public View getVideoLoadingProgressView() {
			return mBrowserController != null ? mBrowserController.getVideoLoadingProgressView() : null;
		}

		/**
		 * The controller answers with a single file, which is passed on as a one-element array.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (mBrowserController == null) {
				return false;
			}
			mBrowserController.openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					// A null answer is passed through as null, which tells the WebView the choice
					// was cancelled.
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			// Returning true commits to calling filePathCallback, which happens when the
			// controller answers.
			return true;
		}

		/* Called by WebView releases before 5.0 (not part of the public API). */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (mBrowserController != null) {
				mBrowserController.openFileChooser(uploadMsg);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// The accept type and capture arguments are ignored, so every form opens the same
			// chooser.
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}
	}

	private class LightningDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// The MIME type and content length are not passed on.
			Utils.downloadFile(mActivity, url, userAgent, contentDisposition, false);
		}
	}

	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {
			if (mBrowserController != null) {
				// Every long press on the page is reported, whether or not it is on a link.
				mBrowserController.onLongPress();
			}
		}
	}

	/**
	 * The page's "uc" object: everything UCJavaScription offers, plus the navigation bar setting.
	 * UCJavaScription itself is kept unchanged, as it asks.
	 */
	private static class LightningJavaScription extends UCJavaScription {

		private final BrowserController mController;

		LightningJavaScription(Activity activity, BrowserController controller) {
			super(activity, controller);
			mController = controller;
		}

		/**
		 * 设置导航栏，例如 uc.setNavigationBarInfo('{"title":"审批","color":"0,122,255","rightTitle":"更多","showClose":1,"enableGoBack":1}')
		 */
		@JavascriptInterface
		public void setNavigationBarInfo(String json) {
			// Nothing happens without a controller or with an empty string.
			if (mController == null || TextUtil.isEmpty(json)) {
				return;
			}
			try {
				mController.setNavigationBarInfo(new JSONObject(json));
			} catch (JSONException e) {
				// Malformed JSON is logged, and the call is otherwise ignored.
				SimbaLog.w(TAG, e);
			}
		}
	}
}
