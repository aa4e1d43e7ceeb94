/*
 * Persists friend system messages in t_friendsysmsg and reads them back as FriendSysMsg beans, all
 * through Query objects handed to the inherited sqliteTemplate. sysMsgToValues maps bean fields to
 * columns on the way in and FriendSysMsgMapper maps them back, so the two must keep the same
 * column names.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.FriendSysMsgDao;

public class FriendSysMsgDaoImpl extends BaseDao implements FriendSysMsgDao{

	/**
	 * Writes the message with sqliteTemplate.replace, using every column from sysMsgToValues
	 * including the id.
	 */
	@Override
	public void insert(FriendSysMsg fsm) {
		Query query = new Query();
		query.into("t_friendsysmsg").values(sysMsgToValues(fsm));
		sqliteTemplate.replace(query);
	}
	
	/**
	 * Sets the result column of messages matching sender, receiver and type, but the extra result
	 * = 0 condition targets only rows whose result is still 0, so a message that already holds a
	 * non-zero result is left as is; e.g. calling with result 2 on a row holding 1 changes
	 * nothing.
	 */
	@Override
	public void update(int senderid, int receiveid,int type,int result) {
		Query query = new Query();
		query.setTable("t_friendsysmsg");
		query.where("senderid=?",senderid);
		query.where("type=?",type);
		query.where("receiveid=?",receiveid);
		query.where("result=?",0);
		ContentValues values = new ContentValues();
		values.put("result", result);
		
		query.values(values);
		sqliteTemplate.upload(query);
	}
	
	/**
	 * Finds a message by sender, receiver, type and an exact time match; time is a long and must
	 * equal the stored value.
	 */
	@Override
	public FriendSysMsg search(int sendid,int receiveid,int type,long time) {
		Query query = new Query();
		query.from("t_friendsysmsg", null);
		query.where("senderid= ?",sendid);
		query.where("receiveid= ?",receiveid);
		query.where("type= ?",type);
		query.where("time= ?",time);
		return sqliteTemplate.queryForObject(query, new FriendSysMsgMapper());
	}
	
	@Override
	public FriendSysMsg search(String id) {
		Query query = new Query();
		query.from("t_friendsysmsg", null).where("id= ?",id);
		return sqliteTemplate.queryForObject(query, new FriendSysMsgMapper());
	}

	/**
	 * Several field names differ from their columns: receiveNum is stored as receivesimbanum and
	 * senderSimbaNum as sendersimbanum.
	 */
	private ContentValues sysMsgToValues(FriendSysMsg fsm) {
		ContentValues v = new ContentValues();
		v.put("id", fsm.id);
		v.put("authcontent", fsm.authContent);
		v.put("receiveid", fsm.receiveid);
		v.put("receivename", fsm.receiveName);
		v.put("receivesimbanum", fsm.receiveNum);
		v.put("senderid", fsm.senderid);
		v.put("sendername", fsm.senderName);
		v.put("sendersimbanum", fsm.senderSimbaNum);
		v.put("time", fsm.time);
		v.put("type", fsm.type);
		v.put("result", fsm.result);
		return v;
	}
	/**
	 * Returns a bean with default fields when the cursor is null or empty; otherwise reads all
	 * eleven columns, with time read as a long.
	 */
	private static final class FriendSysMsgMapper implements RowMapper<FriendSysMsg> {
		@Override
		public FriendSysMsg mapRow(Cursor cursor, int rowNum) {
			FriendSysMsg fsm = new FriendSysMsg();
			if(cursor != null && cursor.getCount() > 0) {
				fsm.id = cursor.getString(cursor.getColumnIndex("id"));
				fsm.type = cursor.getInt(cursor.getColumnIndex("type"));
				fsm.time = cursor.getLong(cursor.getColumnIndex("time"));
				fsm.receiveid = cursor.getInt(cursor.getColumnIndex("receiveid"));
				fsm.receiveName = cursor.getString(cursor.getColumnIndex("receivename"));
				fsm.receiveNum = cursor.getInt(cursor.getColumnIndex("receivesimbanum"));
				fsm.senderid = cursor.getInt(cursor.getColumnIndex("senderid"));
				fsm.senderName = cursor.getString(cursor.getColumnIndex("sendername"));
				fsm.senderSimbaNum = cursor.getInt(cursor.getColumnIndex("sendersimbanum"));
				fsm.authContent = cursor.getString(cursor.getColumnIndex("authcontent"));
				fsm.result = cursor.getInt(cursor.getColumnIndex("result"));
			}
			return fsm;
		}
	}
}
