package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.SysMessageDao;

import java.util.List;

/**
 * 系统消息 t_sysmsg: one row per friend or group system message, pointing at its details in
 * t_friendsysmsg or t_groupsysmsg through msgid. show is 0 until the message list has been
 * opened.
 */
public class SysMessageDaoImpl extends BaseDao implements SysMessageDao {

	@Override
	public void insert(SysMsgBean sysMsg) {
		Query query = new Query();
		query.into("t_sysmsg").values(sysMsgToValues(sysMsg));
		sqliteTemplate.replace(query);
	}

	@Override
	public List<SysMsgBean> search(int start, int length) {
		Query query = new Query();
		// Newest first, so page 0 holds the latest messages and later pages go back in time.
		query.from("t_sysmsg", null).orderBy("time DESC").limit(start + "," + length);
		return sqliteTemplate.queryForList(query, new SysMsgMapper());
	}

	@Override
	public int searchCount() {
		Query query = new Query();
		query.from("t_sysmsg", new String[] { "count(*)" });
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public SysMsgBean searchLastMsg() {
		Query query = new Query();
		query.from("t_sysmsg", null).orderBy("time DESC").limit(1);
		return sqliteTemplate.queryForObject(query, new SysMsgMapper());
	}

	@Override
	public void updeateShow() {
		Query query = new Query();
		query.setTable("t_sysmsg");
		query.where("show=?", 0);
		ContentValues values = new ContentValues();
		values.put("show", 1);
		query.values(values);
		sqliteTemplate.upload(query);
	}

	@Override
	public void deleteAll() {
		Query query = new Query();
		query.from("t_sysmsg", null);
		sqliteTemplate.delete(query);
	}

	/**
	 * mContent has no column and is not saved.
	 */
	private ContentValues sysMsgToValues(SysMsgBean sysMsg) {
		ContentValues v = new ContentValues();
		v.put("id", sysMsg.id);
		v.put("type", sysMsg.type);
		v.put("msgid", sysMsg.msgid);
		v.put("time", sysMsg.time);
		v.put("show", 0);
		return v;
	}

	private static final class SysMsgMapper implements RowMapper<SysMsgBean> {
		@Override
		public SysMsgBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null, so an empty table shows no last message.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			SysMsgBean sysMsg = new SysMsgBean();
			sysMsg.id = cursor.getString(cursor.getColumnIndex("id"));
			sysMsg.type = cursor.getInt(cursor.getColumnIndex("type"));
			sysMsg.msgid = cursor.getString(cursor.getColumnIndex("msgid"));
			sysMsg.time = cursor.getLong(cursor.getColumnIndex("time"));
			return sysMsg;
		}
	}
}
