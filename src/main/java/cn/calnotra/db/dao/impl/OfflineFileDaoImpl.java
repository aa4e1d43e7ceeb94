package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.OfflineFileDao;

/**
 * DAO for t_offlinefile, the file of an offline-file message keyed by message id. The table has no
 * file name or path columns; they are kept in its two spare text columns, latitude (file name) and
 * longitude (file path).
 */
public class OfflineFileDaoImpl extends BaseDao implements OfflineFileDao {

	@Override
	public void insert(OfflineFileBean offlineFile) {
		Query query = new Query();
		query.into("t_offlinefile").values(offlineFileToValues(offlineFile));
		sqliteTemplate.replace(query);
	}

	@Override
	public OfflineFileBean search(String msgid) {
		Query query = new Query();
		query.from("t_offlinefile", null).where("id=?", msgid);
		return sqliteTemplate.queryForObject(query, new OfflineFileMapper());
	}

	private ContentValues offlineFileToValues(OfflineFileBean offlineFile) {
		ContentValues v = new ContentValues();
		v.put("id", offlineFile.msgid);
		v.put("serverdownloadurl", offlineFile.url);
		v.put("filemd5", offlineFile.fileMd5);
		v.put("requestid", offlineFile.requestid);
		v.put("filesize", offlineFile.filesize);
		v.put("latitude", offlineFile.filename);
		v.put("longitude", offlineFile.filepath);
		return v;
	}

	private static final class OfflineFileMapper implements RowMapper<OfflineFileBean> {
		@Override
		public OfflineFileBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null, so the message looks it up again next time.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			OfflineFileBean offlineFile = new OfflineFileBean();
			offlineFile.msgid = cursor.getString(cursor.getColumnIndex("id"));
			offlineFile.url = cursor.getString(cursor.getColumnIndex("serverdownloadurl"));
			offlineFile.fileMd5 = cursor.getString(cursor.getColumnIndex("filemd5"));
			offlineFile.requestid = cursor.getString(cursor.getColumnIndex("requestid"));
			offlineFile.filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
			offlineFile.filename = cursor.getString(cursor.getColumnIndex("latitude"));
			offlineFile.filepath = cursor.getString(cursor.getColumnIndex("longitude"));
			return offlineFile;
		}
	}
}
