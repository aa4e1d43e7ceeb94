/*
 * Manages the app's per-account SQLite database through one SQLiteOpenHelper held in a static
 * field. getInstance builds a helper for a file named after the given name and saves that name in
 * shared preferences. The static getDb then hands out readable or writable handles, and rebuilds
 * the helper from the saved name when none exists. The nested helper either creates the whole
 * current schema in onCreate or runs a fall-through switch in onUpgrade, applying each step from
 * the stored version up to the current one. checkColumnExists lets upgrade steps add a column only
 * when it is missing.
 */
package cn.calnotra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.SharePrefs;

import java.io.File;

public class SimbaDatabase
{

	// 数据库名字：
	private static final String DEFAULT_DATABASE_NAME = "simba";

	/**
	 * Schema version handed to SQLiteOpenHelper; onCreate builds this version directly and
	 * onUpgrade's last step is case 27, so raising this value needs a new case for 28 and the
	 * break moved after it.
	 */
	private static final int DATABASE_VERSION = 28;

	/**
	 * Context given to the constructor; deleteDatabase uses it to resolve the database path.
	 */
	private Context mContext = null;

	/**
	 * Most recent object built by getInstance; close checks it before closing and then clears it.
	 */
	private static SimbaDatabase instance = null;

	/**
	 * Static, so it is shared by every instance and by the static getDb; each new SimbaDatabase
	 * replaces it with a helper for its own name.
	 */
	private static DatabaseHelper mOpenHelper = null;

	/**
	 * Builds the helper for the given account name and saves that name so getDb can rebuild an
	 * equivalent helper later.
	 */
	private SimbaDatabase(Context context, String name)
	{
		mContext = context;
		// Overwrites the static helper, so any handle getDb gives out afterwards belongs to this
		// name's database file.
		mOpenHelper = new DatabaseHelper(mContext, name);

		// getDb reads this "username" key back when the static helper is null.
		SharePrefs.set(context, "username", name);
	}



	/**
	 * Builds a new object on every call, even when one already exists, so each call also replaces
	 * the shared helper and the saved name.
	 */
	public static synchronized SimbaDatabase getInstance(Context context, String name)
	{
		instance = new SimbaDatabase(context, name);
		return instance;
	}

	/**
	 * Returns the static helper, which may have been replaced by a later getInstance call.
	 */
	public SQLiteOpenHelper getSQLiteOpenHelper()
	{
		return mOpenHelper;
	}

	/**
	 * 
	 * @param writeable
	 *            true 可写 false 可读
	 * @return
	 */
	public synchronized static SQLiteDatabase getDb(boolean writeable)
	{
		// Stays null and is returned as null when opening the database throws, because the catch
		// below ignores the exception.
		SQLiteDatabase db = null;

		try
		{

			// A null helper means getInstance has not run in this process, so the helper is
			// rebuilt from the saved preference instead.
			if (mOpenHelper == null)
			{

				// Uses the application-wide context and the last name saved by the constructor,
				// with an empty default when none has been saved.
				mOpenHelper = new DatabaseHelper(SimbaApplication.mContext, SharePrefs.get(SimbaApplication.mContext, "username", ""));
			}

			// true asks for a writable handle, false for a readable one, matching the parameter
			// note above.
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
		}

		// Callers must handle a null result, since any failure while opening comes back as null
		// rather than as an exception.
		return db;
	}

	/**
	 * Synchronized with getDb on the class, so closing cannot interleave with handing out a
	 * handle.
	 */
	public synchronized static void close()
	{
		// Nothing is closed unless getInstance has built an object since the last close.
		if (instance != null)
		{
			if (mOpenHelper != null)
			{
				mOpenHelper.close();
			}
			// The helper reference is kept, so a later getDb reuses the same helper object, which
			// opens its database again on request.
			instance = null;
		}
	}

