/*
 * Stores and reads chat messages in one table through the inherited sqliteTemplate, building each
 * statement as a Query made of a table, where clauses with bound arguments, values, an order and a
 * limit. Most reads start from conversation(), which adds the three-column conversation filter,
 * then add their own filters and one of the two orderings. Rows come back as SimbaChatMessage
 * through ChatMessageMapper, and chatMessageToValues is the reverse mapping used by insert and
 * updateMsg. The isshow and status columns are changed in bulk by the update methods, which match
 * rows on the old value rather than on a message id.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.SimbaChatMessageDao;
import cn.calnotra.db.table.SimbaChatMessageTable;

import java.util.List;

/**
 * 聊天记录 t_chatrecord (columns in SimbaChatMessageTable). A conversation is matched on sessionid,
 * ccuserid and chattype together. Messages run oldest first: by send time, then by orderid, which
 * orders messages of one sync batch.
 */
public class SimbaChatMessageDaoImpl extends BaseDao implements SimbaChatMessageDao {

	private static final String TABLE = SimbaChatMessageTable.TABLE_NAME;

	// datetime is a text column, so it is compared as a number for ordering.
	private static final String ORDER_ASC = "CAST(" + SimbaChatMessageTable.FIELD_DATETIME + " AS INTEGER) ASC , "
			+ SimbaChatMessageTable.FIELD_ORDER + " ASC";

	/**
	 * The exact reverse of ORDER_ASC, so the first row is the newest message, with ties on send
	 * time going to the highest orderid; searchLastSingleMsg pairs it with limit 1.
	 */
	private static final String ORDER_DESC = "CAST(" + SimbaChatMessageTable.FIELD_DATETIME + " AS INTEGER) DESC , "
			+ SimbaChatMessageTable.FIELD_ORDER + " DESC";

	@Override
	public void insert(SimbaChatMessage msg) {
		Query query = new Query();
		query.into(TABLE).values(chatMessageToValues(msg));
		// _id is the primary key, so saving a message again (after a status change) replaces it.
		sqliteTemplate.replace(query);
	}

	@Override
	public void updateMsg(SimbaChatMessage msg) {
		Query query = new Query();
		query.setTable(TABLE);
		// The where on _id limits the write to the row of msg.id, and every mapped column, _id
		// included, is rewritten from msg.
		query.where(SimbaChatMessageTable._ID + "=?", msg.id);
		query.values(chatMessageToValues(msg));
		sqliteTemplate.upload(query);
	}

	@Override
	public void delete(String msgid) {
		Query query = new Query();
		query.from(TABLE, null).where(SimbaChatMessageTable._ID + "=?", msgid);
		sqliteTemplate.delete(query);
	}

	@Override
	public void delete(int sessionid, int contactType) {
		// Every message of the session goes, whatever its ccuserid.
		Query query = new Query();
		query.from(TABLE, null);
		query.where(SimbaChatMessageTable.FIELD_SESSIONID + "=?", sessionid);
		query.where(SimbaChatMessageTable.FIELD_CONTACTTYPE + "=?", contactType);
		sqliteTemplate.delete(query);
	}

