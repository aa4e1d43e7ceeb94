/*
 * Builds an InviteNewControlModel from every response without checking the code here; the model's
 * code field carries it.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请新成员返回解析
 */
public class InviteNewParse extends Parser<InviteNewControlModel> {

	@Override
	protected InviteNewControlModel parseModel(JSONObject json) throws JSONException {
		InviteNewControlModel model = new InviteNewControlModel();
		model.parse(json);
		return model;
	}
}
