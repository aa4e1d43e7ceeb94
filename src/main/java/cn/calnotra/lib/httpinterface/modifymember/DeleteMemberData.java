/*
 * Holds the member number and department of a removal and flattens them, with the token, into
 * string request parameters.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 从部门删除成员的请求数据
 */
public class DeleteMemberData {

	private String accNbr = "";// 成员号码
	private int deptId = 0;// 所在部门
	private String token = "";

	/**
	 * 请求参数：token、accNbr、deptId
	 */
	public Map<String, Object> toMapData() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("token", token);
		map.put("accNbr", accNbr);
		// deptId goes out as text, so the default 0 is sent as "0".
		map.put("deptId", deptId + "");
		return map;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		// Null becomes "" here and in setToken, so toMapData never puts null.
		this.accNbr = accNbr == null ? "" : accNbr;
	}

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}
}
