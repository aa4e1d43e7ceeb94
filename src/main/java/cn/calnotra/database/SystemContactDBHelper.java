/*
 * Reads and edits the device's system contacts and call log through the Android content providers,
 * and is meant to run off the UI thread because most methods query those providers synchronously.
 * Contact searches run against the phone-data table, either on a background handler (the
 * AsyncQueryHandler overloads, which deliver their cursor to that handler) or directly with the
 * returned cursor owned by the caller. The edit methods only build ContentProviderOperation
 * objects for the caller to batch and apply. Call-log reads go through one shared query path that
 * turns each row into a CallRecordBean and fills a shared number-to-name cache.
 */
package cn.calnotra.database;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

import cn.calnotra.adapter.ContacItemInfoAdapter.ContactItemInfo;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.bean.NumberInfoBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.PermissionUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 只可在异步task中调用, 应为内部有查库操作
 *
 *
 */

public class SystemContactDBHelper
{
	
	private static final String TAG = "SystemContactDBHelper";
	
	/**
	 * Columns fetched only when the whole call log is read; parseCursorToCallRecordBean reads
	 * every one of these, so removing one would make that parse fail for the unfiltered query.
	 */
	static final String[] projection_calls = { CallLog.Calls.NUMBER,
			CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION,
			CallLog.Calls._ID, CallLog.Calls.CACHED_NAME
	};
	