	@Override
	public boolean deleteAllChatRecords() {
		Query query = new Query();
		query.from(TABLE, null);
		// With no where clause every row of the table is removed; the result is whatever
		// sqliteTemplate.delete reports.
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<SimbaChatMessage> search(int sessionid, int ccuserid, int contactType, int start, int length) {
		Query query = conversation(null, sessionid, ccuserid, contactType);
		// SQLite's "offset,count" limit form applied to the oldest-first order: start 20 and
		// length 20 give "20,20", which skips the 20 oldest messages and returns the next 20.
		query.orderBy(ORDER_ASC).limit(start + "," + length);
		return sqliteTemplate.queryForList(query, new ChatMessageMapper());
	}

	@Override
	public SimbaChatMessage search(int sessionid, int ccuserid, int contactType, String content, long time) {
		Query query = conversation(null, sessionid, ccuserid, contactType);
		// Text and send time must both match exactly, on top of the conversation filter, and limit
		// 1 keeps only the first such row.
		query.where(SimbaChatMessageTable.FIELD_MSGCONTENT + "=?", content);
		query.where(SimbaChatMessageTable.FIELD_DATETIME + "=?", time);
		query.limit(1);
		return sqliteTemplate.queryForObject(query, new ChatMessageMapper());
	}

	@Override
	public SimbaChatMessage searchByMsgid(String msgid) {
		Query query = new Query();
		query.from(TABLE, null).where(SimbaChatMessageTable._ID + "=?", msgid);
		return sqliteTemplate.queryForObject(query, new ChatMessageMapper());
	}

	@Override
	public int searchCount(int sessionid, int ccuserid, int contactType) {
		// The single count(*) column is the only one selected, and queryForInt reads it as the
		// message count of the conversation.
		Query query = conversation(new String[] { "count(*)" }, sessionid, ccuserid, contactType);
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public int searchCountByLast(int sessionid, int ccuserid, int contactType) {
		// Gives exactly the same count as searchCount.
		return searchCount(sessionid, ccuserid, contactType);
	}

	@Override
	public List<SimbaChatMessage> searchLastMsg(int sessionid, int ccuserid, int contactType, int start, int length) {
		// Same rows and order as search: oldest first from offset start, not newest first.
		return search(sessionid, ccuserid, contactType, start, length);
	}

	@Override
	public SimbaChatMessage searchLastSingleMsg(int sessionid, int ccuserid, int contactType) {
		Query query = conversation(null, sessionid, ccuserid, contactType);
		// Newest first and cut to one row, so this is the most recent message of the conversation.
		query.orderBy(ORDER_DESC).limit(1);
		return sqliteTemplate.queryForObject(query, new ChatMessageMapper());
	}

	@Override
	public String[] searchImageUrlMsgType(int sessionid, int ccuserid, int contactType, int msgType) {
		// Only msgcontent is selected, and only rows of the given msgType within the conversation
		// are kept, oldest first.
		Query query = conversation(new String[] { SimbaChatMessageTable.FIELD_MSGCONTENT }, sessionid, ccuserid, contactType);
		query.where(SimbaChatMessageTable.FIELD_MSGTYPE + "=?", msgType);
		query.orderBy(ORDER_ASC);
		List<String> list = sqliteTemplate.queryForList(query, new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				// Column 0 is msgcontent, the only column in the select list.
				return cursor.getString(0);
			}
		});
		// One entry per matching row in the same order; no match gives an empty array.
		return list.toArray(new String[list.size()]);
	}

	@Override
	public void updateMsgIsShow(int sessionid, int ccuserid, int contactType) {
		// Only messages still at 0 change. Voice messages keep 0 until played (the voice view then
		// sets 2), so their unplayed mark survives opening the chat.
		Query query = new Query();
		query.setTable(TABLE);
		query.where(SimbaChatMessageTable.FIELD_SESSIONID + "=?", sessionid);
		query.where(SimbaChatMessageTable.FIELD_CCUSERID + "=?", ccuserid);
		query.where(SimbaChatMessageTable.FIELD_CONTACTTYPE + "=?", contactType);
		query.where(SimbaChatMessageTable.FIELD_ISSHOW + "=?", 0);
		query.where(SimbaChatMessageTable.FIELD_MSGTYPE + "<>?", SimbaChatMessage.AUDIOTYPE);
		ContentValues values = new ContentValues();
		// Matched rows go from 0 to 1; rows at any other value are left as they are.
		values.put(SimbaChatMessageTable.FIELD_ISSHOW, 1);
		query.values(values);
		sqliteTemplate.upload(query);
	}

	@Override
	public List<SimbaChatMessage> searchUnshown() {
		Query query = new Query();
		query.from(TABLE, null);
		// Spans every conversation, with the same rule as updateMsgIsShow: isshow still 0 and not
		// a voice message, oldest first.
		query.where(SimbaChatMessageTable.FIELD_ISSHOW + "=?", 0);
		query.where(SimbaChatMessageTable.FIELD_MSGTYPE + "<>?", SimbaChatMessage.AUDIOTYPE);
		query.orderBy(ORDER_ASC);
		return sqliteTemplate.queryForList(query, new ChatMessageMapper());
	}

	@Override
	public void updateMsgSendStatus(int oldStatus, int newStatus) {
		Query query = new Query();
		query.setTable(TABLE);
		// Every row whose status equals oldStatus changes, in any conversation and of any message
		// type; for example (1, 2) moves all rows at 1 to 2.
		query.where(SimbaChatMessageTable.FIELD_STATUS + "=?", oldStatus);
		ContentValues values = new ContentValues();
		values.put(SimbaChatMessageTable.FIELD_STATUS, newStatus);
		query.values(values);
		sqliteTemplate.upload(query);
	}

