package cn.calnotra.db.dao.impl;

import android.database.Cursor;

import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.PushMessageDao;

/**
 * 推送消息 t_pushmessage. A push conversation is named by the messages' msg_type.
 */
public class PushMessageDaoImpl extends BaseDao implements PushMessageDao {

	@Override
	public PushMessageBean searchLastMsg(String msgType) {
		Query query = new Query();
		// id grows with every insert, so the highest id is the newest message.
		query.from("t_pushmessage", null).where("msgtype=?", msgType).orderBy("id DESC").limit(1);
		return sqliteTemplate.queryForObject(query, new PushMessageMapper());
	}

	private static final class PushMessageMapper implements RowMapper<PushMessageBean> {
		@Override
		public PushMessageBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null, so an empty conversation shows no last message.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			PushMessageBean msg = new PushMessageBean();
			msg.sender_name = cursor.getString(cursor.getColumnIndex("sendername"));
			msg.sender_nbr = cursor.getInt(cursor.getColumnIndex("sendernbr"));
			msg.msg_type = cursor.getString(cursor.getColumnIndex("msgtype"));
			msg.busi_code = cursor.getInt(cursor.getColumnIndex("busicode"));
			msg.time = cursor.getLong(cursor.getColumnIndex("time"));
			msg.title = cursor.getString(cursor.getColumnIndex("title"));
			msg.msg_type_url = cursor.getString(cursor.getColumnIndex("msg_type_url"));
			msg.type = cursor.getInt(cursor.getColumnIndex("type"));
			return msg;
		}
	}
}
