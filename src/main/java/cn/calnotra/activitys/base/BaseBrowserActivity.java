package cn.calnotra.activitys.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.LocationMsgBodyBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.webview.lighting.BrowserController;
import cn.calnotra.webview.lighting.ClickHandler;
import cn.calnotra.webview.lighting.LightningView;
import cn.calnotra.webview.lighting.UCJavaScription;
import cn.calnotra.webview.lighting.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器Base Activity
 * 
 * Activity twin of BaseBrowserFragment. It hosts LightningView tabs in the content_frame
 * FrameLayout of the subclass's layout: mWebViews keeps every tab in creation order, and
 * mCurrentView is the one attached to the frame. It also handles fullscreen video, long-press
 * dialogs, the loading dialog, the results the page's JavaScript asked for (UCJavaScription), the
 * H5 upload result and the page's location track.
 * 
 * Subclasses set their layout, then call initComponent: the frame is looked up there and mUrl,
 * when already set, is opened in a first tab.
 */
public abstract class BaseBrowserActivity extends SimbaBaseActivity implements BrowserController {

	static final String TAG = "BaseBrowserActivity";

	protected static ViewGroup.LayoutParams mMatchParent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	public static final String URL = "url";
	public static final int OPEN_FILE_CODE = 1;
	/** UCJavaScription.selectSimbaMember 打开选择联系人的请求码 */
	public static final int SELECT_SIMBA_MEMBER_CODE = 2;

	protected Context mContext;
	protected boolean mIsNewIntent = false;
	private Dialog mDialog = null;

	protected String mUrl = null;
	protected String mTitle = null;
	protected List<LightningView> mWebViews = new ArrayList<LightningView>();
	// The currently selected webView
	protected LightningView mCurrentView;
	// Preference object to save and retrieve user settings
	protected SharedPreferences mPreferences;
	protected ValueCallback<Uri> mUploadMessage;
	@SuppressWarnings("deprecation")
	protected WebChromeClient.CustomViewCallback mCustomViewCallback;
	protected FullscreenHolder mFullscreenContainer;

	protected View mCustomView;
	protected ClickHandler mClickHandler;

	protected int mOriginalOrientation;
	protected final int API = Build.VERSION.SDK_INT;

	protected int mIdGenerator;

	// The main frame of the layout
	protected ViewGroup mBrowserFrame;

	protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	// the video variables
	protected Bitmap mDefaultVideoPoster;
	protected View mVideoProgressView;
	protected VideoView mVideoView;

	/**
	 * True after the page asked for an H5 upload (UCJavaScription.uploadFile). The next JSONArray
	 * posted on the EventBus, the uploaded files, is then handed to the page once.
	 */
	protected boolean isNeedHandleJsonArray = false;

