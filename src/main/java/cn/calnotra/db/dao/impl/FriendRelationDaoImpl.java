/*
 * Stores and reads rows of t_friendrelation, each linking a userid to a fgid with an optional
 * memo, as FriendRelationBean objects. Bulk loading goes straight to the SQLiteDatabase through
 * one compiled insert-or-replace statement inside a transaction. Single-row writes, deletes,
 * updates and lookups build a Query and pass it to the inherited sqliteTemplate.
 * friendRelationToValues turns a bean into column values for writing, and FriendRelationMapper
 * turns each cursor row back into a bean.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.FriendRelationDao;

import java.util.ArrayList;
import java.util.List;

public class FriendRelationDaoImpl extends BaseDao implements
		FriendRelationDao {

	/**
	 * Writes the whole list as one transaction: the statement is compiled once and rebound for
	 * every bean, and setTransactionSuccessful is only reached after the last executeInsert, so an
	 * SQLException part way through leaves endTransaction to roll back every row of the batch. The
	 * list must be non-null; an empty list commits nothing. Returns early when
	 * SimbaDatabase.getDb(true) gives null.
	 */
	@Override
	public void inserts(ArrayList<FriendRelationBean> friendRelations) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if(db==null){
			return;
		}
		try {
			String sql = "insert or replace into t_friendrelation(fgid,userid,memo) values(?,?,?)";
			SQLiteStatement sqlListStatment = db.compileStatement(sql);
			db.beginTransaction();
			// 用compileStatement来插入
			int size = friendRelations.size();
			for (int i = 0; i < size; i++) {
				FriendRelationBean friendRelation = friendRelations.get(i);
				sqlListStatment.bindLong(1, friendRelation.fgid);
				sqlListStatment.bindLong(2, friendRelation.userid);
				// A null memo is bound as SQL NULL explicitly, because the bindings are not
				// cleared between rows and an untouched parameter 3 would keep the previous bean's
				// memo.
				if (friendRelation.memo == null) {
					sqlListStatment.bindNull(3);
				} else {
					sqlListStatment.bindString(3, friendRelation.memo);
				}
				// Because of insert or replace, a bean that conflicts with an existing row on a
				// uniqueness constraint of the table replaces that row instead of failing.
				sqlListStatment.executeInsert();
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.endTransaction();
			}
		}
	}
	
	/**
	 * No where clause is set, so the delete carries no filter on the table.
	 */
	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_friendrelation", null);
		sqliteTemplate.delete(query);
	}

	/**
	 * Returns the relations whose fgid equals the argument, one bean per row through
	 * FriendRelationMapper.
	 */
	@Override
	public List<FriendRelationBean> search(int fgid) {
		Query query = new Query();
		query.from("t_friendrelation", null).where("fgid=?", fgid);
		return sqliteTemplate.queryForList(query, new FriendRelationMapper());
	}

	/**
	 * Column names here must match those FriendRelationMapper reads back; a null memo is put as a
	 * null value.
	 */
	private ContentValues friendRelationToValues(FriendRelationBean friendRelation) {
		ContentValues v = new ContentValues();
		v.put("fgid", friendRelation.fgid);
		v.put("userid", friendRelation.userid);
		v.put("memo", friendRelation.memo);
		return v;
	}
	
	@Override
	public FriendRelationBean searchByUserId(long userid) {
		Query query = new Query();
		query.from("t_friendrelation", null).where("userid=?", userid);
		return sqliteTemplate.queryForObject(query, new FriendRelationMapper());
	}


	/**
	 * Single-row counterpart of inserts, built from friendRelationToValues and handed to
	 * sqliteTemplate.replace.
	 */
	@Override
	public void insert(FriendRelationBean fr) {
		Query query = new Query();
		query.into("t_friendrelation").values(friendRelationToValues(fr));
		sqliteTemplate.replace(query);
	}
	
	/**
	 * 根据好友id删除相关记录
	 */
	@Override
	public void deleteByUserId(int userId) {
		Query query = new Query();
		query.from("t_friendrelation", null);
		query.where("userid = ? ", userId);
		sqliteTemplate.delete(query);
	}
	/**
	 * Moves relations from one group to another by writing only the fgid column on the rows the
	 * where clause selects; e.g. oldfgid 3 and newfgid 5 rewrites rows with fgid 3 to fgid 5.
	 */
	@Override
	public void updateFriendRelationFgid(int oldfgid, int newfgid) {
		Query query = new Query();
		query.setTable("t_friendrelation");
		query.where("fgid = ?", oldfgid);
		ContentValues values = new ContentValues();
		values.put("fgid", newfgid);
		query.values(values);
		sqliteTemplate.upload(query);
	}

	/**
	 * Narrows the move to one user: both the fgid and the userid conditions are added before the
	 * single fgid value is written.
	 */
	@Override
	public void updateFriendRelation(int userid, int oldfgid, int newfgid) {
		Query query = new Query();
		query.setTable("t_friendrelation");
		query.where("fgid = ?", oldfgid);
		query.where("userid = ?", userid);
		ContentValues values = new ContentValues();
		values.put("fgid", newfgid);
		query.values(values);
		sqliteTemplate.upload(query);
	}
	
	/**
	 * Sets fgid for the user's rows whatever their current group is.
	 */
	@Override
	public void updateFriendRelation(int userid, int newfgid) {
		Query query = new Query();
		query.setTable("t_friendrelation");
		query.where("userid = ?", userid);
		ContentValues values = new ContentValues();
		values.put("fgid", newfgid);
		query.values(values);
		sqliteTemplate.upload(query);
	}
	@Override
	public List<FriendRelationBean> searchAll() {
		Query query = new Query();
		query.from("t_friendrelation", null);
		return sqliteTemplate.queryForList(query, new FriendRelationMapper());
	}
	
	/**
	 * Builds a bean from the cursor's current row; on a null or empty cursor it returns a bean
	 * with default field values instead of null.
	 */
	private static final class FriendRelationMapper implements RowMapper<FriendRelationBean> {
		@Override
		public FriendRelationBean mapRow(Cursor cursor, int rowNum) {
			FriendRelationBean friendRelation = new FriendRelationBean();
			if(cursor != null && cursor.getCount() > 0) {
				friendRelation.fgid = cursor.getInt(cursor.getColumnIndex("fgid"));
				friendRelation.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				friendRelation.memo = cursor.getString(cursor.getColumnIndex("memo"));
			}
			return friendRelation;
		}
	}
}
