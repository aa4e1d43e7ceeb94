package cn.calnotra.db;

import android.database.Cursor;

/**
 * 把游标的一行转换成实体
 * 
 * The cursor is already positioned on the row. SqliteTemplate.queryForObject also calls mapRow on
 * an empty (or null) cursor, so a mapper checks the cursor before reading it and returns a blank
 * bean or null as it sees fit.
 */
public interface RowMapper<T>
{
	T mapRow(Cursor cursor, int rowNum);
}
