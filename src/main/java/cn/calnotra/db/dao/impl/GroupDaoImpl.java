/*
 * Keeps group records in t_group, converting between GroupBean and column values. Bulk loading
 * runs db.replace for each bean inside one SQLiteDatabase transaction, and the other reads and
 * writes build Query objects for the inherited sqliteTemplate. Full lookups use GroupMapper, which
 * fills every stored field, while the name searches use SimpleGroupMapper, which fills only gid,
 * name, pic and type.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.GroupDao;

import java.util.ArrayList;
import java.util.List;

public class GroupDaoImpl extends BaseDao implements GroupDao{
	
	/**
	 * Fetches a single group by gid and maps all stored columns with GroupMapper.
	 */
	@Override
	public GroupBean searchById(int groupId) {
		Query query = new Query();
		query.from("t_group").where("gid =? ", groupId).orderBy("groupname DESC  ");
		return sqliteTemplate.queryForObject(query, new GroupMapper());
	}

	/**
	 * A null list returns at once. The inner finally always ends the transaction, and because
	 * setTransactionSuccessful follows the loop, an exception on any bean rolls back the whole
	 * batch; the outer catch then prints it, so the caller gets no exception.
	 */
	@Override
	public void inserts(ArrayList<GroupBean> gs) {
		if (gs == null){
			return;
		}
		try {
			SQLiteDatabase db = SimbaDatabase.getDb(true);
			if(db!=null){
				db.beginTransaction();
				try {
				int size = gs.size();
				for (int j = 0; j < size; j++) {
					GroupBean groupBean = gs.get(j);
					// replace overwrites an existing row that conflicts on a uniqueness constraint
					// instead of failing.
					db.replace("t_group", null, groupToValues(groupBean));
				}
				db.setTransactionSuccessful();
				// 设置事务标志为成功，当结束事务时就会提交事务
				} finally {
				db.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes all twelve columns from groupToValues to sqliteTemplate.upload; no where clause is
	 * set on this query.
	 */
	@Override
	public void update(GroupBean bean) {
		Query query = new Query();
		query.into("t_group").values(groupToValues(bean));
		sqliteTemplate.upload(query);
	}

	@Override
	public void insert(GroupBean group) {
		Query query = new Query();
		query.into("t_group").values(groupToValues(group));
		sqliteTemplate.replace(query);
	}
	
	/**
	 * Returns groups of one type, with orderBy called for groupname and then for gid, both
	 * descending.
	 */
	@Override
	public List<GroupBean> searchByType(int type) {
		Query query = new Query();
		query.from("t_group").where("type =? ", type).orderBy("groupname DESC  ").orderBy("gid DESC ");
		return sqliteTemplate.queryForList(query, new GroupMapper());
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_group");
		sqliteTemplate.delete(query);
	}

	/**
	 * The key is wrapped in % so any group whose name contains it matches, e.g. key "ab" becomes
	 * "%ab%"; a % or _ inside the key also acts as a LIKE wildcard, and a null key becomes the
	 * text "%null%". Results use SimpleGroupMapper, so only gid, name, pic and type are filled.
	 */
	@Override
	public List<GroupBean> searchByKey(String key) {
		Query query = new Query();
		query.from("t_group", null).where("groupname like ?", "%"+key+"%").orderBy("type DESC ");
		return sqliteTemplate.queryForList(query, new SimpleGroupMapper());
	}
	
	/**
	 * Same substring match as the one-argument form, with an added condition on type.
	 */
	@Override
	public List<GroupBean> searchByKey(String key, int groupType) {
		Query query = new Query();
		query.from("t_group", null).where("groupname like ?", "%"+key+"%").where("type = ? ", groupType).orderBy("type DESC ");
		return sqliteTemplate.queryForList(query, new SimpleGroupMapper());
	}

	/**
	 * Returns every group ordered by type descending, with all fields mapped.
	 */
	@Override
	public List<GroupBean> searchAll() {
		Query query = new Query();
		query.from("t_group", null).orderBy("type DESC ");
		return sqliteTemplate.queryForList(query, new GroupMapper());
	}

	/**
	 * Column names must match those read by GroupMapper and SimpleGroupMapper.
	 */
	private ContentValues groupToValues(GroupBean group) {
		ContentValues v = new ContentValues();
		v.put("gid", group.gid);
		v.put("groupname", group.groupName);
		v.put("auth_flag", group.auth_flag);
		v.put("broadcast", group.broadcast);
		v.put("clan_buddy_version", group.clan_buddy_version);
		v.put("memo", group.memo);
		v.put("pic", group.pic);
		v.put("synopsis", group.synopsis);
		v.put("tdbs", group.tdbs);
		v.put("type", group.type);
		v.put("ver", group.ver);
		v.put("creator", group.creator);
		return v;
	}
	
	@Override
	public void deleteByGid(int gid) {
		Query query = new Query();
		query.from("t_group").where("gid = ?" , gid);
		sqliteTemplate.delete(query);
	}
	
	/**
	 * Reads only four columns, so the other GroupBean fields keep their defaults; a null or empty
	 * cursor yields a bean with no fields set.
	 */
	private static final class SimpleGroupMapper implements RowMapper<GroupBean> {
		@Override
		public GroupBean mapRow(Cursor cursor, int rowNum) {
			GroupBean group = new GroupBean();
			if(cursor != null && cursor.getCount() > 0) {
				group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
				group.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
				group.pic = cursor.getInt(cursor.getColumnIndex("pic"));
				group.type = cursor.getInt(cursor.getColumnIndex("type"));
			}
			return group;
		}
	}
	
	/**
	 * Fills every stored column; a null or empty cursor yields a default bean rather than null.
	 */
	private static final class GroupMapper implements RowMapper<GroupBean> {
		@Override
		public GroupBean mapRow(Cursor cursor, int rowNum) {
			GroupBean group = new GroupBean();
			if(cursor != null && cursor.getCount() > 0) {
				group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
				group.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
				group.auth_flag = cursor.getInt(cursor.getColumnIndex("auth_flag"));
				group.broadcast = cursor.getString(cursor.getColumnIndex("broadcast"));
				group.clan_buddy_version = cursor.getString(cursor.getColumnIndex("clan_buddy_version"));
				group.creator = cursor.getString(cursor.getColumnIndex("creator"));
				group.memo = cursor.getString(cursor.getColumnIndex("memo"));
				group.pic = cursor.getInt(cursor.getColumnIndex("pic"));
				group.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
				group.tdbs = cursor.getInt(cursor.getColumnIndex("tdbs"));
				group.type = cursor.getInt(cursor.getColumnIndex("type"));
				group.ver = cursor.getString(cursor.getColumnIndex("ver"));
			}
			return group;
		}
	}
}
