package cn.calnotra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件构造器
 * 
 * Collects the parts of one statement on one table: the columns, the where clauses with their
 * bound values, the ordering, the limit and the values to write. Clauses are chained with AND,
 * each one wrapped in parentheses, so a clause holding OR keeps its meaning. ORDER BY always comes
 * before LIMIT, whatever order orderBy and limit were called in; a second orderBy call adds a
 * further sort key after the first.
 * 
 * Values are always bound to "?" placeholders, never written into the SQL. SqliteTemplate runs the
 * statement on the database it is given; select() and replace() run it on the query's own
 * database, or on the shared SimbaDatabase when none was set.
 */
public class Query
{
	private SQLiteDatabase mDb = null;

	// 表名
	private String mTable = null;

	// 查询的列，null表示全部列
	private String[] mColumns = null;

	// where 条件，以 AND 连接
	private final List<String> mWheres = new ArrayList<String>();

	// 条件中 ? 对应的值，按出现顺序
	private final List<Object> mArgs = new ArrayList<Object>();

	// 排序
	private final List<String> mOrderBys = new ArrayList<String>();

	// 条数限制，如 "10" 或 "0,1"
	private String mLimit = null;

	// 插入或更新的值
	private ContentValues mValues = null;

	public Query()
	{
	}

	public Query(SQLiteDatabase db)
	{
		mDb = db;
	}

	public Query setDb(SQLiteDatabase db)
	{
		mDb = db;
		return this;
	}

	/**
	 * 查询全部列
	 */
	public Query from(String table)
	{
		return from(table, null);
	}

	/**
	 * @param columns null 表示全部列; an entry may be an expression such as "count(*)" or
	 *            "distinct userid"
	 */
	public Query from(String table, String[] columns)
	{
		mTable = table;
		mColumns = columns;
		return this;
	}

	/**
	 * 插入的表
	 */
	public Query into(String table)
	{
		mTable = table;
		return this;
	}

	public Query setTable(String table)
	{
		mTable = table;
		return this;
	}

	/**
	 * Adds one condition, joined to the earlier ones with AND. Each "?" in the clause takes the
	 * next value; a String[] passed as the only value is spread over the placeholders, so
	 * where("gid = ? AND userid = ?", new String[]{"1","2"}) binds both.
	 */
	public Query where(String clause, Object... args)
	{
		if (clause != null && clause.trim().length() > 0)
		{
			mWheres.add(clause);
			if (args != null)
			{
				for (Object arg : args)
				{
					mArgs.add(arg);
				}
			}
		}
		return this;
	}

	/**
	 * Same as where(String, Object...), the array's values taking the placeholders in turn.
	 */
	public Query where(String clause, String[] args)
	{
		return where(clause, (Object[]) args);
	}

	/**
	 * 排序，多次调用时按调用顺序依次排序
	 */
	public Query orderBy(String orderBy)
	{
		if (orderBy != null && orderBy.trim().length() > 0)
		{
			mOrderBys.add(orderBy.trim());
		}
		return this;
	}

	public Query limit(int count)
	{
		mLimit = String.valueOf(count);
		return this;
	}

	/**
	 * @param limit "count" or "offset,count", e.g. "0,1"
	 */
	public Query limit(String limit)
	{
		mLimit = limit;
		return this;
	}

	public Query values(ContentValues values)
	{
		mValues = values;
		return this;
	}

