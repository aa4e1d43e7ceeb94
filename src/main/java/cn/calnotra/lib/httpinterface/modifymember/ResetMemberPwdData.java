/*
 * Holds the member number, token and new password for a reset and flattens them into string
 * request parameters.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 重置成员密码的请求数据
 */
public class ResetMemberPwdData {

	private String accNbr = "";// 成员号码
	private String token = "";
	private String password = "";// 新密码

	/**
	 * 请求参数：token、accNbr、password
	 */
	public Map<String, Object> toMapData() {
		// The password has no getter, so this map is the only way it leaves the object.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("token", token);
		map.put("accNbr", accNbr);
		map.put("password", password);
		return map;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr == null ? "" : accNbr;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public void setPassword(String password) {
		// Null becomes "", so the map never holds null.
		this.password = password == null ? "" : password;
	}
}
