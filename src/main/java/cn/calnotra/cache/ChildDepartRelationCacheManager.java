/*
 * Returns the department-relation rows for a department id by querying the DAO on every call, with
 * nothing kept between calls; an id of 0 returns null without a query.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class ChildDepartRelationCacheManager {

	private static ChildDepartRelationCacheManager instance = null;

	private ChildDepartRelationCacheManager() {

	}

	public static ChildDepartRelationCacheManager getInstance() {
		if (instance == null) {
			instance = new ChildDepartRelationCacheManager();
		}
		return instance;
	}

	public List<DepartRelationBean> getChildDepart(int parentDepartid) {
		if (parentDepartid == 0) {
			return null;
		}

		return DaoFactory.getInstance().getDepartRelationDao()
				.searchDepartRelationsByDepartId(parentDepartid);

	}
}
