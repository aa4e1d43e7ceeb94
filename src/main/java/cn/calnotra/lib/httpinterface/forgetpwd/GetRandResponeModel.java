/*
 * Parses a reply into the inherited describe field plus rand and code, and exposes all three
 * through getters and setters. Any missing key leaves an empty string or 0.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRandResponeModel extends BaseModel {

	String rand = "";

	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");// 提示信息
		rand = json.optString("rand");
		code = json.optInt("code");
	}

	/**
	 * Returns null without reading json, so only parse fills this model.
	 */
	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getRand() {
		return rand;
	}

	public void setRand(String rand) {
		this.rand = rand;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
