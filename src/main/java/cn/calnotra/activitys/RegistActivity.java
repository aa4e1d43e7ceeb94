package cn.calnotra.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeParser;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeResponseModel;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistData;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistParser;
import cn.calnotra.lib.httpinterface.regist.RegistCotrol;
import cn.calnotra.lib.httpinterface.regist.RegistResponeModel;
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
public class RegistActivity extends PhoneCodeFormActivity {

	/** 请求id */
	private static final int AJAX_CHECKCODE = 1;

	private RegistCotrol mRegistCotrol;
	private GetCheckCodeParser mCheckCodeParser;
	private PhoneRegistParser mRegistParser;

	/** 注册请求中的账号和密码，成功后返回登录页 */
	private String mRegistPhone;
	private String mRegistPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_regist);
		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		bindForm(R.id.scrregist_edit_phone, R.id.scrregist_edit_code, R.id.scrregist_edit_pwd,
				R.id.scrregist_edit_pwd2, R.id.scrregist_btn_getcode, R.id.scrregist_btn_regist);

		mTitleText.setText("注册");
		mRightBtn.setVisibility(View.INVISIBLE);

		mRegistCotrol = new RegistCotrol(this);
	}

	/**
	 * 获取短信验证码
	 */
	@Override
	protected void requestCheckCode(String phone) {
		mCheckCodeParser = new GetCheckCodeParser();
		mRegistCotrol.getRequestCheckCode(AJAX_CHECKCODE, phone, mCheckCodeParser, mCheckCodeSuccessListener, this);
	}

	/**
	 * 注册
	 */
	@Override
	protected void submit(String phone, String code, String pwd) {
		mRegistPhone = phone;
		mRegistPwd = pwd;
		getHelper().showProgressLayer("注册", "正在注册，请稍候...", R.color.common_allbg_white);

		PhoneRegistData data = new PhoneRegistData(phone, code, pwd);
		mRegistParser = new PhoneRegistParser();
		mRegistCotrol.getRequestRegist(AJAX_SUBMIT, data, mRegistParser, mRegistSuccessListener, this);
	}

	private OnSuccessListener<GetCheckCodeResponseModel> mCheckCodeSuccessListener = new OnSuccessListener<GetCheckCodeResponseModel>() {

		@Override
		public void onSuccess(GetCheckCodeResponseModel data, Response response) {
			onCheckCodeAnswer(mCheckCodeParser);
		}
	};

	private OnSuccessListener<RegistResponeModel> mRegistSuccessListener = new OnSuccessListener<RegistResponeModel>() {

		@Override
		public void onSuccess(RegistResponeModel data, Response response) {
			getHelper().closeProgressLayer();
			mSubmitBtn.setEnabled(true);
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
}