	/**
	 * 判断表中是否存在该字段
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
	{
		// Stays false when the query fails, since exceptions are swallowed below; a null db
		// therefore also yields false.
		boolean result = false;
		Cursor cursor = null;
		try
		{

			// Matches the table's stored CREATE statement as text: true only means the column name
			// occurs somewhere in that SQL, including inside a longer identifier, e.g. "orderid"
			// is found in any statement that contains "orderid".
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]
			{ tableName, "%" + columnName + "%" });
			// Any matching row in sqlite_master is enough; the row's contents are not read.
			if (null != cursor && cursor.moveToFirst())
				result = true;
		}
		catch (Exception e)
		{

		}
		finally
		{
			// Runs on success and on failure, so the cursor is closed even when the query threw
			// after opening it.
			if (null != cursor && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return result;
	}

	

	/**
	 * Deletes the file named by DEFAULT_DATABASE_NAME in the app's database directory and returns
	 * File.delete's result, false if nothing was deleted.
	 */
	private boolean deleteDatabase()
	{
		File f = mContext.getDatabasePath(DEFAULT_DATABASE_NAME);
		return f.delete();
	}

	/**
	 * Static, so it holds no reference to an outer instance; it reads only the outer class's
	 * static constants.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		/*
		 * @param context to use to open or create the database
		 * 
		 * @param name of the database file, or null for an in-memory database
		 * 
		 * @param factory to use for creating cursor objects, or null for the
		 * default
		 * 
		 * @param version number of the database (starting at 1)
		 */

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		/**
		 * Builds the file name from the account name, e.g. name "1001" gives "simba_1001.db",
		 * always at DATABASE_VERSION.
		 */
		public DatabaseHelper(Context context, String name)
		{
			this(context, "simba_" + name + ".db", DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version)
		{
			// A null factory makes SQLiteOpenHelper use its default cursor factory.
			this(context, name, null, version);
		}

		private static final String TAG = "DatabaseHelper";

		/**
		 * Only delegates to the base close, adding synchronization on the helper object.
		 */
		@Override
		public synchronized void close()
		{
			super.close();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.database.sqlite.SQLiteOpenHelper#onOpen(android.database
		 * .sqlite.SQLiteDatabase)
		 */
		@Override
		public void onOpen(SQLiteDatabase db)
		{
			// No extra work on open; the base behavior is kept.
			super.onOpen(db);
		}

		/**
		 * 创建表
		 * 
		 * @param db
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the file has no schema yet and builds every table and index of the
			// current version in one pass; a schema change must be made both here and as a new
			// onUpgrade step, so fresh and upgraded databases end up alike.
			String sql = null;
			// t_userinfo 用户信息表
			sql = "create table t_userinfo (user_id integer primary key ,"
					+ "nickname text , remark text , byname text, sex integer, nbr integer," + " uaceview integer, email text, pinyin text, sign text, pinyin2 text,"
					+ " mobile text, tel_fix_home text, tel_fix_work text, tel_fix_ext text, " + "face text, face_url text, login_name text, " + "headship text, depart_id text, " + "birthday text )";
			db.execSQL(sql);

			sql = "create table t_depart (id text primary key ," + "parent_id text ," + "uace_view integer ," + "orderid integer ," + "name text "
					+ ")";
			db.execSQL(sql);

			sql = "create table t_company (id text primary key ," + "name text  ," + "enter_id text  ," + "nbr text , " + "ver text, " + "domain text, short_name text,"
					+ " post_no text, tdbs text, address text," + " tel_no text, fax_no text, email text, link_man text " + ")";
			db.execSQL(sql);

			sql = "create table t_departrelation (" + "depart_id text ," + "company_id text ," + "user_id text ," + "duty text ," + "orderid integer ,"
					+ "uaceview integer , " + "constraint pk_t3 primary key (depart_id,company_id,user_id)" + ")";
			db.execSQL(sql);

			// The composite key includes type, so the same depart, company and user ids may appear
			// once per node type.
			sql = "create table t_treenode (" + "departid integer  ," + "companyid integer ," + "userid integer, " + "parent_deaprtid integer ,"
					+ "level integer ," + "type integer ," + "usercount integer ," + "name text ," + "orderid integer , "
					+ "constraint pk_t3 primary key (departid,companyid,type,userid)" + ")";
			db.execSQL(sql);

			// call_record 通话记录表
			sql = "create table call_record (id integer primary key autoincrement ," + "call_type text  ," + "call_state text  ," + "call_chanel text , "
					+ "number_type text, user_id text, nickname text, phone_number text," + " number_addr text, face text, " + "date text, time text, "
					+ "call_time long, title text, system_time long, remark text " + ")";
			db.execSQL(sql);

			// t_friendgroup 好友分组
			sql = "create table t_friendgroup (fgid integer primary key  ," + "groupname text )";
			db.execSQL(sql);

			// t_friendrelation 好友与组关系
			sql = "create table t_friendrelation (userid integer primary key  ," + "memo text , " + "fgid integer )";
			db.execSQL(sql);
			// 群组表
			sql = "create table t_group (gid integer primary key  ," + "groupname text  ," + "broadcast text  ," + "memo text  ," + "ver text  ,"
					+ "creator text," + "pic text  ," + "type text  ," + "tdbs text  ," + "synopsis text  ," + "auth_flag text  ,"
					+ "clan_buddy_version text  " + ")";
			db.execSQL(sql);

			// t_grouprelation 群组中成员关系
			sql = "create table t_grouprelation (gid integer ," + "userid integer ," + "username text ," + "nbr integer ," + "sex integer ,"
					+ "group_type integer ," + "popedom_flag text ," + "person_label text , " + "constraint pk_t2 primary key (gid,userid)" + ")";
			db.execSQL(sql);


			// t_userimage
			sql = "create table t_userimage (userid text  primary key ," + "faceurl text ," + "defaultImageId integer ," + "gray_defaultImageId integer ,"
					+ "picurl text ," + "face  text )";
			db.execSQL(sql);

			// t_chatrecord 聊天记录表
			sql = "create table t_chatrecord (_id text primary key ,senduserid integer ,chattype text , isshow text , msgtype integer, sessionid integer, datetime text, msgcontent text, ccuserid integer, msgstatus integer, orderid long, username text )";
			db.execSQL(sql);

			// t_contactrecord 聊天联系人列表
			sql = "create table t_contactrecord (sessionid integer  ," + "type integer  ," + "name text  ," + "time text ," + "ccuserid integer ,"
					+ "settop integer , " + "constraint pk_t3 primary key (sessionid,type,ccuserid)" + ")";
			// Rows are unique per session id, type and ccuserid together.
			db.execSQL(sql);

			sql = "create table t_org (version integer primary key ," + "url text, entid text, download_finish integer " + ")";
			db.execSQL(sql);

			// t_groupreceivemsg
			sql = "create table t_groupreceivemsg (gid text primary key ," + "receive text " + ")";
			db.execSQL(sql);

			// t_unituserinfo 用户信息表
			sql = "create table t_unituserinfo (user_id integer primary key ," + "nickname text , remark text , byname text, sex integer, nbr integer,"
					+ " email text, pinyin text, pinyin2 text,"
					+ " mobile text, tel_fix_home text, tel_fix_work text, tel_fix_ext text, face text, face_url text, depart_id text, birthday text,"
					+ " login_name text, headship text" + " )";
			db.execSQL(sql);

			sql = "create table t_sysmsg (id text primary key ," + "type text  ," + "msgid text  ," + "show integer  ," + "time text " + ")";
			db.execSQL(sql);

			sql = "create table t_friendsysmsg (id text primary key ," + "type text  ," + "senderid text  ," + "sendersimbanum text , " + "sendername text, "
					+ "receiveid text, " + "receivesimbanum text, " + "receivename text, " + "time text, " + "result integer, " + "authcontent text " + ")";
			db.execSQL(sql);

			sql = "create table t_groupsysmsg (id text primary key ," + "type text  ," + "adminid text  ," + "adminsimbanum text , " + "adminname text, "
					+ "receiveid text, " + "receivesimbanum text, " + "receivename text, " + "time text, " + "result integer, " + "groupname text, "
					+ "servid text, " + "picid text, " + "groupid text " + ")";
			db.execSQL(sql);

			sql = "create table t_uace (_id integer primary key autoincrement, " + "obj text ," + "type  text )";
			db.execSQL(sql);

			sql = "create table t_location (id  text primary key  ," + "longitude integer ," + "latitude  integer " + ")";
			db.execSQL(sql);

			sql = "create table t_voipcallrecord (starttime integer ," + "status integer ," + "endtime integer ," + "fromsimbaid integer ,"
					+ "tosimbaid integer ," + "time integer ," + "msgid  text primary key " + ")";
			db.execSQL(sql);

			sql = "create table t_notice (noticeId text primary key ," + "userName text ," + "sendSimbaid integer ," + "title text ," + "publishTime text ,"
					+ "isRead integer ," + "isReply integer ," + "noticeType integer ," + "isattachment integer ," + "content text ,"
					+ "canReply integer ," + "recipient integer " + ")";
			db.execSQL(sql);

			sql = "create table t_attachment (url text ," + "name text ," + "fileSize integer ," + "noticeid integer ," + "attachmentId  text primary key " + ")";
			db.execSQL(sql);

			sql = "create table t_offlinefile (id  text primary key  ," + "latitude text ," + "serverdownloadurl text ," + "filemd5 text ," + "requestid text ,"
					+ "filesize integer ," + "longitude  text " + ")";
			db.execSQL(sql);

			sql = "create table t_tm_tmcontactrecord (source_type integer  ," + "state_success_intm integer  ," + "name text, "
					+ "phone_number text primary key ," + "time_create_tm long, " + "tm_title text, " + "system_time long, " + "remark text " + ")";
			db.execSQL(sql);

			sql = "create table t_channel (channelName text ," + "channelUrl text ," + "createTime text ," + "recid integer ," + "enterId integer ,"
					+ "is_show_browser_head integer ," + "is_show_foot integer ," + "imageUrl text ," + "id  integer primary key autoincrement " + ")";
			db.execSQL(sql);
			// 推送消息列表
			sql = "create table t_pushmessage (id  integer primary key autoincrement ," + "sendername text ," + "sendernbr integer  ," + "msgtype text  ,"
					+ "busicode integer , " + "time text , " + "title text, " + "msg_type_url text, " + "type integer " + ")";
			db.execSQL(sql);

			// t_video
			sql = "create table t_video (id  text primary key  ," + "videourl text ," + "imageurl text ," + "filename text ," + "filelength integer ,"
					+ "duration integer" + " )";
			db.execSQL(sql);

			// t_chat_msg_key
			sql = "create table t_chat_msg_key (timeStamp integer ," + "seq text ," + "msgKey text ," + "contactType integer ," + "sessionid integer ,"
					+ "ccuserid  integer , " + "constraint pk_t1 primary key (contactType,sessionid,ccuserid)" + ")";
			db.execSQL(sql);

			// t_chat_msg_key_interval
			sql = "create table t_chat_msg_key_interval (beginTimeStamp long , beginSeq long , beginMsgKey text , endTimeStamp text , endSeq text , endMsgKey text , contactType text , sessionid text , ccuserid text ," + "  constraint pk_t1 primary key (contactType , sessionid , beginTimeStamp  , endTimeStamp  , ccuserid)" + ")";
			// Primary key spans both interval ends, so several intervals may be stored for one
			// contact as long as their timestamps differ.
			db.execSQL(sql);
			
			//建索引
			sql = "create index if not exists index1 on t_contactrecord(time)";
			db.execSQL(sql);
			
			
			sql = "create index if not exists departid_index on t_departrelation(depart_id)";
			db.execSQL(sql);
			sql = "create index if not exists depart_parentid_index on t_depart(parent_id)";
			db.execSQL(sql);
			
			sql = "create index if not exists sessionid_index on t_chatrecord(ccuserid,chattype,sessionid)";
			db.execSQL(sql);
			
			sql = "create index if not exists groupid_index on t_grouprelation(gid)";
			db.execSQL(sql);
			
			sql = "create index if not exists fgid_index on t_friendrelation(fgid)";
			db.execSQL(sql);
			
			
			
		}

		/**
		 * 升级表
		 * 
		 * @param db
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// 从旧版本开始依次向下执行各版本的升级
			switch (oldVersion)
			{
				// No case ends in break until 27: each step falls through to the next, so every
				// step from oldVersion to the last one runs. From 24 that is the indexes of 24 and
				// 25, the orderid columns of 26 and the t_offlinefile columns of 27.
				// SQLiteOpenHelper runs this inside a transaction, so a thrown exception leaves
				// the stored version unchanged.
				case 1:
				{
					// location
					String createsql = "create table t_location (id  text primary key  ," + "longitude integer ," + "latitude  integer " + ")";
					// A plain create table throws if the table already exists, so each such step
					// relies on the table being absent at that version.
					db.execSQL(createsql);
				}
				// An empty label: version 2 starts directly at the step for 3.
				case 2:

				case 3:
				{
					// Dropping and recreating throws away every row of both tables; the new
					// definitions match onCreate's.
					String dropsql = "DROP TABLE IF EXISTS t_company";
					db.execSQL(dropsql);
					dropsql = "DROP TABLE IF EXISTS t_unituserinfo";
					db.execSQL(dropsql);

					// t_unituserinfo 用户信息表
					String createsql = "create table t_unituserinfo (user_id integer primary key ," + "nickname text , remark text , byname text, sex integer, nbr integer,"
					+ " email text, pinyin text, pinyin2 text,"
					+ " mobile text, tel_fix_home text, tel_fix_work text, tel_fix_ext text, face text, face_url text, depart_id text, birthday text,"
					+ " login_name text, headship text" + " )";
					db.execSQL(createsql);

					createsql = "create table t_company (id text primary key ," + "name text  ," + "enter_id text  ," + "nbr text , " + "ver text, "
					+ "domain text, short_name text," + " post_no text, tdbs text, address text," + " tel_no text, fax_no text, email text, link_man text "
					+ ")";
					db.execSQL(createsql);
				}
				case 4:
				{
					// create table
					// t_voipcallrecord
					String createsql = "create table t_voipcallrecord (starttime integer ," + "status integer ," + "endtime integer ," + "fromsimbaid integer ,"
					+ "tosimbaid integer ," + "time integer ," + "msgid  text primary key " + ")";
					db.execSQL(createsql);
				}
				case 5:
				{
					String createsql = "create table t_notice (noticeId text primary key ," + "userName text ," + "sendSimbaid integer ," + "title text ,"
					+ "publishTime text ," + "isRead integer ," + "isReply integer ," + "noticeType integer ," + "isattachment integer ," + "content text ,"
					+ "canReply integer ," + "recipient integer " + ")";
					db.execSQL(createsql);
				}
				case 6:
				{
					// create table
					// t_attachment
					String createsql = "create table t_attachment (url text ," + "name text ," + "fileSize integer ," + "noticeid integer ," + "attachmentId  text primary key " + ")";
					db.execSQL(createsql);
				}
				case 7:
				{
					// From version 5 or below the table was just created by case 5, and it is
					// dropped and recreated here again, so the rows are lost either way.
					String dropsql = "DROP TABLE IF EXISTS t_notice";
					db.execSQL(dropsql);
					String createsql = "create table t_notice (noticeId text primary key ," + "userName text ," + "sendSimbaid integer ," + "title text ,"
					+ "publishTime text ," + "isRead integer ," + "isReply integer ," + "noticeType integer ," + "isattachment integer ," + "content text ,"
					+ "canReply integer ," + "recipient integer " + ")";
					db.execSQL(createsql);
				}
				case 8:
				{
					// 增加settop
					if (!checkColumnExists(db, "t_contactrecord", "settop"))
					{
						String update = "ALTER TABLE t_contactrecord ADD settop text ";
						db.execSQL(update);
					}

				}
				case 9:
				{
					// This definition already has serverdownloadurl, filemd5 and requestid, so
					// when upgrading from 9 or below the checks in case 27 find them and add
					// nothing.
					String sql = "create table t_offlinefile (id  text primary key  ," + "latitude text ," + "serverdownloadurl text ," + "filemd5 text ," + "requestid text ,"
					+ "filesize integer ," + "longitude  text " + ")";
					db.execSQL(sql);
				}
				case 10:
				{
					String sql = "create table t_tm_tmcontactrecord (source_type integer  ," + "state_success_intm integer  ," + "name text, "
					+ "phone_number text primary key ," + "time_create_tm long, " + "tm_title text, " + "system_time long, " + "remark text " + ")";
					db.execSQL(sql);
				}
				case 11:
				{
					String sql = "create table t_channel (channelName text ," + "channelUrl text ," + "createTime text ," + "recid integer ," + "enterId integer ,"
					+ "is_show_browser_head integer ," + "is_show_foot integer ," + "imageUrl text ," + "id  integer primary key autoincrement " + ")";
					db.execSQL(sql);
				}
				case 12:
				{
					// Recreates the table made in case 11, so from 11 or below it is created,
					// dropped and created again, and earlier rows are lost.
					String sql = "DROP TABLE IF EXISTS t_channel";
					db.execSQL(sql);
					sql = "create table t_channel (channelName text ," + "channelUrl text ," + "createTime text ," + "recid integer ," + "enterId integer ,"
					+ "is_show_browser_head integer ," + "is_show_foot integer ," + "imageUrl text ," + "id  integer primary key autoincrement " + ")";
					db.execSQL(sql);
				}
				case 13:
				{
					// Drops every stored group membership row before recreating the table with its
					// composite key.
					String sql = "DROP TABLE IF EXISTS t_grouprelation";
					db.execSQL(sql);
					sql = "create table t_grouprelation (gid integer ," + "userid integer ," + "username text ," + "nbr integer ," + "sex integer ,"
					+ "group_type integer ," + "popedom_flag text ," + "person_label text , " + "constraint pk_t2 primary key (gid,userid)" + ")";
					db.execSQL(sql);
				}
				case 14:
				{
					String sql = "create table t_pushmessage (id  integer primary key autoincrement ," + "sendername text ," + "sendernbr integer  ,"
					+ "msgtype text  ," + "busicode integer , " + "time text , " + "title text, " + "msg_type_url text, " + "type integer " + ")";
					db.execSQL(sql);
				}
				case 15:
				{
					String sql = "create table t_video (id  text primary key  ," + "videourl text ," + "imageurl text ," + "filename text ," + "filelength integer ,"
					+ "duration integer" + " )";
					db.execSQL(sql);
				}
				case 16:
				{
					if (!checkColumnExists(db, "t_pushmessage", "msg_type_url"))
					{
						String update = "ALTER TABLE t_pushmessage ADD msg_type_url text ";
						db.execSQL(update);
					}
				}
				// Empty label: version 17 goes straight to the step for 18.
				case 17:

				case 18:
				{
					// 增加duty
					if (!checkColumnExists(db, "t_departrelation", "duty"))
					{
						String update = "ALTER TABLE t_departrelation ADD duty text ";
						db.execSQL(update);
					}

				}
				case 19:
				{
					if (!checkColumnExists(db, "t_friendrelation", "memo"))
					{
						String update = "ALTER TABLE t_friendrelation ADD memo text ";
						db.execSQL(update);
					}

					// t_depart 添加uace_view

					if (!checkColumnExists(db, "t_depart", "uace_view"))
					{
						String update = "ALTER TABLE t_depart ADD uace_view integer ";
						db.execSQL(update);

						update = "UPDATE t_depart set uace_view = 0 WHERE uace_view <> 0";

						db.execSQL(update);
					}

					// 增加用户部门视权
					if (!checkColumnExists(db, "t_departrelation", "uaceview"))
					{
						String update = "ALTER TABLE t_departrelation ADD uaceview integer ";
						db.execSQL(update);

						update = "UPDATE t_departrelation set uaceview = 0  WHERE uaceview <> 0";

						db.execSQL(update);
					}

					// t_userinfo 添加 uaceview
					if (!checkColumnExists(db, "t_userinfo", "uaceview"))
					{
						String update = "ALTER TABLE t_userinfo ADD uaceview integer ";
						db.execSQL(update);

						update = "UPDATE t_userinfo set uaceview = 0  WHERE uaceview <> 0";

						db.execSQL(update);
					}
				}
				// Empty label: version 20 goes straight to the step for 21.
				case 20:

				case 21:
				{

					// t_chat_msg_key
					String sql = "create table t_chat_msg_key (timeStamp integer ," + "seq text ," + "msgKey text ," + "contactType integer ," + "sessionid integer ,"
					+ "ccuserid  integer , " + "constraint pk_t1 primary key (contactType,sessionid,ccuserid)" + ")";
					// Unguarded create, so this relies on the table not existing before version
					// 22.
					db.execSQL(sql);

				}
				case 22:
				{
					String sql = "create table t_chat_msg_key_interval (beginTimeStamp long , beginSeq long , beginMsgKey text , endTimeStamp text , endSeq text , endMsgKey text , contactType text , sessionid text , ccuserid text ," + "  constraint pk_t1 primary key (contactType , sessionid , beginTimeStamp  , endTimeStamp  , ccuserid)" + ")";
					db.execSQL(sql);

				}
				case 23:
				{
					String update = "create index if not exists index1 on t_contactrecord(time)";
					db.execSQL(update);
				}
				case 24:
				{
					
					String update = "create index if not exists departid_index on t_departrelation(depart_id)";
					db.execSQL(update);
					update = "create index if not exists depart_parentid_index on t_depart(parent_id)";
					db.execSQL(update);
					
					
				}
				case 25:
				{
					String update = "create index if not exists sessionid_index on t_chatrecord(ccuserid,chattype,sessionid)";
					db.execSQL(update);
					
					update = "create index if not exists groupid_index on t_grouprelation(gid)";
					db.execSQL(update);
					
					update = "create index if not exists fgid_index on t_friendrelation(fgid)";
					db.execSQL(update);
					
				}
				case 26:
				{
					// Both columns are checked one at a time, so a database that has one of them
					// still gets the other.
					if (!checkColumnExists(db, "t_chatrecord", "orderid"))
					{
						String update = "ALTER TABLE t_chatrecord ADD orderid integer ";
						db.execSQL(update);
					}
					if (!checkColumnExists(db, "t_depart", "orderid"))
					{
						String update = "ALTER TABLE t_depart ADD orderid integer ";
						db.execSQL(update);
					}
				}
				case 27:
				{
					// Only databases that reached version 9's table earlier lack these columns;
					// each is added independently when missing.
					if (!checkColumnExists(db, "t_offlinefile", "serverdownloadurl"))
					{
						String update = "ALTER TABLE t_offlinefile ADD serverdownloadurl text ";
						db.execSQL(update);
					}
					if (!checkColumnExists(db, "t_offlinefile", "filemd5"))
					{
						String update = "ALTER TABLE t_offlinefile ADD filemd5 text ";
						db.execSQL(update);
					}
					if (!checkColumnExists(db, "t_offlinefile", "requestid"))
					{
						String update = "ALTER TABLE t_offlinefile ADD requestid text ";
						db.execSQL(update);
					}
					// The only break in the version chain; a new step must go before it.
					break;
				}
				// oldVersion 0 or any value above 27 matches no case, so no change is made.
				default:
					break;
			}

		}

		private void dropAllTables(SQLiteDatabase db)
		{
			// Drops each table onCreate creates except t_offlinefile, using "if exists" so missing
			// tables cause no error; indexes go with their tables.
			String sql = "DROP TABLE IF EXISTS t_userinfo";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_depart";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_company";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_departrelation";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_treenode";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS call_record";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_friendgroup";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_friendrelation";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_group";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_grouprelation";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_userimage";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_chatrecord";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_contactrecord";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_org";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_groupreceivemsg";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_unituserinfo";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_sysmsg";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_friendsysmsg";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_groupsysmsg";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_uace";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_location";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_voipcallrecord";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_notice";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_attachment";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_tm_tmcontactrecord";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_channel";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_pushmessage";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_video";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_chat_msg_key";
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS t_chat_msg_key_interval";
			db.execSQL(sql);
		}
	}
}
