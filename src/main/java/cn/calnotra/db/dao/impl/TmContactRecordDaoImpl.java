/*
 * Keeps the recently invited conference phone numbers: insert writes name, number and time with
 * replace, and searchAll returns every stored row, newest system_time first, mapped by
 * TmContactRecordMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.TmContactRecordDao;

import java.util.List;

/**
 * 电话会议最近联系人 t_tm_tmcontactrecord, one row per phone number.
 */
public class TmContactRecordDaoImpl extends BaseDao implements TmContactRecordDao {

	@Override
	public void insert(TmContactRecordBean record) {
		Query query = new Query();
		query.into("t_tm_tmcontactrecord").values(recordToValues(record));
		// phone_number is the primary key, so inviting a number again moves it to the top.
		sqliteTemplate.replace(query);
	}

	@Override
	public List<TmContactRecordBean> searchAll() {
		Query query = new Query();
		// No limit is applied, so every stored number is returned, newest first.
		query.from("t_tm_tmcontactrecord", null).orderBy("system_time DESC");
		return sqliteTemplate.queryForList(query, new TmContactRecordMapper());
	}

	private ContentValues recordToValues(TmContactRecordBean record) {
		ContentValues v = new ContentValues();
		v.put("name", record.name);
		v.put("phone_number", record.phoneNumber);
		// sysTime is what searchAll orders on, so the value the caller supplies decides the
		// record's place in the list.
		v.put("system_time", record.sysTime);
		return v;
	}

	private static final class TmContactRecordMapper implements RowMapper<TmContactRecordBean> {
		@Override
		public TmContactRecordBean mapRow(Cursor cursor, int rowNum) {
			TmContactRecordBean record = new TmContactRecordBean();
			// Unlike the other mappers here, an empty cursor gives an empty bean rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				record.name = cursor.getString(cursor.getColumnIndex("name"));
				record.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
				record.sysTime = cursor.getLong(cursor.getColumnIndex("system_time"));
			}
			return record;
		}
	}
}
