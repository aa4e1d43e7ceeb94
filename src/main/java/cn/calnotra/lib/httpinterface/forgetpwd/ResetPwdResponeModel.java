/*
 * Parses a password-reset reply into the inherited describe field and code. A missing key gives an
 * empty string or 0.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdResponeModel extends BaseModel{
	
	public int code;
	
	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");//提示信息
		code = json.optInt("code");
		
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

}
