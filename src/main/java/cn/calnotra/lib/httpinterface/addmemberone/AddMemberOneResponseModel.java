/*
 * Reads the add-member response into a result code, a message and the new member's two
 * identifiers, and accepts both a nested and a flat layout.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加一个成员的返回：{code, description, responseData:{accNbr, innerId}}，
 * accNbr为新成员的号码，innerId为新成员的用户id（不在responseData里时从顶层读取）。
 */
public class AddMemberOneResponseModel extends BaseModel {

	public int code;

	String accNbr = "";

	String innerId = "";

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		// The message is taken from describe first, and from description only when describe is
		// missing or empty.
		describe = json.optString("describe");
		if ("".equals(describe)) {
			describe = json.optString("description");
		}
		// Without responseData the top-level object is read instead, so a flat reply like {code:0,
		// accNbr:"8001"} still yields accNbr "8001".
		JSONObject data = json.optJSONObject("responseData");
		if (data == null) {
			data = json;
		}
		accNbr = data.optString("accNbr");
		innerId = data.optString("innerId");
		// Example: responseData {accNbr:"8001"} plus a top-level innerId "42" gives innerId "42"
		// through this fallback.
		if ("".equals(innerId)) {
			innerId = json.optString("innerId");
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public String getInnerId() {
		return innerId;
	}
}
