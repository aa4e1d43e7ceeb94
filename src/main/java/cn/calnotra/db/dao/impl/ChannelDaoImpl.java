/*
 * Caches the channel list in the t_channel table of SimbaDatabase. inserts writes a whole list
 * with replace inside a single transaction, and delete clears the table. search reads every row
 * back through ChannelMapper, ordered by id ascending. channelToValues and ChannelMapper map the
 * same eight columns, with recId stored under the column name recid.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.Channel;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.ChannelDao;

import java.util.List;

public class ChannelDaoImpl extends BaseDao implements ChannelDao {
	@Override
	public void inserts(List<Channel> lst_bean) {
		// A null list or a missing database returns quietly. Exceptions are printed and swallowed,
		// so a failed batch is not reported to the caller.
		if (lst_bean == null) {
			return;
		}
		try {
			SQLiteDatabase mDb = SimbaDatabase.getDb(true);
			if (mDb == null) {
				return;
			}
			mDb.beginTransaction();// 开启事务

			int size = lst_bean.size();
			for (int i = 0; i < size; i++) {
				Channel bean = lst_bean.get(i);
				// Null entries are skipped rather than failing the whole batch.
				if (bean == null)
					continue;
				ContentValues values = channelToValues(bean);
				mDb.replace("t_channel", null, values);
			}
			mDb.setTransactionSuccessful();
			mDb.endTransaction();// 关闭事务
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_channel", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public List<Channel> search() {
		Query query = new Query();
		query.from("t_channel", null);
		query.orderBy("id" + " ASC ");
		return sqliteTemplate.queryForList(query, new ChannelMapper());
	}

	private ContentValues channelToValues(Channel channel) {
		ContentValues cv = new ContentValues();
		cv.put("channelName", channel.channelName);
		cv.put("channelUrl", channel.channelUrl);
		cv.put("createTime", channel.createTime);
		// enterId is boxed as a Long when written, while ChannelMapper reads it back with getInt.
		cv.put("enterId", Long.valueOf(channel.enterId));
		cv.put("imageUrl", channel.imageUrl);
		cv.put("recid", channel.recId);
		cv.put("is_show_browser_head", channel.is_show_browser_head);
		cv.put("is_show_foot", channel.is_show_foot);
		return cv;
	}

	private static final class ChannelMapper implements RowMapper<Channel> {
		public Channel mapRow(Cursor cursor, int index) {
			Channel channel = new Channel();
			// With a null or empty cursor, the mapper returns a channel with default fields.
			if (cursor != null && cursor.getCount() > 0) {
				channel.channelName = cursor.getString(cursor
						.getColumnIndex("channelName"));
				channel.channelUrl = cursor.getString(cursor
						.getColumnIndex("channelUrl"));
				channel.createTime = cursor.getString(cursor
						.getColumnIndex("createTime"));
				channel.enterId = cursor.getInt(cursor
						.getColumnIndex("enterId"));
				channel.imageUrl = cursor.getString(cursor
						.getColumnIndex("imageUrl"));
				channel.recId = cursor.getInt(cursor
						.getColumnIndex("recid"));
				channel.is_show_browser_head = cursor.getInt(cursor
						.getColumnIndex("is_show_browser_head"));
				channel.is_show_foot = cursor.getInt(cursor
						.getColumnIndex("is_show_foot"));
			}
			return channel;
		}
	}
}
