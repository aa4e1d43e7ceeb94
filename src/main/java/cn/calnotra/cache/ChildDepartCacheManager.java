/*
 * Returns the child departments of a parent id by querying the department DAO on every call, with
 * nothing kept between calls; a parent id of 0 returns null without a query.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

/**
 * @ClassName ChildDepartCacheManager
 * @Description 子部门缓存管理类
 * 
 */
public class ChildDepartCacheManager {

	private static ChildDepartCacheManager instance = null;

	private ChildDepartCacheManager() {

	}

	public static ChildDepartCacheManager getInstance() {
		if (instance == null) {
			instance = new ChildDepartCacheManager();
		}
		return instance;
	}

	public List<DepartBean> getChildDepart(int parentDepartid) {
		if (parentDepartid == 0) {
			return null;
		}

		return DaoFactory.getInstance().getDepartDao()
				.searchDepartByParentId(parentDepartid);

	}
}
