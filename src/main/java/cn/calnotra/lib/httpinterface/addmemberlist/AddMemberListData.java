/*
 * Holds the token, department id and members for a bulk add and turns them into request
 * parameters, packing the member list into one JSON array string.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量增加成员（从手机通讯录选择）的请求数据：部门id和成员列表（手机号、姓名）
 */
public class AddMemberListData {

	/**
	 * 要增加的一个成员
	 */
	public static class User {
		public String mobile = "";// 手机号，也是登录名
		public String userName = "";// 姓名
	}

	private String token = "";
	private int deptId = 0;
	private List<User> users = new ArrayList<User>();

	public AddMemberListData(String token, int deptId, List<User> users) {
		this.token = token == null ? "" : token;
		this.deptId = deptId;
		if (users != null) {
			// The caller's list is kept, not copied, so later changes to it show up in toMapData;
			// a null list leaves the empty default.
			this.users = users;
		}
	}

	/**
	 * 请求参数：token、deptId、users（JSON数组字符串 [{"mobile","userName"}]）
	 */
	public Map<String, Object> toMapData() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("token", token);
		// deptId is sent as a decimal string, so 12 becomes "12".
		map.put("deptId", deptId + "");
		map.put("users", getUsersJson());
		return map;
	}

	public String getUsersJson() {
		JSONArray array = new JSONArray();
		for (User user : users) {
			// Null entries are skipped and null fields become empty strings: [{mobile "m1",
			// userName null}, null] gives a one-element array whose object has mobile "m1" and
			// userName "".
			if (user == null) {
				continue;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("mobile", user.mobile == null ? "" : user.mobile);
				json.put("userName", user.userName == null ? "" : user.userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}
		return array.toString();
	}

	public String getToken() {
		return token;
	}

	public int getDeptId() {
		return deptId;
	}
}
