/*
 * Holds one parsed service-message reply; parse fills it from JSON, using 0 or empty values for
 * missing keys.
 */
package cn.calnotra.lib.httpinterface.servicemsg;

import cn.calnotra.lib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务消息列表的返回：{code, describe, totalPage, mbMsgInfoList:[服务消息]}（列表按时间从新到旧）；
 * 标记已读的返回只有 {code, describe}，列表为空
 */
public class ServiceMsgListResponseModel extends BaseModel {

	/**
	 * Reply status; optInt leaves it 0 when the key is missing.
	 */
	public int code;

	/** 总页数 */
	public int totalPage;

	public List<MbMsgInfo> mbMsgInfoList = new ArrayList<MbMsgInfo>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		totalPage = json.optInt("totalPage");
		// Cleared first, so parsing again into the same model replaces the list instead of
		// appending to it.
		mbMsgInfoList.clear();
		JSONArray array = json.optJSONArray("mbMsgInfoList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Array entries that are not JSON objects are skipped, so the list can be shorter
				// than the array.
				if (item != null) {
					mbMsgInfoList.add(new MbMsgInfo(item));
				}
			}
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
