/*
 * Reads every phone row from the system contacts and builds two lists: one Contact per contact id
 * holding all its numbers, and one single-number Contact per row. Both lists are sorted by pinyin.
 * They are then swapped into LocalAllContactsCache inside one synchronized block, so code locking
 * on that class never sees one list updated without the other.
 */
package cn.calnotra.util;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.database.SystemContactDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 读取手机通讯录
 */
public class ContactHelper {

	private static final String TAG = "ContactHelper";

	/**
	 * 读取全部有号码的联系人，放入 LocalAllContactsCache：
	 * allContacts 每人一项（含全部号码），allContactSplits 每个号码一项。
	 * 按拼音索引排序，"#" 排在最后。没有通讯录权限时两个列表为空。
	 */
	public static void loadContacts() {
		LinkedHashMap<Long, Contact> map = new LinkedHashMap<Long, Contact>();
		ArrayList<Contact> splits = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			cursor = SystemContactDBHelper.searchAllContact();
			if (cursor != null) {
				int iName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				int iNumber = cursor.getColumnIndex(Phone.NUMBER);
				int iContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
				int iPhotoId = cursor.getColumnIndex(Contacts.PHOTO_ID);
				int iType = cursor.getColumnIndex(Phone.TYPE);
				int iLabel = cursor.getColumnIndex(Phone.LABEL);
				while (cursor.moveToNext()) {
					// An absent column has index -1 and falls back to null or 0 instead of failing
					// the read.
					String number = iNumber >= 0 ? cursor.getString(iNumber) : null;
					if (TextUtil.isEmpty(number)) {
						continue;
					}
					// Spaces and hyphens are stripped, so "138-0013 8000" is stored as
					// "13800138000".
					number = number.replaceAll("[\\s\\-]", "");
					long contactId = iContactId >= 0 ? cursor.getLong(iContactId) : 0;
					String name = iName >= 0 ? cursor.getString(iName) : null;
					if (TextUtil.isEmpty(name)) {
						name = number;
					}
					long photoId = iPhotoId >= 0 ? cursor.getLong(iPhotoId) : 0;
					int type = iType >= 0 ? cursor.getInt(iType) : 0;
					String label = iLabel >= 0 ? cursor.getString(iLabel) : null;

					// The first row for a contact id fixes its name, primary number and photo;
					// later rows only add numbers.
					Contact contact = map.get(contactId);
					if (contact == null) {
						contact = new Contact(name, number);
						contact.setContactId(contactId);
						contact.photoId = photoId;
						map.put(contactId, contact);
					}
					contact.addPhone(number, type, label);

					// Every row also gets its own entry, so a contact with three numbers appears
					// three times in the split list.
					Contact split = new Contact(name, number);
					split.setContactId(contactId);
					split.photoId = photoId;
					split.addPhone(number, type, label);
					splits.add(split);
				}
			}
		} catch (Exception e) {
			// 没有通讯录权限等
			SimbaLog.e(TAG, "load contacts failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Rows read before an exception are still sorted and published, since the lists are
		// finished after the try block.
		ArrayList<Contact> all = new ArrayList<Contact>(map.values());
		sort(all);
		sort(splits);
		synchronized (LocalAllContactsCache.class) {
			LocalAllContactsCache.allContacts.clear();
			LocalAllContactsCache.allContacts.addAll(all);
			LocalAllContactsCache.allContactSplits.clear();
			LocalAllContactsCache.allContactSplits.addAll(splits);
		}
	}

	private static void sort(List<Contact> list) {
		Collections.sort(list, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				String l = lhs.pingYinName.indexer;
				String r = rhs.pingYinName.indexer;
				// Names whose indexer is "#" sort after all lettered ones. Within one letter, the
				// lowercase first full pinyin decides, or the raw name when there is no pinyin.
				boolean lOther = "#".equals(l);
				boolean rOther = "#".equals(r);
				if (lOther != rOther) {
					return lOther ? 1 : -1;
				}
				int c = l.compareTo(r);
				if (c != 0) {
					return c;
				}
				return key(lhs).compareTo(key(rhs));
			}

			private String key(Contact c) {
				List<String> full = c.pingYinName.fullNamesString;
				return full.isEmpty() ? c.getName() : full.get(0).toLowerCase(Locale.ENGLISH);
			}
		});
	}
}
