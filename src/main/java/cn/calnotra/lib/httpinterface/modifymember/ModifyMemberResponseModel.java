/*
 * Reads the result code and message shared by the modify, delete and reset-password member
 * responses.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改成员、删除成员、重置密码的返回：{code, description}
 */
public class ModifyMemberResponseModel extends BaseModel {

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
