/*
 * Reads and writes boolean display flags in SharePrefs through the application context, mostly for
 * one-time guides. Per-user keys take the form userId_name_version, built by generatorKey or
 * inline, so a new version number gives a fresh key. Reads here pass true as the default.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

public class VersionReadSharePrefsUtil {

	final static String MENU_GUID_KEY = "menu_guid";
	final static boolean DEFAULT_MENU_GUID_VERSION = true;
	
	final static String NEW_VERSION_GUID_KEY = "guide";
	final static boolean DEFAULT_NEW_VERSION = true;
	
	final static String KEY_VIDEOCALL_VERSION = "videocall_version";
	
	final static String VIDEO_GUID_KEY = "video_guid_key";
	
	final static String UNIT_EDIT_GUID_KEY = "unit_edit_guid_key";
	
	final static String ORG_XML_UPDATE = "ort_xml_update";
	
	public static boolean isOrgXmlUpdate( )
	{
		int userId = GlobalVarData.getInstance().getCurrentUserId();
		// Same key shape as generatorKey(ORG_XML_UPDATE, 1), e.g. 42_ort_xml_update_1 for user 42,
		// so each signed-in user keeps a separate flag.
		return SharePrefs.get(SimbaApplication.mContext, userId+"_"+ORG_XML_UPDATE+"_"+1, DEFAULT_NEW_VERSION);
	}
	
	public static void setOrgXmlUpdate( boolean bool)
	{
		int userId = GlobalVarData.getInstance().getCurrentUserId();
		SharePrefs.set(SimbaApplication.mContext, userId+"_"+ORG_XML_UPDATE+"_"+1, bool);
	}
	
	public static boolean isShowNewVersionGuid()
	{
		
		// Not per user: the key is the fixed string guide1, shared by every account on the device.
		return SharePrefs.get(SimbaApplication.mContext, NEW_VERSION_GUID_KEY+1, DEFAULT_NEW_VERSION);
	}
	
	public static void setShowNewVersionGuid(boolean value)
	{
		SharePrefs.set(SimbaApplication.mContext, NEW_VERSION_GUID_KEY+1, value);
	}
	
	public static boolean isShowUnitEditGuid()
	{
		// Version 5 of the key, e.g. 42_unit_edit_guid_key_5; the setter must use the same version
		// or the two would touch different entries.
		return SharePrefs.get(SimbaApplication.mContext, generatorKey(UNIT_EDIT_GUID_KEY, 5), DEFAULT_MENU_GUID_VERSION);
	}
	public static void setShowUnitEditGuid(boolean value)
	{
		SharePrefs.set(SimbaApplication.mContext, generatorKey(UNIT_EDIT_GUID_KEY, 5), value);
	}
	
	public static boolean isShowMenuVersionGuid()
	{
		// Delegates to SharePrefs' own new-version flag rather than a key from this class.
		return SharePrefs.hasNewVersion(SimbaApplication.mContext);
	}
	
	public static void setShowMenuVersionGuid(boolean value)
	{
		SharePrefs.setHasNewVersion(SimbaApplication.mContext, value);
	}
	
	
	private static String generatorKey(String key , int verion)
	{
		return GlobalVarData.getInstance().getCurrentUserId()+"_"+key+"_"+verion;
	}
	
	
	
	public static boolean isShowNewVersion(String key)
	{
		return SharePrefs.get(SimbaApplication.mContext, key, true);
	}
	
	public static void setShowNewVersion(String key, boolean bool)
	{
		SharePrefs.set(SimbaApplication.mContext, key, bool);
	}
	
	public static boolean isShowVideoPrompt(){
		// Returns false without reading the entry setViewPrompt writes.
		return false;
	}
	
	
	public static void setViewPrompt(boolean value){
		SharePrefs.set(SimbaApplication.mContext, generatorKey(VIDEO_GUID_KEY, 1), value);
	}
	
	public static boolean isShowVideocallAppVersionDialog( )
	{
		// Constant false; the value stored by setShowVideocallAppVersionDialog is not read here.
		return false;
		
	}
	
	public static void setShowVideocallAppVersionDialog(Boolean isNeedShow){
		SharePrefs.set(SimbaApplication.mContext, generatorKey(KEY_VIDEOCALL_VERSION, 1), isNeedShow);
	}
	
	
}
