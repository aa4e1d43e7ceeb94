/*
 * Reads the registration result and, on success, the new account's number and login name.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册的返回：code、describe，成功时带回新帐号的号码accNbr和登录名loginName。
 * 缺少的字段为""（code为0）。
 */
public class RegistResponeModel extends BaseModel {

	public int code;

	public String accNbr = "";

	public String loginName = "";

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		// Unlike the member responses, there is no fallback to description; a reply carrying only
		// description leaves describe as "".
		describe = json.optString("describe");
		accNbr = json.optString("accNbr");
		loginName = json.optString("loginName");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
