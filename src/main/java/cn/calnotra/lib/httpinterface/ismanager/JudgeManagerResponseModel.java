/*
 * Parses the manager-check reply into isManager, describe and code. JudgeManagerControl compares
 * isManager with "1", so a missing key, read as an empty string, counts as not a manager.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeManagerResponseModel extends BaseModel {

	public String isManager;
	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException {

		isManager = json.optString("isManager");
		describe = json.optString("describe");
		code = json.optInt("code");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

}
