/*
 * Parsed conference and member status. parse maps the whole JSON with Gson into
 * CmStatusResponseData. It substitutes an empty object when Gson yields null and an empty member
 * list when conferenceMember is absent, so after parse, getData and its member list are never
 * null.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议和成员状态：conferenceState、recordStatus、conferenceMember（成员字段同 TmMemberStatusInfo）
 */
public class CmStatusModel extends BaseModel {

	private CmStatusResponseData data;

	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");
		data = new Gson().fromJson(json.toString(), CmStatusResponseData.class);
		if (data == null) {
			data = new CmStatusResponseData();
		}
		if (data.conferenceMember == null) {
			data.conferenceMember = new ArrayList<TmMemberStatusInfo>();
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		CmStatusModel model = new CmStatusModel();
		model.parse(json);
		return model;
	}

	public CmStatusResponseData getData() {
		return data;
	}
}
