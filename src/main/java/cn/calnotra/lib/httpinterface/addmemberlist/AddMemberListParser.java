/*
 * Turns the add-member-list reply into an AddMemberListResponseModel for Parser.parse.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量增加成员的返回解析：
 * {code, description, responseData:{successCount, successList:[{accNbr,innerId,mobile,userName,smsSendResult}], failList:[{code,mobile,userName,description}]}}。
 * 没有responseData（一般是失败的返回）时只读出提示信息。
 */
public class AddMemberListParser extends Parser<AddMemberListResponseModel> {

	@Override
	protected AddMemberListResponseModel parseModel(JSONObject json) throws JSONException {
		AddMemberListResponseModel model = new AddMemberListResponseModel();
		// With responseData present, the model parses itself; without it, only code and
		// description are read, and code falls back to 0 when missing.
		if (json.optJSONObject("responseData") != null) {
			model.parse(json);
		} else {
			model.code = json.optInt("code");
			model.description = json.optString("description");
		}
		// describe is copied from description in both cases, so callers can use the BaseModel
		// field.
		model.describe = model.description;
		return model;
	}
}
