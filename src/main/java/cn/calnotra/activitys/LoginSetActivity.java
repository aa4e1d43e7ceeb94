/*
 * Lets the user set the IM login server address as name:port or IPv4:port, or clear it to restore
 * the default. The header's save button and the on-screen save button both run onRightBtnClick. It
 * checks the trimmed text, stores it through LoginAdressConstant and clears the IM login state. A
 * toast says a restart is needed for the change to take effect. As a TextWatcher, the screen hides
 * the clear icon while the field is empty.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.application.LoginAdressConstant;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSetActivity extends SimbaHeaderActivity implements TextWatcher{
	
	EditText edit_addr;
	ImageView iv_clear;
	Button btn_save;
	
	/**
	 * The trimmed text from the latest save attempt.
	 */
	String lgs_addr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_loginset);
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
		setNoSwipBackEnabled();
		isAutoLink = false;
	}
	
	private void initTitle() {
		mTitleText.setText(R.string.loginserver_settings);
		this.mRightBtn.setVisibility(View.VISIBLE);
		this.mRightBtn.setText(R.string.save);
	}
	
	@Override
	protected void setIsAutoLogin(){
		SharePrefs.setAutoLogin(this, false);
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		edit_addr = (EditText) findViewById(R.id.loginset_edit_inputIP);
		iv_clear = (ImageView) findViewById(R.id.loginset_iv_clearIP);
		btn_save = (Button) findViewById(R.id.loginset_btn_save);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		edit_addr.requestFocus();
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		lgs_addr = edit_addr.getText().toString().trim();
		// 为空恢复为默认
		if(lgs_addr.equals("")){
			LoginAdressConstant.reSetImLoginAddr();
			handlerSetSuccess();
			
		}else{
			// 判断输入合法性：带端口号 “*.*.*.*:*”
			if(isDomainAndPort(lgs_addr)){
				LoginAdressConstant.setImLoginAddr(lgs_addr);
				handlerSetSuccess();
			}else if(isIpAndPort(lgs_addr)){
				LoginAdressConstant.setImLoginAddr(lgs_addr);
				handlerSetSuccess();
			}else{
				ToastUtils.display(this, R.string.set_failed);
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	private void handlerSetSuccess(){
		// Clears the stored IM login state after every successful save, then tells the user a
		// restart is needed.
		ImLoginStatusManager.getInstance().clear();//清除登录状态
		ToastUtils.display(this, R.string.you_need_to_exit_the_restart_the_program_to_take_effect);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		iv_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_addr.setText("");
			}
		});
		edit_addr.addTextChangedListener(this);
		btn_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRightBtnClick();
			}
		});
	}
	
	
	/**
	 * 判断 域名：端口号
	 */
	private boolean isDomainAndPort(String addr){
		boolean isValid = false;
		
		// Any text before a single colon counts as the name; only the port is checked. For example
		// "host:8080" splits into two parts, and 8080 lies within 0 to 65535, so it passes.
		// "a:b:c" splits into three parts and fails.
		if(addr != null && !addr.equals("") && addr.contains(":")){
			
			String[] strs = addr.split(":");
			if(strs.length == 2){
				String domain = strs[0];
				String port = strs[1];
				
				if(RegexUtils.isNumeric(port)){
					int int_port = Integer.valueOf(port);
					if(int_port <= 65535 && int_port >= 0){
						isValid = true;
					}
				}
			}
		}
		
		return isValid;
	}
	
	/**
	 * 判断 IP：端口号
	 */
	private boolean isIpAndPort(String addr){
		boolean isValid = false;
		
		if(addr != null && !addr.equals("") && addr.contains(":")){
			
			String[] strs = addr.split(":");
			String ip_reg = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b"; 
			if(strs.length == 2){
				String ip = strs[0];
				String port = strs[1];
				
				Pattern pattern = Pattern.compile(ip_reg);
				Matcher matcher = pattern.matcher(ip);
				
				if(matcher.matches()){
					if(RegexUtils.isNumeric(port)){
						int int_port = Integer.valueOf(port);
						if(int_port <= 65535 && int_port >= 0){
							isValid = true;
						}
					}
				}
			}
		}
		
		return isValid;
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is visible only while the field holds at least one character.
		if(s.toString() == null || s.toString().length() < 1){
			iv_clear.setVisibility(View.INVISIBLE);
		}else{
			iv_clear.setVisibility(View.VISIBLE);
		}
	}
	
	
}
