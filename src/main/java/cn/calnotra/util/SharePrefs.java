/*
 * Wraps one private SharedPreferences file, named after the app package, with typed get and set
 * helpers. Feature-level accessors are built on top of them: per-group message flags, per-file
 * durations, auto-login, server URLs with built-in defaults, and per-user attend numbers. Every
 * setter writes through commit(), so the value is stored before the call returns. Most accessors
 * that take no Context read through SimbaApplication.mContext, so that static must be set before
 * they run. The new-version flag is stored under a key name that is itself read from preferences.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calnotra.application.SimbaApplication;

public class SharePrefs{

	public static final String KEY_USERNAME = "username";
	public static final String ISREMEMBERPWD = "isRememberPwd";
	public static final String ISCREATICON = "isCreateIcon";
	public static final String LASTCALL = "lastCall";
	public static final String SIMBACOUNT = "simba";
	public static boolean DEBUG = true;
	public static final String KEY_TMattendNumber = "MattendNumber";
	/**
	 * Each call reopens the same file by package name; commit() writes synchronously and its
	 * boolean result is dropped.
	 */
	public static void set(Context c, String key, String value) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**保存新版本提示标记所用键名的键*/
	public static final String CLIENT_NEW_VERSION = "client_new_version";

	/**当前用户有无新版本*/
	public static boolean hasNewVersion(Context c){
		// The flag's key name is itself a stored string; when none was saved, the fixed name
		// "newVersion" is used.
		String VERSION_KEY = SharePrefs.get(c, CLIENT_NEW_VERSION, "newVersion");
		// A missing flag counts as true, so a fresh install reports a new version until the flag
		// is cleared.
		boolean hasNewVersion = SharePrefs.get(SimbaApplication.mContext, VERSION_KEY, true);
		if(hasNewVersion){
			String currentVersion = PackUtils.getVersionName(SimbaApplication.mContext);
			currentVersion = "verion_"+currentVersion;
			// The stored key name is passed to compareVersion together with "verion_" plus the
			// installed version name; a true result means there is no new version.
			hasNewVersion = !TextUtil.compareVersion(VERSION_KEY, currentVersion);
			// Storing false here means later calls skip the comparison and return false straight
			// from the stored flag.
			if(!hasNewVersion){
				setHasNewVersion(SimbaApplication.mContext,false);
			}
		}
		return hasNewVersion;
	}
	public static void setHasNewVersion(Context c,boolean hasNewVersion){
		// Resolves the key name the same way hasNewVersion does, so both methods read and write
		// the same entry.
		String VERSION_KEY = SharePrefs.get(c, CLIENT_NEW_VERSION, "newVersion");
		SharePrefs.set(SimbaApplication.mContext, VERSION_KEY, hasNewVersion);
	}
	
	/**
	 * Reading a key that was stored under another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static String get(Context c, String key, String defValue) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void set(Context c, String key, boolean value) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean get(Context c, String key, boolean defValue) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	public static void setLong(Context c, String key, long value) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static void setInt(Context c, String key, int value) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static long getLong(Context c, String key, long defValue) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	public static int getInt(Context c, String key, int defValue) {
		SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	/**是否需要提醒群消息提醒*/
	public static boolean isNeedNoteGroupMSG(Context c,int groupId){
		// The key is the group id followed by "tag_note", e.g. group 12 uses "12tag_note"; an
		// unset flag means notify.
		return get(c,groupId+"tag_note",true);
	}

	/**设置是否需要提醒群消息提醒*/
	public static void setIsNeedNoteGroupMSG(Context c,int groupId,boolean isNote){
		set(c,groupId+"tag_note",isNote);
	}
	
	/**是否需要接收群消息*/
	public static boolean isNeedReceiveGroupMSG(Context c,int groupId){
		// The key is the group id followed by "tag_receive", e.g. "12tag_receive"; an unset flag
		// means receive.
		return get(c,groupId+"tag_receive",true);
	}

	/**设置是否需要接收群消息*/
	public static void setIsNeedReceiveGroupMSG(Context c,int groupId,boolean isreceive){
		set(c,groupId+"tag_receive",isreceive);
	}
	
	/**获得文件时长，未保存时为-1*/
	public static long getDuration(Context c,String fileName){
		// The file name itself is the key, so it shares one namespace with every other entry; -1
		// marks a file with no stored duration.
		return getLong(c,fileName,-1);
	}

	/**设置文件时长*/
	public static void setDuration(Context c,String fileName,long duration){
		setLong(c,fileName,duration);
	}
	/**设置是否自动登陆*/
	public static void setAutoLogin(Context c,boolean auto){
		set(c,"auto",auto);
	}
	/**是否自动登陆*/
	public static boolean getAutoLogin(Context c){
		// Defaults to false, so auto-login stays off until setAutoLogin(true) is called.
		return get(c,"auto", false);
	}
	public static final String DEFAULT_EOS_SERVICE_PATH = "http://eos.service.example/eos/service";
	
	public static final String DEFAULT_EMBEDED_SERVICE_PATH = "http://203.0.113.23/SimbaEmbeded/service";
	
	public static final String  DEFAULT_NOTICE_SERVELET = "http://203.0.113.28:8080/SimbaEmbeded";
	public static final String  DEFAULT_UPLOAD_FILE_PATH = "";
	
	public static final String DEFAULT_UPLOAD_FACE_FILE_PATH = "http://203.0.113.25:8090/Simba-IFS/UploadFaceForMobile";
	
	
	
	/**  获取eos服务器路径**/
	public static String getEosServiceUrl(){
		// Falls back to the built-in default only when nothing was stored under "eos_service_url".
		return get(SimbaApplication.mContext, "eos_service_url", DEFAULT_EOS_SERVICE_PATH);
	}
	/**  设置eos服务器路径**/
	public static void setEosServiceUrl(String value){
		set(SimbaApplication.mContext, "eos_service_url",value);
	}
	//*********************************************************embeded服务器路径*********************************************************//
	/**  获取embeded服务器路径**/
	public static String getEmbededServiceUrl(){
		return get(SimbaApplication.mContext,"embeded_service_url", DEFAULT_EMBEDED_SERVICE_PATH);
	}
	
	/**  获取SimbaEmbeded服务器路径**/
	public static String getSimbaEmbededUrl(){
		// There is no built-in default here: an unset value yields the empty string.
		return get(SimbaApplication.mContext,"web_server_url", "");
	}
	
	/** 获取sapce_server服务器路径 **/
	public static String getSapceServerUrl(){
		return get(SimbaApplication.mContext,"space_server_url", "");
	}
	
	/** 获取空间文件上传接口路径 **/
	public static String getSpaceServerUploadFileUrl(){
		// With no stored space server URL, this yields only the servlet path with no host in
		// front.
		return getSapceServerUrl()+"/servlet/uploadfile4mobile";
	}
	
	/**  设置embeded服务器路径**/
	public static void setEmbededServiceUrl(String value){
		set(SimbaApplication.mContext, "embeded_service_url", value);
	}
	/**
	 * 获取头像上传接口路径
	 */
	public static String getUploadFaceFileServiceUrl(){
		return get(SimbaApplication.mContext, "upload_face_for_mobile", DEFAULT_UPLOAD_FACE_FILE_PATH);
	}
	/**
	 * 获得通知服务器路径
	 */
	public static String getNoticeServletUrl(){
		return get(SimbaApplication.mContext, "notify_server_url", DEFAULT_NOTICE_SERVELET);
	}
	
	/**
	 * 获得文件上传接口路径
	 */
	public static String getUploadFileServiceUrl(){
		// The default is the empty string, so callers get "" until an address is saved under
		// "upload_for_mobile".
		return get(SimbaApplication.mContext, "upload_for_mobile", DEFAULT_UPLOAD_FILE_PATH);
	}
	
	/**
	 * 通用文件上传接口路径
	 */
	public static String getCommonFileUploadServiceUrl(){
		// Shares the empty default with the upload URL but reads its own key, "upload_for_fixed".
		return get(SimbaApplication.mContext, "upload_for_fixed", DEFAULT_UPLOAD_FILE_PATH);
	}
	
	//**********************************************************组织架构更新标记************************************************
	public static boolean getOrgUpdate(int userid){
		// Reads the single key "update" whatever userid is passed, and treats an unset flag as
		// meaning an update is needed.
		return get(SimbaApplication.mContext,"update",true);
	}
	
	public static void setOrgUpdate(int userid,boolean flag){
		set(SimbaApplication.mContext,"update",flag);
	}
	
	//**********************************************************设置TmAttendNumber************************************************
	
	/** 获取用户TmAttendNumber**/
	public static String getTmAttendNumber(String simbaId){
		// When TextUtil.isEmpty accepts the id, "" is returned without a read; otherwise the key
		// is the id followed by "MattendNumber", e.g. "1001MattendNumber".
		return TextUtil.isEmpty(simbaId)?"":get(SimbaApplication.mContext, simbaId+KEY_TMattendNumber,"");
	}
	
	/** 设置用户TmAttendNumber**/
	public static void setTmAttendNumber(String simbaId,String attendNumber){
		set(SimbaApplication.mContext, simbaId+KEY_TMattendNumber, attendNumber);
	}
	
}
