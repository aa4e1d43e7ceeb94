/*
 * Produces a RegistResponeModel from the phone-registration response by creating an empty model
 * and letting its parse method read every field.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册的返回解析：{code, describe, accNbr, loginName}
 */
public class PhoneRegistParser extends Parser<RegistResponeModel> {

	@Override
	protected RegistResponeModel parseModel(JSONObject json) throws JSONException {
		RegistResponeModel model = new RegistResponeModel();
		model.parse(json);
		return model;
	}
}
