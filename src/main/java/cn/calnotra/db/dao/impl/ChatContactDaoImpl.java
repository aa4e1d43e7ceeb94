/*
 * Tracks the recent chat contact list in the t_contactrecord table, where rows are addressed by
 * the sessionid, type and ccuserid triple. insert writes with replace through the inherited
 * sqliteTemplate, stamping the current time when the bean has none. The list queries put pinned
 * contacts (settop) first and then the newest time, capping results at 150, 50 or 30 rows.
 * getSetTopCount reports how many rows are pinned.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.ChatContactDao;

import java.util.List;

/**
 * 聊天联系人
 */
public class ChatContactDaoImpl extends BaseDao implements ChatContactDao {
	@Override
	public void insert(ChatContactBean chatContact) {
		Query query = new Query();
		query.into("t_contactrecord");
		query.values(contactToValues(chatContact));
		sqliteTemplate.replace(query);
	}

	@Override
	public List<ChatContactBean> searchContact() {
		Query query = new Query();
		// Sorting by settop DESC before time DESC puts any pinned contact ahead of unpinned ones
		// regardless of age; only the first 150 rows are returned.
		query.from("t_contactrecord")
				.orderBy("settop DESC , time DESC ")
				.limit(150);// 可配置所需的联系人数量
		return sqliteTemplate.queryForList(query, new ChatContactMapper());
	}

	@Override
	public List<ChatContactBean> searchChatContact() {
		Query query = new Query();
		query.from("t_contactrecord");
		// The type filter is literal SQL text that lists the five contact types shown in chat;
		// rows of any other type are left out of this list.
		query.where("type =  4 OR type =  3 OR type =  1 OR type =  7 OR type =  2");
		query.orderBy("settop DESC , time DESC ").limit(
				50);// 可配置所需的联系人数量
		return sqliteTemplate.queryForList(query, new ChatContactMapper());
	}

	@Override
	public void deleteAllContact() {
		Query query = new Query();
		query.from("t_contactrecord");
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteContact(ChatContactBean contact) {
		Query query = new Query();
		query.from("t_contactrecord").where(
				"sessionid" + "=?",
				contact.getSessionId());
		// sessionid, type and ccuserid together select the row to delete. The overload below takes
		// the same three keys as plain ints.
		query.where("type" + "=?", contact.type);
		query.where("ccuserid" + "=?",
				contact.ccuserid);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteContact(int sessionid, int ccuserid, int type) {
		Query query = new Query();
		query.from("t_contactrecord").where(
				"sessionid" + "=?", sessionid);
		query.where("type" + "=?", type);
		query.where("ccuserid" + "=?", ccuserid);
		sqliteTemplate.delete(query);
	}

	@Override
	public ChatContactBean searchContact(int sessionid, int ccuserid, int type) {
		Query query = new Query();
		query.from("t_contactrecord").where(
				"sessionid" + "=?", sessionid);
		query.where("type" + "=?", type);
		query.where("ccuserid" + "=?", ccuserid);

		return sqliteTemplate.queryForObject(query, new ChatContactMapper());
	}

	private ContentValues contactToValues(ChatContactBean contact) {
		ContentValues cv = new ContentValues();
		cv.put("sessionid", contact.getSessionId());
		cv.put("type", contact.type);
		// A time of 0 means unset, so the current millisecond time is stored instead. This also
		// moves the contact toward the top of the time-ordered lists.
		if (contact.time == 0) {
			cv.put("time",
					System.currentTimeMillis());
		} else {
			cv.put("time", contact.time);
		}
		cv.put("name",
				contact.getContactName());
		cv.put("ccuserid", contact.ccuserid);
		cv.put("settop", contact.setTop);
		return cv;
	}

	@Override
	public List<ChatContactBean> searchContactByContactType(int contactType) {
		Query query = new Query();
		query.from("t_contactrecord")
				.where("type" + "=?", contactType)
				.orderBy("settop DESC , time DESC ")
				.limit(30);// 可配置所需的联系人数量
		return sqliteTemplate.queryForList(query, new ChatContactMapper());
	}

	@Override
	public int getSetTopCount() {
		Query query = new Query();
		// Selecting count(*) yields a single integer column, which queryForInt reads as the number
		// of contacts with settop greater than 0.
		query.from("t_contactrecord", new String[] { "count(*)" })
				.where("settop" + ">0");
		return sqliteTemplate.queryForInt(query);
	}

	private static final class ChatContactMapper implements
			RowMapper<ChatContactBean> {
		public ChatContactBean mapRow(Cursor cursor, int index) {
			ChatContactBean chatContactBean = new ChatContactBean();
			// A null or empty cursor yields a blank contact instead of null.
			if (cursor != null && cursor.getCount() > 0) {
				chatContactBean.sessionId = cursor
						.getInt(cursor
								.getColumnIndex("sessionid"));
				chatContactBean.type = cursor
						.getInt(cursor
								.getColumnIndex("type"));
				chatContactBean.contactName = cursor
						.getString(cursor
								.getColumnIndex("name"));
				chatContactBean.ccuserid = cursor
						.getInt(cursor
								.getColumnIndex("ccuserid"));
				chatContactBean.setTop = cursor
						.getLong(cursor
								.getColumnIndex("settop"));
				chatContactBean.time = cursor
						.getLong(cursor
								.getColumnIndex("time"));
			}
			return chatContactBean;
		}
	}
}
