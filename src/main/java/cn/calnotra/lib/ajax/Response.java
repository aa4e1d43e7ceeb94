/*
 * Holds the status code and text of one finished request together with the Ajax that made it; only
 * classes in this package can create one.
 */
package cn.calnotra.lib.ajax;

/**
 * 一次请求的返回，回调时交给监听器
 */
public class Response {

	private Ajax mAjax;

	/** HTTP 状态码，连接失败时为 -1 */
	private int mStatusCode = -1;

	/** 返回的文本，失败时可能为 null */
	private String mContent;

	Response(Ajax ajax, int statusCode, String content) {
		mAjax = ajax;
		mStatusCode = statusCode;
		mContent = content;
	}

	public Ajax getAjax() {
		return mAjax;
	}

	/**
	 * 请求的 id（Ajax.setId 设置的值），用于同一监听器区分不同请求
	 */
	public int getId() {
		// The id is read from the Ajax at call time, so it reflects the latest setId.
		return mAjax.getId();
	}

	/**
	 * 请求上附带的对象（Ajax.setTag）
	 */
	public Object getTag() {
		return mAjax.getTag();
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getContent() {
		return mContent;
	}
}
