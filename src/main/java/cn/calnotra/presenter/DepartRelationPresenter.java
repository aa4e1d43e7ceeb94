/*
 * Collects a user's department ids by walking the stored relations and then each department's
 * parent links upward.
 */
package cn.calnotra.presenter;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.HashSet;
import java.util.List;

/**
 * 用户与部门关系
 */
public class DepartRelationPresenter {

	/**
	 * 用户所在的部门树：用户直接所在的各部门及其全部上级部门的id（不含0）。
	 * 用于订阅部门消息、读取部门离线/同步消息。用户不在任何部门时返回空集合。
	 */
	public static HashSet<Integer> getDepartTree(int userid) {
		HashSet<Integer> set = new HashSet<Integer>();
		if (userid == 0) {
			return set;
		}
		List<DepartRelationBean> relations = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
		if (relations == null) {
			return set;
		}
		// Example: a user in departments 5 and 7, where 5 and 7 both sit under 3 and 3 under 0.
		// The first pass adds 5 and 3; the second adds 7 and stops at 3 because add returns false.
		// The result is {5, 3, 7}.
		for (DepartRelationBean relation : relations) {
			int departid = relation.departId;
			// 向上逐级加入上级部门，已加入的部门不再重复查找（也防止数据成环）
			while (departid != 0 && set.add(departid)) {
				DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
				// A missing or mismatched record ends that chain, but the id already added stays
				// in the set.
				if (depart == null || depart.departId != departid) {
					break;
				}
				departid = depart.parentDepartId;
			}
		}
		return set;
	}
}
