/*
 * Stands in for the phone's own content providers that the app reads and writes: the media store
 * (authority "media": pictures on the card), contacts ("com.android.contacts": raw contacts as
 * name and phone data rows) and the call log ("call_log"). Each keeps its rows in an in-memory
 * SQLite database under the column names of android.provider.*, so the app's projections,
 * selections and sort orders run as they are; writers notify the observers of the URI.
 * Device fills them and changes them as the user would in the phone's own apps.
 */
package cn.calnotra.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// 媒体库：卡上的图片
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " bucket_display_name TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER, date_modified INTEGER)");
		// 联系人：每个联系人一个 raw contact，姓名和号码各是一条 data 行
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
		db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
				+ " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.raw_contact_id AS contact_id,"
				+ " n.data1 AS display_name, n.data1 AS sort_key, 0 AS photo_id, NULL AS photo_thumb_uri"
				+ " FROM data d LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
				+ StructuredName.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		// 通话记录
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER,"
				+ " duration INTEGER, name TEXT, new INTEGER DEFAULT 1)");
		return true;
	}

	/** The table (or view, when reading) a URI names, by its authority and first path segments. */
	private static String table(Uri uri, boolean reading) {
		String path = uri.getPath();
		switch (uri.getAuthority()) {
		case "media":
			return "images";
		case "call_log":
			return "calls";
		default:
			if (path.startsWith("/data/phones")) {
				return reading ? "view_phones" : "data";
			}
			if (path.startsWith("/data") || path.startsWith("/contacts")) {
				return reading ? "view_data" : "data";
			}
			throw new IllegalArgumentException("no such table: " + uri);
		}
	}

	/** A URI ending in a row id reads only that row. */
	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) {
			return selection;
		}
		String byId = "_id = " + Long.parseLong(last);
		return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("com.android.contacts".equals(uri.getAuthority()) && uri.getPath().startsWith("/contacts")) {
			// 联系人头像：这些联系人都没有头像
			return null;
		}
		// 手机按地区语言排序（COLLATE LOCALIZED）；这里的 SQLite 没有这种排序规则，按原字符排
		String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
		String sql = where(uri, selection);
		Cursor c = db.query(table(uri, true), projection, sql, selectionArgs, null, null, order);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri, false), null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = db.update(table(uri, false), values, where(uri, selection), selectionArgs);
		changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db.delete(table(uri, false), where(uri, selection), selectionArgs);
		changed(uri);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return "media".equals(uri.getAuthority()) ? "image/jpeg" : null;
	}

	/** Observers of the URI hear of a change; a change to any contact data also changes the contacts. */
	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		if ("com.android.contacts".equals(uri.getAuthority())) {
			getContext().getContentResolver().notifyChange(android.provider.ContactsContract.Contacts.CONTENT_URI, null);
		}
	}
}
