package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.OrgVersionDao;

/**
 * DAO for t_org, which holds the organisation file's version and download address. Callers keep a
 * single row: they delete before they insert a new version.
 */
public class OrgVersionDaoImpl extends BaseDao implements OrgVersionDao {

	@Override
	public OrgVersionBean search() {
		Query query = new Query();
		query.from("t_org", null).orderBy("version DESC").limit(1);
		return sqliteTemplate.queryForObject(query, new OrgVersionMapper());
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_org", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public void insert(OrgVersionBean orgVersion) {
		Query query = new Query();
		query.into("t_org").values(orgVersionToValues(orgVersion));
		// version is the primary key, so saving the same version again replaces its row.
		sqliteTemplate.replace(query);
	}

	/**
	 * download_finish is not written and stays NULL.
	 */
	private ContentValues orgVersionToValues(OrgVersionBean orgVersion) {
		ContentValues v = new ContentValues();
		v.put("version", orgVersion.version);
		v.put("url", orgVersion.downloadurl);
		v.put("entid", orgVersion.entid);
		return v;
	}

	private static final class OrgVersionMapper implements RowMapper<OrgVersionBean> {
		@Override
		public OrgVersionBean mapRow(Cursor cursor, int rowNum) {
			// No row gives null: callers read a missing version as "nothing stored yet".
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			OrgVersionBean orgVersion = new OrgVersionBean();
			orgVersion.version = cursor.getInt(cursor.getColumnIndex("version"));
			orgVersion.downloadurl = cursor.getString(cursor.getColumnIndex("url"));
			orgVersion.entid = cursor.getString(cursor.getColumnIndex("entid"));
			return orgVersion;
		}
	}
}
