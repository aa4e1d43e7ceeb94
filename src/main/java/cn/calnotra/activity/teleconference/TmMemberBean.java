/*
 * Conference participant model built from a selection item, a user record or a contact, with the
 * phone number as its identity. Type 1 or a non-zero userId marks a simba number. equals and
 * hashCode both use phoneNum alone, so sets and list lookups treat beans with the same number as
 * one member.
 */
package cn.calnotra.activity.teleconference;

import android.os.Parcel;
import android.os.Parcelable;

import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.Contact;

public class TmMemberBean implements Parcelable {
	/**
	 * Stays -1 unless a factory sets it; 1 is the value the user-record factories assign and the
	 * checks below test.
	 */
	int type = -1;
    String phoneNum = "";
    String name = "";
    private int userId = 0;
    public int photoId = 0;
    private int contactId = 0;

    public int getContactId() {
        return contactId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    /**
     * True for type 1 or any bean with a non-zero userId, without checking the number against the
     * user record.
     */
    public boolean isSimbaNumber(){
        return type == 1 || userId != 0;
    }
    
    /**
     * Stricter than isSimbaNumber: when type is not 1, the cached user for userId must exist and
     * its simbaid text must equal phoneNum.
     */
    public boolean isUserTypeForChoose(){
        if (type == 1) {
            return true;
        }
        
        if (userId != 0) {
            UserInfoBean infoBean =  UserCacheManager.getInstance().getUserInfoByUserId(userId);
            if (this.getPhoneNum() != null && infoBean != null 
                    && (infoBean.simbaid + "").equals(this.getPhoneNum())) {
                return true;
            }
        }
        
        return false;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns phoneNum; for simba members that field holds the simbaid text.
     */
    public String getSimbaNumber(){
        return this.phoneNum;
    }
    
    public String getAttendNumber(){
        // Both branches yield the phoneNum text.
        return this.isSimbaNumber() ? "" + this.getSimbaNumber() : this.getPhoneNum();
    }

    /**
     * Copies the selection fields as they are, including its type.
     */
    public static TmMemberBean createBean(SelectMemberItem selectMemberItem) {
        TmMemberBean bean = new TmMemberBean();
        bean.type = selectMemberItem.mType;
        bean.name = selectMemberItem.name;
        bean.phoneNum = selectMemberItem.number;
        bean.userId = selectMemberItem.userid;
        return bean;
    }
    
    /**
     * Marks the member as type 1, with the simbaid as its number.
     */
    public static TmMemberBean createBean(UserInfoBean userInfoBean) {
        TmMemberBean bean = new TmMemberBean();
        bean.type = 1;
        bean.name = userInfoBean.getNickName();
        bean.phoneNum = userInfoBean.simbaid+"";
        bean.userId = userInfoBean.userid;
        return bean;
    }
    
    /**
     * type stays -1 and userId stays 0, so the result never counts as a simba number.
     */
    public static TmMemberBean createBean(Contact cotnact) {
        TmMemberBean bean = new TmMemberBean();
        
        bean.name = cotnact.getName();
        bean.phoneNum = cotnact.getPhoneNum();
        return bean;
    }
    
    /**
     * Only name and number are carried over.
     */
    public Contact turnToContact(){
        Contact contact = new Contact();
        contact.setName(this.name);
        contact.setPhoneNum(this.phoneNum);
        return contact;
    }
    
    /**
     * Mirrors TmDataTool.convertBeanToContactBean: type 1 is set only when the attend number fell
     * back to the simbaid. userId is copied in both branches, and null input gives a default bean.
     */
    public static TmMemberBean createBeanFirstPhoneNumber(UserInfoBean userInfoBean) {
        TmMemberBean bean = new TmMemberBean();
        if(userInfoBean != null){
            bean.name = userInfoBean.getNickName();
            String otherPhoneNumber = TmDataTool.getTmAttendPhoneNumber(userInfoBean);    
            if(otherPhoneNumber.equals(userInfoBean.simbaid+"")){
                bean.userId = userInfoBean.userid;
                bean.phoneNum = userInfoBean.simbaid + "";
                bean.type = 1;
            }else{
                bean.phoneNum = TmDataTool.getTmAttendPhoneNumber(userInfoBean);
            
            }
            bean.userId = userInfoBean.userid;
        }
        return bean;
    }
    
    
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TmMemberBean) {
            TmMemberBean bean = (TmMemberBean) o;
            if (this.phoneNum != null && bean.phoneNum != null) {
                return this.phoneNum.equals(bean.phoneNum);  
            }else {
                return false;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return phoneNum != null ? phoneNum.hashCode() : 0;
    }
    
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