	/**
	 * Shared column list for every contact search on the phone-data table, so handlers receiving
	 * these cursors can rely on the same columns being present.
	 */
	static final String[] projection = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME,
			Phone.NORMALIZED_NUMBER, Phone.NUMBER,
			Contacts.SORT_KEY_PRIMARY,
			Phone.LABEL, Phone.TYPE,
			Phone.CONTACT_ID,
			Contacts.PHOTO_ID, Contacts.PHOTO_THUMBNAIL_URI
	};
	
	public static final String phoneNumberColumn = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
	/**
	 * Substring match against both the raw and the normalized number; it takes two arguments, one
	 * per placeholder, in that order.
	 */
	final static String searchPhoneNumberSelection2paramLike = ContactsContract.CommonDataKinds.Phone.NUMBER
			+ " like ? or "
			+ ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
			+ " like ?";
	/**
	 * Exact match against either the raw or the normalized number, so "+8613800000000" and a
	 * locally formatted copy can each hit the same row depending on which form the caller passes.
	 */
	final static String searchPhoneNumberSelection2paramExa = ContactsContract.CommonDataKinds.Phone.NUMBER
			+ "=? or "
			+ ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
			+ "=?";
	
	/**
	 * Starts a background substring search on phone numbers; the cursor arrives at the handler's
	 * completion callback, not here.
	 */
	public static void searchContactByNumber(AsyncQueryHandler queryHandler,
			String queryString)
	{
		Uri CONTACTS_URI1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String selection = null;
		// An empty or null query falls through to the else branch, which lists every phone row
		// instead of matching everything with "%%".
		if (null != queryString && !queryString.equals(""))
		{
			selection = searchPhoneNumberSelection2paramLike;
			
			// Token 0 is used by every async search here, so cancelling it drops any still-pending
			// search on this handler and only the newest result is delivered.
			queryHandler.cancelOperation(0);
			queryHandler.startQuery(0, null, CONTACTS_URI1, projection,
					selection, new String[]
					{ "%" + queryString + "%", "%" + queryString + "%" },
					Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		}
		else
		{
			// Same cancel-then-query order as above, with no selection, so all phone rows come
			// back sorted by the locale-aware sort key.
			queryHandler.cancelOperation(0);
			queryHandler.startQuery(0, null, CONTACTS_URI1, projection,
					selection, null, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		}
	}
	
	/**
	 * @describe 搜索出来所有联系人
	 * 
	 *
	 */
	public static Cursor searchAllContact()
	{
		Uri CONTACTS_URI1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String selection = null;
		
		// Synchronous; the caller owns the returned cursor and must close it, and it may be null
		// if the provider is unavailable.
		return SimbaApplication.mContext.getContentResolver().query(
				CONTACTS_URI1, projection, selection, null,
				Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}
	
	/**
	 * Synchronous exact-number lookup; the same query string fills both placeholders, and the
	 * caller must close the cursor.
	 */
	public static Cursor searchContactByNumberExactly(String queryString)
	{
		Uri CONTACTS_URI1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String selection = searchPhoneNumberSelection2paramExa;
		
		return SimbaApplication.mContext.getContentResolver().query(
				CONTACTS_URI1, projection, selection, new String[]
				{ queryString, queryString }, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}
	
	/**
	 * 
	 * @describe 通过号码查询联系人姓名
	 * 
	 *
	 */
	public static String searchContactNameByNumber(String queryString)
	{
		Cursor cursor_phoneNumber;
		String nickname = "";
		
		// Several rows can match one number; the first row in sort-key order decides the name.
		cursor_phoneNumber = searchContactByNumberExactly(queryString);
		
		// Returns "" when nothing matches, which callers such as the call-log parser treat as "no
		// contact".
		if (null != cursor_phoneNumber && 0 < cursor_phoneNumber.getCount())
		{
			cursor_phoneNumber.moveToPosition(0);
			int index_name = cursor_phoneNumber
					.getColumnIndex(Contacts.DISPLAY_NAME);
			nickname = cursor_phoneNumber.getString(index_name);
		}
		
		if (null != cursor_phoneNumber)
			cursor_phoneNumber.close();
		
		return nickname;
	}
	
	/**
	 * Async variant of the exact-number search; placeholder order here is normalized number first,
	 * then raw number.
	 */
	public static void searchContactByNumberExactly(AsyncQueryHandler queryHandler,
			String queryString)
	{
		Uri CONTACTS_URI1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String selection = null;
		String[] selectionArgs = null;
		// With no query the selection stays null, so the handler receives every phone row.
		if (null != queryString && !queryString.equals(""))
		{
			selection = phoneNumberColumn + " = ?" + " or "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
			selectionArgs = new String[] { queryString, queryString };
			
		}
		// Cancelling token 0 first means an exact search replaces any substring or name search
		// still running on the same handler.
		queryHandler.cancelOperation(0);
		queryHandler.startQuery(0, null, CONTACTS_URI1, projection, selection,
				selectionArgs, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}
	
	/**
	 * Background search by display name using a substring LIKE; an empty query lists all phone
	 * rows.
	 */
	public static void searchContactByName(AsyncQueryHandler queryHandler,
			String queryString)
	{
		Uri CONTACTS_URI1 = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		String selection = null;
		String[] selectionArgs = null;
		
		// The query is wrapped as "%query%", so typing "li" matches any name containing "li"
		// anywhere.
		if (null != queryString && !queryString.equals(""))
		{
			
			selection = Contacts.DISPLAY_NAME + " like ?";
			selectionArgs = new String[] { "%" + queryString + "%" };
		}
		queryHandler.cancelOperation(0);
		queryHandler.startQuery(0, null, CONTACTS_URI1, projection, selection,
				selectionArgs, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}
	
	/**
	 * Maps a lowercase letter to its phone-keypad digit, for example 'k' gives '5' and 's' gives
	 * '7'; uppercase letters, digits and any other character give '0'.
	 */
	private static char getOneNumFromAlpha(char first_py_char) {
		char rt = 0;
		switch (first_py_char) {
		case 'a':
		case 'b':
		case 'c':
			rt = '2';
			break;
			
		case 'd':
		case 'e':
		case 'f':
			rt = '3';
			break;
		case 'g':
		case 'h':
		case 'i':
			rt = '4';
			break;
		case 'j':
		case 'k':
		case 'l':
			rt = '5';
			break;
		case 'm':
		case 'n':
		case 'o':
			rt = '6';
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
			rt = '7';
			break;
		case 't':
		case 'u':
		case 'v':
			rt = '8';
			break;
		case 'w':
		case 'x':
		case 'y':
		case 'z':
			rt = '9';
			break;
		default:
			rt = '0';
			break;
		}
		
		return rt;
	}
	
	/**
	 * 客户端更新一个联系人的某一个电话号码
	 */
	public static ContentProviderOperation updateOneContactOnePhoneNumber(
			NumberInfoBean info_old, Context context, ContentValues value) {
		
		/* 往data表中写入phone数据 */
		ContentProviderOperation cpo = ContentProviderOperation
                .newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                .withSelection(android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?"
                		+ " AND "
                		+ android.provider.ContactsContract.Contacts.Data.MIMETYPE + " = ?"
                		+ " AND "
                		+ android.provider.ContactsContract.CommonDataKinds.Phone.TYPE + "=?"
                		+ " AND "
                		+ android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[] {
			info_old.getRaw_contact_id(),
			android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
			info_old.getType() + "", info_old.getNumber()
		}).withValues(value).build();

		// The selection needs raw contact id, phone MIME type, phone type and the old number all
		// to match, so if the stored number was changed since info_old was read, the update
		// matches no row.
		return cpo;
	}
	
	/**
	 * 
	 * @param info_old
	 * @param context
	 * @describe 删除一条联系人的一个号码
	 */
	public static ContentProviderOperation deleteOneContactOnePhoneNumber(
			NumberInfoBean info_old, Context context) {
		
		// Matches the same four conditions as the update, so one raw contact holding the same
		// number under two different types only loses the row with info_old's type.
		ContentProviderOperation cpo = ContentProviderOperation
                .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                .withSelection(android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?"
                                + " AND "
                                + android.provider.ContactsContract.Contacts.Data.MIMETYPE + " = ?"
                                + " AND "
                                + android.provider.ContactsContract.CommonDataKinds.Phone.TYPE + "=?"
                                + " AND "
                                + android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                                        new String[] {
                        info_old.getRaw_contact_id(),
                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        info_old.getType() + "", info_old.getNumber()
                }).build();

		return cpo;
	}
	
	/**
	 * @describe 向某一个联系人内部添加一个号码
	 * 
	 * 
	 */
	public static ContentProviderOperation addOneContactOnePhoneNumber(ContentValues value, Context context) {
		
		/* 往data表中写入phone数据 */
		ContentProviderOperation cpo = ContentProviderOperation
				.newInsert(
						android.provider.ContactsContract.Data.CONTENT_URI)
				.withValues(value).build();
		
		// The values must already carry the raw contact id and the phone MIME type, since the
		// insert adds nothing of its own.
		return cpo;
		
	}
	
	/**
	 * 
	 * @param raw_contactId
	 * @param context
	 * @describe 联系人姓名更改
	 */
	public static ContentProviderOperation updateOneContactName(
			String raw_contactId, Context context, ContentValues value) {
		
		// Targets the structured-name row of one raw contact; the contact-wide id is not accepted
		// here.
		ContentProviderOperation cpo = ContentProviderOperation
				.newUpdate(
						android.provider.ContactsContract.Data.CONTENT_URI)
				.withSelection(android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?"
								+ " AND "
								+ android.provider.ContactsContract.Data.MIMETYPE + " = ?",
						new String[] {
						raw_contactId,
						android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
				.withValues(value).build();
		
		return cpo;
		
	}
	
	/**
	 * @param contactId
	 * @return <姓名（家庭），名字（个人名称）>
	 */
	public static String[] getContactNameByContactID(int contactId, Context context) {
		
		// Both parts start as "" so every return path, including the null-cursor and exception
		// paths, yields two non-null strings.
		String name = "";
        String family_name = "";
        Cursor cur = null;

        try {
            cur = context.getContentResolver()
                    .query(android.provider.ContactsContract.Data.CONTENT_URI,
                            null,
                            android.provider.ContactsContract.Data.CONTACT_ID + " = ? AND "
                                    + android.provider.ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                            new String[] {
                            contactId + "",
                            android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    }, null);

            // A null cursor returns the two empty strings before the try's finally has anything to
            // close.
            if (null == cur)
                return new String[] {
                        name, family_name
                };

            if (0 < cur.getCount()) {
                if (cur.moveToFirst()) {

                    // The given-name column goes into family_name and the family-name column into
                    // name; the returned array is {name, family_name}, so index 0 holds the
                    // family-name column and index 1 the given-name column.
                    family_name = cur.getString(cur
                            .getColumnIndex(StructuredName.GIVEN_NAME));
                    name = cur.getString(cur
                            .getColumnIndex(StructuredName.FAMILY_NAME));

                    // Null columns become "" so callers can concatenate the parts without null
                    // checks.
                    if (null == family_name)
                        family_name = "";
                    if (null == name)
                        name = "";

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur)
                cur.close();
        }

        return new String[] {
                name, family_name
        };
	}
	
	/**
	 * @param contactId
	 * @return
	 */
	public static List<NumberInfoBean> searchOneContactPhoneNumbers(
			Context context, String contactId) {
		
		// Builds one NumberInfoBean per phone row of the contact, carrying the ids that the update
		// and delete operation builders match on later.
		ContentResolver mContentResolver = context
				.getContentResolver();
		
		String number;
		String name;
		String type_label;
		String My_type;
		String raw_contactId;
		
		ArrayList<NumberInfoBean> list_data = new ArrayList<NumberInfoBean>();
		
		// 向查询游标传入第一个参数：约束字段，第二个参数：约束字段对应的值，来达到查询出联系人数据的目的
		// **查询出一个list联系人的所有电话号码***
		Cursor mCursor = null;
		
		try {
			mCursor = mContentResolver
					.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);
			
			// If the query returned null, this call throws and the catch below swallows it, so the
			// caller still gets the empty list.
			if (mCursor.getCount() < 1)
				return list_data;
			
			// moveToFirst()//返回第一条记录
			mCursor.moveToFirst();
			
			// do-while is valid only because moveToFirst above succeeded on a cursor with at least
			// one row.
			do {
				
				NumberInfoBean bean = new NumberInfoBean();
				
				int index_type = mCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				int type = mCursor.getInt(index_type);
				bean.setType(type);
				
				// 得到联系人名称
				name = mCursor
						.getString(mCursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				bean.setContactName(name);
				
				// 得到联系人号码
				if (Build.VERSION.SDK_INT > 18)
				{
					// On API levels above 18 the normalized form is stored; older levels read the
					// number as typed, so the bean's number format depends on the device.
					number = mCursor.getString(mCursor.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
				}
				else
				{
					number = mCursor.getString(mCursor.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				int index_label = mCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
				
				String label = mCursor.getString(index_label);
				bean.setLabel(label);
				
				// The human-readable label comes from the type plus the custom label, since a
				// custom type needs the free-text label to be shown.
				type_label = CommonUtil.getNumberLabelByType(type, label);
				bean.setTypeName(type_label);
				
				bean.setNumber(number);
				bean.setContactId(contactId + "");
				
				// The phone row's own _id becomes the bean id, distinct from the contact and raw
				// contact ids set around it.
				My_type = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				bean.setId(My_type);
				
				raw_contactId = mCursor
						.getString(mCursor
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
				bean.setRaw_contact_id(raw_contactId);
				
				list_data.add(bean);
				
			} while (mCursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor)
				mCursor.close();
		}
		
		return list_data;
	}
	
	public static int searchContactIdByNumberAndName(String phoneNumber,
			String name, Context context) {
		
		// 0 means "not found" for every early return; the name argument plays no part in the
		// lookup.
		int contactId = 0;
		
		if (phoneNumber == null)
			return contactId;
		
		ContentResolver mContentResolver = context
				.getContentResolver();
		
		Cursor mCursor = null;
		
		try {
			// Uses the exact two-column match, so the number must equal either the raw or the
			// normalized stored form.
			mCursor = mContentResolver
					.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, searchPhoneNumberSelection2paramExa,
							new String[] { phoneNumber, phoneNumber }, null);
			
			if (null == mCursor)
				return contactId;
			
			if (mCursor.getCount() < 1) {
				mCursor.close();
				mCursor = null;
				return contactId;
			}
			
			// Only the first matching row is read, so a number shared by two contacts returns
			// whichever the provider lists first.
			mCursor.moveToFirst();
			
			int index_contactId = mCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			
			contactId = mCursor.getInt(index_contactId);
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor)
				mCursor.close();
		}
		
		return contactId;
	}
	
	public static long searchContactPhotoIdByContactId(Context context, String contactId)
	{
		long photoId = 0;
		
		// The contact id is concatenated into the selection below, so only a numeric id reaches
		// the query; anything else returns 0.
		if (!RegexUtils.isNumeric(contactId))
			return photoId;
		
		ContentResolver mContentResolver = context.getContentResolver();
		
		Cursor mCursor = null;
		
		try
		{
			// The selection is built as "contact_id=123" with no arguments, relying on the numeric
			// check above.
			mCursor = mContentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			
			if (null == mCursor)
				return 0;
			
			if (mCursor.getCount() < 1)
			{
				mCursor.close();
				mCursor = null;
				return 0;
			}
			
			mCursor.moveToFirst();
			
			int index_photoId = mCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
			
			// Reads the photo id from the first phone row of the contact; a contact without a
			// photo yields whatever the column holds, which getLong turns into 0 for null.
			photoId = mCursor.getLong(index_photoId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != mCursor)
				mCursor.close();
		}
		
		return photoId;
	}
	
	// 通话记录最多读取的条数
	private static final int MAX_COUNT_CALLRECORD = 200;
	
	/**
	 * Passing both filters as null selects the branch that reads the whole call log with the
	 * reduced projection.
	 */
	public static List<CallRecordBean> searchPhoneCallRecordAll(Context context) {
		return searchPhoneCallRecord(context, null, null);
	}

	public static void deletePhoneCallRecord(int _ID)
	{
		// Deletes the call-log row whose _id equals the given id; the constant used names the same
		// "_id" column.
		SimbaApplication.mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[] { _ID + "" });
	}

	public static List<CallRecordBean> searchPhoneCallRecordByPhone(
			Context context, String phoneNumber) {
		return searchPhoneCallRecord(context, phoneNumber, null);
	}
	
	public static List<CallRecordBean> searchPhoneCallRecordByPhones(
			Context context, List<String> phoneNumbers) {
		return searchPhoneCallRecord(context, null, phoneNumbers);
	}
	
	/**
	 * Reads every call-log row for one raw contact id, oldest-to-newest order following the
	 * provider default sort, with no 200-row cap.
	 */
	public static List<CallRecordBean> searchPhoneCallRecordByRawId(
			Context context, int raw_id) {
		ArrayList<CallRecordBean> list_rec = new ArrayList<CallRecordBean>();
		
		if (null == context)
			return list_rec;
		
		Cursor cursor = null;
		try {
			// A query failure only logs, leaving cursor null so an empty list is returned.
			cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?",
				new String[] { raw_id + "" }, CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Rows that parse to null (empty or "-1" numbers) are skipped, not counted.
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					do {
						CallRecordBean bean = parseCursorToCallRecordBean(cursor);
						if (null != bean)
							list_rec.add(bean);
						
					} while (cursor.moveToNext());
					
				}
				
				cursor.close();
				cursor = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor)
					cursor.close();
			}
		}
		
		return list_rec;
	}
	
	/**
	 * Picks one of three queries in priority order: a single number, then a list of numbers, then
	 * the whole log; an empty single number falls through to the list check.
	 */
	private static List<CallRecordBean> searchPhoneCallRecord(
			Context context, String phoneNumber, List<String> phoneNumbers)
	{
		ArrayList<CallRecordBean> list_rec = new ArrayList<CallRecordBean>();
		
		if (null == context)
			return list_rec;
		
		Cursor cursor = null;
		
		try
		{
			if (phoneNumber != null && phoneNumber.length() > 0)
			{
				// 查询指定的电话号码
				cursor = context.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, 
						null,
						CallLog.Calls.NUMBER + "=?",
						new String[] { phoneNumber },
						CallLog.Calls.DEFAULT_SORT_ORDER);
			}
			else if(phoneNumbers != null && phoneNumbers.size() > 0)
			{
				// 查询指定的电话列表
				String whereClause = "";
				// One placeholder per number keeps the argument array and the OR clause the same
				// length, e.g. three numbers give "number=? or number=? or number=?" with three
				// values.
				String[] whereValues = new String[phoneNumbers.size()];
				
				for(int i = 0; i < phoneNumbers.size(); i++)
				{
					if(i == 0)
						whereClause += (CallLog.Calls.NUMBER + "=?");
					else
						whereClause += (" or " + CallLog.Calls.NUMBER + "=?");
					
					whereValues[i] = phoneNumbers.get(i);
				}
				
				cursor = context.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, 
						null, 
						whereClause,
						whereValues,
						CallLog.Calls.DEFAULT_SORT_ORDER);
			}
			else
			{
				//搜索所有的通话记录
				cursor = context.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, 
						projection_calls, 
						null,
						null, 
						CallLog.Calls.DEFAULT_SORT_ORDER);
			}
			
			// Any query may return null, which yields the empty list.
			if ( null == cursor )
				return list_rec;
			
			int count = 0;
			
			// Rows are consumed in the provider's default sort order, so the cap keeps the first
			// rows of that order.
			if (cursor.moveToFirst())
			{
				do
				{
					CallRecordBean bean = parseCursorToCallRecordBean(cursor);

					if( null != bean )
					{
						count ++;
						list_rec.add(bean);
						
						// The cap counts only rows that produced a bean, so skipped rows with
						// empty numbers do not use up the 200 slots.
						if( MAX_COUNT_CALLRECORD <= count )
							break;
					}

				} while (cursor.moveToNext());
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != cursor)
				cursor.close();
		}
		
		return list_rec;
	}
	
	private static CallRecordBean parseCursorToCallRecordBean(Cursor cursor) {

		// Returns null for a null cursor or a row whose number is empty or "-1", and callers drop
		// those rows.
		CallRecordBean bean = null;
		
		if (null != cursor) {
			String phone_number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			
			if (TextUtil.isEmpty(phone_number)
					|| phone_number.equals("-1")) {
				
			} else {
				String call_type;
				// Any call type other than incoming and missed, including outgoing, is reported as
				// "out".
				switch (Integer.parseInt(cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.TYPE)))) {
				case CallLog.Calls.INCOMING_TYPE:
					call_type = "in";
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					call_type = "out";
					break;
				case CallLog.Calls.MISSED_TYPE: // 未接
					call_type = "miss";
					break;
				default:
					call_type = "out";
				}
				// 获得通话时间
				long system_time = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.DATE)));
				
				//通话联系人
				String nickname = null;
				
				// With contact permission the name comes from the shared cache or a contact
				// lookup; without it the call log's own cached name is used, which may be null.
				if(PermissionUtil.checkContactPermission(SimbaApplication.mContext, false))
				{
					//先从cache中获取
					nickname = CallRecordCacheManager.getInstance().map_NumberToName.get(phone_number);

					// A cache miss triggers a synchronous contact query for this number, so the
					// first pass over a large log is the slow one.
					if(nickname == null)
					{
						//cache中没有，重新搜索
						nickname = SystemContactDBHelper
								.searchContactNameByNumber(phone_number);

						// Unknown numbers are cached under their own number as the name, so later
						// rows for the same number skip the contact query entirely.
						if (TextUtil.isEmpty(nickname)) {
							// 没找到联系人
							nickname = phone_number;
						}

						//添加到缓存中
						CallRecordCacheManager.getInstance().map_NumberToName.put(phone_number, nickname);
					}
				}
				else
				{
					//没有联系人权限时，使用通话记录中缓存的姓名
					nickname = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				}
				
				// 获取通话时长
				Long call_time = cursor.getLong(cursor
						.getColumnIndex(CallLog.Calls.DURATION));
				// The call-log _id is kept so deletePhoneCallRecord can remove this exact row
				// later.
				int _ID = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				
				bean = new CallRecordBean();
				bean.phone_number = phone_number;
				bean.call_type = call_type;
				bean.nickname = nickname;
				bean.system_time = system_time;
				bean.call_time = call_time;
				bean.source = 1;
				bean._ID = _ID;
				
				// The column is read only if the cursor has it; the unfiltered query's projection
				// leaves it out, so raw_contact_id stays at its default there.
				if (cursor.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID) != -1)
				{
					int raw_id = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
					
					bean.raw_contact_id = raw_id;
				}
			}
		}
		
		return bean;
	}
	
	public static List<ContactItemInfo> searchOneContactItemInfo(Context context, String contactId) {
		
		// Collects phone, email, postal and organization entries for one contact into a single
		// list, in that order, each tagged with a numeric item type.
		List<ContactItemInfo> list = new ArrayList<ContactItemInfo>();
		// 向查询游标传入第一个参数：约束字段，第二个参数：约束字段对应的值，来达到查询出联系人数据的目的
		
		// **查询出一个通迅录的手机数据***
		Cursor cursor_phones = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		
		// getCount is checked but the loop still uses moveToNext from the initial position before
		// the first row, so every row is visited once.
		if (cursor_phones != null && cursor_phones.getCount() > 0) {
			int phoneIndex = cursor_phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int phoneType = cursor_phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			
			while (cursor_phones.moveToNext()) {
				
				ContactItemInfo info = new ContactItemInfo();
				
				String phoneNumber = cursor_phones.getString(phoneIndex);
				int type = cursor_phones.getInt(phoneType);
				
				// Phones are tagged 6 and titled with the platform's localized label for their
				// type, e.g. type 2 gives the mobile label.
				info.setType(6);
				info.setTitleForPhoneContact(context
						.getString(Phone.getTypeLabelResource(type)));
				info.setContent(phoneNumber);
				
				list.add(info);
			}
		}
		
		if (null != cursor_phones)
			cursor_phones.close();
		
		// **查询出一个通迅录的邮箱数据***
		Cursor cursor_email = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		
		if (cursor_email != null && cursor_email.getCount() > 0) {
			int emailIndex = cursor_email
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			
			while (cursor_email.moveToNext()) {
				
				ContactItemInfo info = new ContactItemInfo();
				String email = cursor_email.getString(emailIndex);
				
				// Emails are tagged 3 and carry only the address, with no title.
				info.setType(3);
				info.setContent(email);
				
				list.add(info);
			}
		}
		
		if (null != cursor_email)
			cursor_email.close();
		
		// **查询出一个通迅录的地址数据***
		Cursor cursor_address = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		// Postal rows are tagged 8; the id and value columns are named through the Email
		// constants, which share the same generic column names in the data table.
		if (cursor_address != null && cursor_address.getCount() > 0) {
			int addressIndex = cursor_address
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			
			while (cursor_address.moveToNext()) {
				
				ContactItemInfo info = new ContactItemInfo();
				String address = cursor_address.getString(addressIndex);
				
				info.setType(8);
				info.setContent(address);
				
				list.add(info);
			}
		}
		
		if (null != cursor_address)
			cursor_address.close();
		
		// The organization query reads every data row of the contact and filters by MIME type in
		// the loop, since the Data URI mixes all kinds.
		Cursor cursor_org = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		
		if (null != cursor_org && cursor_org.getCount() > 0) {
			int orgIndex = cursor_org
					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA);
			
			while (cursor_org.moveToNext()) {
				
				int imeitype_Index = cursor_org
						.getColumnIndex(ContactsContract.Data.MIMETYPE);
				
				String type = cursor_org.getString(imeitype_Index);
				
				// Only organization rows produce items; each gives a company entry tagged 4 and,
				// when present, a title entry tagged 5.
				if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
						.equals(type))
				{
					
					ContactItemInfo info = new ContactItemInfo();
					String address = cursor_org.getString(orgIndex);
					
					info.setType(4);
					info.setContent(address);
					
					list.add(info);
					
					// DATA4 holds the organization's job title, so an empty title adds nothing and
					// the company entry stands alone.
					int dutyIndex = cursor_org
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA4);
					
					String duty = cursor_org.getString(dutyIndex);
					
					if (!TextUtil.isEmpty(duty)) {
						
						ContactItemInfo i = new ContactItemInfo();
						
						i.setType(5);
						i.setContent(duty);
						
						list.add(i);
					}
				}
				
			}
		}
		
		if (null != cursor_org)
			cursor_org.close();
		
		// A contact with no rows of any kind returns an empty list, never null.
		return list;
	}
	
}
