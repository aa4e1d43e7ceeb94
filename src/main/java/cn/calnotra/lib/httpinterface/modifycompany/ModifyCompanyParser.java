/*
 * Produces a ModifyCompanyResponeModel from the modify-organization response JSON by creating a
 * new model and letting its parse method read the fields.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改组织信息的返回解析
 */
public class ModifyCompanyParser extends Parser<ModifyCompanyResponeModel> {

	@Override
	protected ModifyCompanyResponeModel parseModel(JSONObject json) throws JSONException {
		ModifyCompanyResponeModel model = new ModifyCompanyResponeModel();
		model.parse(json);
		return model;
	}
}
