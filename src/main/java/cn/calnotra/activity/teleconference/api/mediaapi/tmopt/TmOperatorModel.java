/*
 * Carries the reply to a whole-conference control request, its code and describe text, read from
 * the reply JSON.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议整体控制的结果（只有 code 和 describe）
 */
public class TmOperatorModel extends BaseModel {

	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException {
		// A missing or non-numeric code reads as 0.
		code = json.optInt("code");
		describe = json.optString("describe");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
