/*
 * Parsed result of a conference-state query: an integer state and the join info for the
 * conference. parse reads both from a JSONObject and uses Gson only for the nested resp object.
 * parseByGson returns a fresh instance parsed the same way instead of filling this one.
 */
package cn.calnotra.activity.teleconference.api.conferencestate;

import cn.calnotra.activity.teleconference.api.beans.EnterConferenceResp;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议状态：conferenceState（2 创建中，3 已创建，4-6 已结束）和进入会议的信息 resp
 */
public class ConferenceStateModel extends BaseModel {

	private int conferenceState = 0;

	private EnterConferenceResp resp;

	public ConferenceStateModel() {
	}

	public ConferenceStateModel(int conferenceState, EnterConferenceResp resp) {
		this.conferenceState = conferenceState;
		this.resp = resp;
	}

	public EnterConferenceResp getResp() {
		return resp;
	}

	public int getConferenceState() {
		return conferenceState;
	}

	public void setConferenceState(int conferenceState) {
		this.conferenceState = conferenceState;
	}

	/**
	 * resp 缺少时为空的 EnterConferenceResp
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");
		// optInt gives 0 when the key is missing or not numeric, which matches the field default.
		conferenceState = json.optInt("conferenceState");
		JSONObject obj = json.optJSONObject("resp");
		if (obj != null) {
			// Gson reads the nested object's string form and maps its keys to EnterConferenceResp
			// fields by name.
			resp = new Gson().fromJson(obj.toString(), EnterConferenceResp.class);
		} else {
			resp = new EnterConferenceResp();
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		ConferenceStateModel model = new ConferenceStateModel();
		model.parse(json);
		return model;
	}
}
