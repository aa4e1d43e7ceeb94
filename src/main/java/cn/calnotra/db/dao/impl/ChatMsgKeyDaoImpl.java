/*
 * Stores per-conversation message keys in the t_chat_msg_key table, looked up by sessionid,
 * ccuserid and contactType. insert writes through the inherited sqliteTemplate with replace.
 * search fetches a single matching row, and searchAll lists every key of one contact type.
 * chatMsgKeyBeanToValues and ChatMsgKeyBeanMapper convert the same six columns between the bean
 * and the table.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.ChatMsgKeyDao;

import java.util.List;

public class ChatMsgKeyDaoImpl extends BaseDao implements ChatMsgKeyDao  {

	private static final String TAG = ChatMsgKeyDaoImpl.class.getName();


	@Override
	public void insert(ChatMsgKeyBean chatMsgKeyBean) {
		Query q = new Query();
		q.into("t_chat_msg_key");
		q.values(chatMsgKeyBeanToValues(chatMsgKeyBean));
		sqliteTemplate.replace(q);
	}

	@Override
	public ChatMsgKeyBean search(int sessionid, int ccuserid, int contactType) {
		Query query = new Query();
		query.from("t_chat_msg_key", null);
		query.where("sessionid" + " = ?", sessionid);
		query.where("ccuserid" + " = ?", ccuserid);
		query.where("contactType" + " = ?", contactType);
		// The limit 0,1 means offset 0 and one row, so at most the first matching key is read.
		query.limit("0,1");
		return sqliteTemplate.queryForObject(query,
				new ChatMsgKeyBeanMapper());
	}

	@Override
	public List<ChatMsgKeyBean> searchAll(int contactType) {
		Query query = new Query();
		query.from("t_chat_msg_key", null);
		query.where("contactType" + " = ?", contactType);
		return sqliteTemplate.queryForList(query,
				new ChatMsgKeyBeanMapper());
	}

	private ContentValues chatMsgKeyBeanToValues(
			ChatMsgKeyBean chatMsgKey) {
		ContentValues cv = new ContentValues();
		// Numeric ids and counters are boxed as Long before being put, while the mapper reads
		// sessionid and ccuserid back with getInt.
		cv.put("sessionid", Long.valueOf(chatMsgKey.sessionid));
		cv.put("seq", Long.valueOf(chatMsgKey.seq));
		cv.put("ccuserid", Long.valueOf(chatMsgKey.ccuserid));
		cv.put("timeStamp", Long.valueOf(chatMsgKey.timeStamp));
		cv.put("contactType", chatMsgKey.contactType);
		cv.put("msgKey", chatMsgKey.msgKey);
		return cv;
	}
	
    private static final class ChatMsgKeyBeanMapper implements
			RowMapper<ChatMsgKeyBean> {
		public ChatMsgKeyBean mapRow(Cursor cursor, int index) {
			ChatMsgKeyBean chatMsgKeyBean = new ChatMsgKeyBean();
			// A null or empty cursor produces a bean with default values rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				chatMsgKeyBean.sessionid = cursor.getInt(cursor
						.getColumnIndex("sessionid"));
				chatMsgKeyBean.ccuserid = cursor.getInt(cursor
						.getColumnIndex("ccuserid"));
				chatMsgKeyBean.contactType = cursor.getInt(cursor
						.getColumnIndex("contactType"));
				chatMsgKeyBean.timeStamp = cursor.getLong(cursor
						.getColumnIndex("timeStamp"));
				chatMsgKeyBean.seq = cursor.getLong(cursor
						.getColumnIndex("seq"));
				chatMsgKeyBean.msgKey = cursor.getString(cursor
						.getColumnIndex("msgKey"));
			}
			return chatMsgKeyBean;
		}

	}
}