	/** 位置跟踪 */
	protected LocationManager mLocationManager;
	protected LocationListener mLocationTrackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * Looks up the browser frame and opens mUrl, when set, in a new shown tab. The subclass's
	 * layout must be set first.
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		initialize();
	}

	protected synchronized void initialize() {
		mContext = this;
		mPreferences = getSharedPreferences("settings", 0);

		if (mWebViews != null) {
			mWebViews.clear();
		} else {
			mWebViews = new ArrayList<LightningView>();
		}

		mClickHandler = new ClickHandler(this);

		mBrowserFrame = (ViewGroup) findViewById(R.id.content_frame);

		initializePreferences();

		// Icons are stored under the app-private "icons" directory, only on releases before
		// KitKat.
		if (API < Build.VERSION_CODES.KITKAT) {
			WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());
		}
		if (mUrl != null) {
			newTab(mUrl, true);
		}
	}

	/**
	 * Stores the url and opens it in a new shown tab.
	 */
	public void loadUrl(String url) {
		mUrl = url;
		if (mUrl != null && mBrowserFrame != null) {
			newTab(mUrl, true);
		}
	}

	/**
	 * 当前显示的网页
	 */
	public LightningView getCurrentView() {
		return mCurrentView;
	}

	/**
	 * 在当前网页中执行js，例如 "javascript:onBnClickedMore()"
	 */
	public void callJavascript(String js) {
		if (mCurrentView != null && js != null) {
			mCurrentView.loadUrl(js);
		}
	}

	public void setIsNeedHandleJsonArray(boolean isNeed) {
		this.isNeedHandleJsonArray = isNeed;
	}

	/**
	 * method that initializes all the preferences of the activity
	 */
	public void initializePreferences() {
		if (mPreferences == null) {
			mPreferences = getSharedPreferences("settings", 0);
		}
		if (mPreferences.getBoolean("hidestatus", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * The old tab is paused before the new one is attached and resumed, so only one WebView is in
	 * the frame and in the foreground.
	 */
	protected synchronized void showTab(LightningView tab) {
		if (tab != null && mBrowserFrame != null) {
			mBrowserFrame.removeAllViews();
			if (mCurrentView != null) {
				mCurrentView.setForegroundTab(false);
				mCurrentView.onPause();
			}
			mCurrentView = tab;
			mCurrentView.setForegroundTab(true);
			if (mCurrentView.getWebView() != null) {
				updateUrl(mCurrentView.getUrl());
				updateProgress(mCurrentView.getProgress());
			} else {
				updateUrl("");
				updateProgress(0);
			}
			mBrowserFrame.addView(mCurrentView.getWebView(), mMatchParent);
			mCurrentView.onResume();
		}
	}

	/**
	 * WebView timers are process-wide, so they are resumed only when the first tab is made.
	 */
	protected synchronized void newTab(String url, boolean show) {
		mIsNewIntent = false;

		LightningView startingTab = new LightningView(this, url, this);
		if (mIdGenerator == 0) {
			startingTab.resumeTimers();
		}
		mIdGenerator++;
		mWebViews.add(startingTab);
		if (show) {
			showTab(startingTab);
		}
	}

	public void newTab(String url) {
		newTab(url, true);
	}

	/**
	 * Reuses the first tab named tag. Otherwise the url opens in a new shown tab that is named
	 * tag.
	 */
	public void newTab(String tag, String url) {
		boolean isFound = false;
		if (mWebViews != null) {
			for (LightningView webView : mWebViews) {
				if (webView != null && webView.getName() != null && webView.getName().equals(tag)) {
					showTab(webView);
					isFound = true;
					break;
				}
			}
		}

		if (!isFound) {
			newTab(url);
			setCurrentWebViewTag(tag);
		}
	}

	@Override
	protected void onDestroy() {
		endLocationTrack();
		if (mCurrentView != null) {
			mCurrentView.clearCache(true);
			clearHistory();
			clearCookies();
			mCurrentView = null;
		}
		if (mBrowserFrame != null) {
			mBrowserFrame.removeAllViews();
		}
		if (mWebViews != null) {
			for (int n = 0; n < mWebViews.size(); n++) {
				if (mWebViews.get(n) != null) {
					mWebViews.get(n).onDestroy();
				}
			}
			mWebViews.clear();
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	public void clearHistory() {
		WebViewDatabase m = WebViewDatabase.getInstance(mContext);
		m.clearFormData();
		m.clearHttpAuthUsernamePassword();
		if (API < 18) {
			m.clearUsernamePassword();
			WebIconDatabase.getInstance().removeAllIcons();
		}
		Utils.trimCache(mContext);
	}

	public void clearCookies() {
		CookieManager c = CookieManager.getInstance();
		CookieSyncManager.createInstance(mContext);
		c.removeAllCookie();
	}

	/**
	 * Back first walks the current page's history, then closes extra tabs. With only one tab and
	 * no history left the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (mCustomView != null) {
			onHideCustomView();
			return;
		}
		if (mCurrentView != null && mCurrentView.canGoBack()) {
			mCurrentView.goBack();
		} else if (mWebViews != null && mWebViews.size() > 1) {
			deleteTab(mWebViews.indexOf(mCurrentView));
		} else {
			scrollFinish();
		}
	}

	/**
	 * 关闭页面(右划动画)
	 */
	public void scrollFinish() {
		scrollToFinishActivity();
	}

	public void closeActivity() {
		finish();
	}

	protected synchronized void deleteTab(int position) {
		SimbaLog.i(TAG, "deleteTab");
		if (position < 0 || position >= mWebViews.size()) {
			return;
		}
		LightningView tab = mWebViews.get(position);
		if (tab == null) {
			return;
		}
		if (mWebViews.size() > position + 1) {
			showTab(mWebViews.get(position + 1));
			mWebViews.remove(position);
			tab.onDestroy();
		} else if (mWebViews.size() > 1) {
			showTab(mWebViews.get(position - 1));
			mWebViews.remove(position);
			tab.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCurrentView != null) {
			mCurrentView.pauseTimers();
			mCurrentView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentView != null) {
			mCurrentView.resumeTimers();
			mCurrentView.onResume();
		}
	}

	/**
	 * Results of the screens the page opened through UCJavaScription go back to the page; the file
	 * chooser result goes to the waiting upload callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_FILE_CODE) {
			if (mUploadMessage != null) {
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_SIMBA_MEMBER_CODE) {
			setResultForJS_selectSimbaMember(data);
			return;
		}
		UCJavaScription.setResultForJS(this, mCurrentView, data, requestCode);
	}

	/**
	 * 把选择的联系人回传给网页: selectSimbaMemberResult('[{"simbaid":..,"name":..}]', requestCode)
	 */
	protected void setResultForJS_selectSimbaMember(Intent data) {
		if (data == null || mCurrentView == null) {
			return;
		}
		int[] userids = data.getIntArrayExtra(SelectUserActivity.USERIDS);
		int code = data.getIntExtra(SelectUserActivity.REQUESTCODE, 0);
		JSONArray array = new JSONArray();
		if (userids != null) {
			for (int userid : userids) {
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userid);
				if (user == null) {
					continue;
				}
				try {
					JSONObject obj = new JSONObject();
					obj.put("simbaid", user.simbaid);
					obj.put("name", user.getUnitNickName());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		mCurrentView.loadUrl("javascript:selectSimbaMemberResult('" + array.toString() + "'," + code + ")");
	}

	/**
	 * H5上传文件完成后的文件列表 [{fileName,urlUpload}]，只在网页请求过上传时交给网页
	 */
	public void onEventMainThread(JSONArray jsonArray) {
		if (jsonArray != null && isNeedHandleJsonArray) {
			isNeedHandleJsonArray = false;
			UCJavaScription.setResultForJS_uploadFile(mCurrentView, jsonArray.toString());
		}
	}

	/**
	 * 开始位置跟踪: every updateTime_sec seconds (at least 1) the position is handed to the page's
	 * updateLocationResult. Called from the page's JavaScript thread.
	 */
	public void startLocationTrack(final int updateTime_sec) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startLocationTrackOnUi(updateTime_sec);
			}
		});
	}

	@SuppressLint("MissingPermission")
	protected void startLocationTrackOnUi(int updateTime_sec) {
		endLocationTrack();
		if (!hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= 23) {
				requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
			}
			return;
		}
		long minTime = Math.max(1, updateTime_sec) * 1000L;
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			return;
		}
		mLocationTrackListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				updateLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			Location last = null;
			for (String provider : mLocationManager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				mLocationManager.requestLocationUpdates(provider, minTime, 0, mLocationTrackListener);
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				updateLocation(last);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束位置跟踪
	 */
	public void endLocationTrack() {
		if (mLocationManager != null && mLocationTrackListener != null) {
			try {
				mLocationManager.removeUpdates(mLocationTrackListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		mLocationTrackListener = null;
	}

	protected void updateLocation(Location location) {
		if (location == null) {
			return;
		}
		LocationMsgBodyBean body = new LocationMsgBodyBean();
		// Coordinates travel as integer microdegrees, as in location messages.
		body.mLatitude = (int) (location.getLatitude() * 1e6);
		body.mLongitude = (int) (location.getLongitude() * 1e6);
		body.address = "";
		UCJavaScription.setResultForJS_updataLocation(mCurrentView, body);
	}

	protected boolean hasLocationPermission() {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/********************** BrowserController ************************/

	public void updateUrl(String url) {
	}

	public void updateProgress(int progress) {
	}

	public void updateHistory(String title, String url) {
	}

	/**
	 * Browsing leaves no history, cache or cookies behind.
	 */
	public boolean isIncognito() {
		return true;
	}

	public void hideActionBar() {
	}

	public void showActionBar() {
	}

	public boolean setNavigationBarInfo(JSONObject json) {
		return false;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, getString(R.string.title_file_chooser)),
				OPEN_FILE_CODE);
	}

	public void onLongPress() {
		if (mClickHandler == null) {
			mClickHandler = new ClickHandler(this);
		}
		if (mCurrentView == null || mCurrentView.getWebView() == null) {
			return;
		}
		Message click = mClickHandler.obtainMessage();
		if (click != null) {
			click.setTarget(mClickHandler);
		}
		mCurrentView.getWebView().requestFocusNodeHref(click);
	}

	@SuppressWarnings("deprecation")
	public void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {
		if (view == null) {
			return;
		}
		if (mCustomView != null && callback != null) {
			callback.onCustomViewHidden();
			return;
		}

		view.setKeepScreenOn(true);
		mOriginalOrientation = getRequestedOrientation();
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		mFullscreenContainer = new FullscreenHolder(this);
		mCustomView = view;
		mFullscreenContainer.addView(mCustomView, COVER_SCREEN_PARAMS);
		decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
		setFullscreen(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		if (view instanceof FrameLayout) {
			if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
				mVideoView = (VideoView) ((FrameLayout) view).getFocusedChild();
				mVideoView.setOnErrorListener(new VideoCompletionListener());
				mVideoView.setOnCompletionListener(new VideoCompletionListener());
			}
		}

		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		mCustomViewCallback = callback;
	}

	public void onHideCustomView() {
		if (mCustomView != null && mCustomViewCallback != null && mCurrentView != null) {
			Log.i(TAG, "onHideCustomView");
			mCurrentView.setVisibility(View.VISIBLE);
			mCustomView.setKeepScreenOn(false);

			setFullscreen(mPreferences.getBoolean("hidestatus", false));

			FrameLayout decor = (FrameLayout) getWindow().getDecorView();
			if (decor != null) {
				decor.removeView(mFullscreenContainer);
			}
			if (API < 19) {
				try {
					mCustomViewCallback.onCustomViewHidden();
				} catch (Throwable ignored) {
				}
			}

			mFullscreenContainer = null;
			mCustomView = null;

			if (mVideoView != null) {
				mVideoView.setOnErrorListener(null);
				mVideoView.setOnCompletionListener(null);
				mVideoView = null;
			}
			setRequestedOrientation(mOriginalOrientation);
		}
	}

	public void setFullscreen(boolean enabled) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
			if (mCustomView != null) {
				mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else if (mBrowserFrame != null) {
				mBrowserFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		win.setAttributes(winParams);
	}

	/**
	 * Black backing for fullscreen video. It consumes every touch so the views underneath never
	 * react.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	public Bitmap getDefaultVideoPoster() {
		if (mDefaultVideoPoster == null) {
			mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_media_play);
		}
		return mDefaultVideoPoster;
	}

	@SuppressLint("InflateParams")
	public View getVideoLoadingProgressView() {
		if (mVideoProgressView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
		}
		return mVideoProgressView;
	}

	protected class VideoCompletionListener implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			onHideCustomView();
		}
	}

	/**
	 * resultMsg.obj must be a WebViewTransport. The new tab's WebView is handed back to the page
	 * that opened the window.
	 */
	public void onCreateWindow(boolean isUserGesture, final Message resultMsg) {
		if (resultMsg == null) {
			return;
		}
		newTab("", true);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(mCurrentView.getWebView());
		resultMsg.sendToTarget();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void longClickPage(final String url) {
		WebView.HitTestResult result = null;
		if (mCurrentView != null && mCurrentView.getWebView() != null) {
			result = mCurrentView.getWebView().getHitTestResult();
		}

		if (url != null) {
			if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
				showOpenImageUrlDialog(url);
			} else {
				showOpenLinkDialog(url);
			}
		} else if (result != null && result.getExtra() != null) {
			final String newUrl = result.getExtra();
			if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				showOpenImageUrlDialog(newUrl);
			} else {
				showOpenLinkDialog(newUrl);
			}
		}
	}

	public void showOpenImageUrlDialog(final String url) {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
		builder.withTitle("图片");
		builder.withMessageText(getResources().getString(R.string.dialog_image));
		builder.withButton1Text(R.string.action_open);
		builder.withButton2Text(R.string.action_download);
		builder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCurrentView.loadUrl(url);
				builder.dismiss();
			}
		});
		builder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.downloadFile(BaseBrowserActivity.this, url, mCurrentView.getUserAgent(),
						"attachment", false);
				builder.dismiss();
			}
		});
		builder.show();
	}

	public void showOpenLinkDialog(final String url) {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
		builder.withTitle("链接");
		builder.withMessageText(getResources().getString(R.string.dialog_link));
		builder.withButton1Text(R.string.action_open);
		builder.withButton2Text(R.string.action_copy);
		builder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCurrentView.loadUrl(url);
				builder.dismiss();
			}
		});
		builder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", url);
				clipboard.setPrimaryClip(clip);
				builder.dismiss();
			}
		});
		builder.show();
	}

	public void refreshOrStop() {
		if (mCurrentView != null) {
			if (mCurrentView.getProgress() < 100) {
				mCurrentView.stopLoading();
			} else {
				mCurrentView.reload();
			}
		}
	}

	/**
	 * May be called from any thread (the page's JavaScript).
	 */
	public void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	public void showLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = new LoadingProgressDialogBuilder(BaseBrowserActivity.this);
				}
			}
		});
	}

	public void setCurrentWebViewTag(String tag) {
		if (mCurrentView != null) {
			mCurrentView.setName(tag);
		}
	}

	/**
	 * Every tab whose name equals tag receives the script.
	 */
	public void callWebViewJs(String tag, String jsScript) {
		if (tag != null && jsScript != null && mWebViews != null) {
			for (LightningView webView : mWebViews) {
				if (webView != null && webView.getName() != null && webView.getName().equals(tag)) {
					webView.callbackJS(jsScript);
				}
			}
		}
	}

	public void onSystemBackPressed() {
		onBackPressed();
	}
}
