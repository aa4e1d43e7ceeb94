/*
 * Result of the control login: parse reads code, describe and controlKey. A missing controlKey
 * becomes an empty string, which TmControlKeyParse then treats as a failure.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议控制登录的结果：之后各项会议控制请求使用的密钥 controlKey
 */
public class TmControlKeyModel extends BaseModel {

	public int code;
	public String controlKey = "";

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		controlKey = json.optString("controlKey");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	public String getControlKey() {
		return controlKey;
	}
}
