/*
 * Turns a number-location response into a NumberAddressResponseModel by creating an empty model
 * and letting its parse method read every field.
 */
package cn.calnotra.lib.httpinterface.numberaddress;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码归属地返回解析
 */
public class NumberAddressParser extends Parser<NumberAddressResponseModel> {

	@Override
	protected NumberAddressResponseModel parseModel(JSONObject json) throws JSONException {
		NumberAddressResponseModel model = new NumberAddressResponseModel();
		model.parse(json);
		return model;
	}
}
