/*
 * Reads the result code and message of the modify-organization response.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改组织信息的返回：{code, description}
 */
public class ModifyCompanyResponeModel extends BaseModel {

	public int code;

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		// describe is preferred; description is read only when describe is absent or empty.
		describe = json.optString("describe");
		if ("".equals(describe)) {
			describe = json.optString("description");
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
