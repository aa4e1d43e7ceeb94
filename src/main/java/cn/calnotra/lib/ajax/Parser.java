package cn.calnotra.lib.ajax;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据解析器。
 * 
 * 服务端返回 JSON 对象：code 为 0 或 200 表示成功，describe（或 description）为提示信息。
 * Ajax 收到 2xx 返回后调用 parse，再把 getModel() 交给 OnSuccessListener；
 * 调用方在 onSuccess 里用 isSuccess()/getErrCode()/getErrMsg() 判断业务结果。
 * 网络失败时 Ajax 调用 onNetError，isSuccess() 为 false，getErrMsg() 为网络提示。
 * 
 * 子类实现 parseModel，一般是 new 一个 BaseModel 子类再调用它的 parse(json)。
 * 一个解析器对应一次请求，调用方每次请求都新建解析器。
 */
public abstract class Parser<T> {

	public static final int CODE_NONE = -1;

	public static final String MSG_NET_ERROR = "网络请求失败，请稍后再试";
	public static final String MSG_DATA_ERROR = "服务器返回数据异常";

	protected boolean success = false;
	protected int errCode = CODE_NONE;
	protected String errMsg = "";
	protected T model;

	/**
	 * 解析返回的文本（异步请求时在后台线程执行）
	 */
	public T parse(String content) {
		success = false;
		errCode = CODE_NONE;
		errMsg = "";
		model = null;
		if (TextUtils.isEmpty(content)) {
			errMsg = MSG_DATA_ERROR;
			return null;
		}
		try {
			JSONObject json = new JSONObject(content.trim());
			errCode = json.optInt("code", CODE_NONE);
			errMsg = json.optString("describe", "");
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = json.optString("description", "");
			}
			success = isSuccessCode(errCode);
			model = parseModel(json);
		} catch (JSONException e) {
			success = false;
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = MSG_DATA_ERROR;
			}
		} catch (RuntimeException e) {
			// 返回数据缺少必须的字段
			success = false;
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = MSG_DATA_ERROR;
			}
		}
		return model;
	}

	/**
	 * 由 code 判断是否成功，默认 0 和 200 为成功
	 */
	protected boolean isSuccessCode(int code) {
		return code == 0 || code == 200;
	}

	/**
	 * 由返回的 JSON 生成数据对象
	 */
	protected abstract T parseModel(JSONObject json) throws JSONException;

	/**
	 * 网络请求失败（由 Ajax 调用）
	 */
	public void onNetError(int statusCode) {
		success = false;
		errCode = statusCode;
		errMsg = MSG_NET_ERROR;
		model = null;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public T getModel() {
		return model;
	}
}
