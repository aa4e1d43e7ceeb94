package cn.calnotra.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * The form of RegistActivity and ForgetPwdActivity, screens used before login: a phone number
 * with a "获取验证码" button, the SMS code, a password typed twice and a submit button.
 * 
 * The code button checks the number and the network, turns itself off and calls
 * requestCheckCode; the answer goes to onCheckCodeAnswer, which on success starts a 60 s
 * countdown on the button before it can be used again. The submit button checks the whole form
 * and calls submit, whose request has the id AJAX_SUBMIT; its button stays off until the answer.
 * A network failure frees the button of the failed request.
 */
public abstract class PhoneCodeFormActivity extends SimbaHeaderActivity {

	/** Ajax id of the submit request; the subclass's other requests use other ids. */
	protected static final int AJAX_SUBMIT = 100;

	/** 再次获取验证码的等待时间(毫秒) */
	private static final long CHECKCODE_INTERVAL = 60 * 1000;

	protected EditText mPhoneEdit;
	protected EditText mCodeEdit;
	protected EditText mPwdEdit;
	protected EditText mPwdAgainEdit;
	protected Button mGetCodeBtn;
	protected Button mSubmitBtn;

	private CountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录时使用的页面，不自动登录
		isAutoLink = false;
	}

	@Override
	protected void setIsAutoLogin() {
		SharePrefs.setAutoLogin(this, false);
	}

	/** Looks up the form's views; call from initComponent, after the layout is set. */
	protected void bindForm(int phoneId, int codeId, int pwdId, int pwdAgainId, int getCodeBtnId, int submitBtnId) {
		mPhoneEdit = (EditText) findViewById(phoneId);
		mCodeEdit = (EditText) findViewById(codeId);
		mPwdEdit = (EditText) findViewById(pwdId);
		mPwdAgainEdit = (EditText) findViewById(pwdAgainId);
		mGetCodeBtn = (Button) findViewById(getCodeBtnId);
		mSubmitBtn = (Button) findViewById(submitBtnId);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetCodeClick();
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});
	}

	/**
	 * 获取短信验证码
	 */
	private void onGetCodeClick() {
		String phone = mPhoneEdit.getText().toString().trim();
		if (!checkPhone(phone) || !checkNetwork()) {
			return;
		}
		// The button stays disabled until the countdown ends, or until the request fails.
		mGetCodeBtn.setEnabled(false);
		requestCheckCode(phone);
	}

	private void onSubmitClick() {
		String phone = mPhoneEdit.getText().toString().trim();
		String code = mCodeEdit.getText().toString().trim();
		String pwd = mPwdEdit.getText().toString();
		String pwdAgain = mPwdAgainEdit.getText().toString();

		if (!checkPhone(phone) || !canSubmit(phone)) {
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
		if (!checkNetwork()) {
			return;
		}
		mSubmitBtn.setEnabled(false);
		submit(phone, code, pwd);
	}

	private boolean checkPhone(String phone) {
		if (!RegexUtils.isMobileNum(phone)) {
			ToastUtils.display(this, "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	private boolean checkNetwork() {
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			return false;
		}
		return true;
	}

	/** Asks the server to send the code to phone (a valid mobile number; the network is up). */
	protected abstract void requestCheckCode(String phone);

	/**
	 * A further check of the filled form after the phone number, before the code and passwords;
	 * false (after telling the user) keeps the form from being sent.
	 */
	protected boolean canSubmit(String phone) {
		return true;
	}

	/** Sends the checked form in a request with the id AJAX_SUBMIT. */
	protected abstract void submit(String phone, String code, String pwd);

	/**
	 * The answer to the request that sends the code: on success the countdown starts, else the
	 * button is freed and the error shown.
	 */
	protected void onCheckCodeAnswer(Parser<?> parser) {
		if (parser != null && parser.isSuccess()) {
			ToastUtils.display(this, "验证码已发送，请注意查收短信");
			startCountDown();
		} else {
			onCheckCodeFailed(parser);
		}
	}

	/** A request on the way to the code failed: the button is freed and the error shown. */
	protected void onCheckCodeFailed(Parser<?> parser) {
		mGetCodeBtn.setEnabled(true);
		ToastUtils.display(this, getErrorText(parser, "获取验证码失败"));
	}

	/**
	 * 网络失败
	 */
	@Override
	public void onError(Ajax ajax, Response response) {
		if (ajax != null && ajax.getId() == AJAX_SUBMIT) {
			getHelper().closeProgressLayer();
			mSubmitBtn.setEnabled(true);
		} else {
			mGetCodeBtn.setEnabled(true);
		}
		ToastUtils.display(this, "网络请求失败，请稍后再试");
	}

	/**
	 * The message for an Eos error code, else the server's own text, else the default.
	 */
	protected String getErrorText(Parser<?> parser, String defaultText) {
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
