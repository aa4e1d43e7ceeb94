/*
 * Result of a member control request: parse keeps only the numeric code, 0 when absent, and the
 * describe text, empty when absent.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员控制（邀请、踢出、外呼、静音、静听）的结果（只有 code 和 describe）
 */
public class MemberControlModel extends BaseModel {

	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
