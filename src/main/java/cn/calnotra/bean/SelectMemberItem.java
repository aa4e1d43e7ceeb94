/*
 * Represents one entry in a member picker: an empty placeholder, a system user identified by
 * userid, or a custom entry identified by phone number with an optional Contact. The create*
 * factories return new items. The obtain* factories overwrite and return one shared static
 * instance. Only type, name, userid and number cross a Parcel, and the Contact of a custom entry
 * is rebuilt after reading.
 */
package cn.calnotra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.Contact;
import cn.calnotra.util.RegexUtils;

public class SelectMemberItem implements Parcelable {

    public static final int EMPTY_TYPE = 0;

    public static final int USER_TYPE = 1;
    public static final int CUSTOM_TYPE = 2;

    /**
     * Selects the identity that equals uses: userid for USER_TYPE, number for CUSTOM_TYPE.
     */
    public int mType;
    public String name;
    public int userid;
    /**
     * For users this holds the simbaid as text; for custom entries, a phone number.
     */
    public String number;

    public Contact contact;

    /**
     * Set only by createContact when the contact has a photo, and not written to a Parcel.
     */
    private long photoId = 0, contactId = 0;

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Rebuilds a Contact from number and name for a custom entry that has none; it runs after
     * unparcelling, which does not carry the contact.
     */
    private void initContact() {
        if (mType == SelectMemberItem.CUSTOM_TYPE && contact == null) {
            contact = new Contact();
            contact.number = number;
            contact.setName(name);
        }
    }

    /**
     * equals has no case for EMPTY_TYPE, so such an item never equals anything, itself included.
     */
    public static SelectMemberItem createEmptyItem() {
        SelectMemberItem item = new SelectMemberItem();
        item.mType = EMPTY_TYPE;
        return item;
    }

    public static SelectMemberItem createEmptyItem_CUSTOM_TYPE() {
        SelectMemberItem item = new SelectMemberItem();
        item.mType = CUSTOM_TYPE;
        return item;
    }

    /**
     * The simbaid is stored as text in number, and name stays null.
     */
    public static SelectMemberItem createUserMember(int userid, int simbaid) {
        SelectMemberItem item = new SelectMemberItem();
        item.mType = USER_TYPE;
        item.userid = userid;
        item.number = simbaid + "";
        return item;
    }

    /**
     * If the user is not in the cache, number and name stay null.
     */
    public static SelectMemberItem createUserMember(int userid) {
        SelectMemberItem item = new SelectMemberItem();
        item.mType = USER_TYPE;
        item.userid = userid;
        UserInfoBean ui = UserCacheManager.getInstance().getUserInfoByUserId(userid);
        if (ui != null) {
            item.number = ui.simbaid + "";
            item.name = ui.getNickName();
        }
        return item;
    }

    /**
     * Makes a CUSTOM_TYPE item, so equality goes by mobilePhone rather than userid.
     */
    public static SelectMemberItem createUserMember(int userid, String mobilePhone, String name) {
        SelectMemberItem item = new SelectMemberItem();
        item.mType = CUSTOM_TYPE;
        item.userid = userid;
        item.number = mobilePhone;
        item.name = name;
        item.contact = null;
        return item;
    }


    /**
     * Shared by the obtain* methods. Each call overwrites it, which changes what earlier callers
     * got back, so the result must be used or copied before the next call.
     */
    static SelectMemberItem item = new SelectMemberItem();

    public static SelectMemberItem obtainUserMember(int userid) {
        if (item == null) {
            item = new SelectMemberItem();
        }
        // Only type and userid are set, so name, number and contact left by an earlier obtain call
        // remain on the item.
        item.mType = USER_TYPE;
        item.userid = userid;
        return item;
    }

    public static SelectMemberItem obtainUserMember(int userid, String mobilePhone, String name) {
        if (item == null) {
            item = new SelectMemberItem();
        }
        item.mType = CUSTOM_TYPE;
        item.userid = userid;
        item.number = mobilePhone;
        item.name = name;
        item.contact = null;
        return item;
    }

