/*
 * Persists notice attachments in the t_attachment table of SimbaDatabase, looked up and deleted by
 * noticeid. Single saves and batch inserts both write with replace, and the batch runs every row
 * inside one transaction on the writable database. Queries and deletes go through the
 * sqliteTemplate inherited from BaseDao. attachmentToValues and AttachmentBeanMapper convert
 * between the bean and the same five columns.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.AttachmentBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.AttachmentDao;

import java.util.List;

public class AttachmentDaoImpl extends BaseDao implements AttachmentDao {
	@Override
	public void save(AttachmentBean attachment) {
		Query query = new Query();
		query.into("t_attachment");
		query.values(attachmentToValues(attachment));
		query.replace();
	}

	@Override
	public void inserts(List<AttachmentBean> lst_bean) {
		// A null list or an unavailable database makes the call a no-op. Any exception during the
		// batch is printed and swallowed, so callers get no failure signal.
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
				AttachmentBean bean = lst_bean.get(i);
				// Null entries are skipped so one missing bean does not abort the rest of the
				// batch.
				if (bean == null)
					continue;
				ContentValues values = attachmentToValues(bean);
				mDb.replace("t_attachment", null, values);
			}
			mDb.setTransactionSuccessful();
			mDb.endTransaction();// 关闭事务
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<AttachmentBean> searchByNoticeid(int noticeid) {
		Query query = new Query();
		query.from("t_attachment", null).where(
				"noticeid" + "=?", noticeid);
		return sqliteTemplate.queryForList(query, new AttachmentBeanMapper());
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_attachment", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteByNoticeid(int noticeid) {
		Query query = new Query();
		query.from("t_attachment", null).where(
				"noticeid" + "=?", noticeid);
		sqliteTemplate.delete(query);
	}

	private ContentValues attachmentToValues(AttachmentBean attachment) {
		ContentValues cv = new ContentValues();
		cv.put("fileSize", attachment.fileSize);
		cv.put("attachmentId", attachment.attachmentId);
		cv.put("name", attachment.name);
		cv.put("noticeid", attachment.noticeid);
		cv.put("url", attachment.url);
		return cv;
	}

	private static final class AttachmentBeanMapper implements
			RowMapper<AttachmentBean> {
		public AttachmentBean mapRow(Cursor cursor, int index) {
			AttachmentBean attachment = new AttachmentBean();
			// A null or empty cursor gives back a blank bean rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				attachment.fileSize = cursor.getInt(cursor
						.getColumnIndex("fileSize"));
				attachment.attachmentId = cursor.getInt(cursor
						.getColumnIndex("attachmentId"));
				attachment.name = cursor.getString(cursor
						.getColumnIndex("name"));
				attachment.noticeid = cursor.getInt(cursor
						.getColumnIndex("noticeid"));
				attachment.url = cursor.getString(cursor
						.getColumnIndex("url"));
			}
			return attachment;
		}
	}
}
