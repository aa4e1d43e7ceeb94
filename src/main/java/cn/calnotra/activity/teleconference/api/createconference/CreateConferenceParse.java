/*
 * Parses the create-conference response. It returns null when isSuccessCode rejects the code,
 * which defaults to CODE_NONE if the key is absent; otherwise it returns a CreateResultModel
 * parsed from the whole JSON.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起会议返回解析，成功时 getModel 为 CreateResultModel
 */
public class CreateConferenceParse extends Parser<CreateResultModel> {

	@Override
	protected CreateResultModel parseModel(JSONObject json) throws JSONException {
		if (!isSuccessCode(json.optInt("code", CODE_NONE))) {
			// 失败时只有 code 和 describe
			return null;
		}
		CreateResultModel model = new CreateResultModel();
		model.parse(json);
		return model;
	}
}
