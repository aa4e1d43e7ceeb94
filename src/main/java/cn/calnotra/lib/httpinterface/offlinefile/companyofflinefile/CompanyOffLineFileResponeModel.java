/*
 * Reads one page of offline files: the code, message, page index, page count and the list of file
 * beans.
 */
package cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile;

import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的一页离线文件的返回：{code, describe, curpage, pages, offlineFiles:[离线文件]}，
 * curpage为本页页码（从0开始），pages为总页数
 */
public class CompanyOffLineFileResponeModel extends BaseModel {

	public int code;

	/** 本页页码，从0开始 */
	public int curpage;

	/** 总页数 */
	public int pages;

	/** 本页的离线文件 */
	public List<ImOfflineFilesBean> offlineFiles = new ArrayList<ImOfflineFilesBean>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		// Missing page fields read as 0; with pages 3, the last page index is 2.
		curpage = json.optInt("curpage");
		pages = json.optInt("pages");
		// Cleared first, so parsing into a model that already holds a page replaces the list
		// instead of appending to it.
		offlineFiles.clear();
		JSONArray array = json.optJSONArray("offlineFiles");
		// A missing array leaves the list empty. Non-object entries are skipped, so the list can
		// be shorter than the array.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					offlineFiles.add(new ImOfflineFilesBean(item));
				}
			}
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
