/*
 * Builds Ajax objects for the two request shapes used here and leaves adding data and calling send
 * to the caller. postJsonString wires one JSONListener to both success and error.
 */
package cn.calnotra.lib;

import android.content.Context;

import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.JSONListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.httpinterface.ussd.JsonDataBean;

import org.json.JSONObject;

/**
 * 创建请求
 */
public class AjaxUtil {

	/**
	 * GET 请求，参数由 setData 加入查询串
	 */
	public static Ajax get(Context context, String url) {
		return new Ajax(url, Ajax.METHOD_GET);
	}

	/**
	 * POST 一段 JSON 正文，返回的 JSON 对象交给 listener
	 */
	public static Ajax postJsonString(Context context, String url, String json, JSONListener listener) {
		Ajax ajax = new Ajax(url, Ajax.METHOD_POST);
		ajax.setJsonBody(json);
		ajax.setParser(new JSONListenerParser());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(listener);
		return ajax;
	}

	public static Ajax postJsonString(Context context, String url, JsonDataBean data, JSONListener listener) {
		// A null bean is sent as an empty JSON object, "{}".
		return postJsonString(context, url, data != null ? data.toJsonStrData() : "{}", listener);
	}

	/** 返回文本转为 JSON 对象 */
	private static class JSONListenerParser extends Parser<JSONObject> {

		@Override
		public JSONObject parse(String content) {
			super.parse(content);
			// 能转为 JSON 对象即为成功，不看 code
			success = model != null;
			return model;
		}

		@Override
		protected JSONObject parseModel(JSONObject json) {
			return json;
		}
	}
}
