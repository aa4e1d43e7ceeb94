/*
 * Creates a CompanyOffLineFileResponeModel for each offline-file list response and lets its parse
 * method read the page numbers and the list of files.
 */
package cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的离线文件列表的返回解析
 */
public class CompanyOffLineFileParser extends Parser<CompanyOffLineFileResponeModel> {

	@Override
	protected CompanyOffLineFileResponeModel parseModel(JSONObject json) throws JSONException {
		CompanyOffLineFileResponeModel model = new CompanyOffLineFileResponeModel();
		model.parse(json);
		return model;
	}
}
