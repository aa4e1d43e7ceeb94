/*
 * Parses the control-login response into a TmControlKeyModel. If the inherited success flag is set
 * but the key is null or empty, it clears the flag and sets MSG_DATA_ERROR, so a success code
 * alone is not enough.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import android.text.TextUtils;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议控制登录返回解析；code 成功但没有 controlKey 时也算失败
 */
public class TmControlKeyParse extends Parser<TmControlKeyModel> {

	@Override
	protected TmControlKeyModel parseModel(JSONObject json) throws JSONException {
		TmControlKeyModel model = new TmControlKeyModel();
		model.parse(json);
		// The model is still returned when the flag is cleared; success is what tells a usable key
		// from a failed login.
		if (success && TextUtils.isEmpty(model.getControlKey())) {
			success = false;
			errMsg = MSG_DATA_ERROR;
		}
		return model;
	}
}
