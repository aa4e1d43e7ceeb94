package cn.calnotra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calnotra.application.SimbaApplication;

/**
 * 登录帐号数据库
 * 
 * Holds the saved login accounts in their own file, shared by every user, apart from the per-user
 * SimbaDatabase. SimbaApplication opens it at start; getDb opens it on first use when that has not
 * happened (in another process, for instance).
 */
public class AccountDatabase
{
	// 数据库名字
	private static final String DATABASE_NAME = "account.db";

	private static final int DATABASE_VERSION = 1;

	// 帐号表
	public static final String TABLE_ACCOUNT = "t_account";

	private static AccountDatabase instance = null;

	private static DatabaseHelper mOpenHelper = null;

	private AccountDatabase(Context context)
	{
		mOpenHelper = new DatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public static synchronized AccountDatabase getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AccountDatabase(context);
		}
		return instance;
	}

	/**
	 * @param writeable
	 *            true 可写 false 可读
	 * @return the database, or null when it cannot be opened
	 */
	public synchronized static SQLiteDatabase getDb(boolean writeable)
	{
		SQLiteDatabase db = null;
		try
		{
			if (mOpenHelper == null)
			{
				getInstance(SimbaApplication.mContext);
			}
			if (writeable)
			{
				db = mOpenHelper.getWritableDatabase();
			}
			else
			{
				db = mOpenHelper.getReadableDatabase();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return db;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// t_account 登录帐号表，loginTime 为最后登录时间（毫秒）
			String sql = "create table " + TABLE_ACCOUNT + " (username text primary key ," + "password text ," + "userid integer ,"
					+ "autologin integer ," + "savepassword integer ," + "loginTime integer " + ")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
