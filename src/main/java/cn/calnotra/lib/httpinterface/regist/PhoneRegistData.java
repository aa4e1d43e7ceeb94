/*
 * Holds the registration form and flattens it into the three string parameters of the registration
 * request.
 */
package cn.calnotra.lib.httpinterface.regist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手机号注册的请求数据：手机号（即登录名）、短信验证码、密码
 */
public class PhoneRegistData {

	private String account = "";

	private String validCode = "";

	private String passWord = "";

	public PhoneRegistData() {
	}

	/**
	 * Goes through the setters, so any null argument is stored as "".
	 */
	public PhoneRegistData(String account, String validCode, String passWord) {
		setAccount(account);
		setValidCode(validCode);
		setPassWord(passWord);
	}

	/**
	 * 请求参数：account、validCode、passWord
	 */
	public Map<String, Object> toMapData() {
		// Keys keep insertion order. passWord has no getter, so this map is the only place it is
		// read.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("account", account);
		map.put("validCode", validCode);
		map.put("passWord", passWord);
		return map;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account == null ? "" : account;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode == null ? "" : validCode;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord == null ? "" : passWord;
	}
}
