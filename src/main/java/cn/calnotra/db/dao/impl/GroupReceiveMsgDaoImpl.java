package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.GroupReceiveMsgBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.GroupReceiveMsgDao;

/**
 * DAO for t_groupreceivemsg, one row per group whose receive setting was changed. receive 1 means
 * the group's messages are not received.
 */
public class GroupReceiveMsgDaoImpl extends BaseDao implements GroupReceiveMsgDao {

	@Override
	public GroupReceiveMsgBean search(int gid) {
		Query query = new Query();
		query.from("t_groupreceivemsg", null).where("gid=?", gid);
		return sqliteTemplate.queryForObject(query, new GroupReceiveMsgMapper());
	}

	@Override
	public void insert(GroupReceiveMsgBean groupReceiveMsg) {
		Query query = new Query();
		query.into("t_groupreceivemsg").values(groupReceiveMsgToValues(groupReceiveMsg));
		// gid is the primary key, so the group's earlier setting is replaced.
		sqliteTemplate.replace(query);
	}

	private ContentValues groupReceiveMsgToValues(GroupReceiveMsgBean groupReceiveMsg) {
		ContentValues v = new ContentValues();
		v.put("gid", groupReceiveMsg.gid);
		v.put("receive", groupReceiveMsg.receive);
		return v;
	}

	private static final class GroupReceiveMsgMapper implements RowMapper<GroupReceiveMsgBean> {
		@Override
		public GroupReceiveMsgBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null, which callers read as "messages are received".
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			GroupReceiveMsgBean groupReceiveMsg = new GroupReceiveMsgBean();
			groupReceiveMsg.gid = cursor.getInt(cursor.getColumnIndex("gid"));
			groupReceiveMsg.receive = cursor.getInt(cursor.getColumnIndex("receive"));
			return groupReceiveMsg;
		}
	}
}
