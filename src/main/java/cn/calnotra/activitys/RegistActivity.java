package cn.calnotra.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeParser;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeResponseModel;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistData;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistParser;
import cn.calnotra.lib.httpinterface.regist.RegistCotrol;
import cn.calnotra.lib.httpinterface.regist.RegistResponeModel;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * 手机号注册
 * 
 * Asks the server for an SMS verification code, then registers the phone number with the code
 * and a password. On success the new account (the login name the server returns, else the phone
 * number) and its password go back to LoginActivity in the result extras
 * LoginActivity.NAME_loginAccount and LoginActivity.NAME_pwd, which fill its login form.
 */
public class RegistActivity extends SimbaHeaderActivity implements View.OnClickListener {

	/** 请求id */
	private static final int AJAX_CHECKCODE = 1;
	private static final int AJAX_REGIST = 2;

	/** 再次获取验证码的等待时间(毫秒) */
	private static final long CHECKCODE_INTERVAL = 60 * 1000;

	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private EditText mPwdEdit;
	private EditText mPwdAgainEdit;
	private Button mGetCodeBtn;
	private Button mRegistBtn;

	private RegistCotrol mRegistCotrol;
	private GetCheckCodeParser mCheckCodeParser;
	private PhoneRegistParser mRegistParser;

	private CountDownTimer mCountDownTimer;

	/** 注册请求中的账号和密码，成功后返回登录页 */
	private String mRegistPhone;
	private String mRegistPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_regist);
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
		mPhoneEdit = (EditText) findViewById(R.id.scrregist_edit_phone);
		mCodeEdit = (EditText) findViewById(R.id.scrregist_edit_code);
		mPwdEdit = (EditText) findViewById(R.id.scrregist_edit_pwd);
		mPwdAgainEdit = (EditText) findViewById(R.id.scrregist_edit_pwd2);
		mGetCodeBtn = (Button) findViewById(R.id.scrregist_btn_getcode);
		mRegistBtn = (Button) findViewById(R.id.scrregist_btn_regist);

		mTitleText.setText("注册");
		mRightBtn.setVisibility(View.INVISIBLE);

		mRegistCotrol = new RegistCotrol(this);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mGetCodeBtn.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrregist_btn_getcode:
			requestCheckCode();
			break;
		case R.id.scrregist_btn_regist:
			requestRegist();
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void requestCheckCode() {
		String phone = mPhoneEdit.getText().toString().trim();
		if (!RegexUtils.isMobileNum(phone)) {
			ToastUtils.display(this, "请输入正确的手机号码");
			return;
		}
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			return;
		}
		// The button stays disabled until the countdown ends, or until the request fails.
		mGetCodeBtn.setEnabled(false);
		mCheckCodeParser = new GetCheckCodeParser();
		mRegistCotrol.getRequestCheckCode(AJAX_CHECKCODE, phone, mCheckCodeParser, mCheckCodeSuccessListener, this);
	}

	/**
	 * 注册
	 */
	private void requestRegist() {
		String phone = mPhoneEdit.getText().toString().trim();
		String code = mCodeEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		String pwdAgain = mPwdAgainEdit.getText().toString();

		if (!RegexUtils.isMobileNum(phone)) {
			ToastUtils.display(this, "请输入正确的手机号码");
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

		mRegistPhone = phone;
		mRegistPwd = pwd;
		mRegistBtn.setEnabled(false);
		getHelper().showProgressLayer("注册", "正在注册，请稍候...", R.color.common_allbg_white);

		PhoneRegistData data = new PhoneRegistData(phone, code, pwd);
		mRegistParser = new PhoneRegistParser();
		mRegistCotrol.getRequestRegist(AJAX_REGIST, data, mRegistParser, mRegistSuccessListener, this);
	}

	private OnSuccessListener<GetCheckCodeResponseModel> mCheckCodeSuccessListener = new OnSuccessListener<GetCheckCodeResponseModel>() {

		@Override
		public void onSuccess(GetCheckCodeResponseModel data, Response response) {
			if (mCheckCodeParser != null && mCheckCodeParser.isSuccess()) {
				ToastUtils.display(RegistActivity.this, "验证码已发送，请注意查收短信");
				startCountDown();
			} else {
				mGetCodeBtn.setEnabled(true);
				ToastUtils.display(RegistActivity.this, getErrorText(mCheckCodeParser, "获取验证码失败"));
			}
		}
	};

	private OnSuccessListener<RegistResponeModel> mRegistSuccessListener = new OnSuccessListener<RegistResponeModel>() {

		@Override
		public void onSuccess(RegistResponeModel data, Response response) {
			getHelper().closeProgressLayer();
			mRegistBtn.setEnabled(true);
			if (mRegistParser != null && mRegistParser.isSuccess()) {
				ToastUtils.display(RegistActivity.this, "注册成功");
				// The server's login name for the new account, else the phone number.
				String account = (data != null && !TextUtil.isEmpty(data.loginName)) ? data.loginName : mRegistPhone;
				Intent intent = new Intent();
				intent.putExtra(LoginActivity.NAME_loginAccount, account);
				intent.putExtra(LoginActivity.NAME_pwd, mRegistPwd);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils.display(RegistActivity.this, getErrorText(mRegistParser, "注册失败"));
			}
		}
	};

	/**
	 * 网络失败
	 */
	@Override
	public void onError(Ajax ajax, Response response) {
		if (ajax != null && ajax.getId() == AJAX_REGIST) {
			getHelper().closeProgressLayer();
			mRegistBtn.setEnabled(true);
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
}
