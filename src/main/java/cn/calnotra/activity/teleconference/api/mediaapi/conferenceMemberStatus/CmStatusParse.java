/*
 * Parses a status query response: null when isSuccessCode rejects the code (CODE_NONE when it is
 * absent), otherwise a CmStatusModel built from the whole JSON.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议和成员状态返回解析，成功时 getModel 为 CmStatusModel
 */
public class CmStatusParse extends Parser<CmStatusModel> {

	@Override
	protected CmStatusModel parseModel(JSONObject json) throws JSONException {
		if (!isSuccessCode(json.optInt("code", CODE_NONE))) {
			return null;
		}
		CmStatusModel model = new CmStatusModel();
		model.parse(json);
		return model;
	}
}
