/*
 * Holds one page of shared files or folders. parse overwrites the scalar fields and rebuilds the
 * list from fileList, turning each object entry into a Clanroom.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefiles;

import cn.calnotra.lib.base.BaseModel;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部共享文件（或某个文件夹内文件）的一页：{code, describe, page, fileList:[共享文件（Clanroom）]}
 */
public class AllSpaceFileResponeModel extends BaseModel {

	public int code;

	/** 本页页码 */
	public int page;

	/** 本页的文件和文件夹 */
	public List<Clanroom> list = new ArrayList<Clanroom>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		page = json.optInt("page");
		// Clearing before the loop keeps a reused model from mixing pages; ShareSpaceResponeModel
		// reaches this code through super.parse.
		list.clear();
		JSONArray array = json.optJSONArray("fileList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Non-object entries in fileList are dropped, so list.size() can be below the
				// array length.
				if (item != null) {
					list.add(new Clanroom(item));
				}
			}
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}
}
