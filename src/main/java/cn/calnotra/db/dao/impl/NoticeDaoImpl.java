/*
 * Stores notices in t_notice and reads them back sorted newest first by publishTime. A single
 * write goes through the shared template as a replace. A batch write opens the database itself and
 * replaces every notice inside one transaction. noticeToValues and NoticeMapper translate fields
 * and columns by hand, and every read finishes by calling analyzReceiveUser on the bean.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.NoticeBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.NoticeDao;

import java.util.List;

/**
 * 通知 t_notice, keyed by noticeId. The sender's number (accNbr) is kept in sendSimbaid; canDelete
 * has no column, so notices read back from here cannot be deleted.
 */
public class NoticeDaoImpl extends BaseDao implements NoticeDao {

	@Override
	public void insert(NoticeBean notice) {
		Query query = new Query();
		query.into("t_notice").values(noticeToValues(notice));
		sqliteTemplate.replace(query);
	}

	@Override
	public void inserts(List<NoticeBean> notices) {
		// A null list does nothing, and null entries inside it are skipped by the loop.
		if (notices == null) {
			return;
		}
		// All rows go in one transaction; any exception is printed and swallowed.
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		// With no database handle nothing is written, and the caller gets no error.
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();// 开启事务
			for (NoticeBean notice : notices) {
				if (notice == null)
					continue;
				// Writes through db rather than sqliteTemplate, so each row joins the transaction
				// opened on this same handle. SQLiteDatabase.replace reports a failed row by
				// returning -1 instead of throwing, so such a row is just missing while the rest
				// commit.
				db.replace("t_notice", null, noticeToValues(notice));
			}
			// Reached only if nothing in the loop threw. If an exception hits while handling the
			// third of five notices, this line is skipped and endTransaction rolls back the two
			// rows already replaced.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Kept in finally so the transaction always closes; it commits only when marked
			// successful above.
			db.endTransaction();// 关闭事务
		}
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_notice", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public void delete(int noticeId) {
		Query query = new Query();
		query.from("t_notice", null).where("noticeId=?", noticeId);
		sqliteTemplate.delete(query);
	}

	@Override
	public List<NoticeBean> search() {
		Query query = new Query();
		query.from("t_notice", null).orderBy("publishTime DESC");
		return sqliteTemplate.queryForList(query, new NoticeMapper());
	}

	@Override
	public NoticeBean searchLastMsg() {
		Query query = new Query();
		// After the descending sort, limit(1) keeps the notice with the largest publishTime. When
		// two share that time, this query does not fix which one is returned.
		query.from("t_notice", null).orderBy("publishTime DESC").limit(1);
		return sqliteTemplate.queryForObject(query, new NoticeMapper());
	}

	private ContentValues noticeToValues(NoticeBean notice) {
		ContentValues v = new ContentValues();
		// Must mirror the column names NoticeMapper reads. For example, sendUserName goes to
		// userName and isAttachment to isattachment.
		v.put("noticeId", notice.noticeId);
		v.put("userName", notice.sendUserName);
		v.put("sendSimbaid", notice.accNbr);
		v.put("title", notice.title);
		v.put("publishTime", notice.publishTime);
		v.put("isRead", notice.isRead);
		v.put("isReply", notice.isReply);
		v.put("noticeType", notice.noticeType);
		v.put("isattachment", notice.isAttachment);
		v.put("content", notice.content);
		v.put("canReply", notice.canReply);
		v.put("recipient", notice.recipient);
		return v;
	}

	private static final class NoticeMapper implements RowMapper<NoticeBean> {
		@Override
		public NoticeBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null, so an empty table shows no last notice.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			NoticeBean notice = new NoticeBean();
			notice.noticeId = cursor.getInt(cursor.getColumnIndex("noticeId"));
			notice.sendUserName = cursor.getString(cursor.getColumnIndex("userName"));
			notice.accNbr = cursor.getString(cursor.getColumnIndex("sendSimbaid"));
			notice.title = cursor.getString(cursor.getColumnIndex("title"));
			notice.publishTime = cursor.getLong(cursor.getColumnIndex("publishTime"));
			notice.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
			notice.isReply = cursor.getInt(cursor.getColumnIndex("isReply"));
			notice.noticeType = cursor.getInt(cursor.getColumnIndex("noticeType"));
			notice.isAttachment = cursor.getInt(cursor.getColumnIndex("isattachment"));
			notice.content = cursor.getString(cursor.getColumnIndex("content"));
			notice.canReply = cursor.getInt(cursor.getColumnIndex("canReply"));
			notice.recipient = cursor.getString(cursor.getColumnIndex("recipient"));
			// 解析接收人
			notice.analyzReceiveUser();
			return notice;
		}
	}
}
