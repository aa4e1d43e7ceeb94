/*
 * Reads and writes contact rows in the t_userinfo table, keyed by user_id. The bulk writes
 * (insertOrReplaceUsers, insertOrIgnoreUsers and the list form of deleteUnitUser) compile one
 * SQLiteStatement and run it once per user inside a single transaction, skipping repeated user
 * ids. Single-row work goes through the inherited sqliteTemplate with Query objects. Reads map
 * cursor rows through UserInfoBeanMapper, or through SimpleUserInfoBeanMapper when only number, id
 * and nickname are read. Keyword searches pass the key through escapeSql before building their
 * LIKE clauses.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UserInfoDao;
import cn.calnotra.db.table.UserInfoTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserInfoDaoImpl extends BaseDao implements UserInfoDao {
	private static final String TAG = "UserInfoDaoImpl";

	public void deleteUnitUser(List<UserInfoBean> users) {

		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (db != null) {
			try {
				// The single placeholder is bound to one id per execution, so each distinct user
				// in the list costs one run of the delete statement.
				String sql = "delete from t_userinfo where user_id in(?)";
				SQLiteStatement sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				int len = users.size();

				// Holds the ids already deleted, so an id listed twice is executed only once.
				HashSet<Integer> filtTest = new HashSet<Integer>();

				for (int i = 0; i < len; i++) {
					UserInfoBean user = users.get(i);
					if (!filtTest.contains(user.userid)) {
						filtTest.add(user.userid);
						int userid=user.userid;
						sqlListStatment.bindLong(1, userid);
						sqlListStatment.execute();
					}
				}

				// Marking success before endTransaction commits all deletes together; if a
				// SQLException is thrown inside the loop this line is skipped, and endTransaction
				// in finally rolls the whole batch back.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.endTransaction();
			}
		}

	}

	/**
	 * 保存列表
	 * 
	 * @param users
	 */
	@Override
	public void insertOrReplaceUsers(List<UserInfoBean> users) {

		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (db != null) {
			try {
				// Eighteen columns with one placeholder each. Index 4 (remark) is never bound, so
				// after clearBindings every written row stores null there, and optional strings
				// left null on the bean are also written as null. When a row conflicts on a unique
				// key, insert or replace deletes it and inserts this one, so columns outside this
				// list, such as face and sign, are not carried over.
				String sql = "insert or replace into t_userinfo(user_id,nickname,byname,remark,sex,birthday,email,"
						+ "mobile,tel_fix_home,tel_fix_work,tel_fix_ext,depart_id,nbr,pinyin,pinyin2,login_name,uaceview,headship) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				int len = users.size();

				HashSet<Integer> filtTest = new HashSet<Integer>();

				for (int i = 0; i < len; i++) {
					UserInfoBean user = users.get(i);
					// Only the first bean for a given userid is written; for example ids 5, 8, 5
					// run two inserts, for 5 and 8, using the first bean with id 5.
					if (!filtTest.contains(user.userid)) {
						filtTest.add(user.userid);
						// Unbound columns must be null, not the previous user's values
						sqlListStatment.clearBindings();
						sqlListStatment.bindLong(1, user.userid);
						sqlListStatment.bindString(2, user.getNickName());
						sqlListStatment.bindString(3, user.getNickName());
						sqlListStatment.bindLong(5, user.sex);
						if (user.birthday != null) {
							sqlListStatment.bindString(6, user.birthday);
						}
						if (user.email != null) {
							sqlListStatment.bindString(7, user.email);
						}
						if (user.mobile != null) {
							sqlListStatment.bindString(8, user.mobile);
						}
						if (user.homePhone != null) {
							sqlListStatment.bindString(9, user.homePhone);
						}
						if (user.workPhone != null) {
							sqlListStatment.bindString(10, user.workPhone);
						}
						if (user.ext != null) {
							sqlListStatment.bindString(11, user.ext);
						}
						sqlListStatment.bindLong(12, user.parentDepartId);
						sqlListStatment.bindLong(13, user.simbaid);
						if (user.pinyin != null) {
							sqlListStatment.bindString(14, user.pinyin);
						}
						if (user.pinyin2 != null) {
							sqlListStatment.bindString(15, user.pinyin2);
						}
						if (user.loginName != null) {
							sqlListStatment.bindString(16, user.loginName);
						}
						sqlListStatment.bindLong(17, user.uaceView);
						if (user.headship != null) {
							sqlListStatment.bindString(18, user.headship);
						}
						sqlListStatment.executeInsert();
					}
				}

				// All inserts commit together here; a SQLException from any of them skips this
				// line, so endTransaction rolls the batch back.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.endTransaction();
			}
		}

	}

	/**
	 * 从用户实体转化成ContentValues
	 * 
	 * @param user
	 */
	private ContentValues userInfoToValues(UserInfoBean user) {
		// Values for update: nickname takes getUnitNickName() while byname takes getNickName(),
		// and no face, face_url, remark or headship entries are put.
		ContentValues v = new ContentValues();

		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("mobile", user.mobile);
		v.put("nickname", user.getUnitNickName());
		v.put("sex", user.sex);
		v.put("sign", user.sign);
		v.put("tel_fix_work", user.workPhone);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaid);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		v.put("depart_id", user.parentDepartId);
		return v;
	}
	
	/**
	 * 从联系人实体转化成ContentValues
	 * 
	 * @param user
	 */
	private ContentValues friendRelationToValues(UserInfoBean user) {
		// Differs from userInfoToValues by adding face and face_url and leaving out depart_id, so
		// a row first written through insert gets no depart_id from these values.
		ContentValues v = new ContentValues();

		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("face", user.face);
		v.put("face_url", user.faceUrl);
		v.put("mobile", user.mobile);
		v.put("tel_fix_work", user.workPhone);
		v.put("nickname", user.getUnitNickName());
		v.put("sex", user.sex);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaid);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		v.put("sign", user.sign);

		return v;
	}
	/**
	 * 从群信息实体转化成ContentValues
	 * 
	 * @param user
	 */
	private ContentValues groupRelationToValues(UserInfoBean user) {
		// A narrower set of name and id columns; nickname again comes from getUnitNickName().
		ContentValues v = new ContentValues();
		v.put("nickname", user.getUnitNickName());
		v.put("sex", user.sex);
		v.put("nbr", user.simbaid);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		return v;
	}

	private ContentValues unitUserNameToValues(UserInfoBean user) {
		// Like groupRelationToValues without sex, but nickname comes from getNickName() instead of
		// getUnitNickName().
		ContentValues v = new ContentValues();
		v.put("nickname", user.getNickName());
		v.put("nbr", user.simbaid);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		return v;
	}

	// Doubles single quotes so the key cannot end the SQL string literal
	private static String escapeSql(String key) {
		return key == null ? null : key.replace("'", "''");
	}

	@Override
	public UserInfoBean searchByUserId(int userid) {
		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("user_id=?", userid);

		return this.sqliteTemplate.queryForObject(query, new UserInfoBeanMapper());

	}

	@Override
	public List<UserInfoBean> randomSearch(int limit) {
		Query query = new Query();
		// random() is SQLite's random function, so every call orders the whole table anew and
		// returns up to limit rows in a different order.
		query.from("t_userinfo", null).orderBy(" random() ").limit(limit);
		return this.sqliteTemplate.queryForList(query, new UserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchUserByKey(String key) {
		// Escaping doubles quotes only: o'b becomes o''b and the pattern '%o''b%', while % and _
		// typed in the key still act as LIKE wildcards. The key is matched against nickname,
		// pinyin, nbr, remark and pinyin2; rows with uaceview other than 0 or with user_id 0 are
		// left out, and results sort by pinyin2 ignoring case.
		key = escapeSql(key);
		Query query = new Query();
		query.from("t_userinfo", null).where("uaceview= 0")
				.where("nickname like '%" + key + "%' or pinyin like '%" + key
						+ "%' or nbr like '%" + key + "%' or remark"
						+ " like '%" + key + "%' or pinyin2 like '%" + key + "%'")
				.where("user_id <> 0").orderBy("pinyin2 COLLATE NOCASE ASC");
		return this.sqliteTemplate.queryForList(query, new SimpleUserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchUserByKey(String key, int itemCount) {
		// Same search as the one-argument form, but at most itemCount rows come back.
		key = escapeSql(key);
		Query query = new Query();
		query.from("t_userinfo", null).where("uaceview= 0")
				.where("nickname like '%" + key + "%' or pinyin like '%" + key
						+ "%' or nbr like '%" + key + "%' or remark"
						+ " like '%" + key + "%' or pinyin2 like '%" + key + "%'")
				.where("user_id <> 0").limit(itemCount)
						.orderBy("pinyin2 COLLATE NOCASE ASC");
		return this.sqliteTemplate.queryForList(query, new SimpleUserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userId) {
		// Adds a filter leaving out userId itself, and maps each row with the full
		// UserInfoBeanMapper rather than the three-field one.
		key = escapeSql(key);
		Query query = new Query();
		query.from("t_userinfo", null).where("uaceview= 0")
				.where("nickname like '%" + key + "%' or pinyin like '%" + key
						+ "%' or nbr like '%" + key + "%' or remark"
						+ " like '%" + key + "%' or pinyin2 like '%" + key + "%'")
				.where("user_id <> 0").where("user_id <> " + userId)
				.orderBy("pinyin2 COLLATE NOCASE ASC");
		return this.sqliteTemplate.queryForList(query, new UserInfoBeanMapper());
	}

	@Override
	public void update(UserInfoBean user) {

		Query query = new Query();
		query.from("t_userinfo", UserInfoTable.TABLE_COLUMNS);
		// Only rows whose user_id equals the bean's userid are targeted; the values come from
		// userInfoToValues.
		query.where("user_id=?", user.userid).values(userInfoToValues(user));

		this.sqliteTemplate.upload(query);
	}

	@Override
	public void insert(UserInfoBean user) {
		// A userid of 0 is ignored, so nothing is written for it here.
		if (user.userid != 0) {

			SQLiteDatabase db = SimbaDatabase.getDb(false);

			if (db != null) {
				// Existence check: a found row goes through update, which writes the
				// userInfoToValues columns and so leaves face and face_url as they were; a missing
				// row is written via friendRelationToValues and replace.
				Cursor cursor = db.query("t_userinfo", null, "user_id = ? ", new String[] {
						"" + user.userid }, null, null, null);
				if (cursor != null && cursor.getCount() != 0) {
					// 表中有数据
					update(user);
				} else {
					Query query = new Query();
					query.into("t_userinfo");
					query.values(friendRelationToValues(user));

					this.sqliteTemplate.replace(query);
				}

				if (cursor != null)
					cursor.close();
			}

		}
	}

	@Override
	public UserInfoBean searchBySimbaNum(int simbaNum) {
		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("nbr=?", simbaNum);

		return this.sqliteTemplate.queryForObject(query, new UserInfoBeanMapper());
	}

	@Override
	public List<UserInfoBean> searchAllByASC_alphalet() {
		Query query = new Query();
		// Keeps rows with uaceview 0 and nbr not 0, sorted by pinyin2 without regard to case.
		query.from("t_userinfo", null).where("uaceview= 0").where("nbr<> ?", 0)
				.orderBy("pinyin2 COLLATE NOCASE ASC");
		return this.sqliteTemplate.queryForList(query, new UserInfoBeanMapper());
	}

	@Override
	public boolean deleteByUserId(int userid) {
		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("user_id=?", userid);

		return this.sqliteTemplate.delete(query);
	}
	
	@Override
	public void deleteUnitUser() {
		Query query = new Query();
		query.from("t_userinfo", null);
		// Removes every row with a non-zero depart_id, keeping rows whose depart_id is 0.
		query.where("depart_id <> 0");

		this.sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteByUserIds(Set<Integer> useridSet) {
		// Builds the IN list by hand: a set holding 3 and 7 gives "(3,7)" in the set's iteration
		// order, and an empty set gives "()", so the where clause becomes user_id in ().
		StringBuffer str = new StringBuffer();
		int i = 0;
		for (Integer userid : useridSet) {
			if (0 == i) {
				str.append("(");
				str.append(userid);
			} else {
				str.append(",");
				str.append(userid);
			}
			i++;
		}
		if (i > 0) {
			str.append(")");
		} else {
			str.append("()");
		}

		Query query = new Query();
		query.from("t_userinfo", null);
		query.where("user_id in " + str.toString());

		return this.sqliteTemplate.delete(query);
	}

	@Override
	public int getUserTotal() {
		Query query = new Query();
		// Selects count(*) as the only column so queryForInt can read the table's row count.
		query.from("t_userinfo", new String[] { "count(*)" });

		return this.sqliteTemplate.queryForInt(query);
	}

	@Override
	public void insertOrIgnoreUsers(List<UserInfoBean> users) {
		System.currentTimeMillis();

		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (db != null) {
			try {
				// Same statement and bindings as insertOrReplaceUsers, but with insert or ignore a
				// row that conflicts on a unique key is left as it is and the new values are
				// dropped.
				String sql = "insert or ignore into t_userinfo(user_id,nickname,byname,remark,sex,birthday,email,"
						+ "mobile,tel_fix_home,tel_fix_work,tel_fix_ext,depart_id,nbr,pinyin,pinyin2,login_name,uaceview,headship) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				int len = users.size();

				HashSet<Integer> filtTest = new HashSet<Integer>();

				for (int i = 0; i < len; i++) {
					UserInfoBean user = users.get(i);
					// Repeated user ids are skipped here too, keeping the first bean for each.
					if (!filtTest.contains(user.userid)) {
						filtTest.add(user.userid);
						// Unbound columns must be null, not the previous user's values
						sqlListStatment.clearBindings();
						sqlListStatment.bindLong(1, user.userid);
						sqlListStatment.bindString(2, user.getNickName());
						sqlListStatment.bindString(3, user.getNickName());
						sqlListStatment.bindLong(5, user.sex);

						if (user.birthday != null) {
							sqlListStatment.bindString(6, user.birthday);
						}
						if (user.email != null) {
							sqlListStatment.bindString(7, user.email);
						}
						if (user.mobile != null) {
							sqlListStatment.bindString(8, user.mobile);
						}
						if (user.homePhone != null) {
							sqlListStatment.bindString(9, user.homePhone);
						}
						if (user.workPhone != null) {
							sqlListStatment.bindString(10, user.workPhone);
						}
						if (user.ext != null) {
							sqlListStatment.bindString(11, user.ext);
						}
						sqlListStatment.bindLong(12, user.parentDepartId);
						sqlListStatment.bindLong(13, user.simbaid);
						if (user.pinyin != null) {
							sqlListStatment.bindString(14, user.pinyin);
						}
						if (user.pinyin2 != null) {
							sqlListStatment.bindString(15, user.pinyin2);
						}
						if (user.loginName != null) {
							sqlListStatment.bindString(16, user.loginName);
						}
						sqlListStatment.bindLong(17, user.uaceView);
						if (user.headship != null) {
							sqlListStatment.bindString(18, user.headship);
						}
						sqlListStatment.executeInsert();
					}
				}

				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.endTransaction();
			}
		}
	}

	// 联系人行
	private static final class UserInfoBeanMapper implements RowMapper<UserInfoBean> {

		@Override
		public UserInfoBean mapRow(Cursor rs, int rowNum) {

			UserInfoBean userInfo = new UserInfoBean();

			// A null or empty cursor gives a bean with default fields instead of null. Otherwise
			// fifteen columns are read, including face and face_url but not byname, remark,
			// tel_fix_ext, login_name, uaceview or headship; nickname is stored through
			// setNickName.
			if (rs != null && rs.getCount() > 0) {
				userInfo.birthday = rs.getString(rs.getColumnIndex("birthday"));
				userInfo.simbaid = rs.getInt(rs.getColumnIndex("nbr"));
				userInfo.email = rs.getString(rs.getColumnIndex("email"));
				userInfo.workPhone = rs.getString(rs.getColumnIndex("tel_fix_work"));
				userInfo.face = rs.getString(rs.getColumnIndex("face"));
				userInfo.faceUrl = rs.getString(rs.getColumnIndex("face_url"));
				userInfo.sex = rs.getInt(rs.getColumnIndex("sex"));
				userInfo.sign = rs.getString(rs.getColumnIndex("sign"));
				userInfo.userid = rs.getInt(rs.getColumnIndex("user_id"));
				userInfo.mobile = rs.getString(rs.getColumnIndex("mobile"));
				userInfo.homePhone = rs.getString(rs.getColumnIndex("tel_fix_home"));
				userInfo.setNickName(rs.getString(rs.getColumnIndex("nickname")));
				userInfo.parentDepartId = rs.getInt(rs.getColumnIndex("depart_id"));
				userInfo.pinyin = rs.getString(rs.getColumnIndex("pinyin"));
				userInfo.pinyin2 = rs.getString(rs.getColumnIndex("pinyin2"));
			}
			return userInfo;
		}
	}

	// 单位成员与单位群的一行
	private static final class SimpleUserInfoBeanMapper implements RowMapper<UserInfoBean> {

		@Override
		public UserInfoBean mapRow(Cursor rs, int rowNum) {

			UserInfoBean userInfo = new UserInfoBean();

			// Reads just nbr, user_id and nickname, so beans built by the searches using this
			// mapper carry only these three fields.
			if (rs != null && rs.getCount() > 0) {
				userInfo.simbaid = rs.getInt(rs.getColumnIndex("nbr"));
				userInfo.userid = rs.getInt(rs.getColumnIndex("user_id"));
				userInfo.setNickName(rs.getString(rs.getColumnIndex("nickname")));
			}
			return userInfo;
		}
	}
}
