/*
 * Builds a GetCheckCodeResponseModel for each verification-code response by creating an empty
 * model and handing field reading to its parse method.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取注册验证码的返回解析：{code, describe, validCode}
 */
public class GetCheckCodeParser extends Parser<GetCheckCodeResponseModel> {

	@Override
	protected GetCheckCodeResponseModel parseModel(JSONObject json) throws JSONException {
		GetCheckCodeResponseModel model = new GetCheckCodeResponseModel();
		model.parse(json);
		return model;
	}
}
