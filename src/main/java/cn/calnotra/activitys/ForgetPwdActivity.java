/*
 * Runs password recovery on the shared phone-code form as three chained requests. requestCheckCode
 * clears the stored rand and asks for a new one; its listener stores the rand and only then sends
 * the SMS request, whose answer goes back to the form base. submit sends the reset with that same
 * rand, and canSubmit refuses the form unless a rand exists for the number now typed. Each request
 * is built by createAjax, so all share the business-server domain, the type, and this activity as
 * error listener. Each is then registered with the helper by send.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.forgetpwd.FindPwdCodeResponseModel;
import cn.calnotra.lib.httpinterface.forgetpwd.GetRandResponeModel;
import cn.calnotra.lib.httpinterface.forgetpwd.ResetPwdResponeModel;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 * Three requests to the business server (Config.getOtherDomain, type=findPassWord), one for each
 * response model in lib.httpinterface.forgetpwd:
 * getRand (account) gives the rand that ties the steps together, getValidCode (account, rand)
 * sends the SMS code, and resetPassWord (account, rand, validCode, newPassWord) sets the new
 * password. The user then logs in with it on the login screen.
 */
public class ForgetPwdActivity extends PhoneCodeFormActivity {

	private static final String TYPE = "findPassWord";

	/** 请求id */
	private static final int AJAX_RAND = 1;
	/**
	 * Ids 1 and 2 differ from AJAX_SUBMIT, so when either request fails the base's onError frees
	 * the code button, not the submit button.
	 */
	private static final int AJAX_CHECKCODE = 2;

	private GetRandParser mRandParser;
	private FindPwdCodeParser mCodeParser;
	private ResetPwdParser mResetParser;

	/** 服务器返回的rand，验证码与重置密码请求都要带上 */
	private String mRand = "";
	/** 获取rand时的手机号，重置时号码改变需重新获取验证码 */
	private String mRandPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_forgetpwd);
		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		bindForm(R.id.scrforgetpwd_edit_phone, R.id.scrforgetpwd_edit_code, R.id.scrforgetpwd_edit_pwd,
				R.id.scrforgetpwd_edit_pwd2, R.id.scrforgetpwd_btn_getcode, R.id.scrforgetpwd_btn_reset);

		mTitleText.setText("找回密码");
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 第一步：获取rand，成功后接着请求验证码
	 */
	@Override
	protected void requestCheckCode(String phone) {
		mRandPhone = phone;
		// Cleared first, so canSubmit refuses the form until a new rand arrives, and an old rand
		// is never sent with the new number.
		mRand = "";
		mRandParser = new GetRandParser();
		Ajax ajax = createAjax(AJAX_RAND, "getRand", mRandParser);
		ajax.setData("account", phone);
		ajax.setOnSuccessListener(mRandSuccessListener);
		send(ajax);
	}

	/**
	 * 第二步：发送短信验证码
	 */
	private void requestValidCode() {
		mCodeParser = new FindPwdCodeParser();
		Ajax ajax = createAjax(AJAX_CHECKCODE, "getValidCode", mCodeParser);
		ajax.setData("account", mRandPhone);
		ajax.setData("rand", mRand);
		ajax.setOnSuccessListener(mCodeSuccessListener);
		send(ajax);
	}

	/** The code must have been asked for this very number. */
	@Override
	protected boolean canSubmit(String phone) {
		// Example: the code was asked for number A and the box now holds number B; the numbers
		// differ, so the form is held back until a code is asked for B.
		if (TextUtil.isEmpty(mRand) || !phone.equals(mRandPhone)) {
			ToastUtils.display(this, "请先获取验证码");
			return false;
		}
		return true;
	}

	/**
	 * 第三步：重置密码
	 */
	@Override
	protected void submit(String phone, String code, String pwd) {
		getHelper().showProgressLayer("找回密码", "正在重置密码，请稍候...", R.color.common_allbg_white);

		mResetParser = new ResetPwdParser();
		Ajax ajax = createAjax(AJAX_SUBMIT, "resetPassWord", mResetParser);
		ajax.setData("account", phone);
		ajax.setData("rand", mRand);
		ajax.setData("validCode", code);
		ajax.setData("newPassWord", pwd);
		ajax.setOnSuccessListener(mResetSuccessListener);
		send(ajax);
	}

	/**
	 * Common setup of all three requests; only the id, subType and parser differ between them.
	 */
	private Ajax createAjax(int id, String subType, Parser<?> parser) {
		Ajax ajax = AjaxUtil.get(this, Config.getOtherDomain(this));
		ajax.setData("sid", CustomVersionUtil.str_client_sid());
		ajax.setData("type", TYPE);
		ajax.setData("subType", subType);
		ajax.setId(id);
		ajax.setParser(parser);
		ajax.setOnErrorListener(this);
		return ajax;
	}

	private void send(Ajax ajax) {
		getHelper().addAjax(ajax);
		ajax.send();
	}

	private OnSuccessListener<GetRandResponeModel> mRandSuccessListener = new OnSuccessListener<GetRandResponeModel>() {

		@Override
		public void onSuccess(GetRandResponeModel data, Response response) {
			// A failed parse, missing data or an empty rand all count as a failed code step, which
			// frees the button; only a usable rand leads on to the SMS request.
			if (mRandParser != null && mRandParser.isSuccess() && data != null && !TextUtil.isEmpty(data.getRand())) {
				mRand = data.getRand();
				requestValidCode();
			} else {
				onCheckCodeFailed(mRandParser);
			}
		}
	};

	private OnSuccessListener<FindPwdCodeResponseModel> mCodeSuccessListener = new OnSuccessListener<FindPwdCodeResponseModel>() {

		@Override
		public void onSuccess(FindPwdCodeResponseModel data, Response response) {
			// Success is judged from the parser rather than the data, inside the base's
			// onCheckCodeAnswer.
			onCheckCodeAnswer(mCodeParser);
		}
	};

	private OnSuccessListener<ResetPwdResponeModel> mResetSuccessListener = new OnSuccessListener<ResetPwdResponeModel>() {

		@Override
		public void onSuccess(ResetPwdResponeModel data, Response response) {
			getHelper().closeProgressLayer();
			// Re-enabled on any answer, because onSubmitClick turned it off; onError does the same
			// on a network failure.
			mSubmitBtn.setEnabled(true);
			if (mResetParser != null && mResetParser.isSuccess()) {
				ToastUtils.display(ForgetPwdActivity.this, "密码已重置，请使用新密码登录");
				// The screen closes only on success; on failure the form stays filled for another
				// try.
				finish();
			} else {
				ToastUtils.display(ForgetPwdActivity.this, getErrorText(mResetParser, "重置密码失败"));
			}
		}
	};

	/********************** 解析器 ************************/

	static class GetRandParser extends Parser<GetRandResponeModel> {
		@Override
		protected GetRandResponeModel parseModel(JSONObject json) throws JSONException {
			GetRandResponeModel model = new GetRandResponeModel();
			model.parse(json);
			return model;
		}
	}

	static class FindPwdCodeParser extends Parser<FindPwdCodeResponseModel> {
		@Override
		protected FindPwdCodeResponseModel parseModel(JSONObject json) throws JSONException {
			FindPwdCodeResponseModel model = new FindPwdCodeResponseModel();
			model.parse(json);
			return model;
		}
	}

	static class ResetPwdParser extends Parser<ResetPwdResponeModel> {
		@Override
		protected ResetPwdResponeModel parseModel(JSONObject json) throws JSONException {
			ResetPwdResponeModel model = new ResetPwdResponeModel();
			model.parse(json);
			return model;
		}
	}
}
