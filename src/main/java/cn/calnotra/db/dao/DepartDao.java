/*
 * Declares storage for departments: single and batch inserts, updates, lookups by department id,
 * parent id or text key, and several deletes keyed by department id.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.DepartBean;

import java.util.List;

/**
 * 部门 (t_depart)
 */
public interface DepartDao
{
	boolean delete();

	void insert(DepartBean depart);

	void update(DepartBean depart);

	List<DepartBean> searchDepartByParentId(int parentDepartid);

	/**
	 * Same parent lookup as above, with an extra uaceView value passed in.
	 */
	List<DepartBean> searchDepartByParentId(int parentDepartid, int uaceView);

	void inserts(List<DepartBean> list);

	DepartBean searchDepart(int departid);

	void deleteOneDepart(int depid, int type);

	void deleteOne(int depid);

	List<DepartBean> searchByKey(String key);

	void deleteOneDepartAll(int depid);
}
