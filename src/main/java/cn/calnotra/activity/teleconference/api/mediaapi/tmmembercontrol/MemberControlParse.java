/*
 * Turns a JSON reply into a MemberControlModel: parseModel makes a new model and lets it read its
 * own fields from the object.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员控制返回解析
 */
public class MemberControlParse extends Parser<MemberControlModel> {

	@Override
	protected MemberControlModel parseModel(JSONObject json) throws JSONException {
		MemberControlModel model = new MemberControlModel();
		model.parse(json);
		return model;
	}
}