    public static SelectMemberItem obtainContact(Contact contact) {
        if (item == null) {
            item = new SelectMemberItem();
        }

        // A nonzero userid makes a user entry; number and contact are not reset in this branch.
        if (contact.getUserid() != 0) {
            item.mType = USER_TYPE;
            item.userid = contact.getUserid();
            item.name = contact.getName();
        } else {
            item.mType = CUSTOM_TYPE;
            item.contact = contact;
            item.name = contact.getName();
            item.number = contact.getPhoneNum();
        }
        return item;
    }

    /**
     * Both branches copy the same userid, name and number; only mType differs.
     */
    public static SelectMemberItem createByTmMemberBean(TmMemberBean mem) {
        SelectMemberItem smi = new SelectMemberItem();
        if (mem.isUserTypeForChoose()) {
            smi.mType = USER_TYPE;
            smi.userid = mem.getUserId();
            smi.name = mem.getName();
            smi.number = mem.getPhoneNum();
        } else {
            smi.mType = CUSTOM_TYPE;
            smi.number = mem.getPhoneNum();
            smi.name = mem.getName();
            smi.userid = mem.getUserId();
        }
        return smi;
    }

    public static SelectMemberItem createByTmMemberStatusInfo(TmMemberStatusInfo mem) {
        SelectMemberItem smi = new SelectMemberItem();

        // A phone recognised as a simba number is parsed to an int and mapped to its userid; any
        // other number gives a custom entry whose userid stays 0.
        if (UserCacheManager.getInstance().isSimbaNumber(mem.getMemberPhone())) {
            smi.mType = USER_TYPE;
            int simbaId = RegexUtils.getInt(mem.getMemberPhone());
            smi.userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaId);
        } else {
            smi.mType = CUSTOM_TYPE;
        }
        smi.number = mem.getMemberPhone();
        smi.name = mem.getMemberName();
        return smi;
    }

    /**
     * Works like obtainContact but returns a new item and, when the contact has a photo, also
     * keeps its photo and contact ids.
     */
    public static SelectMemberItem createContact(Contact contact) {
        SelectMemberItem item = new SelectMemberItem();

        if (contact.getUserid() != 0) {
            item.mType = USER_TYPE;
            item.userid = contact.getUserid();
            item.name = contact.getName();
        } else {
            item.mType = CUSTOM_TYPE;
            item.contact = contact;
            item.number = contact.getPhoneNum();
            item.name = contact.getName();

            if (contact.photoId > 0) {
                item.setPhotoId(contact.photoId);
                item.setContactId(contact.getContactId());
            }
        }
        return item;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectMemberItem) {
            SelectMemberItem sm = (SelectMemberItem) o;
            if (sm.mType == this.mType) {
                switch (sm.mType) {
                    case SelectMemberItem.USER_TYPE:
                        if (sm.userid == this.userid) {
                            return true;
                        }
                        break;
                    case SelectMemberItem.CUSTOM_TYPE:
                        if (sm.number != null && sm.number.equals(this.number)) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    public static final Creator<SelectMemberItem> CREATOR = new Creator<SelectMemberItem>() {
        // Reads must follow writeToParcel's order exactly: int, string, int, string.
        public SelectMemberItem createFromParcel(Parcel source) {
            SelectMemberItem item = new SelectMemberItem();

            item.mType = source.readInt();
            item.name = source.readString();
            item.userid = source.readInt();
            item.number = source.readString();

            item.initContact();
            return item;
        }

        public SelectMemberItem[] newArray(int size) {
            return new SelectMemberItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Contact, photoId and contactId are not written, so they are lost across a Parcel.
        dest.writeInt(mType);
        dest.writeString(name);
        dest.writeInt(userid);
        dest.writeString(number);
    }

    @Override
    public String toString() {
        String str = "mType:" + mType;
        str += ",name:" + name;
        str += ",userid:" + userid;
        str += ",number:" + number;
        return str;
    }
}
