/*
 * Creates a ModifyMemberResponseModel for each modify, delete or reset response and lets its parse
 * method fill the code and message.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改成员（及重置密码）的返回解析
 */
public class ModifyMemberParser extends Parser<ModifyMemberResponseModel> {

	@Override
	protected ModifyMemberResponseModel parseModel(JSONObject json) throws JSONException {
		ModifyMemberResponseModel model = new ModifyMemberResponseModel();
		model.parse(json);
		return model;
	}
}
