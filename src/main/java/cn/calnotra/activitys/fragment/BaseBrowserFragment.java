/*
 * Hosts a list of LightningView browser tabs inside the layout's content_frame and acts as the
 * BrowserController those tabs call back into. initComponent runs initialize, which destroys any
 * earlier tabs, loads the "settings" preferences and opens mUrl as the first tab. newTab appends
 * tabs to mWebViews, showTab swaps which tab's WebView fills mBrowserFrame and updates
 * mCurrentView, and deleteTab removes a tab and shows a neighbour. The class also manages
 * full-screen custom video views, long-press link and image dialogs, the file chooser and a
 * loading dialog. It routes JavaScript to tabs by their name tag. mBrowserFrame must be set by
 * initialize before showTab, deleteTab or onDestroy run.
 */
package cn.calnotra.activitys.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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
import cn.calnotra.activitys.event.WebViewEvent;
import cn.calnotra.activitys.fragment.main.BaseMainFragment;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.webview.lighting.BrowserController;
import cn.calnotra.webview.lighting.ClickHandler;
import cn.calnotra.webview.lighting.LightningView;
import cn.calnotra.webview.lighting.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseBrowserFragment extends BaseMainFragment implements
		BrowserController {

	/**
	 * Shared layout params used when a tab's WebView is added to mBrowserFrame.
	 */
	protected static ViewGroup.LayoutParams mMatchParent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	protected Activity mActivity;
	protected Context mContext;
	/**
	 * Every newTab call resets this to false.
	 */
	protected boolean mIsNewIntent = false;
	/**
	 * Loading dialog; it is only created or dismissed inside runOnUiThread blocks.
	 */
	private Dialog mDialog = null;
	private View view;
	
	static final String TAG = "BaseBrowserFragment";
	
	/**
	 * URL opened as a shown tab by initialize; loadUrl also sets it.
	 */
	protected String mUrl =  null;
	/**
	 * Tabs in creation order, with the newest last. deleteTab uses positions in this list to pick
	 * the neighbour to show.
	 */
	protected List<LightningView> mWebViews = new ArrayList<LightningView>();
	// The currently selected webView
	protected LightningView mCurrentView;
	// Preference object to save and retrieve user settings
	protected SharedPreferences mPreferences;
	/**
	 * Upload callback kept by openFileChooser while the picker started with OPEN_FILE_CODE is
	 * open.
	 */
	protected ValueCallback<Uri> mUploadMessage;
	/**
	 * Callback from onShowCustomView; onHideCustomView calls it on API levels below 19.
	 */
	@SuppressWarnings("deprecation")
	protected WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Black holder added to the window decor view while a custom view is on screen.
	 */
	protected FullscreenHolder mFullscreenContainer;

	/**
	 * Non-null while a custom view is on screen; onShowCustomView turns away a second one.
	 */
	protected View mCustomView;
	protected ClickHandler mClickHandler;

	/**
	 * Orientation saved before the video view forces landscape, and restored in onHideCustomView.
	 */
	protected int mOriginalOrientation;
	protected final int API = Build.VERSION.SDK_INT;

	/**
	 * Counts tabs created by newTab; it is never reset, so only the very first tab resumes the
	 * WebView timers.
	 */
	protected int mIdGenerator;

	// The main frame of the layout
	protected ViewGroup mBrowserFrame;

	protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	// the video variables
	protected Bitmap mDefaultVideoPoster;
	/**
	 * Inflated on first request, then reused.
	 */
	protected View mVideoProgressView;
	/**
	 * Set only when the custom view's focused child is a VideoView.
	 */
	protected VideoView mVideoView;

	public static final String URL = "url";
	public static final int OPEN_FILE_CODE = 1;

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		this.view = view;
		initialize(view);
	}

	/**
	 * Synchronized on the fragment, like showTab, newTab and deleteTab, so tab-list changes don't
	 * interleave.
	 */
	protected synchronized void initialize(View view) {

		mActivity = getActivity();
		mContext = getActivity();
	
		// Mode 0 is Context.MODE_PRIVATE; the same "settings" file is read again in
		// initializePreferences and onHideCustomView.
		mPreferences = mActivity.getSharedPreferences("settings", 0);

		// Tabs left from an earlier initialize are destroyed, and mCurrentView is cleared so
		// showTab won't pause a destroyed tab.
		if (mWebViews != null) {
			for (LightningView tab : mWebViews) {
				if (tab != null) {
					tab.onDestroy();
				}
			}
			mWebViews.clear();
			mCurrentView = null;
		} else {
			mWebViews = new ArrayList<LightningView>();
		}

		mClickHandler = new ClickHandler(this);

		mBrowserFrame = (ViewGroup) view.findViewById(R.id.content_frame);

		TypedArray styledAttributes = mContext.getTheme()
				.obtainStyledAttributes(
						new int[] { android.R.attr.actionBarSize });
		styledAttributes.recycle();

		initializePreferences();

		// Below KitKat the favicon database must be opened before use; it is stored in the app's
		// private "icons" directory.
		if (API < Build.VERSION_CODES.KITKAT) {
	        WebIconDatabase.getInstance().open(mActivity.getDir("icons", Context.MODE_PRIVATE).getPath());
	    }
		if (mUrl != null) {
			newTab(mUrl, true);
		}
	}
	
	/**
	 * Every non-null call opens and shows a new tab rather than reusing the current one.
	 */
	public void loadUrl(String url){
		mUrl = url;
		if (mUrl != null) {
			newTab(mUrl, true);
		}
	}

	/**
	 * method that initializes all the preferences of the activity
	 */
	public void initializePreferences() {
		if (mPreferences == null) {
			mPreferences = mActivity.getSharedPreferences("settings", 0);
		}
		// A true "hidestatus" value (default false) sets the window's FLAG_FULLSCREEN; false
		// clears it.
		if (mPreferences.getBoolean("hidestatus", false)) {
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * A null tab is ignored. Otherwise the frame is emptied, the old tab is backgrounded and
	 * paused, the new one is brought forward and its WebView is added. A tab without a WebView
	 * reports the URL "" and progress 0.
	 */
	protected synchronized void showTab(LightningView tab) {
		if (tab != null) {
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
			if (mCurrentView.getWebView() != null) {
				mBrowserFrame.addView(mCurrentView.getWebView(), mMatchParent);
			}
			mCurrentView.onResume();
		}
	}

	/**
	 * Builds a LightningView with this fragment as its controller and appends it to mWebViews;
	 * show decides whether it becomes the current tab.
	 */
	protected synchronized void newTab(String url, boolean show) {
		mIsNewIntent = false;
		
		LightningView startingTab = new LightningView(mActivity, url, this);
		if (mIdGenerator == 0) {
			// WebView timers are process-wide, so resuming them once with the first tab covers
			// every later tab.
			startingTab.resumeTimers();
		}
		mIdGenerator++;
		mWebViews.add(startingTab);
		if (show) {
			showTab(startingTab);
		}
		

	}

	/**
	 * The current tab's cache, the shared WebView history and the cookies are cleared before each
	 * tab is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mCurrentView != null) {
			mCurrentView.clearCache(true);
			// clear the application cache
			clearHistory();
			clearCookies();
			mCurrentView = null;
		}
		mBrowserFrame.removeAllViews();

		if (mWebViews != null) {
			for (int n = 0; n < mWebViews.size(); n++) {
				if (mWebViews.get(n) != null) {
					mWebViews.get(n).onDestroy();
				}
			}
			mWebViews.clear();
		}
		super.onDestroy();
	}
	/**
	 * Clears saved form data and HTTP auth credentials. Below API 18 it also clears saved
	 * passwords and icons. It then trims the app cache through Utils.
	 */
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
		// The sync manager is created before the cookie call because older WebView versions
		// require it.
		CookieSyncManager.createInstance(mContext);
		c.removeAllCookie();
	}
	
	/**
	 * Back first walks the current page's history. When none is left, the current tab is removed.
	 */
	public void onBackPressed() {
		// Check if the current view can go back before doing so.
		if (mCurrentView != null) {
			Log.i(TAG, "onBackPressed");
		
			if (mCurrentView.canGoBack()) {
				mCurrentView.goBack();
			} else {
				// With no page history left, the current tab's position in mWebViews is passed to
				// deleteTab.
				deleteTab(mWebViews.indexOf(mCurrentView));
			}
		} else {
			Log.e(TAG, "So madness. Much confusion. Why happen.");
		}
	}
	
	/**
	 * Positions at or beyond the list size are ignored. The next tab is preferred and the previous
	 * one is the fallback. With tabs [A,B,C], deleting 1 shows C, and deleting 2 shows B. The
	 * replacement is shown before removal so indexes stay valid.
	 */
	protected synchronized void deleteTab(int position) {
		SimbaLog.i(TAG, "deleteTab");
		if (position >= mWebViews.size()) {
			return;
		}
		LightningView tab;
		tab = mWebViews.get(position);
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
		} else if (tab.getUrl() != null && !tab.getUrl().startsWith("file://")) {
			mWebViews.remove(position);
			tab.clearCache(true);
			// clear the application cache
			clearHistory();
			clearCookies();
			if (tab != null) {
				tab.pauseTimers();
				mBrowserFrame.removeAllViews();
				tab.onDestroy();
			}
			mCurrentView = null;
		} else {
			mBrowserFrame.removeAllViews();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		if (mCurrentView != null) {
			// pauseTimers halts JavaScript timers for every WebView in the process, not only this
			// tab.
			mCurrentView.pauseTimers();
			mCurrentView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		if (mCurrentView != null) {
			// Undoes the process-wide timer pause made in onPause.
			mCurrentView.resumeTimers();
			mCurrentView.onResume();
		}
	}

	@Override
	public void updateUrl(String url) {
		if (url == null) {
			return;
		}
		if (url.replaceFirst("http://", "").startsWith("file://")) {
			url = "";
		}
	}

	@Override
	public void updateHistory(String title, String url) {

	}

	/**
	 * Method is used to determine whether the activity is an incognito tab or
	 * not
	 *
	 * @return true if its an incognito tab, false if its not
	 */
	@Override
	public boolean isIncognito() {
		// Every tab hosted here reports itself as incognito.
		return true;
	}

	@Override
	public void hideActionBar() {
	}

	@Override
	public void showActionBar() {
	}

	@Override
	public boolean setNavigationBarInfo(JSONObject json) {
		// Always reports false without reading the JSON.
		return false;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// Any openable file type may be picked; the choice comes back under request code
		// OPEN_FILE_CODE.
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, getString(R.string.title_file_chooser)),
				OPEN_FILE_CODE);
	}


	@Override
	public void onLongPress() {
		if (mClickHandler == null) {
			mClickHandler = new ClickHandler(this);
		}
		// requestFocusNodeHref fills the message with the url, title and src of the pressed node
		// and sends it to mClickHandler; it needs a current tab with a WebView.
		Message click = mClickHandler.obtainMessage();
		if (click != null) {
			click.setTarget(mClickHandler);
		}
		mCurrentView.getWebView().requestFocusNodeHref(click);
	
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {

		// if a view already exists then immediately terminate the new one
		if (view == null) {
			// A null view is ignored. If a custom view is already on screen, the new one is closed
			// at once through its callback.
			return;
		}
		if (mCustomView != null && callback != null) {
			callback.onCustomViewHidden();
			return;
		}

		view.setKeepScreenOn(true);
		mOriginalOrientation = mActivity.getRequestedOrientation();
		// The custom view is wrapped in a black, touch-swallowing holder laid over the whole decor
		// view. The window then goes full screen and landscape.
		FrameLayout decor = (FrameLayout) mActivity.getWindow()
				.getDecorView();
		mFullscreenContainer = new FullscreenHolder(mContext);
		mCustomView = view;
		mFullscreenContainer.addView(mCustomView, COVER_SCREEN_PARAMS);
		decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
		setFullscreen(true);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		// A focused VideoView gets listeners so that ending playback, or an error, closes the
		// full-screen view.
		if (view instanceof FrameLayout) {
			if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
				mVideoView = (VideoView) ((FrameLayout) view).getFocusedChild();
				mVideoView.setOnErrorListener(new VideoCompletionListener());
				mVideoView.setOnCompletionListener(new VideoCompletionListener());
			}
		}

		// The tab is hidden while the video covers the screen; onHideCustomView shows it again.
		mCurrentView.setVisibility(View.GONE);
		mCustomViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		// Runs only while a custom view, its callback and a current tab all exist, so a second
		// call does nothing.
		if (mCustomView != null && mCustomViewCallback != null && mCurrentView != null) {
			Log.i(TAG, "onHideCustomView");
			mCurrentView.setVisibility(View.VISIBLE);

			mCustomView.setKeepScreenOn(false);

			// Full screen goes back to whatever the "hidestatus" preference asks for, not simply
			// off.
			setFullscreen(mPreferences.getBoolean("hidestatus", false));

			FrameLayout decor = (FrameLayout) mActivity.getWindow()
					.getDecorView();

			if (decor != null) {
				decor.removeView(mFullscreenContainer);
			}
			if (API < 19) {
				// On API levels below 19 the callback is told the view is gone; any Throwable it
				// throws is dropped.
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
			// Restores the orientation saved in onShowCustomView.
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}

	}

	/**
	 * Turns FLAG_FULLSCREEN on or off in the window attributes. When turning it off, system UI is
	 * made visible on the custom view if one is on screen, or else on mBrowserFrame.
	 */
	public void setFullscreen(boolean enabled) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
			if (mCustomView != null) {
				mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else {
				mBrowserFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		win.setAttributes(winParams);
	}

	/**
	 * Full-screen container with a black background that consumes every touch, so nothing beneath
	 * it reacts.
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
	@Override
	public Bitmap getDefaultVideoPoster() {
        // The play icon is decoded once and cached for later requests.
        if (mDefaultVideoPoster == null) {
            mDefaultVideoPoster = BitmapFactory.decodeResource(
                    getResources(), android.R.drawable.ic_media_play);
        }
        return mDefaultVideoPoster;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getVideoLoadingProgressView() {
        if (mVideoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with no parent because the caller attaches it.
            mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return mVideoProgressView;
	}
	
	protected class VideoCompletionListener implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer go on to call onCompletion, so errors also close
			// the full-screen view.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			onHideCustomView();
		}

	}

	@Override
	public void onCreateWindow(boolean isUserGesture, final Message resultMsg) {
		if (resultMsg == null) {
			return;
		}

		// The new tab is shown first so that mCurrentView is the new tab whose WebView is handed
		// over through the transport.
		newTab("", true);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

		transport.setWebView(mCurrentView.getWebView());
		// Sending the message lets the WebView load the new window's content into that tab.
		resultMsg.sendToTarget();

	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void longClickPage(final String url) {
		WebView.HitTestResult result = null;
		if (mCurrentView.getWebView() != null) {
			result = mCurrentView.getWebView().getHitTestResult();
		}

		SimpleDailogBuilder builder = new SimpleDailogBuilder(mActivity);

		// A given url is used as is. Otherwise the hit-test extra is used, and nothing happens if
		// both are missing. Image hits open the image dialog; every other hit opens the link
		// dialog.
		if (url != null) {
			if (result != null) {
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// If the result is an image, load it only
					showOpenImageUrlDialog(url);
				} else {
					showOpenLinkDialog(url);
				}
			} else {
				showOpenLinkDialog(url);
			}
		} else {
			if (result != null && result.getExtra() != null) {
				final String newUrl = result.getExtra();
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// If the result is an image, load it only
					showOpenImageUrlDialog(newUrl);
				} else {
					showOpenLinkDialog(newUrl);
				}
			} 
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showOpenImageUrlDialog(final String url) {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(mActivity);
		builder.withTitle("图片");
		builder.withMessageText(getResources().getString(R.string.dialog_image));
		builder.withButton1Text(R.string.action_open);
		builder.withButton2Text(R.string.action_download);
		// Opening loads the image URL in the current tab.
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
				// The download needs an API level above Froyo; the dialog closes either way.
				if (API > Build.VERSION_CODES.FROYO) {
					Utils.downloadFile(mActivity, url, mCurrentView.getUserAgent(),
							"attachment",false);
				}
				builder.dismiss();
			}
		});
		builder.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showOpenLinkDialog(final String url) {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(
				mActivity);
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
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The URL goes to the clipboard as plain text labelled "label".
				ClipData clip = ClipData.newPlainText("label", url);
				clipboard.setPrimaryClip(clip);
				builder.dismiss();
			}
		});
		builder.show();
	}
	
	public void refreshOrStop() {
		if (mCurrentView != null) {
			// Progress below 100 means the page is still loading, so it is stopped. At 100 it
			// reloads, for example 60 stops and 100 reloads.
			if (mCurrentView.getProgress() < 100) {
				mCurrentView.stopLoading();
			} else {
				mCurrentView.reload();
			}
		}
	}

	public void closeActivity() {

	}
	
	@Override
	public void dismissLoadingDialog() {
		
		// Skipped when the fragment is detached. Clearing mDialog after dismissing lets the next
		// showLoadingDialog create a fresh one.
		if(this.getActivity() == null || !isAdded())return;
		
		this.getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}});
		
	}

	@Override
	public void showLoadingDialog() {
		if(this.getActivity() == null || !isAdded())return;
		
		this.getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				// A new dialog is built only when none exists or the existing one isn't showing,
				// so repeated calls while it is visible create nothing.
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = new LoadingProgressDialogBuilder(getActivity());
				}
			}});
	
	}
	
	@Override
	public void setCurrentWebViewTag(String tag) {
		// Names the current tab so callWebViewJs and newTab(tag, url) can find it; this does
		// nothing when there is no current tab.
		if(mCurrentView != null){
			mCurrentView.setName(tag);
		}
	}
	
	@Override
	public void callWebViewJs(String tag,String jsScript) {
		// Null arguments do nothing. Every tab whose name equals tag gets the script, so duplicate
		// names all receive it.
		if(tag != null && jsScript != null && mWebViews != null){
			for(LightningView webView:mWebViews){
				if(webView != null && webView.getName() != null && webView.getName().equals(tag)){
					webView.callbackJS(jsScript);
				}
			}
		}
	}
	
	public void onEventMainThread(WebViewEvent event){
		if(event != null){
			// EventBus delivers this on the main thread; the lookup uses the class-level key and
			// jsScript fields of WebViewEvent.
			callWebViewJs(WebViewEvent.key, WebViewEvent.jsScript);
		}
	}

    @Override
    public void onSystemBackPressed() {
      onBackPressed();
    }


	@Override
	public void newTab(String url) {
		newTab(url,true);
	}
	
	@Override
	public void newTab(String tag, String url) {
		// The first tab already named tag is shown and url is ignored. Otherwise a new tab opens,
		// becomes current and is given the name tag.
		boolean isFound = false;
		if(mWebViews != null){
			for(LightningView webView:mWebViews){
				if(webView != null && webView.getName() != null && webView.getName().equals(tag)){
					showTab(webView);
					isFound = true;
					break;
				}
			}
		}
		
		if(!isFound){
			newTab(url);
			setCurrentWebViewTag(tag);
		}
	}
	
}
