/*
 * Saves and loads the details of a video message (video and image urls, file name, size and
 * duration), keyed by the message id. insert writes all six columns with replace, and search reads
 * back the row with a matching id through VideoMsgBodyMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.VideoMsgBodyDao;

/**
 * 视频消息图片地址表 t_video, keyed by message id.
 */
public class VideoMsgBodyDaoImpl extends BaseDao implements VideoMsgBodyDao {

	@Override
	public void insert(VideoMsgBody body) {
		Query query = new Query();
		query.into("t_video").values(videoToValues(body));
		sqliteTemplate.replace(query);
	}

	@Override
	public VideoMsgBody search(String id) {
		Query query = new Query();
		// Looks up the row by message id alone; queryForObject maps it into a single VideoMsgBody.
		query.from("t_video", null).where("id=?", id);
		return sqliteTemplate.queryForObject(query, new VideoMsgBodyMapper());
	}

	private ContentValues videoToValues(VideoMsgBody body) {
		ContentValues v = new ContentValues();
		v.put("id", body.id);
		v.put("videourl", body.videoUrl);
		v.put("imageurl", body.imageUrl);
		v.put("filename", body.fileName);
		// fileSize is stored in the filelength column and is read back from there as a long.
		v.put("filelength", body.fileSize);
		v.put("duration", body.duration);
		return v;
	}

	private static final class VideoMsgBodyMapper implements RowMapper<VideoMsgBody> {
		@Override
		public VideoMsgBody mapRow(Cursor cursor, int rowNum) {
			// No row gives null, so the message looks it up again next time.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			VideoMsgBody body = new VideoMsgBody();
			body.id = cursor.getString(cursor.getColumnIndex("id"));
			body.videoUrl = cursor.getString(cursor.getColumnIndex("videourl"));
			body.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
			body.fileName = cursor.getString(cursor.getColumnIndex("filename"));
			// filelength and duration are both read as longs, mirroring videoToValues.
			body.fileSize = cursor.getLong(cursor.getColumnIndex("filelength"));
			body.duration = cursor.getLong(cursor.getColumnIndex("duration"));
			return body;
		}
	}
}
