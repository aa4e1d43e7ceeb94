/*
 * Declares storage for links between departments and users. Rows are found by department, by user
 * or by both. Deletes can clear the table or drop the links of one department, one user or one
 * pair, and searchDepartRelationCount returns an int for a user.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.DepartRelationBean;

import java.util.List;

/**
 * 部门成员关系 (t_departrelation)
 */
public interface DepartRelationDao
{
	void delete();

	void inserts(List<DepartRelationBean> list);

	List<DepartRelationBean> searchDepartRelationsByDepartId(int departid);

	List<DepartRelationBean> searchDepartRelationsByUserId(int userid);

	List<DepartRelationBean> searchDepartRelationsByDepartId(int departid, int uaceView);

	DepartRelationBean searchDepartRelation(int departid, int userid);

	/**
	 * The earlier department id is passed apart from the bean.
	 */
	void updateDepartRelation(DepartRelationBean bean, int olddepartid);

	boolean deleteOneDepart(int departid);

	boolean deleteOneDepartUser(int departid, int userid);

	boolean deleteOneUser(int userid);

	int searchDepartRelationCount(int userid);
}
