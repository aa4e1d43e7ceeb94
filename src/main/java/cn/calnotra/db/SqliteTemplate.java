package cn.calnotra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板
 * 
 * Runs a Query on the database returned by getDb, which is the shared SimbaDatabase unless a
 * subclass overrides it (AccountDaoImpl points it at AccountDatabase). Every method closes its
 * cursor, and swallows and prints any exception, answering as if nothing had been found or
 * written, so callers never see a database error.
 */
public class SqliteTemplate
{
	/**
	 * @param writeable true 可写 false 可读
	 */
	public SQLiteDatabase getDb(boolean writeable)
	{
		return SimbaDatabase.getDb(writeable);
	}

	/**
	 * 查询列表
	 * 
	 * @return one mapped bean per row, in cursor order; empty (never null) when nothing matches
	 */
	public <T> List<T> queryForList(Query query, RowMapper<T> rowMapper)
	{
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try
		{
			cursor = query.select(getDb(false));
			if (cursor != null && cursor.moveToFirst())
			{
				int rowNum = 0;
				do
				{
					list.add(rowMapper.mapRow(cursor, rowNum++));
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询单个对象
	 * 
	 * Maps the first row. With no row the mapper is still called, on the empty cursor (or on null
	 * when there is no database), so it decides between a blank bean and null.
	 */
	public <T> T queryForObject(Query query, RowMapper<T> rowMapper)
	{
		T result = null;
		Cursor cursor = null;
		try
		{
			cursor = query.select(getDb(false));
			if (cursor != null)
			{
				cursor.moveToFirst();
			}
			result = rowMapper.mapRow(cursor, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 查询整数，如 count(*)
	 * 
	 * @return the first column of the first row, or 0 when there is no row
	 */
	public int queryForInt(Query query)
	{
		int result = 0;
		Cursor cursor = null;
		try
		{
			cursor = query.select(getDb(false));
			if (cursor != null && cursor.moveToFirst())
			{
				result = cursor.getInt(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 删除
	 * 
	 * @return true when the delete ran, whether or not a row matched
	 */
	public boolean delete(Query query)
	{
		try
		{
			SQLiteDatabase db = getDb(true);
			if (db != null)
			{
				query.delete(db);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 插入
	 * 
	 * @return the new row id, or -1 when nothing was inserted
	 */
	public long insert(Query query)
	{
		try
		{
			return query.insert(getDb(true));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 插入，主键冲突时替换原有记录
	 * 
	 * @return the new row id, or -1 when nothing was written
	 */
	public long replace(Query query)
	{
		try
		{
			return query.replace(getDb(true));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 更新 (UPDATE table SET values WHERE ...)
	 * 
	 * @return the number of rows changed
	 */
	public int upload(Query query)
	{
		try
		{
			return query.update(getDb(true));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
