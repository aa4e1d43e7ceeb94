/*
 * Keeps the static state for setting up a teleconference: a start list whose first entry is the
 * current user, a choose list copied from it without that entry, and a snapshot of the members
 * already in a running call. initContactBeansForStartTm seeds the start list and picks the attend
 * number in TmCurrentState; initChooseTmPersonData then copies the list for the picker. The
 * picker's add, remove and contain helpers compare members by phone number. getParams turns the
 * start list into conference creation parameters, and the last two methods read call records from
 * the database. None of these methods lock the lists.
 */
package cn.calnotra.activity.teleconference;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.Contact;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmCache {

    public static Map<String, Integer> map_numberToImgRes_MemberStatusInfos = new HashMap<String, Integer>();

    /**
     * 临时cache 用于tm正在进行的时候 当在选择tm联系人页面选择要加入的人员的时候新建的一个获取当前tm业务对话已经加入tm的列表的缓存
     */
    private static List<TmMemberStatusInfo> temp_currentMemberStatusInfos;

    /**
     * 用于保存发起tm页面选择的成员，第一个为用户本身
     */
    private static List<TmMemberBean> lst_bean_forstartTm = new ArrayList<TmMemberBean>();

    /**
     * 选择tm成员页面的数据，内容取自 lst_bean_forstartTm，不包含用户本身
     */
    private static List<TmMemberBean> lst_bean_forChooseTmPerson = new ArrayList<TmMemberBean>();

    /**
     * Index 0 is removed on the assumption that it is the user added by
     * initContactBeansForStartTm; if the start list was built without the user, a real member is
     * dropped instead.
     */
    public static void initChooseTmPersonData() {
        lst_bean_forChooseTmPerson.clear();
        lst_bean_forChooseTmPerson.addAll(TmCache.lst_bean_forstartTm);
        if (!lst_bean_forChooseTmPerson.isEmpty()) {
            lst_bean_forChooseTmPerson.remove(0);// 去掉用户本身
        }
    }

    public static void setTempCurrentMemberStatusInfos(List<TmMemberStatusInfo> data) {
        // The given list reference is stored as is, so later changes to that list show through
        // here.
        TmCache.temp_currentMemberStatusInfos = data;
    }

    public static boolean containInTempCurrentMemberStatusInfos(String phonenumber) {
        // Exact string match on getMemberPhone; returns false when no snapshot has been stored.
        if (TmCache.temp_currentMemberStatusInfos != null) {
            for (int i = 0; i < TmCache.temp_currentMemberStatusInfos.size(); i++) {
                if (phonenumber.equals(TmCache.temp_currentMemberStatusInfos.get(i).getMemberPhone())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<TmMemberStatusInfo> getTemp_currentMemberStatusInfos() {
        return TmCache.temp_currentMemberStatusInfos;
    }

    public static List<TmMemberBean> getChooseTmPersonData() {
        return TmCache.lst_bean_forChooseTmPerson;
    }

    public static boolean removeOneFromChooseTmPersonList(TmMemberBean bean) {
        boolean removed = false;
        // Members are matched by phone number, not by identity. Only the first match is removed,
        // and the method returns false when none matched.
        for (int i = 0; i < TmCache.lst_bean_forChooseTmPerson.size(); i++) {
            TmMemberBean remain = TmCache.lst_bean_forChooseTmPerson.get(i);
            if (remain.getPhoneNum().equals(bean.getPhoneNum())) {
                TmCache.lst_bean_forChooseTmPerson.remove(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * 返回值 true 已包含该号码 false 未包含
     */
    public static boolean isChooseTmPersonListContain(TmMemberBean bean) {
        boolean is_iscontain = false;
        for (int i = 0; i < TmCache.lst_bean_forChooseTmPerson.size(); i++) {
            TmMemberBean remain = TmCache.lst_bean_forChooseTmPerson.get(i);
            if (remain.getPhoneNum().equals(bean.getPhoneNum())) {
                is_iscontain = true;
                break;
            }
        }
        return is_iscontain;
    }

    /**
     * @param isHaveJudgeContain true 已经判断过是否包含
     */
    public static boolean addOneContactBeanToChooseTmPerson(boolean isHaveJudgeContain, TmMemberBean bean) {
        // Passing true skips the duplicate check, so the caller must already have called
        // isChooseTmPersonListContain. In both paths the user's own number is refused with a
        // toast; the check compares against the id as a string, e.g. id 10086 gives "10086".
        boolean is_add_success = false;
        if (isHaveJudgeContain) {
            if (bean.getPhoneNum().equals("" + GlobalVarData.getInstance().getCurrentSimbaId())) {
                ToastUtils.display(SimbaApplication.mContext, "不能选择自己为成员");
            } else {
                is_add_success = TmCache.getChooseTmPersonData().add(bean);
            }
        } else {
            if (!TmCache.isChooseTmPersonListContain(bean)) {
                if (bean.getPhoneNum().equals("" + GlobalVarData.getInstance().getCurrentSimbaId())) {
                    ToastUtils.display(SimbaApplication.mContext, "不能选择自己为成员");
                } else {
                    is_add_success = TmCache.getChooseTmPersonData().add(bean);
                }
            }
        }
        return is_add_success;
    }

    public static void initContactBeansForStartTm() {
        // The start list is emptied and the recorded creation time reset to 0 together, so a new
        // setup keeps no members or creation time from the previous one.
        TmCache.lst_bean_forstartTm.clear();
        TmCurrentState.getInstance().setCurrentTmCreatedSystime(0L, "initContactBeansForStartTm");
        TmMemberBean me = new TmMemberBean();
        UserInfoBean userInfobean = GlobalVarData.getInstance().getCurrentUser();
        // With no current user the list stays empty and the attend number is left unchanged.
        if (userInfobean != null) {
            me = TmMemberBean.createBean(userInfobean);

            // 设置签到号码
            String configTmAttendNubmer = SharePrefs.getTmAttendNumber(GlobalVarData.getInstance()
                .getCurrentSimbaId() + "");
            // With no saved attend number, the mobile number is used when it is non-null,
            // non-empty and not exactly 8 characters long, e.g. an 11-digit mobile; otherwise the
            // bean's own phone number is used.
            if (TextUtil.isEmpty(configTmAttendNubmer)) {
                if (userInfobean.getMobilePhone() != null && userInfobean.getMobilePhone().length() >= 1
                    && userInfobean.getMobilePhone().length() != 8) {
                    TmCurrentState.getInstance().setCurrentTmAttendNumber(userInfobean.getMobilePhone());
                } else {
                    TmCurrentState.getInstance().setCurrentTmAttendNumber(me.getPhoneNum());
                }
            } else {
                // A saved number is used only if it equals the mobile or the office phone;
                // otherwise the bean's own phone number is used.
                if (userInfobean.getMobilePhone() != null && userInfobean.getMobilePhone().equals(configTmAttendNubmer)) {
                    TmCurrentState.getInstance().setCurrentTmAttendNumber(userInfobean.getMobilePhone());
                } else if (userInfobean.officePhone != null && userInfobean.officePhone.equals(configTmAttendNubmer)) {
                    TmCurrentState.getInstance().setCurrentTmAttendNumber(userInfobean.officePhone);
                } else {
                    TmCurrentState.getInstance().setCurrentTmAttendNumber(me.getPhoneNum());
                }
            }
            // The display name is replaced with the self tag before the user becomes entry 0, the
            // entry that initChooseTmPersonData later strips.
            me.setName(TmConfig.getSelfDisplayTagForTmhead());
            TmCache.lst_bean_forstartTm.add(me);
        }
    }

    public static boolean addOneContactBeanForStartTm(TmMemberBean bean) {
        boolean is_add_success = false;
        if (bean != null) {
            // Duplicates are rejected through List.contains, which relies on TmMemberBean.equals,
            // unlike the choose-list helpers, which compare phone numbers.
            if (!TmCache.lst_bean_forstartTm.contains(bean)) {
                TmCache.lst_bean_forstartTm.add(bean);
                is_add_success = true;
            }
        }
        return is_add_success;
    }

    public static void removeOneContactBeanForStartTm(TmMemberBean bean) {
        TmCache.lst_bean_forstartTm.remove(bean);
    }

    public static void clearLstBeanForStartTm() {
        TmCache.lst_bean_forstartTm.clear();
    }

    public static List<TmMemberBean> getLst_beanForStartTm() {
        return TmCache.lst_bean_forstartTm;
    }

    /**
     * 获得 发起会议的参数数据
     */
    public static CreateConferenceParams getParams(String conferenceType, String hostNum, String theme, String date,
                                                   String time) {
        CreateConferenceParams params = new CreateConferenceParams(conferenceType, hostNum);
        params.setSubject(theme);
        params.setStartDate(date);
        params.setStartTime(time);
        params.setToken(TmConfig.getToken());

        // 参与人员
        List<String> genelPhones = new ArrayList<String>();
        // Reads the start list directly, so initContactBeansForStartTm and any add calls must
        // already have run. The entry whose phone equals the current id is left out, and every
        // other member becomes its formatted name followed by its formatted phone in parentheses.
        List<TmMemberBean> lst = TmCache.lst_bean_forstartTm;
        for (int i = 0; i < lst.size(); i++) {
            TmMemberBean bean = lst.get(i);
            if (!bean.getPhoneNum().equals(TmConfig.getCurrentSimba())) {// 自己不要添加
                String m = TmDataTool.formatNameForStartConference(bean.getName()) + "(" + TmDataTool.formatPhoneNumForStartConference(bean.getPhoneNum()) + ")";
                genelPhones.add(m);
            }
        }
        params.setGenelPhones_AZ(genelPhones);
        return params;
    }

    /**
     * 获取最近联系人从数据库
     */
    public static List<Contact> initRecentContacts() {
        List<TmContactRecordBean> list_chats = DaoFactory.getInstance().getmTmContactRecordDao().searchAll();
        List<Contact> mRecentList = new ArrayList<Contact>();
        // A null DAO result gives an empty list; each record becomes a Contact with only the phone
        // number and name set.
        if (list_chats == null) {
            mRecentList = new ArrayList<Contact>();
        } else {
            for (TmContactRecordBean contact : list_chats) {
                Contact cbean = new Contact();
                cbean.setPhoneNum(contact.phoneNumber);
                cbean.setName(contact.name);
                mRecentList.add(cbean);
            }
        }
        return mRecentList;
    }

    /**
     * 获取最近联系人从数据库
     */
    public static List<TmContactRecordBean> initConferenceContacts() {
        List<TmContactRecordBean> list_chats = DaoFactory.getInstance().getmTmContactRecordDao().searchAll();
        for (TmContactRecordBean contact : list_chats) {
            Contact cbean = new Contact();
            cbean.setPhoneNum(contact.phoneNumber);
            cbean.setName(contact.name);
        }
        // Returns the list that came from the DAO, not a converted copy.
        return list_chats;
    }
}
