/*
 * Stands in for the organisation-management server behind the business middleware
 * (type=orgManage, subType modifyEnter, addDept, editDept, deleteDept, addMember, addMemberList,
 * modifyMember, deleteMember, resetMemberPwd; a manager's token) and for the EOS organisation
 * version (/eos/service, type=enter subtype=getVer). A change goes into the stand-in IM server's
 * organisation (ImData) and raises its version, so the app's next organisation download shows it.
 * Answers {code, description, responseData} as the app's management screens read them.
 */
package cn.calnotra.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import cn.calnotra.host.ImData.Account;
import cn.calnotra.host.ImData.Dept;
import cn.calnotra.host.ImData.DeptMember;

public class HttpOrgManage {

	private static final int CODE_OK = 200;
	/** 不支持的请求；其余失败用应用 EosToastStringTool 认得的码（102、109、110、112、318、320、322、323） */
	private static final int CODE_FAIL = 500;
	/** 成员的初始密码 */
	public static final String DEFAULT_PASSWORD = "123456";

	private final HttpStandIn http;

	HttpOrgManage(HttpStandIn http) {
		this.http = http;
	}

	private static JSONObject reply(int code, String description) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("description", description);
		return json;
	}

	/** EOS：企业组织结构的当前版本 {code, responseData:{enterVersion}} */
	void eos(HttpExchange ex) throws IOException {
		Map<String, String> p = HttpStandIn.params(ex);
		JSONObject json;
		try {
			ImData.Company c = ImServer.get().data().company;
			if (!"getVer".equals(p.get("subtype")) || c == null) {
				json = reply(CODE_FAIL, "不支持的请求");
			} else {
				json = reply(CODE_OK, "");
				synchronized (ImServer.get()) {
					json.put("responseData", new JSONObject().put("enterVersion", c.ver));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		HttpStandIn.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	JSONObject answer(String subType, Map<String, String> p) throws JSONException {
		ImServer im = ImServer.get();
		synchronized (im) {
			Account me = im.accountByToken(p.get("token"));
			if (me == null) {
				return reply(102, "令牌无效");
			}
			if (!http.managers.contains(String.valueOf(me.nbr))) {
				return reply(112, "您不是管理员");
			}
			ImData d = im.data();
			JSONObject json;
			switch (subType) {
			case "modifyEnter":
				json = modifyEnter(d, p);
				break;
			case "addDept":
				json = addDept(d, p);
				break;
			case "editDept":
				json = editDept(d, p);
				break;
			case "deleteDept":
				json = deleteDept(d, p);
				break;
			case "addMember":
				json = addMember(d, p.get("deptId"), p);
				break;
			case "addMemberList":
				json = addMemberList(d, p);
				break;
			case "modifyMember":
				json = modifyMember(d, p);
				break;
			case "deleteMember":
				json = deleteMember(d, p);
				break;
			case "resetMemberPwd":
				json = resetMemberPwd(d, p);
				break;
			default:
				return reply(CODE_FAIL, "不支持的请求 " + subType);
			}
			if (json.optInt("code") == CODE_OK && d.company != null) {
				d.company.ver++;
			}
			return json;
		}
	}

	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static int i(Map<String, String> p, String key, int def) {
		return (int) ImData.parseLong(s(p, key), def);
	}

	/** 排序号 1..999，之外（含空）为 999，与应用本地保存的规则相同 */
	private static int order(Map<String, String> p) {
		int order = i(p, "sortNo", 999);
		return order < 1 || order > 999 ? 999 : order;
	}

	private static boolean isNode(ImData d, int id) {
		return d.depts.containsKey(id) || (d.company != null && d.company.id == id);
	}

	private JSONObject modifyEnter(ImData d, Map<String, String> p) throws JSONException {
		if (d.company == null) {
			return reply(109, "组织不存在");
		}
		if (s(p, "enterName").isEmpty()) {
			return reply(110, "组织名称不能为空");
		}
		if (s(p, "enterDomain").isEmpty()) {
			return reply(110, "登录名后缀不能为空");
		}
		d.company.name = s(p, "enterName");
		d.company.domain = s(p, "enterDomain");
		d.company.shortName = s(p, "shortName");
		d.company.linkMan = s(p, "linkMan");
		d.company.telNo = s(p, "telNo");
		d.company.email = s(p, "email");
		return reply(CODE_OK, "修改成功");
	}

	public static Dept newDept(ImData d, int parentId, String name, int order) {
		Dept dep = new Dept();
		int max = d.company == null ? 0 : d.company.id;
		for (int id : d.depts.keySet()) {
			max = Math.max(max, id);
		}
		dep.id = max + 1;
		dep.parentId = parentId;
		dep.name = name;
		dep.order = order;
		d.depts.put(dep.id, dep);
		return dep;
	}

	private JSONObject addDept(ImData d, Map<String, String> p) throws JSONException {
		int parent = i(p, "parentDeptId", 0);
		String name = s(p, "deptName");
		if (!isNode(d, parent)) {
			return reply(109, "上级部门不存在");
		}
		if (name.isEmpty()) {
			return reply(110, "部门名称不能为空");
		}
		for (Dept x : d.depts.values()) {
			if (x.parentId == parent && x.name.equals(name)) {
				return reply(322, "同一部门下已有部门[" + name + "]");
			}
		}
		Dept dep = newDept(d, parent, name, order(p));
		JSONObject json = reply(CODE_OK, "增加部门成功");
		json.put("responseData", new JSONObject().put("newDeptId", dep.id));
		return json;
	}

	private JSONObject editDept(ImData d, Map<String, String> p) throws JSONException {
		Dept dep = d.depts.get(i(p, "deptId", 0));
		int parent = i(p, "parentDeptId", 0);
		if (dep == null) {
			return reply(109, "部门不存在");
		}
		if (s(p, "deptName").isEmpty()) {
			return reply(110, "部门名称不能为空");
		}
		if (!isNode(d, parent)) {
			return reply(109, "上级部门不存在");
		}
		for (int id = parent; d.depts.containsKey(id); id = d.depts.get(id).parentId) {
			if (id == dep.id) {
				return reply(322, "不能移到本部门或其下级部门");
			}
		}
		dep.name = s(p, "deptName");
		dep.parentId = parent;
		dep.order = order(p);
		return reply(CODE_OK, "修改部门成功");
	}

	/**
	 * opType 1：下级部门和成员移到上级部门（上级是组织本身时成员离开组织架构）；
	 * opType 2：连同下级部门和成员一起删除
	 */
	private JSONObject deleteDept(ImData d, Map<String, String> p) throws JSONException {
		Dept dep = d.depts.get(i(p, "deptId", 0));
		int opType = i(p, "opType", 0);
		if (dep == null) {
			return reply(109, "部门不存在");
		}
		if (opType != 1 && opType != 2) {
			return reply(109, "删除方式不正确");
		}
		d.depts.remove(dep.id);
		if (opType == 1) {
			Dept parent = d.depts.get(dep.parentId);
			for (Dept x : d.depts.values()) {
				if (x.parentId == dep.id) {
					x.parentId = dep.parentId;
				}
			}
			if (parent != null) {
				for (DeptMember m : dep.members) {
					if (find(parent, m.innerId) == null) {
						parent.members.add(m);
					}
				}
			}
		} else {
			removeUnder(d, dep.id);
		}
		return reply(CODE_OK, "删除部门成功");
	}

	private static void removeUnder(ImData d, int id) {
		for (Iterator<Dept> it = d.depts.values().iterator(); it.hasNext();) {
			Dept x = it.next();
			if (x.parentId == id) {
				it.remove();
				removeUnder(d, x.id);
				it = d.depts.values().iterator();
			}
		}
	}

	private static DeptMember find(Dept dep, int innerId) {
		for (DeptMember m : dep.members) {
			if (m.innerId == innerId) {
				return m;
			}
		}
		return null;
	}

	/** 新成员：号码与用户id顺延，登录名缺省为手机号（不是手机号时只作登录名），初始密码 DEFAULT_PASSWORD */
	private JSONObject addMember(ImData d, String deptId, Map<String, String> p) throws JSONException {
		Dept dep = d.depts.get((int) ImData.parseLong(deptId, 0));
		String mobile = s(p, "mobile");
		String name = s(p, "userName");
		String loginName = s(p, "loginName").isEmpty() ? mobile : s(p, "loginName");
		if (dep == null) {
			return reply(109, "部门不存在");
		}
		if (name.isEmpty()) {
			return reply(110, "姓名不能为空");
		}
		if (loginName.isEmpty()) {
			return reply(110, "手机号不能为空");
		}
		for (Account x : d.accounts.values()) {
			if ((!mobile.isEmpty() && mobile.equals(x.mobile)) || loginName.equalsIgnoreCase(x.loginName)) {
				return reply(318, "[" + loginName + "]已被使用");
			}
		}
		Account a = new Account();
		int max = 0;
		for (Account x : d.accounts.values()) {
			max = Math.max(max, Math.max(x.innerId, x.nbr));
		}
		a.innerId = max + 1;
		a.nbr = max + 1;
		a.loginName = loginName;
		a.mobile = mobile.matches("1\\d{10}") ? mobile : "";
		a.pwdHash = ImServer.encodePassword(String.valueOf(a.nbr), DEFAULT_PASSWORD);
		d.accounts.put(a.innerId, a);
		DeptMember m = new DeptMember();
		m.innerId = a.innerId;
		dep.members.add(m);
		setProfile(a, m, p);
		JSONObject json = reply(CODE_OK, "增加成员成功");
		json.put("responseData", new JSONObject().put("accNbr", String.valueOf(a.nbr)).put("innerId", String.valueOf(a.innerId)));
		return json;
	}

	private static void setProfile(Account a, DeptMember m, Map<String, String> p) {
		a.nickName = s(p, "userName");
		a.sex = i(p, "sex", a.sex);
		a.email = s(p, "email");
		a.birthday = s(p, "birthday");
		a.officePhone = s(p, "officePhone");
		a.homePhone = s(p, "homePhone");
		a.headship = s(p, "position");
		m.headship = a.headship;
		m.sortNo = i(p, "sortNo", 999);
	}

	/** 逐个增加，成功的进 successList，失败的带原因进 failList */
	private JSONObject addMemberList(ImData d, Map<String, String> p) throws JSONException {
		JSONArray users;
		try {
			users = new JSONArray(s(p, "users"));
		} catch (JSONException e) {
			return reply(109, "成员列表格式不正确");
		}
		JSONArray ok = new JSONArray();
		JSONArray fail = new JSONArray();
		for (int k = 0; k < users.length(); k++) {
			JSONObject u = users.getJSONObject(k);
			Map<String, String> one = new java.util.HashMap<String, String>();
			one.put("mobile", u.optString("mobile"));
			one.put("userName", u.optString("userName"));
			JSONObject r = addMember(d, p.get("deptId"), one);
			if (r.getInt("code") == CODE_OK) {
				JSONObject data = r.getJSONObject("responseData");
				ok.put(data.put("mobile", one.get("mobile")).put("userName", one.get("userName")).put("smsSendResult", "1"));
			} else {
				fail.put(new JSONObject().put("code", r.getInt("code")).put("mobile", one.get("mobile"))
						.put("userName", one.get("userName")).put("description", r.getString("description")));
			}
		}
		JSONObject json = reply(CODE_OK, "成功增加" + ok.length() + "人");
		json.put("responseData", new JSONObject().put("successCount", ok.length()).put("successList", ok).put("failList", fail));
		return json;
	}

	private JSONObject modifyMember(ImData d, Map<String, String> p) throws JSONException {
		Account a = d.byNbr(s(p, "accNbr"));
		Dept from = d.depts.get(i(p, "deptId", 0));
		Dept to = d.depts.get(i(p, "targetDeptId", 0));
		if (a == null || from == null || find(from, a.innerId) == null) {
			return reply(320, "成员不在该部门");
		}
		if (s(p, "userName").isEmpty()) {
			return reply(110, "姓名不能为空");
		}
		DeptMember m = find(from, a.innerId);
		if (to != null && to != from) {
			from.members.remove(m);
			if (find(to, a.innerId) == null) {
				to.members.add(m);
			}
		}
		if (!s(p, "mobile").isEmpty()) {
			a.mobile = s(p, "mobile");
		}
		setProfile(a, m, p);
		return reply(CODE_OK, "修改成功");
	}

	private JSONObject deleteMember(ImData d, Map<String, String> p) throws JSONException {
		Account a = d.byNbr(s(p, "accNbr"));
		Dept dep = d.depts.get(i(p, "deptId", 0));
		if (a == null || dep == null || find(dep, a.innerId) == null) {
			return reply(320, "成员不在该部门");
		}
		if (http.managers.contains(String.valueOf(a.nbr))) {
			return reply(323, "不能删除管理员");
		}
		dep.members.remove(find(dep, a.innerId));
		return reply(CODE_OK, "删除成功");
	}

	private JSONObject resetMemberPwd(ImData d, Map<String, String> p) throws JSONException {
		Account a = d.byNbr(s(p, "accNbr"));
		if (a == null) {
			return reply(320, "成员不存在");
		}
		if (s(p, "password").isEmpty()) {
			return reply(110, "密码不能为空");
		}
		a.pwdHash = ImServer.encodePassword(String.valueOf(a.nbr), s(p, "password"));
		return reply(CODE_OK, "密码已重置");
	}
}
