/*
 * Wraps the conference record returned by a successful create call. parse stores the describe text
 * and hands the record to TmConferenceInfo.parseByGson. The three getters forward to that record
 * and return null while it is unset.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起会议的结果：新会议的记录（返回 JSON 的 "tmConferenceInfo"，字段同 TmConferenceInfo），
 * 其中 conferenceId、conferencePwd 用于会议控制登录，accessNumber 为会议接入号。
 */
public class CreateResultModel extends BaseModel {

	private TmConferenceInfo conferenceInfo;

	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");
		// 缺少 tmConferenceInfo 时抛出 JSONException，解析算失败
		conferenceInfo = (TmConferenceInfo) new TmConferenceInfo().parseByGson(json);
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		// Builds a new instance instead of filling this one, like the other models here.
		CreateResultModel model = new CreateResultModel();
		model.parse(json);
		return model;
	}

	public TmConferenceInfo getConferenceInfo() {
		return conferenceInfo;
	}

	public String getConferenceId() {
		// The null guard covers an instance that was never parsed.
		return conferenceInfo == null ? null : conferenceInfo.getConferenceId();
	}

	public String getConferencePwd() {
		return conferenceInfo == null ? null : conferenceInfo.getConferencePwd();
	}

	public String getAccessNumber() {
		return conferenceInfo == null ? null : conferenceInfo.getAccessNumber();
	}
}
