/*
 * Plain record that links a user to a department, with duty, order, company and visibility flag.
 */
package cn.calnotra.bean;

/**
 * 部门关系表
 */
public class DepartRelationBean {
	public int departId; // 部门id
	public int userid;//用户id
	public int uaceView; // 0-是 1-否
	public String duty; // 职务
	public int order; // 排序
	public int companyid; // 所属公司id

	/**
	 * Copies only the user id; a null user leaves every field at its default.
	 */
	public DepartRelationBean(UserInfoBean abBean) {
		if (abBean != null) {
			this.userid = abBean.userid;
		}
	}

	public DepartRelationBean() {
	}

	public DepartRelationBean(int uaceView) {
		this.uaceView = uaceView;
	}
}
