package cn.calnotra.activitys.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.WebViewEvent;
import cn.calnotra.activitys.fragment.BaseBrowserFragment;
import cn.calnotra.bean.LocationMsgBodyBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.webview.lighting.LightningView;
import cn.calnotra.webview.lighting.UCJavaScription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器Base Activity
 * 
 * The tabs, fullscreen video, long-press dialogs and the loading dialog are BaseBrowserFragment's:
 * a headless {@link Browser} fragment shows its LightningView tabs in the content_frame
 * FrameLayout of the subclass's layout and hands the page's title, progress and navigation bar
 * back to this activity's hooks (updateProgress, updateHistory, setNavigationBarInfo, ...). The
 * activity itself keeps what the fragment lacks: back (ending with the screen), the results the
 * page's JavaScript asked for (UCJavaScription), the H5 upload result and the page's location
 * track.
 * 
 * Subclasses set their layout, then call initComponent: the frame is looked up there and mUrl,
 * when already set, is opened in a first tab.
 */
public abstract class BaseBrowserActivity extends SimbaBaseActivity {

	static final String TAG = "BaseBrowserActivity";

	public static final String URL = BaseBrowserFragment.URL;
	public static final int OPEN_FILE_CODE = BaseBrowserFragment.OPEN_FILE_CODE;
	/** UCJavaScription.selectSimbaMember 打开选择联系人的请求码 */
	public static final int SELECT_SIMBA_MEMBER_CODE = 2;

	private static final String BROWSER_TAG = "browser";

	protected String mUrl = null;
	protected String mTitle = null;

	/** The tabs; null until initComponent. */
	private Browser mBrowser;

	/**
	 * True after the page asked for an H5 upload (UCJavaScription.uploadFile). The next JSONArray
	 * posted on the EventBus, the uploaded files, is then handed to the page once.
	 */
	protected boolean isNeedHandleJsonArray = false;

	/** 位置跟踪 */
	protected LocationManager mLocationManager;
	protected LocationListener mLocationTrackListener;

	/**
	 * Attaches the browser fragment, lets it show its tabs in content_frame and opens mUrl, when
	 * set, in a new shown tab. The subclass's layout must be set first.
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		FragmentManager fm = getSupportFragmentManager();
		mBrowser = (Browser) fm.findFragmentByTag(BROWSER_TAG);
		if (mBrowser == null) {
			mBrowser = new Browser();
			fm.beginTransaction().add(mBrowser, BROWSER_TAG).commit();
			// Attached now, so the tabs can be made while the subclass's onCreate runs.
			fm.executePendingTransactions();
		}
		mBrowser.showIn((ViewGroup) findViewById(R.id.content_frame));
		if (mUrl != null) {
			mBrowser.newTab(mUrl);
		}
	}

	/**
	 * Stores the url and, once initComponent has run, opens it in a new shown tab.
	 */
	public void loadUrl(String url) {
		mUrl = url;
		if (mUrl != null && mBrowser != null) {
			mBrowser.loadUrl(mUrl);
		}
	}

	/**
	 * 当前显示的网页
	 */
	public LightningView getCurrentView() {
		return mBrowser != null ? mBrowser.getCurrentView() : null;
	}

	/**
	 * 在当前网页中执行js，例如 "javascript:onBnClickedMore()"
	 */
	public void callJavascript(String js) {
		LightningView current = getCurrentView();
		if (current != null && js != null) {
			current.loadUrl(js);
		}
	}

	/**
	 * Every tab whose name equals tag receives the script.
	 */
	public void callWebViewJs(String tag, String jsScript) {
		if (mBrowser != null) {
			mBrowser.callWebViewJs(tag, jsScript);
		}
	}

	public void setIsNeedHandleJsonArray(boolean isNeed) {
		this.isNeedHandleJsonArray = isNeed;
	}

	@Override
	protected void onDestroy() {
		endLocationTrack();
		// The browser fragment clears the tabs, cache, history and cookies as it is destroyed.
		super.onDestroy();
	}

