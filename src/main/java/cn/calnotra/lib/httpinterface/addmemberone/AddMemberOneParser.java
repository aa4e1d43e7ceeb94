/*
 * Turns a response JSON object into an AddMemberOneResponseModel by creating a fresh model and
 * letting its own parse method read every field.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加一个成员的返回解析
 */
public class AddMemberOneParser extends Parser<AddMemberOneResponseModel> {

	@Override
	protected AddMemberOneResponseModel parseModel(JSONObject json) throws JSONException {
		AddMemberOneResponseModel model = new AddMemberOneResponseModel();
		model.parse(json);
		return model;
	}
}
