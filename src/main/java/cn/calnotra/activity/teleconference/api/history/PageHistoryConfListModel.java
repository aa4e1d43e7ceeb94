/*
 * One page of conference history. parse reads the total count and converts each element of the
 * conferences array into a TmConferenceInfo. The Gson it uses is set to the DATE_FORMAT pattern,
 * so date fields written in that form can be read.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.lib.base.BaseModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一页历史会议：total 为会议总数，conferences 为这一页的会议（字段同 TmConferenceInfo）。
 * 成员的 enterTime/exitTime 为 "yyyy-MM-dd HH:mm:ss" 形式的时间。
 */
public class PageHistoryConfListModel extends BaseModel {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private int total = 0;

	private List<TmConferenceInfo> conferences = new ArrayList<TmConferenceInfo>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		describe = json.optString("describe");
		total = json.optInt("total");
		// Replaced on every parse so a reused model never mixes pages; a missing array leaves the
		// list empty.
		conferences = new ArrayList<TmConferenceInfo>();
		JSONArray array = json.optJSONArray("conferences");
		if (array != null) {
			// One Gson is built per page and reused for every element.
			Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, which
				// aborts the whole page.
				JSONObject obj = array.getJSONObject(i);
				conferences.add(gson.fromJson(obj.toString(), TmConferenceInfo.class));
			}
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		PageHistoryConfListModel model = new PageHistoryConfListModel();
		model.parse(json);
		return model;
	}

	public int getTotal() {
		return total;
	}

	public List<TmConferenceInfo> getConferences() {
		return conferences;
	}
}
