/*
 * Saves group system messages to t_groupsysmsg and reads them back, either by id or by five
 * values. sysMsgToValues turns a message into column values for the template's replace.
 * GroupSysMsgMapper turns a result row back into a message. The two translations are written by
 * hand and must agree on column names, several of which differ from the field names.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.GroupSysMsgDao;

/**
 * Reads and writes t_groupsysmsg. insert replaces a stored message with the same id, which is how
 * a handled invitation gets its new result.
 */
public class GroupSysMsgDaoImpl extends BaseDao implements GroupSysMsgDao {

	@Override
	public void insert(GroupSysMsg gsm) {
		Query query = new Query();
		query.into("t_groupsysmsg").values(sysMsgToValues(gsm));
		// replace rather than insert, so saving an existing id overwrites its row instead of
		// failing on the key.
		sqliteTemplate.replace(query);
	}

	@Override
	public GroupSysMsg search(String id) {
		Query query = new Query();
		query.from("t_groupsysmsg", null).where("id= ?", id);
		return sqliteTemplate.queryForObject(query, new GroupSysMsgMapper());
	}

	@Override
	public GroupSysMsg search(int adminUserId, int groupid, int type, long time, int result) {
		// time must equal the stored value exactly.
		Query query = new Query();
		// Five separate where calls, and the interface promises a match on all of them. A message
		// whose stored result moved from 0 to 1 is therefore no longer found when searched with
		// result 0.
		query.from("t_groupsysmsg", null);
		query.where("adminid= ?", adminUserId);
		query.where("groupid= ?", groupid);
		query.where("type= ?", type);
		query.where("time= ?", time);
		query.where("result= ?", result);
		return sqliteTemplate.queryForObject(query, new GroupSysMsgMapper());
	}

	/**
	 * groupType has no column and is not saved.
	 */
	private ContentValues sysMsgToValues(GroupSysMsg gsm) {
		ContentValues v = new ContentValues();
		// Field and column names differ here, for example adminUserId goes to adminid and
		// receiveNum to receivesimbanum. GroupSysMsgMapper must read those same names back.
		v.put("id", gsm.id);
		v.put("type", gsm.type);
		v.put("adminid", gsm.adminUserId);
		v.put("adminsimbanum", gsm.adminSimbaNum);
		v.put("adminname", gsm.adminName);
		v.put("receiveid", gsm.receiveid);
		v.put("receivesimbanum", gsm.receiveNum);
		v.put("receivename", gsm.receiveName);
		v.put("time", gsm.time);
		v.put("result", gsm.result);
		v.put("groupname", gsm.groupName);
		v.put("servid", gsm.servid);
		v.put("picid", gsm.picid);
		v.put("groupid", gsm.groupid);
		return v;
	}

	private static final class GroupSysMsgMapper implements RowMapper<GroupSysMsg> {
		@Override
		public GroupSysMsg mapRow(Cursor cursor, int rowNum) {
			// Because this object is built before the row check, callers detect a miss by
			// inspecting a field, never by comparing with null.
			GroupSysMsg gsm = new GroupSysMsg();
			// An empty cursor yields a GroupSysMsg with default fields, not null, as for
			// FriendSysMsg.
			if (cursor != null && cursor.getCount() > 0) {
				gsm.id = cursor.getString(cursor.getColumnIndex("id"));
				gsm.type = cursor.getInt(cursor.getColumnIndex("type"));
				gsm.adminUserId = cursor.getInt(cursor.getColumnIndex("adminid"));
				gsm.adminSimbaNum = cursor.getInt(cursor.getColumnIndex("adminsimbanum"));
				gsm.adminName = cursor.getString(cursor.getColumnIndex("adminname"));
				gsm.receiveid = cursor.getInt(cursor.getColumnIndex("receiveid"));
				gsm.receiveNum = cursor.getInt(cursor.getColumnIndex("receivesimbanum"));
				gsm.receiveName = cursor.getString(cursor.getColumnIndex("receivename"));
				gsm.time = cursor.getLong(cursor.getColumnIndex("time"));
				gsm.result = cursor.getInt(cursor.getColumnIndex("result"));
				gsm.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
				gsm.servid = cursor.getInt(cursor.getColumnIndex("servid"));
				gsm.picid = cursor.getInt(cursor.getColumnIndex("picid"));
				gsm.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
			}
			return gsm;
		}
	}
}
