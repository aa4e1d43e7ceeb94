/*
 * Keeps user records in t_unituserinfo, addressed by user_id and also searchable by nbr, name,
 * pinyin and remark. Lists and keyword searches read rows with SimpleUserInfoBeanMapper, which
 * fills a few identity and sort columns. Single lookups use UserInfoBeanMapper, which reads the
 * full profile. Single-user writes go through userInfoToValues, while the bulk path binds one
 * compiled insert-or-replace statement per user inside one transaction.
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
import cn.calnotra.db.dao.UnitUserInfoDao;
import cn.calnotra.db.table.UnitUserInfoTable;

import java.util.List;

public class UnitUserInfoDaoImpl extends BaseDao implements UnitUserInfoDao {

	/**
	 * Fills only nbr, byname (as nick name), pinyin, pinyin2 and user_id, the columns the list and
	 * search results need.
	 */
	private static final class SimpleUserInfoBeanMapper implements RowMapper<UserInfoBean> {
		public UserInfoBean mapRow(Cursor cursor, int rowNum) {
			UserInfoBean userInfo = new UserInfoBean();
			if (null != cursor && cursor.getCount() > 0) {
				userInfo.simbaid = cursor.getInt(cursor.getColumnIndex("nbr"));
				userInfo.setNickName(cursor.getString(cursor.getColumnIndex("byname")));
				userInfo.pinyin=cursor.getString(cursor.getColumnIndex("pinyin"));
				userInfo.pinyin2=cursor.getString(cursor.getColumnIndex("pinyin2"));
			}
			userInfo.userid = cursor.getInt(cursor.getColumnIndex("user_id"));
			return userInfo;
		}
	}

	/**
	 * Reads the profile for single lookups, with byname going to the nick name and depart_id to
	 * parentDepartId; nickname, remark and tel_fix_ext are not read.
	 */
	private static final class UserInfoBeanMapper implements RowMapper<UserInfoBean> {
		public UserInfoBean mapRow(Cursor cursor, int rowNum) {
			UserInfoBean userInfo = new UserInfoBean();
			if (null != cursor && cursor.getCount() > 0) {
				userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				userInfo.simbaid = cursor.getInt(cursor.getColumnIndex("nbr"));
				userInfo.setNickName(cursor.getString(cursor.getColumnIndex("byname")));
				userInfo.email = cursor.getString(cursor.getColumnIndex("email"));
				userInfo.workPhone = cursor.getString(cursor.getColumnIndex("tel_fix_work"));
				userInfo.face = cursor.getString(cursor.getColumnIndex("face"));
				userInfo.faceUrl = cursor.getString(cursor.getColumnIndex("face_url"));
				userInfo.sex = cursor.getInt(cursor.getColumnIndex("sex"));
				userInfo.userid = cursor.getInt(cursor.getColumnIndex("user_id"));
				userInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				userInfo.homePhone=cursor.getString(cursor.getColumnIndex("tel_fix_home"));
				userInfo.parentDepartId=cursor.getInt(cursor.getColumnIndex("depart_id"));
				userInfo.pinyin=cursor.getString(cursor.getColumnIndex("pinyin"));
				userInfo.pinyin2=cursor.getString(cursor.getColumnIndex("pinyin2"));
				userInfo.headship=cursor.getString(cursor.getColumnIndex("headship"));
				userInfo.loginName = cursor.getString(cursor.getColumnIndex("login_name"));
			}
			return userInfo;
		}
	}

	/**
	 * Writes every user with insert or replace inside one transaction; any exception stops the
	 * loop and rolls back all rows of this call, and a null db does nothing.
	 */
	public void insertOrReplaceUser(List<UserInfoBean> list) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (null != db) {
			try {
				String sql = "insert or replace into "
						+ "t_unituserinfo" + "("
						+ "user_id,nickname,byname,remark,sex,birthday,email,mobile,"
						+ "tel_fix_home,tel_fix_work,tel_fix_ext,depart_id,nbr,"
						+ "pinyin,pinyin2,login_name,headship"
						+ ")"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				int size = list.size();
				for (int i = 0; i < size; i++) {
					UserInfoBean user = list.get(i);
					sqlListStatment.bindLong(1, user.userid);
					// Null strings are bound as empty strings because bindString rejects null;
					// nickname and byname both take getNickName.
					if(user.getNickName()!=null){
						sqlListStatment.bindString(2, user.getNickName());
					}else{
						sqlListStatment.bindString(2,"");
					}
					if(user.getNickName()!=null){
						sqlListStatment.bindString(3, user.getNickName());
					}else{
						sqlListStatment.bindString(3,"");
					}
					// Position 4, remark, is never bound in this loop, so every row written here
					// stores NULL in remark.
					sqlListStatment.bindLong(5, user.sex);
					if(user.birthday!=null){
						sqlListStatment.bindString(6, user.birthday);
					}else{
						sqlListStatment.bindString(6,"");
					}
					if(user.email!=null){
						sqlListStatment.bindString(7, user.email);
					}else{
						sqlListStatment.bindString(7,"");
					}
					if(user.mobile!=null){
						sqlListStatment.bindString(8, user.mobile);
					}else{
						sqlListStatment.bindString(8,"");
					}
					
					if(user.homePhone!=null){
						sqlListStatment.bindString(9, user.homePhone);
					}else{
						sqlListStatment.bindString(9,"");
					}
					
					if(user.workPhone!=null){
						sqlListStatment.bindString(10, user.workPhone);
					}else{
						sqlListStatment.bindString(10,"");
					}
					
					if(user.ext!=null){
						sqlListStatment.bindString(11, user.ext);
					}else{
						sqlListStatment.bindString(11,"");
					}
					// parentDepartId is written to depart_id and simbaid to nbr.
					sqlListStatment.bindLong(12, user.parentDepartId);
					sqlListStatment.bindLong(13, user.simbaid);
					if(user.pinyin!=null){
						sqlListStatment.bindString(14, user.pinyin);
					}else{
						sqlListStatment.bindString(14,"");
					}
					if(user.pinyin2!=null){
						sqlListStatment.bindString(15, user.pinyin2);
					}else{
						sqlListStatment.bindString(15,"");
					}
					if(user.loginName!=null){
						sqlListStatment.bindString(16, user.loginName);
					}else{
						sqlListStatment.bindString(16,"");
					}
					if(user.headship!=null){
						sqlListStatment.bindString(17, user.headship);
					}else{
						sqlListStatment.bindString(17,"");
					}
					sqlListStatment.executeInsert();
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db)
					db.endTransaction();
			}
		}
	}

	/**
	 * nickname and byname both come from getNickName; depart_id, remark, tel_fix_ext and the face
	 * columns are absent, so update leaves them as they were and insert does not supply them.
	 */
	private ContentValues userInfoToValues(UserInfoBean user) {
		ContentValues v = new ContentValues();
		v.put("birthday", user.birthday);
		v.put("byname", user.getNickName());
		v.put("email", user.email);
		v.put("mobile", user.mobile);
		v.put("nickname", user.getNickName());
		v.put("sex", user.sex);
		v.put("tel_fix_work", user.workPhone);
		v.put("tel_fix_home", user.homePhone);
		v.put("nbr", user.simbaid);
		v.put("user_id", user.userid);
		v.put("pinyin", user.pinyin);
		v.put("pinyin2", user.pinyin2);
		v.put("headship", user.headship);
		v.put("login_name", user.loginName);
		return v;
	}

	/**
	 * 根据userid查找出用户
	 * @param userid 
	 * @return UserInfoBean
	 */
	public UserInfoBean searchByUserId(int userid) {
		Query query = new Query();
		query.from("t_unituserinfo", null).where(
				"user_id" + "=?", userid);
		return sqliteTemplate.queryForObject(query, new UserInfoBeanMapper());
	}

	/**
	 * Rewrites the mapped columns of the rows whose user_id matches.
	 */
	public void update(UserInfoBean user) {
		Query query = new Query();
		query.from("t_unituserinfo",
				UnitUserInfoTable.TABLE_COLUMNS).where(
				"user_id" + "=?", user.userid)
				.values(userInfoToValues(user));
		sqliteTemplate.upload(query);
	}

	public void insert(UserInfoBean user) {
		Query query = new Query();
		query.into("t_unituserinfo");
		query.values(userInfoToValues(user));
		// replace adds the row or overwrites one that conflicts on a unique constraint.
		sqliteTemplate.replace(query);
	}

	/**
	 * 根据userid删除一个user
	 * @param userid
	 * @return boolean
	 */
	public boolean deleteOne(int userid) {
		Query query = new Query();
		query.from("t_unituserinfo", null).where(
				"user_id" + "=?", userid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * Sorts by pinyin ignoring case, so abc sorts before ABD.
	 */
	public List<UserInfoBean> searchAll() {
		Query query = new Query();
		query.from("t_unituserinfo", null).orderBy(
				"pinyin"
						+ " COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(query,
				new SimpleUserInfoBeanMapper());
	}

	// 根据关键字模糊搜索用户
	@Override
	public List<UserInfoBean> searchUserByKey(String key) {
		// 转义单引号，防止SQL注入
		String safeKey = key == null ? null : key.replace("'", "''");
		Query query = new Query();
		// Matches the key anywhere in five columns; nbr is compared with LIKE, which SQLite
		// applies to its text form, so key 12 also finds nbr 3120.
		query.from("t_unituserinfo", null).where(
				"nickname" + " like '%" + safeKey
						+ "%' or " + "pinyin"
						+ " like '%" + safeKey + "%' or "
						+ "nbr" + " like '%"
						+ safeKey + "%' or "
						+ "remark" + " like '%"
						+ safeKey + "%' or " + "pinyin2"
						+ " like '%" + safeKey + "%'");
		query.orderBy("nbr" + " ASC");
		return sqliteTemplate.queryForList(query,
				new SimpleUserInfoBeanMapper());
	}
	
	@Override
	public List<UserInfoBean> searchUserByKeyFilteUserid(String key,int userid) {
		// 转义单引号，防止SQL注入
		String safeKey = key == null ? null : key.replace("'", "''");
		Query query = new Query();
		query.from("t_unituserinfo", null)
				.where("nickname" + " like '%" + safeKey + "%' or "
						+ "pinyin" + " like '%" + safeKey + "%' or "
						+ "nbr" + " like '%" + safeKey + "%' or "
						+ "remark" + " like '%" + safeKey + "%' or "
						+ "pinyin2" + " like '%" + safeKey + "%'").where("user_id" + " <> " + 0)
				.where("user_id" + " <> " + userid)
				.orderBy("pinyin2"
						+ " COLLATE NOCASE ASC");
		return sqliteTemplate.queryForList(query,new SimpleUserInfoBeanMapper());
	}

	/**
	 * 根据simbaID查找出用户
	 * @param simba
	 * @return user
	 */
	@Override
	public UserInfoBean searchByUserSimba(int simba) {
		// Looks the user up by the nbr column instead of user_id.
		Query query = new Query();
		query.from("t_unituserinfo", null).where(
				"nbr" + "=?", simba);
		return sqliteTemplate.queryForObject(query, new UserInfoBeanMapper());
	}

	@Override
	public void delete() {
		// No where condition is set, so every user row is removed.
		Query query = new Query();
		query.from("t_unituserinfo", null);
		sqliteTemplate.delete(query);
	}

	/**
	 * 获取用户表中用户总数
	 * @return count
	 */
	@Override
	public int getUserTotal() {
		// Selects count(*) over all rows and reads it back as an int.
		Query query = new Query();
		query.from("t_unituserinfo", new String[] { "count(*)" });
		return sqliteTemplate.queryForInt(query);
	}
}
