package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;

/**
 * 单位信息 (t_company)
 * 
 * The company is also the root of the organisation tree: its id is used as the department id of
 * the root node.
 */
public class CompanyBean {
	public int id;// 单位id，也是组织树根部门id
	public String name;// 单位名称
	public int enter_id;// 企业id
	public String nbr;// 号码
	public String ver;// 版本
	public String domain;// 登录名后缀
	public String short_name;// 简称
	public String post_no;// 邮编
	public String tdbs;// 服务器ID
	public String address;// 地址
	public String tel_no;// 电话
	public String fax_no;// 传真
	public String email;// 邮箱
	public String link_man;// 联系人

	public CompanyBean() {
	}

	/**
	 * 解析通讯录文件中的company节点
	 * 
	 * Reads the attributes named like the t_company columns. A missing attribute reads as "" (0 for
	 * the ids); without an enter_id attribute the company id is taken as the enterprise id.
	 */
	public CompanyBean(Element ele) {
		if (ele != null) {
			this.id = RegexUtils.getInt(ele.getAttribute("id"));
			this.name = ele.getAttribute("name");
			if (ele.hasAttribute("enter_id")) {
				this.enter_id = RegexUtils.getInt(ele.getAttribute("enter_id"));
			} else {
				this.enter_id = this.id;
			}
			this.nbr = ele.getAttribute("nbr");
			this.ver = ele.getAttribute("ver");
			this.domain = ele.getAttribute("domain");
			this.short_name = ele.getAttribute("short_name");
			this.post_no = ele.getAttribute("post_no");
			// 服务器ID, as tdbs or server_id like the group nodes
			if (ele.hasAttribute("tdbs")) {
				this.tdbs = ele.getAttribute("tdbs");
			} else {
				this.tdbs = ele.getAttribute("server_id");
			}
			this.address = ele.getAttribute("address");
			this.tel_no = ele.getAttribute("tel_no");
			this.fax_no = ele.getAttribute("fax_no");
			this.email = ele.getAttribute("email");
			this.link_man = ele.getAttribute("link_man");
		}
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * 企业所在的区服ID (tdbs)，未知时为0
	 */
	public int getEntServerId() {
		return RegexUtils.getInt(tdbs);
	}
}
