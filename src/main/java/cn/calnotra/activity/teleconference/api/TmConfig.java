/*
 * Shared constants and static lookups for the teleconference feature. It holds the conference
 * state codes and their UI labels, the request flag codes, a member limit and a refresh setting.
 * Helpers read the server addresses from shared preferences, and the token and current account id
 * from app-wide singletons. Every member is static, so nothing here holds state of its own. Each
 * getter reads its source again on every call, so a changed preference or login shows up on the
 * next call.
 */
package cn.calnotra.activity.teleconference.api;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.SharePrefs;

public class TmConfig {
	/** 创建中  未接通 */
	public final static int ConferenceState_creating = 2;
	/**
	 * Compared against TmConferenceInfo.conferenceState by isCreated; the creating code 2 above is
	 * checked by isCreating.
	 */
	public final static int ConferenceState_created = 3;
	//ui status
	public final static String Str_ConferenceState_creating = "会议创建中";
	public final static String Str_ConferenceState_calling = "系统拨号中";
	public final static String Str_ConferenceState_runing   = "会议已进行";
	public final static String Str_ConferenceState_unstart  = "会议尚未启动";

	
	
	public final static int TM_MemberStatus_refreshFrequency = 2300;
	/**
	 * Written as 300-1, so the value is 299.
	 */
	public final static int MAX_TM_NUMBERS = 300-1;
	
	/**
	 * Each flag in this group has a distinct value, though they are not declared in numeric order
	 * and no flag uses 6.
	 */
	public static final int FLAG_AJAX_PageConferenceListControl = 1; 
	public static final int FLAG_AJAX_TmControlLogin = 2; 
	public static final int FLAG_AJAX_TmCreateConference = 3;	 
	public static final int FLAG_AJAX_ConferenceNowControl = 4;
	public static final int FLAG_AJAX_closeConference = 5;
	public static final int FLAG_AJAX_membercontrol_hangup = 8;
	public static final int FLAG_AJAX_membercontrol_invite = 7;
	public static final int FLAG_AJAX_membercontrol_setSilence = 9;
	public static final int FLAG_AJAX_conferenceEdit_subject = 21;
	public static final int FLAG_AJAX_membercontrol_mute = 10;
	public static final int FLAG_AJAX_membercontrol_cancelMute = 12;
	public static final int FLAG_AJAX_membercontrol_cancelSetSilence = 11;
	public static final int FLAG_AJAX_membercontrol_openMemberRing = 13;
	public static final int FLAG_AJAX_inviteNew = 14;
	public static final int FLAG_AJAX_tmcontrol_muteAll = 15;
	public static final int FLAG_AJAX_tmcontrol_cancelMuteAll = 16;
	public static final int FLAG_AJAX_tmcontrol_startRecord = 17;
	public static final int FLAG_AJAX_tmcontrol_pauseRecord = 18;
	public static final int FLAG_AJAX_tmcontrol_openConferenceRing = 19;
	public static final int FLAG_AJAX_tmcontrol_cancelConferenceRing = 20;
	

	/** 
	 * 获得simba会议的服务器地址
	 */
	public static String getSimbaMeetingDomain(){
		String url = SharePrefs.get(SimbaApplication.mContext, "simba_conference_url_v2","");
		return url;
	}
	
	/** 
	 * 获得simba meetingX的服务器地址
	 */
	public static String getSimbaMeetingMediaXDomain(){
		String url = SharePrefs.get(SimbaApplication.mContext, "mediax_url", "");
		// controlService is appended with no separator inserted, so the saved mediax_url must
		// already end with whatever separator the path needs.
		return url + "controlService";
	}
	
    /**
     * 获取Token值
     */
    public static String getToken(){
    	return AotImCom.getInstance().getToken();
    }
    
    /**
     *   获得当前simba帐户号
     */
    public static String getCurrentSimba(){
    	// Concatenating with "" turns whatever getCurrentSimbaId returns into its String form.
    	return "" + GlobalVarData.getInstance().getCurrentSimbaId();
    }
	
    public static String getSelfDisplayTagForTmhead(){
    	return "我(主叫)";
    }
	
}
