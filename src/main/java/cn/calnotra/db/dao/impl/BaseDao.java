package cn.calnotra.db.dao.impl;

import cn.calnotra.db.SqliteTemplate;

/**
 * DAO 基类
 * 
 * Gives each DAO a template on the shared SimbaDatabase. A DAO kept in another database builds its
 * own template instead (see AccountDaoImpl).
 */
public abstract class BaseDao
{
	protected SqliteTemplate sqliteTemplate = new SqliteTemplate();
}
