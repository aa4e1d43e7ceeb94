/*
 * Declares storage for department view rights: batch and single inserts, clearing the table, a
 * yes/no check for a type and object string, and an int result per type.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.UaceViewDepartment;

import java.util.List;

/**
 * 部门视权 (t_uace)
 */
public interface UaceViewDepartmentDao
{
	void inserts(List<UaceViewDepartment> list);

	void insert(UaceViewDepartment mUaceViewDepartment);

	void delete();

	/**
	 * Answers with a boolean, not a row.
	 */
	boolean search(int type, String obj);

	int searchByType(int type);
}