	/**
	 * @return the sort keys joined with commas, or null when none was given
	 */
	public String getOrderBy()
	{
		if (mOrderBys.isEmpty())
		{
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (String order : mOrderBys)
		{
			if (buf.length() > 0)
			{
				buf.append(" , ");
			}
			buf.append(order);
		}
		return buf.toString();
	}

	/**
	 * @return the clauses as "(a) AND (b)", or null when there is none
	 */
	public String getSelection()
	{
		if (mWheres.isEmpty())
		{
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (String where : mWheres)
		{
			if (buf.length() > 0)
			{
				buf.append(" AND ");
			}
			buf.append("(").append(where).append(")");
		}
		return buf.toString();
	}

	/**
	 * @return the bound values as strings (null stays null), or null when there is none
	 */
	public String[] getSelectionArgs()
	{
		if (mArgs.isEmpty())
		{
			return null;
		}
		String[] args = new String[mArgs.size()];
		for (int i = 0; i < args.length; i++)
		{
			Object arg = mArgs.get(i);
			args[i] = arg == null ? null : String.valueOf(arg);
		}
		return args;
	}

	/**
	 * 在自己的数据库上查询，未设置时使用 SimbaDatabase 的只读库
	 * 
	 * @return the cursor, to be closed by the caller, or null without a database
	 */
	public Cursor select()
	{
		SQLiteDatabase db = mDb != null ? mDb : SimbaDatabase.getDb(false);
		return select(db);
	}

	/**
	 * 在自己的数据库上插入或替换，未设置时使用 SimbaDatabase 的可写库
	 * 
	 * @return the new row id, or -1 on failure
	 */
	public long replace()
	{
		SQLiteDatabase db = mDb != null ? mDb : SimbaDatabase.getDb(true);
		return replace(db);
	}

	/**
	 * SELECT columns FROM table WHERE ... ORDER BY ... LIMIT ...
	 */
	public Cursor select(SQLiteDatabase db)
	{
		if (db == null || mTable == null)
		{
			return null;
		}
		String selection = getSelection();
		String[] args = getSelectionArgs();
		// A cursor query binds its values as strings and refuses null; a null value becomes the
		// NULL keyword in its own place instead, which compares the same way a bound null would.
		if (args != null && hasNull(args))
		{
			selection = inlineNulls(selection, args);
			args = withoutNulls(args);
		}
		return db.query(mTable, mColumns, selection, args, null, null, getOrderBy(), mLimit);
	}

	public long insert(SQLiteDatabase db)
	{
		if (db == null || mTable == null || mValues == null)
		{
			return -1;
		}
		return db.insert(mTable, null, mValues);
	}

	public long replace(SQLiteDatabase db)
	{
		if (db == null || mTable == null || mValues == null)
		{
			return -1;
		}
		return db.replace(mTable, null, mValues);
	}

	/**
	 * UPDATE table SET values WHERE ...; without a where clause every row is updated.
	 * 
	 * @return the number of rows changed
	 */
	public int update(SQLiteDatabase db)
	{
		if (db == null || mTable == null || mValues == null || mValues.size() == 0)
		{
			return 0;
		}
		return db.update(mTable, mValues, getSelection(), getSelectionArgs());
	}

	/**
	 * DELETE FROM table WHERE ...; without a where clause every row is deleted.
	 * 
	 * @return the number of rows deleted
	 */
	public int delete(SQLiteDatabase db)
	{
		if (db == null || mTable == null)
		{
			return 0;
		}
		// "1" makes SQLite report the number of deleted rows even when the whole table goes.
		String selection = getSelection();
		return db.delete(mTable, selection != null ? selection : "1", getSelectionArgs());
	}

	private static boolean hasNull(String[] args)
	{
		for (String arg : args)
		{
			if (arg == null)
			{
				return true;
			}
		}
		return false;
	}

	private static String[] withoutNulls(String[] args)
	{
		List<String> list = new ArrayList<String>();
		for (String arg : args)
		{
			if (arg != null)
			{
				list.add(arg);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * Replaces the placeholder of each null value with NULL. Placeholders inside quoted literals
	 * are not counted, so a literal such as '%?%' leaves the numbering alone.
	 */
	private static String inlineNulls(String selection, String[] args)
	{
		StringBuilder buf = new StringBuilder();
		boolean inQuote = false;
		char quote = 0;
		int index = 0;
		int length = selection.length();
		for (int i = 0; i < length; i++)
		{
			char c = selection.charAt(i);
			if (inQuote)
			{
				buf.append(c);
				if (c == quote)
				{
					// A doubled quote stays inside the literal.
					if (i + 1 < length && selection.charAt(i + 1) == quote)
					{
						buf.append(quote);
						i++;
					}
					else
					{
						inQuote = false;
					}
				}
			}
			else if (c == '\'' || c == '"')
			{
				inQuote = true;
				quote = c;
				buf.append(c);
			}
			else if (c == '?')
			{
				if (index < args.length && args[index] == null)
				{
					buf.append("NULL");
				}
				else
				{
					buf.append(c);
				}
				index++;
			}
			else
			{
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
