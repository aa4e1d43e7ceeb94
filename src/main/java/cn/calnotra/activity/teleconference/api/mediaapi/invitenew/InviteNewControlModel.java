/*
 * Result of inviting a new member: parse reads code, describe and memberId with optInt and
 * optString, so missing numbers become 0 and a missing describe becomes an empty string.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请新成员的结果：新成员在会议中的 memberId（缺少时为 0）
 */
public class InviteNewControlModel extends BaseModel {

	public int code;
	public int memberId;

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		memberId = json.optInt("memberId");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	public int getMemberId() {
		return memberId;
	}
}
