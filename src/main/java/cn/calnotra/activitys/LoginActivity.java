/*
 * Shows the login form and drives a login through the IM layer. onCreate reads the intent's PARAM
 * extra and the last used account, fills the fields, and may show a kick-out, password or upgrade
 * dialog for that PARAM. login() checks the network and the input, stores the typed account in
 * GlobalVarData, resets ImLoginStatusManager and calls AotImCom. The overridden base-class
 * callbacks then close the progress dialog, and loginSuccee leaves for the forward, guide or main
 * screen. The forcedUpdate flag keeps the screen open when integer event 4097 shows the upgrade
 * dialog before loginSuccee runs.
 */
package cn.calnotra.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.activitys.event.VersionUpdateEvent;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountControl;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountParser;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountResponseModel;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.ClientVersionUpdateHelper;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TelephoneUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;
import cn.calnotra.view.AccountPopup;
import cn.calnotra.view.ResizeLayout;

import com.umeng.update.UmengUpdateAgent;

public class LoginActivity extends SimbaBaseActivity implements OnClickListener{

	/**
	 * Values for the PARAM extra. showParamDialog picks a dialog for FACEOUT, AUTHERROR and
	 * FORCEUPDATE, and loginSuccee forwards the intent for RECEIVEMSG.
	 */
	public static final int FACEOUT = 1;
	public static final int AUTHERROR = 2;
	public static final int RECEIVEMSG = 3;
	public static final int FORCEUPDATE = 4;
	public static final String PARAM = "param";
	private static final String TAG = "LoginActivity";
	
	private ImageView selectAccountImg;
	private EditText et_account;
	private EditText et_pwd;
	private Button btn_login;
	private RelativeLayout layout_username;
	private RelativeLayout layout_pwd;
	private TextView iv_set;
	private TextView tv_forgetpwd;
	private Button btn_regist_bg;
	private ProgressDialogBuilder pDialog;
	/**
	 * Trimmed password from the latest login attempt; login() refuses to go on while it is empty.
	 */
	private String password;
	/**
	 * Starts as the account with the latest login time, then saveAccount replaces it with the
	 * account matching the typed name.
	 */
	private AccountBean mAccount;
	/**
	 * Stays 0 when the intent has no PARAM extra; 0 matches no dialog case and gives normal
	 * navigation after login.
	 */
	private int param = 0;
	/** 本次登录中已被要求升级（4097），随后的登录成功不再离开登录页 */
	private boolean forcedUpdate;
	/**
	 * Built on the first tap on the arrow and reused for later taps.
	 */
	private AccountPopup mUserPopup;
	private ImageView img_clear_account;
	public static final String NAME_loginAccount = "loginAccount";
	public static final String NAME_pwd = "pwd";
	private Context ctx;
	private Button btn_gettest1;
	private ResizeLayout containLayout;
	
