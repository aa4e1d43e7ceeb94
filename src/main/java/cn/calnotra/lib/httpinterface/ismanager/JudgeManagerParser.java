/*
 * Builds a JudgeManagerResponseModel for each manager-check response by creating an empty model
 * and handing all field reading to its parse method.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否管理员的返回解析：{code, describe, isManager}，isManager为"1"表示管理员
 */
public class JudgeManagerParser extends Parser<JudgeManagerResponseModel> {

	@Override
	protected JudgeManagerResponseModel parseModel(JSONObject json) throws JSONException {
		JudgeManagerResponseModel model = new JudgeManagerResponseModel();
		model.parse(json);
		return model;
	}
}