	/**
	 * Back first leaves fullscreen video, then walks the current page's history, then closes
	 * extra tabs. With only one tab and no history left the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (mBrowser == null || !mBrowser.goBack()) {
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

	/**
	 * Results of the screens the page opened through UCJavaScription go back to the page. (The
	 * file chooser is started by the browser fragment, which receives its result.)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_SIMBA_MEMBER_CODE) {
			setResultForJS_selectSimbaMember(data);
			return;
		}
		UCJavaScription.setResultForJS(this, getCurrentView(), data, requestCode);
	}

	/**
	 * 把选择的联系人回传给网页: selectSimbaMemberResult('[{"simbaid":..,"name":..}]', requestCode)
	 */
	protected void setResultForJS_selectSimbaMember(Intent data) {
		LightningView current = getCurrentView();
		if (data == null || current == null) {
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
		current.loadUrl("javascript:selectSimbaMemberResult(" + JSONObject.quote(array.toString()) + "," + code + ")");
	}

	/**
	 * H5上传文件完成后的文件列表 [{fileName,urlUpload}]，只在网页请求过上传时交给网页
	 */
	public void onEventMainThread(JSONArray jsonArray) {
		if (jsonArray != null && isNeedHandleJsonArray) {
			isNeedHandleJsonArray = false;
			UCJavaScription.setResultForJS_uploadFile(getCurrentView(), jsonArray.toString());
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
		UCJavaScription.setResultForJS_updataLocation(getCurrentView(), body);
	}

	protected boolean hasLocationPermission() {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/************ What the page reports, for subclasses to show (from the Browser fragment) ************/

	public void updateProgress(int progress) {
	}

	public void updateHistory(String title, String url) {
	}

	public void hideActionBar() {
	}

	public void showActionBar() {
	}

	public boolean setNavigationBarInfo(JSONObject json) {
		return false;
	}

	/**
	 * The tabs of a BaseBrowserActivity. It has no view of its own: showIn hands it the activity's
	 * content_frame, and it needs nothing of the main screen's tab bar that BaseMainFragment
	 * serves. The page's reports go to the activity, and the page's back is the activity's back.
	 */
	public static class Browser extends BaseBrowserFragment {

		private BaseBrowserActivity host() {
			return (BaseBrowserActivity) mActivity;
		}

		/** The fragment must be attached; the tabs are shown in frame. */
		void showIn(ViewGroup frame) {
			initialize(frame);
		}

		LightningView getCurrentView() {
			return mCurrentView;
		}

		/**
		 * Back inside the page: leaves fullscreen video, walks the history, or closes the current
		 * tab while others remain. False when there is nothing left to go back to.
		 */
		boolean goBack() {
			if (mCustomView != null) {
				onHideCustomView();
			} else if (mCurrentView != null && mCurrentView.canGoBack()) {
				mCurrentView.goBack();
			} else if (mWebViews != null && mWebViews.size() > 1) {
				int position = mWebViews.indexOf(mCurrentView);
				if (position >= 0) {
					deleteTab(position);
				}
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == OPEN_FILE_CODE && mUploadMessage != null) {
				Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}

		@Override
		public void onDestroy() {
			dismissLoadingDialog();
			super.onDestroy();
		}

		/** No tab bar here. */
		@Override
		public void setMsgCountText() {
		}

		/** Script events are the activity's to take (BrowserActivity does). */
		@Override
		public void onEventMainThread(WebViewEvent event) {
		}

		@Override
		public void onSystemBackPressed() {
			host().onBackPressed();
		}

		@Override
		public void updateProgress(int progress) {
			host().updateProgress(progress);
		}

		@Override
		public void updateHistory(String title, String url) {
			host().updateHistory(title, url);
		}

		@Override
		public void hideActionBar() {
			host().hideActionBar();
		}

		@Override
		public void showActionBar() {
			host().showActionBar();
		}

		@Override
		public boolean setNavigationBarInfo(JSONObject json) {
			return host().setNavigationBarInfo(json);
		}
	}
}
