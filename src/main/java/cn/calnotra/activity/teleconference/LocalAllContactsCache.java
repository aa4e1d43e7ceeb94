/*
 * Holds a lazily created singleton that runs one background contacts load and tracks its progress
 * with flags, plus static contact lists and a static search filter. startLoadData hands
 * ContactHelper.loadContacts to the application thread pool, sets the flags when the load returns
 * and posts a CONTACT_CHANGE event so screens can refresh. clearCache empties the static lists and
 * drops the singleton, so the next getInstance builds a fresh instance whose flags allow a new
 * load. search does not touch the instance; it filters whatever list it is given, by number or by
 * pinyin.
 */
package cn.calnotra.activity.teleconference;

import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.Contact;
import cn.calnotra.util.ContactHelper;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalAllContactsCache {

    private static LocalAllContactsCache localAllContactsCache = null;
    /**
     * These lists are static, so every instance shares them, and they keep their contents until
     * clearCache empties them.
     */
    public static ArrayList<Contact> allContacts = new ArrayList<Contact>();
    public static ArrayList<Contact> allContactSplits = new ArrayList<Contact>();
    public static ArrayList<Contact> RecentContacts = new ArrayList<Contact>();
    String tag = LocalAllContactsCache.class.getSimpleName();
    public boolean isLoadingData = false;
    public boolean isLoadFinish = false;
    public boolean isOver = false;

    /**
     * Synchronized so that two concurrent first calls cannot each create an instance.
     */
    public static synchronized LocalAllContactsCache getInstance() {
        if (LocalAllContactsCache.localAllContactsCache == null) {
            LocalAllContactsCache.localAllContactsCache = new LocalAllContactsCache();
        }
        return LocalAllContactsCache.localAllContactsCache;
    }

    public static void clearCache() {
        // 释放内存
        if (LocalAllContactsCache.localAllContactsCache != null) {
            // isOver is set on the instance being dropped; a load still running on that instance
            // later sets its flags on it, not on the replacement.
            LocalAllContactsCache.localAllContactsCache.isOver = true;
            LocalAllContactsCache.allContacts.clear();
            LocalAllContactsCache.allContactSplits.clear();
            LocalAllContactsCache.RecentContacts.clear();
            LocalAllContactsCache.localAllContactsCache.isLoadFinish = false;
            LocalAllContactsCache.localAllContactsCache = null;
        }
    }

    /**
     * Returns 1 when it schedules a load and 0 when a load is running or has finished. Because the
     * method is synchronized and sets isLoadingData before returning, two quick calls schedule
     * only one load.
     */
    public synchronized int startLoadData() {
        if (!this.isLoadingData && !this.isLoadFinish) {
            this.isLoadingData = true;
            SimbaApplication.simbaThreadpool.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        ContactHelper.loadContacts();
                        // The flags change only after loadContacts returns, so the event below is
                        // posted once the load is done.
                        LocalAllContactsCache.this.isLoadingData = false;
                        LocalAllContactsCache.this.isLoadFinish = true;
                        // 通知界面更新
                        EventBus.getDefault().post(EventConstant.EventPhoneDB.CONTACT_CHANGE);
                        SimbaLog.i(LocalAllContactsCache.this.tag, "通讯录加载时间：" + (System.currentTimeMillis() - time));
                    }
                }
            );
            return 1;
        }
        return 0;
    }

    public static List<Contact> search(List<Contact> contacts, String input) {
        List<Contact> filterList = new ArrayList<Contact>();
        // Input that starts with a digit, '/' or '+' is treated as a number search; anything else,
        // including the empty string, goes to the name branch.
        if (input.matches("^([0-9]|[/+]).*")) {
            // Dashes and whitespace are stripped only for phone matching, e.g. "138-0013 8000"
            // becomes "13800138000"; the name check still uses the raw input.
            String simpleStr = input.replaceAll("\\-|\\s", "");
            for (Contact contact : contacts) {
                if (TextUtil.isContain(contact.getName(), input)) {
                    if (!filterList.contains(contact)) {
                        filterList.add(contact);
                    }
                } else {
                    for (Contact.PhoneStruct phone : contact.getPhones()) {
                        if (TextUtil.isContain(phone.phoneNumber, simpleStr)) {
                            if (!filterList.contains(contact)) {
                                // The first matching phone is written onto the shared Contact
                                // object itself, and the contains check keeps later phones of the
                                // same contact from adding it again.
                                contact.setPhoneNum(phone.phoneNumber);
                                filterList.add(contact);
                            }
                        }
                    }
                }
            }
        } else {
            for (Contact contact : contacts) {
                List<String> namesFull = contact.pingYinName.fullNamesString;
                List<String> namesFirst = contact.pingYinName.firstLetters;
                // A contact missing either pinyin list is skipped, even if its plain name would
                // match. namesFirst is indexed with the same i, so it needs at least as many
                // entries as namesFull.
                if (namesFull != null && namesFirst != null) {
                    for (int i = 0; i < namesFull.size(); i++) {
                        // Case-insensitive substring match against the name, the full pinyin
                        // without spaces, or the initials. An empty input matches every contact
                        // that has a non-empty namesFull.
                        if (contact.getName().toLowerCase(Locale.CHINESE).contains(input.toLowerCase(Locale.CHINESE))
                            || namesFull.get(i).toLowerCase(Locale.CHINESE).replace(" ", "").contains(
                            input.toLowerCase(Locale.CHINESE))
                            || namesFirst.get(i).toLowerCase(Locale.CHINESE).contains(
                            input.toLowerCase(Locale.CHINESE))) {
                            if (!filterList.contains(contact)) {
                                filterList.add(contact);
                            }
                        }
                    }
                }
            }
        }
        return filterList;
    }
}
