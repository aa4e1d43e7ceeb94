/*
 * Holds the paging totals for shared files; parse reads each field with optInt, so any missing key
 * becomes 0.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefilepage;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部共享文件（或某个文件夹内文件）的页数：{code, describe, totalPage, totalCount}
 */
public class AllSpaceFilePageResponeModel extends BaseModel {

	public int code;

	/** 总页数 */
	public int totalPage;

	/** 文件总数 */
	public int totalCount;

	@Override
	public void parse(JSONObject json) throws JSONException {
		// Every field is overwritten on each call, so one model can be reused for another reply.
		code = json.optInt("code");
		describe = json.optString("describe");
		totalPage = json.optInt("totalPage");
		totalCount = json.optInt("totalCount");
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
