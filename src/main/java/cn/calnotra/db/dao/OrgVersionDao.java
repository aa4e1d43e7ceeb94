package cn.calnotra.db.dao;

import cn.calnotra.bean.OrgVersionBean;

/**
 * 单位通讯录版本 (t_org)
 */
public interface OrgVersionDao
{
	/**
	 * @return the stored version, or null when none is stored
	 */
	OrgVersionBean search();

	void delete();

	/**
	 * Inserts the version, replacing a row with the same version number.
	 */
	void insert(OrgVersionBean orgVersion);
}
