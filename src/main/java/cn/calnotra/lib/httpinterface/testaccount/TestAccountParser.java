/*
 * Parses the trial-account reply and then checks it: a reported success that brings back no login
 * name is turned into a failure.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import android.text.TextUtils;

import cn.calnotra.lib.ajax.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用帐号的返回解析：{code, describe, accNbr, loginName, passWord}。
 * code为0或200并且带回了登录名才算成功。
 */
public class TestAccountParser extends Parser<TestAccountResponseModel> {

	public static final String MSG_NO_ACCOUNT = "暂时无法提供测试账号";

	@Override
	public TestAccountResponseModel parse(String content) {
		super.parse(content);
		// The base parse has already set success, model and errMsg. For example, code 0 with
		// loginName "" ends with success false, and errMsg becomes MSG_NO_ACCOUNT only if it was
		// empty.
		if (success && (model == null || TextUtils.isEmpty(model.loginName))) {
			success = false;
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = MSG_NO_ACCOUNT;
			}
		}
		return model;
	}

	@Override
	protected TestAccountResponseModel parseModel(JSONObject json) throws JSONException {
		TestAccountResponseModel model = new TestAccountResponseModel();
		model.parse(json);
		return model;
	}
}