	@Override
	public void updateImageMsgSendStatus(int oldStatus, int newStatus) {
		Query query = new Query();
		query.setTable(TABLE);
		query.where(SimbaChatMessageTable.FIELD_STATUS + "=?", oldStatus);
		// Same as updateMsgSendStatus, but only image messages change.
		query.where(SimbaChatMessageTable.FIELD_MSGTYPE + "=?", SimbaChatMessage.IMAGETYPE);
		ContentValues values = new ContentValues();
		values.put(SimbaChatMessageTable.FIELD_STATUS, newStatus);
		query.values(values);
		sqliteTemplate.upload(query);
	}

	/**
	 * 会话条件
	 */
	private Query conversation(String[] columns, int sessionid, int ccuserid, int contactType) {
		// columns is the select list: callers that map whole messages pass null, while the count
		// and content queries pass a single column.
		Query query = new Query();
		query.from(TABLE, columns);
		// All three of sessionid, ccuserid and contacttype must match for a row to belong to the
		// conversation.
		query.where(SimbaChatMessageTable.FIELD_SESSIONID + "=?", sessionid);
		query.where(SimbaChatMessageTable.FIELD_CCUSERID + "=?", ccuserid);
		query.where(SimbaChatMessageTable.FIELD_CONTACTTYPE + "=?", contactType);
		return query;
	}

	/**
	 * Only these fields are kept; the file, location and video parts of a message have tables of
	 * their own.
	 */
	private ContentValues chatMessageToValues(SimbaChatMessage msg) {
		ContentValues v = new ContentValues();
		// _id comes from msg.id, which is what lets insert replace an earlier copy of the same
		// message.
		v.put(SimbaChatMessageTable._ID, msg.id);
		v.put(SimbaChatMessageTable.FIELD_SENDUSERID, msg.mFromId);
		v.put(SimbaChatMessageTable.FIELD_CONTACTTYPE, msg.mContactType);
		v.put(SimbaChatMessageTable.FIELD_ISSHOW, msg.mShow);
		v.put(SimbaChatMessageTable.FIELD_MSGTYPE, msg.mMsgType);
		v.put(SimbaChatMessageTable.FIELD_SESSIONID, msg.mSessionid);
		v.put(SimbaChatMessageTable.FIELD_DATETIME, msg.mTime);
		v.put(SimbaChatMessageTable.FIELD_MSGCONTENT, msg.mContent);
		v.put(SimbaChatMessageTable.FIELD_CCUSERID, msg.mCcUserid);
		v.put(SimbaChatMessageTable.FIELD_STATUS, msg.mMsgSendStatus);
		// order is the tie-breaker that both orderings use after send time.
		v.put(SimbaChatMessageTable.FIELD_ORDER, msg.order);
		v.put(SimbaChatMessageTable.FIELD_USERNAME, msg.mSenderName);
		return v;
	}

	private static final class ChatMessageMapper implements RowMapper<SimbaChatMessage> {
		@Override
		public SimbaChatMessage mapRow(Cursor cursor, int rowNum) {
			// No row gives null: callers read null as "no such message".
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			SimbaChatMessage msg = new SimbaChatMessage();
			// Each column is found by name, so the order of the select list does not matter, but
			// every column read here must be selected.
			msg.id = cursor.getString(cursor.getColumnIndex(SimbaChatMessageTable._ID));
			msg.mFromId = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_SENDUSERID));
			msg.mContactType = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_CONTACTTYPE));
			msg.mShow = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_ISSHOW));
			msg.mMsgType = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_MSGTYPE));
			msg.mSessionid = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_SESSIONID));
			// datetime is a text column; it is read back here as a long.
			msg.mTime = cursor.getLong(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_DATETIME));
			// content and sender name keep the bean's "" when the column is NULL
			String content = cursor.getString(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_MSGCONTENT));
			if (content != null) {
				msg.mContent = content;
			}
			msg.mCcUserid = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_CCUSERID));
			msg.mMsgSendStatus = cursor.getInt(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_STATUS));
			// orderid is read back as a long, matching msg.order as written by
			// chatMessageToValues.
			msg.order = cursor.getLong(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_ORDER));
			String senderName = cursor.getString(cursor.getColumnIndex(SimbaChatMessageTable.FIELD_USERNAME));
			if (senderName != null) {
				msg.mSenderName = senderName;
			}
			return msg;
		}
	}
}
