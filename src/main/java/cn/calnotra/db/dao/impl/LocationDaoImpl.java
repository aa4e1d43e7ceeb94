package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.LocationMsgBodyBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.LocationDao;

/**
 * DAO for t_location: the coordinates of a location message, in microdegrees, keyed by message id.
 */
public class LocationDaoImpl extends BaseDao implements LocationDao {

	@Override
	public void insert(LocationMsgBodyBean location) {
		Query query = new Query();
		query.into("t_location").values(locationToValues(location));
		sqliteTemplate.replace(query);
	}

	@Override
	public LocationMsgBodyBean search(String id) {
		Query query = new Query();
		query.from("t_location", null).where("id=?", id);
		return sqliteTemplate.queryForObject(query, new LocationMapper());
	}

	private ContentValues locationToValues(LocationMsgBodyBean location) {
		ContentValues v = new ContentValues();
		v.put("id", location.id);
		v.put("latitude", location.mLatitude);
		v.put("longitude", location.mLongitude);
		return v;
	}

	private static final class LocationMapper implements RowMapper<LocationMsgBodyBean> {
		@Override
		public LocationMsgBodyBean mapRow(Cursor cursor, int rowNum) {
			// An empty cursor yields a bean at 0,0, not null: the location views read its fields
			// directly.
			LocationMsgBodyBean location = new LocationMsgBodyBean();
			if (cursor != null && cursor.getCount() > 0) {
				location.id = cursor.getString(cursor.getColumnIndex("id"));
				location.mLatitude = cursor.getInt(cursor.getColumnIndex("latitude"));
				location.mLongitude = cursor.getInt(cursor.getColumnIndex("longitude"));
			}
			return location;
		}
	}
}
