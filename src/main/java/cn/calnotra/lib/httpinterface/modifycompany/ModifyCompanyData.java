/*
 * Holds the modify-organization form: the constructor prefills it from the locally stored company,
 * callers override fields through setters, and toMapData flattens everything into string
 * parameters. Every text field is kept non-null, so the map never holds null.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.DaoFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改组织信息的请求数据。
 * 服务器按提交的各项整体更新组织信息，所以未修改的项（简称、联系人、电话、邮箱）创建时取本地保存的组织信息，
 * 没有本地信息时为""。
 */
public class ModifyCompanyData {

	private String enterName = "";// 组织名称
	private String enterDomain = "";// 登录名后缀
	private String token = "";
	private int isSendSms = 0;// 是否发短信通知成员 1:发送
	private String shortName = "";// 简称
	private String linkMan = "";// 联系人
	private String telNo = "";// 电话
	private String email = "";// 邮箱

	public ModifyCompanyData() {
		// Prefilling goes through the setters, so a stored field that is null becomes "". With no
		// stored company, every text field stays "".
		CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
		if (company != null) {
			setEnterName(company.name);
			setEnterDomain(company.domain);
			setShortName(company.short_name);
			setLinkMan(company.link_man);
			setTelNo(company.tel_no);
			setEmail(company.email);
		}
	}

	/**
	 * 请求参数：token、enterName、enterDomain、shortName、linkMan、telNo、email、isSendSms
	 */
	public Map<String, Object> toMapData() {
		// A LinkedHashMap keeps the keys in the order they are put.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("token", token);
		map.put("enterName", enterName);
		map.put("enterDomain", enterDomain);
		map.put("shortName", shortName);
		map.put("linkMan", linkMan);
		map.put("telNo", telNo);
		map.put("email", email);
		// The flag is sent as text, so the default 0 becomes "0".
		map.put("isSendSms", isSendSms + "");
		return map;
	}

	/**
	 * Maps null to "" for every text setter below.
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public String getEnterName() {
		return enterName;
	}

	public void setEnterName(String enterName) {
		this.enterName = nonNull(enterName);
	}

	public String getEnterDomain() {
		return enterDomain;
	}

	public void setEnterDomain(String enterDomain) {
		this.enterDomain = nonNull(enterDomain);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = nonNull(token);
	}

	public void setIsSendSms(int isSendSms) {
		this.isSendSms = isSendSms;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = nonNull(shortName);
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = nonNull(linkMan);
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = nonNull(telNo);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = nonNull(email);
	}
}
