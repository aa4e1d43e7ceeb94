/*
 * Holds one new member's fields, with defaults, and turns them into an ordered parameter map.
 * Every String setter passes through nonNull, so the fields read by toMapData are never null, and
 * the int fields are sent as decimal strings. Because the map is a LinkedHashMap, the GET query
 * string lists the keys in the order they are put here.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 增加一个成员的请求数据。
 * 未设置的项取默认值：性别1（男），排序号999，其余为""。
 */
public class AddMemberOneData {

	private String token = "";
	private int deptId = 0;// 所在部门
	private String loginName = "";// 登录名
	private String mobile = "";// 手机号
	private String userName = "";// 姓名
	private String position = "";// 职务
	/**
	 * setSex has no range check: any int is stored and toMapData sends it as it is.
	 */
	private int sex = 1;// 性别 1:男 2:女
	private String email = "";
	private String birthday = "";
	private String officePhone = "";// 办公电话
	private String homePhone = "";// 住宅电话
	private int sortNo = 999;// 排序号

	/**
	 * 请求参数：token、deptId、loginName、mobile、userName、position、sex、email、birthday、officePhone、homePhone、sortNo
	 */
	public Map<String, Object> toMapData() {
		// For a new object with only mobile set, the map has deptId "0", sex "1", sortNo "999" and
		// empty strings for the other text fields.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("token", token);
		map.put("deptId", deptId + "");
		map.put("loginName", loginName);
		map.put("mobile", mobile);
		map.put("userName", userName);
		map.put("position", position);
		map.put("sex", sex + "");
		map.put("email", email);
		map.put("birthday", birthday);
		map.put("officePhone", officePhone);
		map.put("homePhone", homePhone);
		map.put("sortNo", sortNo + "");
		return map;
	}

	private static String nonNull(String value) {
		// Null becomes "", so a setter called with null clears the field instead of storing null.
		return value == null ? "" : value;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = nonNull(token);
	}

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = nonNull(loginName);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = nonNull(mobile);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = nonNull(userName);
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = nonNull(position);
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = nonNull(email);
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = nonNull(birthday);
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = nonNull(officePhone);
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = nonNull(homePhone);
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
