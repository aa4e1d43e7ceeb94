package cn.calnotra.activitys.event;

/**
 * 网页中的js要求调用另一个webview的js。
 * 接收方读取静态的 key 和 jsScript（最近一次事件的值），实例字段保存本次事件的值。
 */
public class WebViewEvent {

	/** 需要调用的webview对应的key */
	public static String key;

	/** js函数前缀，例如 "javascript:xxx" */
	public static String jsScript;

	public String mKey;

	public String mJsScript;

	public WebViewEvent(String key, String js) {
		this.mKey = key;
		this.mJsScript = js;
		// The statics are shared by all instances, so a newer event replaces what static readers
		// see; mKey and mJsScript keep this event's values.
		WebViewEvent.key = key;
		WebViewEvent.jsScript = js;
	}
}
