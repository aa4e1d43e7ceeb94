/*
 * Default listener for JSON requests that only logs the status code on success or failure;
 * subclasses override the callbacks they need.
 */
package cn.calnotra.lib.ajax;

import cn.calnotra.util.SimbaLog;

import org.json.JSONObject;

/**
 * 直接接收 JSON 对象的监听器（AjaxUtil.postJsonString 使用），
 * 子类按需覆盖 onSuccess/onError。返回的不是 JSON 对象时 v 为 null。
 */
public class JSONListener implements OnSuccessListener<JSONObject>, OnErrorListener {

	private static final String TAG = "JSONListener";

	@Override
	public void onSuccess(JSONObject v, Response response) {
		// A null response is logged as -1.
		SimbaLog.d(TAG, "onSuccess " + (response != null ? response.getStatusCode() : -1));
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		SimbaLog.d(TAG, "onError " + (response != null ? response.getStatusCode() : -1));
	}

}
