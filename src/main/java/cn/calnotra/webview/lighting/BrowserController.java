package cn.calnotra.webview.lighting;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.json.JSONObject;

/**
 * 浏览器宿主（Activity或Fragment）的回调接口
 * 
 * LightningView reports page events through it, UCJavaScription forwards some page requests to
 * it, and ClickHandler hands it the address of a long-pressed link.
 */
public interface BrowserController {

	/** 当前网页地址变化 */
	void updateUrl(String url);

	/** 加载进度（0-100），只有前台标签页会回调 */
	void updateProgress(int progress);

	/** 网页标题 */
	void updateHistory(String title, String url);

	/** 无痕浏览：不保存表单数据 */
	boolean isIncognito();

	void hideActionBar();

	void showActionBar();

	/**
	 * 网页设置导航栏：{title, color "R,G,B", rightTitle, showClose, enableGoBack}
	 */
	boolean setNavigationBarInfo(JSONObject json);

	/** 网页中选择文件上传 */
	void openFileChooser(ValueCallback<Uri> uploadMsg);

	/** 长按网页 */
	void onLongPress();

	/** 全屏播放视频 */
	void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

	void onHideCustomView();

	Bitmap getDefaultVideoPoster();

	View getVideoLoadingProgressView();

	/** 网页请求打开新窗口，resultMsg.obj为WebView.WebViewTransport */
	void onCreateWindow(boolean isUserGesture, Message resultMsg);

	/** 长按链接或图片，url为链接地址（可能为null） */
	void longClickPage(String url);

	void showLoadingDialog();

	void dismissLoadingDialog();

	/** 给当前标签页命名 */
	void setCurrentWebViewTag(String tag);

	/** 在指定名字的标签页中执行js */
	void callWebViewJs(String tag, String jsScript);

	/** 网页要求返回（同按返回键） */
	void onSystemBackPressed();

	void newTab(String url);

	/** 打开或切换到指定名字的标签页 */
	void newTab(String tag, String url);
}