	/**
	 * The control is created once and reused; a new parser is made per request, and onSuccess
	 * reads that parser.
	 */
	TestAccountControl control_test;
	TestAccountParser parser_test;
	TestAccountResponseModel model_test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_login);
		// Must be read before initComponent, because initComponent passes it to setAccountData to
		// prefill the form.
		mAccount = AccountManager.searchByLastLonginTime(); // 读取最后一次登录账号
		initData();
		initComponent();
		showParamDialog();
		setNoSwipBackEnabled();
		isAutoLink = false;
		receiverType = 1;
		
		ClientVersionUpdateHelper.updateVersion(this);
	}
	public void initData(){
		// A missing extra gives 0, so no dialog is shown and no forwarding happens.
		param = getIntent().getIntExtra(PARAM, 0);
	}
	
	@Override
	protected void setIsAutoLogin(){
		SharePrefs.setAutoLogin(this, false);
	}
	
	/**
	 * 显示弹出界面，根据不同传入值显示不同提示信息。
	 */
	private void showParamDialog() {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(getActivity());
		switch (param) {
		case FACEOUT:
			builder.withMessageText("本帐号已在其它地方登录,当前客户端已经断开连接!").withButton1Text("确定")
					.withTitle("被踢下线")
					.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							builder.dismiss();
						}
					}).setSystemBar(R.color.common_allbg_white).show();
			break;
		case AUTHERROR:
			builder.withMessageText("帐号密码已修改，请重新输入!").withButton1Text("确定")
					.withTitle("密码验证失败")
					.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							builder.dismiss();
						}
					}).setSystemBar(R.color.common_allbg_white).show();
			break;
		case FORCEUPDATE:
			builder.withMessageText("您当前的客户端版本太低，请先升级客户端到最新的版本!").withButton1Text("确定")
					.withTitle("版本升级")
					.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							builder.dismiss();
						}
					}).setSystemBar(R.color.common_allbg_white).show();
			// For FORCEUPDATE the upgrade is also started, alongside the dialog.
			ClientVersionUpdateHelper.forceUpdateVersion(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * umeng版本升级接口回调
	 * @param event
	 */
    public void onEventMainThread(VersionUpdateEvent event) {
		if(event != null){
			switch (event.updateStatus) {
			// Only status 0 brings up the update dialog; any other status is ignored.
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(this, event.mUpdateResponse);
				break;
			default:
				break;
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data changes nothing. Otherwise a returned account name fills both
		// fields, and the password may be null.
		if(data == null) return;
		String loginAccount = data.getStringExtra(NAME_loginAccount);
		String pwd = data.getStringExtra(NAME_pwd);
		if(loginAccount != null){
			et_account.setText(loginAccount);
			et_pwd.setText(pwd);
			
		}
		
	}
	
	@Override
	protected int getSystemBarResid(){
		return R.color.common_allbg_white;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		this.setNoSwipBackEnabled(); // 禁止右划返回
		containLayout = (ResizeLayout) findViewById(R.id.login_layout_contain);
		iv_set = (TextView) findViewById(R.id.login_iv_set);
		tv_forgetpwd = (TextView) findViewById(R.id.login_tv_forgetpwd);
		btn_regist_bg = (Button) findViewById(R.id.btn_login_regist_bg);
		btn_gettest1 = (Button) findViewById(R.id.login_btn_gettest1);
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		img_clear_account = (ImageView) findViewById(R.id.login_img_account_clear);
		selectAccountImg = (ImageView) findViewById(R.id.login_iv_arrow_up);
		layout_username = (RelativeLayout) findViewById(R.id.login_layout_username);
		layout_pwd = (RelativeLayout) findViewById(R.id.login_layout_pwd);
		
		setAccountData(mAccount); // 初始化最后登录账号显示
		
		setListener();
		
		// The configuration flag only makes the button invisible, keeping its space;
		// resetUIforCustom may then remove it completely.
		if(!SimbaConfiguration.isShowLoginMenu){
			this.btn_gettest1.setVisibility(View.INVISIBLE);
		}
		resetUIforCustom();
		
	}
	
	private void setListener(){
		
		btn_gettest1.setOnClickListener(this);
		btn_regist_bg.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		// 清除输入账号
		img_clear_account.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				et_account.setText("");
				et_pwd.setText("");
			}
		});
		// 登录
		btn_login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		// Blanking the account also clears the password, so a stored password never stays next to
		// an empty account field.
		et_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				if (text == null || "".equals(text.trim())) {
					img_clear_account.setVisibility(View.INVISIBLE);
					et_pwd.setText("");
				} else {
					img_clear_account.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 打开account历史窗口
		selectAccountImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mUserPopup == null)
					mUserPopup = new AccountPopup(layout_username,new AccountPopup.IAccountOper() {
						@Override
						public void onSelectAccount(AccountBean user) {
							// A null user or userId 0 clears both fields instead of filling them.
							if (user == null || user.userId == 0) {
								et_account.setText(null);
								et_pwd.setText(null);
							}
							else
								setAccountData(user);
						}
					});
				mUserPopup.show(0);
			}
		});
		et_account.requestFocus();
		et_account.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layout_username.setSelected(hasFocus);
			}
		});

		et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layout_pwd.setSelected(hasFocus);
			}
		});
	}
	
	private void login(){
		// Both network checks must pass, each with its own message, before the input is read.
		if(!NetWorkUtils.isAvailable(this)){
			ToastUtils.display(this, R.string.network_disconnect);
		}else if(!TelephoneUtil.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, R.string.network_error, Toast.LENGTH_SHORT).show();
		}else{
			String userName = et_account.getText().toString().trim();
			// After trim() the text cannot be null, so only the empty case leads to the prompt.
			if(userName == null || "".equals(userName)){
				Toast.makeText(ctx, "请输入账号", Toast.LENGTH_SHORT).show();
			}else{
				password = et_pwd.getText().toString().trim();
				if(password == null || "".equals(password)){
					Toast.makeText(ctx, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					// Runs before the login call so GlobalVarData already holds the account being
					// logged in.
					saveAccount(); // 保存输入账户
					// 重置登录状态
					ImLoginStatusManager.getInstance().setInitConfigStatus(0);
					ImLoginStatusManager.getInstance().setLoginStatus(4);
					// Cleared on every attempt, so an upgrade event from an earlier attempt cannot
					// block this attempt's success.
					forcedUpdate = false;
					
					// 调用登录接口
					boolean succee = AotImCom.getInstance().login(userName, password);
					
					// A non-cancelable progress dialog is created only when login returns true;
					// every failure callback and loginSuccee drop it through dismissDialog.
					if (succee) {
						pDialog = new ProgressDialogBuilder(getActivity(), R.color.common_allbg_white);
						pDialog.isCancelable(false);
					}
				}
			}
		}
		
	}
	
	public void setAccountData(AccountBean user) {
		if (user != null) {
			et_account.setText(user.username);
			// The password is kept only for an auto-login account with a name. Otherwise it is
			// blanked in the passed bean itself, so a plain account shows an empty password field.
			if (user.username == null || user.username.equals("")
					|| !user.isAutoLogin()) {
				user.password = "";
			}
			et_pwd.setText(user.password);
			et_account.requestFocus();
		}
	}
	
	@Override
	public void loginSuccee() {
		dismissDialog();
		// 升级通知（EventBus）可能先于登录成功的广播到达：已注销，留在登录页
		if (forcedUpdate) {
			return;
		}
		// 信息推送进来
		if (param == RECEIVEMSG) {
			Intent intent = getIntent();
			if (intent != null) {
				intent.setClass(this, ForwardActivity.class);
				this.startActivity(intent);
				finish();
				return;
			}
		}

		// Any other param, or a null intent, goes to the guide or main screen.
		ActivityUtil.toGuidOrMainActivyt(this);
		this.finish();
	}

	public void saveAccount() {
		String userName = et_account.getText().toString().trim();
		// Looks up the account by its trimmed name, or creates a new bean. Setting autoLogin to 1
		// makes setAccountData show its password the next time it is chosen.
		mAccount = DaoFactory.getInstance().getAccountDao().searchByAccount(userName);
		if (mAccount == null) {
			mAccount = new AccountBean();
		}
		mAccount.autoLogin = 1;
		mAccount.password = et_pwd.getText().toString().trim();
		mAccount.username = et_account.getText().toString().trim();
		GlobalVarData.getInstance().mAccount = mAccount;

	}

	@Override
	public void loginFail() {
		super.loginFail();
		ToastUtils.display(this, "登录失败！");
		dismissDialog();
	}
	
	@Override
	public void configFail(){
		super.configFail();
		ToastUtils.display(
				this,
				"获取配置信息出错");
		dismissDialog();
	}

	@Override
	public void authFail() {
		super.authFail();
		ToastUtils.display(
				this,
				"你输入的帐号和密码可能有误请重新输入");
		dismissDialog();
	}

	@Override
	public void loginDisconnect() {
		super.loginDisconnect();
		// The toast appears only when a dialog was showing, so a disconnect with no login in
		// progress stays silent.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();
			pDialog = null;
			ToastUtils.display(this, "连接中断");
		}
	}

	public void dismissDialog() {
		if (pDialog != null) {
			pDialog.cancel();
			pDialog = null;
		}
	}

	@Override
	public void onEventMainThread(Integer event) {
		if (event == null) {
			return;
		}
		// Only integer event 4097 is handled here; any other value is ignored.
		if (event.intValue() == 4097) {
			// Arriving after a successful login, while this screen is already leaving for the
			// guide or the main screen, it is handled as MainActivity handles it.
			if (isFinishing()) {
				MainActivity.toLoginForUpdate(this);
				return;
			}
			// Set before the dialog, so a loginSuccee that arrives later returns early and the
			// screen stays open.
			forcedUpdate = true;
			final SimpleDailogBuilder builder = new SimpleDailogBuilder(getActivity());
			dismissDialog();

			builder.withMessageText("您当前的客户端版本太低，请先升级客户端到最新的版本!").withButton1Text("确定")
					.withTitle("版本升级")
					.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							builder.dismiss();
						}
					}).setSystemBar(R.color.common_allbg_white).show();
			ClientVersionUpdateHelper.forceUpdateVersion(this);
		}
	}
	
	/*
	 * 请求获取测试账号
	 */
	private void requestTestAccount(){
		if(control_test == null){
			control_test = new TestAccountControl(this);
		}
		// A new parser for each request, because onSuccess asks this parser whether the request
		// succeeded.
		parser_test = new TestAccountParser();
		this.getHelper().showProgressLayer("获取试用帐号", "请稍候...", R.color.common_allbg_white);
		
		// The activity is passed twice, once as a context and once as the callback for onSuccess
		// and onError.
		control_test.getRequestTestAccount(0, parser_test, this, this);
	}
	
	/*
	 * 处理获取测试账号成功
	 */
	private void handlerSuccessGetTestAccount(){
		this.et_account.setText(model_test.loginName);
		this.et_pwd.setText(model_test.passWord);
	}
	
	/***************************************
	 * HTTP 回调
	 ******************************************/
	@Override
	public void onSuccess(Object v, Response response) {
		this.getHelper().closeProgressLayer();
		// The parser's success flag decides the outcome; only then is v cast to the response model
		// and its name and password put into the fields.
		if(parser_test.isSuccess()){
			model_test = (TestAccountResponseModel)v;
			handlerSuccessGetTestAccount();
		}else{
			ToastUtils.display(this, "暂时无法提供测试账号，请稍后再试");
		}
	}
	@Override
	public void onError(Ajax ajax, Response response) {
		this.getHelper().closeProgressLayer();
		ToastUtils.display(this, "暂时无法提供测试账号，请稍后再试");
	}

	@Override
	public void onBackPressed() {
		// Back exits through UIHelper.exit and closes this screen, rather than returning to an
		// earlier one.
		UIHelper.exit();
		finish();
	}
	@Override
	public void onClick(View v) {
		// Each optional action checks the same CustomVersionUtil flag that resetUIforCustom uses
		// to hide its control, and shows a toast when the action is off.
		switch (v.getId()) {
		case R.id.login_tv_forgetpwd:
			ActivityUtil.toForgetPwdActivity(this);
			break;
		case R.id.login_btn_gettest1:
			if(CustomVersionUtil.boolean_isNeedTestAcount()){
				requestTestAccount();
			}else{
				ToastUtils.display(this, "当前版本不可获取测试号");
			}
			break;
		case R.id.btn_login_regist_bg:
			if(CustomVersionUtil.boolean_isNeedRegisterUI()){
				ActivityUtil.toRegistActivityForResult(this);
			}else{
				ToastUtils.display(this, "当前版本不可注册");
			}
			break;
		case R.id.login_iv_set:
			if(CustomVersionUtil.boolean_isNeedLoginSet()){
				ActivityUtil.toLoginSetActivity(this);
			}else{
				ToastUtils.display(this, "当前版本不可设置服务网络地址");
			}
			break;
		}
	}
	/**
	 * 定制版本适配
	 */
	private void resetUIforCustom(){
		if(!CustomVersionUtil.boolean_isNeedTestAcount()){
			btn_gettest1.setVisibility(View.GONE);
			// The cast requires the login button's parent to be a LinearLayout; its margins are
			// zeroed to fill the space left by the removed test button.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_login.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			btn_login.setLayoutParams(params);
		}
		if(!CustomVersionUtil.boolean_isNeedRegisterUI()){
			btn_regist_bg.setVisibility(View.GONE);
			// The shared divider is hidden when either the register button or the settings entry
			// is removed.
			findViewById(R.id.login_div_view0).setVisibility(View.GONE);
		}
		if(!CustomVersionUtil.boolean_isNeedLoginSet()){
			iv_set.setVisibility(View.GONE);
			findViewById(R.id.login_div_view0).setVisibility(View.GONE);
		}
	}
	
}
