/*
 * Turns a JSON reply into a TmOperatorModel: parseModel makes a new model and lets it fill its
 * code and describe from the object.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议整体控制返回解析
 */
public class TmOperatorParse extends Parser<TmOperatorModel> {

	@Override
	protected TmOperatorModel parseModel(JSONObject json) throws JSONException {
		TmOperatorModel model = new TmOperatorModel();
		model.parse(json);
		return model;
	}
}
