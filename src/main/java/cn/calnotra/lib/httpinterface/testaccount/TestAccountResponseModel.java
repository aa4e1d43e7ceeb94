/*
 * Response model for the test-account request, filled from a JSON object by parse.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAccountResponseModel extends BaseModel {
	
	public int code;
	public String accNbr;
	public String loginName;
	public String passWord;

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		
		// optString and optInt fall back to an empty string and 0 when a key is missing, so absent
		// fields never make parse throw; describe is a field inherited from BaseModel.
		accNbr = json.optString("accNbr");
		loginName = json.optString("loginName");
		passWord = json.optString("passWord");
		describe = json.optString("describe");
		code = json.optInt("code");
		
	}

}
