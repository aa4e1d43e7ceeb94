/*
 * Manages group membership rows in t_grouprelation, each tying a userid to a gid together with
 * member details such as name, nbr, sex, popedom_flag, person_label and group_type. Bulk loading
 * binds a compiled insert-or-replace statement inside one SQLiteDatabase transaction, and the
 * single insert calls db.replace directly. The remaining operations build Query objects for the
 * inherited sqliteTemplate. friendRelationToValues and GroupRelationMapper convert between
 * GroupRelationBean and the eight columns, and the count and user-list queries read a single int
 * through queryForInt.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.GroupRelationDao;

import java.util.List;

public class GroupRelationDaoImpl extends BaseDao implements GroupRelationDao{
	
	
	/**
	 * No where clause is set, so the delete carries no filter on the table.
	 */
	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_grouprelation", null);
		sqliteTemplate.delete(query);
	}
	
	/**
	 * Both ids are turned into strings and bound as an array to the two placeholders, gid first
	 * and userid second.
	 */
	@Override
	public void delete(int gid, int userId) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("gid = ? AND userid = ?", new String[]{""+gid , ""+userId});
		sqliteTemplate.delete(query);
	}
	
	@Override
	public void deleteByGid(int gid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("gid = ?", ""+gid);
		sqliteTemplate.delete(query);
	}
	
	/**
	 * Returns without work when the database is null or the list is null or empty.
	 * setTransactionSuccessful comes after the loop, so an SQLException on any row lets
	 * endTransaction roll back the whole batch.
	 */
	@Override
	public void inserts(List<GroupRelationBean> groupRelations) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if(db==null){
			return;
		}
		if(groupRelations==null || groupRelations.size()==0){
			return;
		}
		try {
			String sql = "insert or replace into t_grouprelation(gid,userid,username,nbr,sex,popedom_flag,person_label,group_type) values(?,?,?,?,?,?,?,?)";
			SQLiteStatement sqlListStatment = db.compileStatement(sql);
			db.beginTransaction();
			// 用compileStatement来插入
			int size = groupRelations.size();
			for (int i = 0; i < size; i++) {
				GroupRelationBean groupRelation = groupRelations.get(i);
				// Clearing is needed because username and person_label are bound only when
				// non-null; without it a null value would reuse the previous member's text instead
				// of being stored as NULL.
				sqlListStatment.clearBindings();
				sqlListStatment.bindLong(1, groupRelation.gid);
				sqlListStatment.bindLong(2, groupRelation.userid);
				if(groupRelation.username!=null){
					sqlListStatment.bindString(3, groupRelation.username);
				}
				sqlListStatment.bindLong(4, groupRelation.nbr);
				sqlListStatment.bindLong(5, groupRelation.sex);
				sqlListStatment.bindLong(6, groupRelation.popedom_flag);
				if(groupRelation.person_label!=null){
					sqlListStatment.bindString(7, groupRelation.person_label);
				}
				sqlListStatment.bindLong(8, groupRelation.groupType);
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
	
	@Override
	public List<GroupRelationBean> searchByGid(int gid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("gid=?", gid);
		return sqliteTemplate.queryForList(query, new GroupRelationMapper());
	}
	
	/**
	 * Selects count(*) for the gid, so queryForInt reads the number of member rows; count(*) is 0
	 * for a group with no rows.
	 */
	@Override
	public int searchByMemberCount(int gid) {
		Query query = new Query();
		query.from("t_grouprelation", new String[]{"count(*)"});
		query.where("gid=?", gid);
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public List<GroupRelationBean> searchByUserid(int userid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("userid=?", userid);
		return sqliteTemplate.queryForList(query, new GroupRelationMapper());
	}

	/**
	 * Maps all eight bean fields to columns, with groupType stored as group_type; the names must
	 * match those GroupRelationMapper reads.
	 */
	private ContentValues friendRelationToValues(GroupRelationBean groupRelationBean) {
		ContentValues v = new ContentValues();
		v.put("gid", groupRelationBean.gid);
		v.put("userid", groupRelationBean.userid);
		v.put("nbr", groupRelationBean.nbr);
		v.put("person_label", groupRelationBean.person_label);
		v.put("popedom_flag", groupRelationBean.popedom_flag);
		v.put("sex", groupRelationBean.sex);
		v.put("username", groupRelationBean.username);
		v.put("group_type", groupRelationBean.groupType);
		return v;
	}
	@Override
	public GroupRelationBean search(int gid, int userid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("userid =?", userid).where("gid=?", gid);
		return sqliteTemplate.queryForObject(query, new GroupRelationMapper());
	}
	
	/**
	 * Matches the member by its nbr column, which is compared with the simbaid argument, within
	 * one group.
	 */
	@Override
	public GroupRelationBean searchBySimbaId(int gId, int simbaid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("nbr =?", simbaid).where("gid=?", gId);
		return sqliteTemplate.queryForObject(query, new GroupRelationMapper());
	}

	/**
	 * Rewrites all eight columns of the row selected by userid and gid.
	 */
	@Override
	public void update(GroupRelationBean groupRelation) {
		Query query = new Query();
		query.from("t_grouprelation", null);
		query.where("userid=?", groupRelation.userid).where("gid=?", groupRelation.gid).values(friendRelationToValues(groupRelation));
		sqliteTemplate.upload(query);
	}
	
	@Override
	public void deleteByUserId(int userid) {
		Query query = new Query();
		query.from("t_grouprelation", null).where("userid = ?" , ""+userid);
		sqliteTemplate.delete(query);
	}
	/**
	 * Returns 0 for a null or empty array without querying. Otherwise the ids become a literal
	 * list, e.g. {3, 7} gives "userid in (3,7)", and only gid is selected, so queryForInt returns
	 * a gid taken from the rows of the listed users.
	 */
	@Override
	public int searchGroupByUserids(int grouptype,int[] userids) {
		if(userids==null || userids.length==0){
			return 0;
		}
		Query query = new Query();
		query.from("t_grouprelation", new String[]{"gid"});
		
		StringBuffer useridStr = new StringBuffer();
		for(int i = 0,size = userids.length;i<size;i++){
			if(i==0){
				useridStr.append("(").append(userids[i]);
			}else{
				useridStr.append(",").append(userids[i]);
			}
		}
		useridStr.append(")");
		// the list holds only ints, so it is written into the clause instead of bound as one string
		query.where("userid in " + useridStr.toString());
		int gid = sqliteTemplate.queryForInt(query);
		return gid;
	}
	
	/**
	 * Replaces one member row inside its own transaction; exceptions are printed and not passed on
	 * to the caller.
	 */
	@Override
	public void insert(GroupRelationBean gr) {
		try {
			SQLiteDatabase db = SimbaDatabase.getDb(true);
			if(db!=null){
				db.beginTransaction();
				db.replace("t_grouprelation", null, friendRelationToValues(gr));
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects distinct userid for the group type, so a member in several groups of that type
	 * appears once; the inline mapper fills only userid and leaves the other fields at their
	 * defaults.
	 */
	@Override
	public List<GroupRelationBean> searchAllMember(int type) {
		Query query = new Query();
		query.from("t_grouprelation", new String[]{"distinct userid"});
		query.where("group_type =? ", type);
		return sqliteTemplate.queryForList(query, new RowMapper<GroupRelationBean>(){
			@Override
			public GroupRelationBean mapRow(Cursor cursor, int rowNum) {
				GroupRelationBean groupRelationBean = new GroupRelationBean();
				if(cursor != null && cursor.getCount() > 0) {
					groupRelationBean.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				}
				return groupRelationBean;
			}});
	}
	
	/**
	 * Maps all eight columns; a null or empty cursor yields a default bean rather than null.
	 */
	private static final class GroupRelationMapper implements RowMapper<GroupRelationBean> {
		@Override
		public GroupRelationBean mapRow(Cursor cursor, int rowNum) {
			GroupRelationBean groupRelationBean = new GroupRelationBean();
			if(cursor != null && cursor.getCount() > 0) {
				groupRelationBean.gid = cursor.getInt(cursor.getColumnIndex("gid"));
				groupRelationBean.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				groupRelationBean.nbr = cursor.getInt(cursor.getColumnIndex("nbr"));
				groupRelationBean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
				groupRelationBean.person_label = cursor.getString(cursor.getColumnIndex("person_label"));
				groupRelationBean.popedom_flag = cursor.getInt(cursor.getColumnIndex("popedom_flag"));
				groupRelationBean.username = cursor.getString(cursor.getColumnIndex("username"));
				groupRelationBean.groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
			}
			return groupRelationBean;
		}
	}
}
