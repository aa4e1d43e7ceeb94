package cn.calnotra.bean;

/**
 * 部门视权 (t_uace)
 * 
 * type 2 rows name a department the user may see ("" = all of them), type 3 rows allow creating
 * groups, type 1 rows hold chat rights.
 */
public class UaceViewDepartment {
	public int type;// 权限类型
	public String obj;// 权限对象，如部门id，""表示全部

	public UaceViewDepartment() {
	}
}
