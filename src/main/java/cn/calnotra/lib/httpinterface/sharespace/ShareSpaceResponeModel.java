package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.lib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个群/部门共享空间（或其中一个文件夹）一页文件的返回：
 * {code, describe, totalPage, page, fileList:[共享文件（Clanroom）]}
 */
public class ShareSpaceResponeModel extends BaseModel {

	public int code;

	/** 总页数 */
	public int totalPage;

	/** 本页页码 */
	public int page;

	/** 本页的文件和文件夹 */
	public List<Clanroom> list = new ArrayList<Clanroom>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		code = json.optInt("code");
		describe = json.optString("describe");
		totalPage = json.optInt("totalPage");
		page = json.optInt("page");
		list.clear();
		JSONArray array = json.optJSONArray("fileList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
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
