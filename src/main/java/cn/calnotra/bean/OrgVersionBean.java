package cn.calnotra.bean;

/**
 * 单位通讯录版本 (t_org)
 */
public class OrgVersionBean {
	public int version;// 通讯录版本号
	public String entid;// 企业id
	public String downloadurl;// 通讯录下载地址 (url)

	public OrgVersionBean() {
	}
}
