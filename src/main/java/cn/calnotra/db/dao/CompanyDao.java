/*
 * Declares how one company record is stored: search and delete take no key, and delete reports its
 * outcome as a boolean.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.CompanyBean;

/**
 * 单位 (t_company)
 */
public interface CompanyDao
{
	boolean delete();

	void update(CompanyBean company);

	void insert(CompanyBean company);

	CompanyBean search();
}
