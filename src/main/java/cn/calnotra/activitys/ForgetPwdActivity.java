package cn.calnotra.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.forgetpwd.FindPwdCodeResponseModel;
import cn.calnotra.lib.httpinterface.forgetpwd.GetRandResponeModel;
import cn.calnotra.lib.httpinterface.forgetpwd.ResetPwdResponeModel;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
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
public class ForgetPwdActivity extends SimbaHeaderActivity implements View.OnClickListener {

	private static final String TYPE = "findPassWord";

	/** 请求id */
	private static final int AJAX_RAND = 1;
	private static final int AJAX_CHECKCODE = 2;
	private static final int AJAX_RESET = 3;

	/** 再次获取验证码的等待时间(毫秒) */
	private static final long CHECKCODE_INTERVAL = 60 * 1000;

	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private EditText mPwdEdit;
	private EditText mPwdAgainEdit;
	private Button mGetCodeBtn;
	private Button mResetBtn;

	private GetRandParser mRandParser;
	private FindPwdCodeParser mCodeParser;
	private ResetPwdParser mResetParser;

	/** 服务器返回的rand，验证码与重置密码请求都要带上 */
	private String mRand = "";
	/** 获取rand时的手机号，重置时号码改变需重新获取验证码 */
	private String mRandPhone = "";

	private CountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_forgetpwd);
		// 未登录时使用的页面，不自动登录
		isAutoLink = false;
		initComponent();
		initEvent();
	}

	@Override
	protected void setIsAutoLogin() {
		SharePrefs.setAutoLogin(this, false);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mPhoneEdit = (EditText) findViewById(R.id.scrforgetpwd_edit_phone);
		mCodeEdit = (EditText) findViewById(R.id.scrforgetpwd_edit_code);
		mPwdEdit = (EditText) findViewById(R.id.scrforgetpwd_edit_pwd);
		mPwdAgainEdit = (EditText) findViewById(R.id.scrforgetpwd_edit_pwd2);
		mGetCodeBtn = (Button) findViewById(R.id.scrforgetpwd_btn_getcode);
		mResetBtn = (Button) findViewById(R.id.scrforgetpwd_btn_reset);

		mTitleText.setText("找回密码");
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mGetCodeBtn.setOnClickListener(this);
		mResetBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrforgetpwd_btn_getcode:
			requestRand();
			break;
		case R.id.scrforgetpwd_btn_reset:
			requestResetPwd();
			break;
		}
	}

	/**
	 * 第一步：获取rand，成功后接着请求验证码
	 */
	private void requestRand() {
		String phone = mPhoneEdit.getText().toString().trim();
		if (!RegexUtils.isMobileNum(phone)) {
			ToastUtils.display(this, "请输入正确的手机号码");
			return;
		}
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			return;
		}
		mGetCodeBtn.setEnabled(false);
		mRandPhone = phone;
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
	private void requestCheckCode() {
		mCodeParser = new FindPwdCodeParser();
		Ajax ajax = createAjax(AJAX_CHECKCODE, "getValidCode", mCodeParser);
		ajax.setData("account", mRandPhone);
		ajax.setData("rand", mRand);
		ajax.setOnSuccessListener(mCodeSuccessListener);
		send(ajax);
	}

	/**
	 * 第三步：重置密码
	 */
	private void requestResetPwd() {
		String phone = mPhoneEdit.getText().toString().trim();
		String code = mCodeEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		String pwdAgain = mPwdAgainEdit.getText().toString();

		if (!RegexUtils.isMobileNum(phone)) {
			ToastUtils.display(this, "请输入正确的手机号码");
			return;
		}
		if (TextUtil.isEmpty(mRand) || !phone.equals(mRandPhone)) {
			ToastUtils.display(this, "请先获取验证码");
			return;
		}
		if (TextUtil.isEmpty(code)) {
			ToastUtils.display(this, "请输入短信验证码");
			return;
		}
		if (pwd.length() < 6) {
			ToastUtils.display(this, "密码不能少于6位");
			return;
		}
		if (!pwd.equals(pwdAgain)) {
			ToastUtils.display(this, "两次输入的密码不一致");
			return;
		}
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			return;
		}

		mResetBtn.setEnabled(false);
		getHelper().showProgressLayer("找回密码", "正在重置密码，请稍候...", R.color.common_allbg_white);

		mResetParser = new ResetPwdParser();
		Ajax ajax = createAjax(AJAX_RESET, "resetPassWord", mResetParser);
		ajax.setData("account", phone);
		ajax.setData("rand", mRand);
		ajax.setData("validCode", code);
		ajax.setData("newPassWord", pwd);
		ajax.setOnSuccessListener(mResetSuccessListener);
		send(ajax);
	}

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
			if (mRandParser != null && mRandParser.isSuccess() && data != null && !TextUtil.isEmpty(data.getRand())) {
				mRand = data.getRand();
				requestCheckCode();
			} else {
				mGetCodeBtn.setEnabled(true);
				ToastUtils.display(ForgetPwdActivity.this, getErrorText(mRandParser, "获取验证码失败"));
			}
		}
	};

	private OnSuccessListener<FindPwdCodeResponseModel> mCodeSuccessListener = new OnSuccessListener<FindPwdCodeResponseModel>() {

		@Override
		public void onSuccess(FindPwdCodeResponseModel data, Response response) {
			if (mCodeParser != null && mCodeParser.isSuccess()) {
				ToastUtils.display(ForgetPwdActivity.this, "验证码已发送，请注意查收短信");
				startCountDown();
			} else {
				mGetCodeBtn.setEnabled(true);
				ToastUtils.display(ForgetPwdActivity.this, getErrorText(mCodeParser, "获取验证码失败"));
			}
		}
	};

	private OnSuccessListener<ResetPwdResponeModel> mResetSuccessListener = new OnSuccessListener<ResetPwdResponeModel>() {

		@Override
		public void onSuccess(ResetPwdResponeModel data, Response response) {
			getHelper().closeProgressLayer();
			mResetBtn.setEnabled(true);
			if (mResetParser != null && mResetParser.isSuccess()) {
				ToastUtils.display(ForgetPwdActivity.this, "密码已重置，请使用新密码登录");
				finish();
			} else {
				ToastUtils.display(ForgetPwdActivity.this, getErrorText(mResetParser, "重置密码失败"));
			}
		}
	};

	/**
	 * 网络失败
	 */
	@Override
	public void onError(Ajax ajax, Response response) {
		if (ajax != null && ajax.getId() == AJAX_RESET) {
			getHelper().closeProgressLayer();
			mResetBtn.setEnabled(true);
		} else {
			mGetCodeBtn.setEnabled(true);
		}
		ToastUtils.display(this, "网络请求失败，请稍后再试");
	}

	/**
	 * The message for an Eos error code, else the server's own text, else the default.
	 */
	private String getErrorText(Parser<?> parser, String defaultText) {
		if (parser == null) {
			return defaultText;
		}
		String text = EosToastStringTool.getToastString(this, parser.getErrCode());
		if (TextUtil.isEmpty(text)) {
			text = parser.getErrMsg();
		}
		return TextUtil.isEmpty(text) ? defaultText : text;
	}

	private void startCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(CHECKCODE_INTERVAL, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mGetCodeBtn.setText(String.format("%d秒后重新获取", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				mGetCodeBtn.setText("获取验证码");
				mGetCodeBtn.setEnabled(true);
			}
		};
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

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
