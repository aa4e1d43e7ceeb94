/*
 * Extends the one-page file reply with totalPage. The parent's parse fills code, describe, page
 * and the file list, then totalPage is read from the same JSON and is 0 when absent.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileResponeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个群/部门共享空间（或其中一个文件夹）一页文件的返回：
 * {code, describe, totalPage, page, fileList:[共享文件（Clanroom）]}，即全部共享文件的一页再加总页数
 */
public class ShareSpaceResponeModel extends AllSpaceFileResponeModel {

	/** 总页数 */
	public int totalPage;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		totalPage = json.optInt("totalPage");
	}
}
