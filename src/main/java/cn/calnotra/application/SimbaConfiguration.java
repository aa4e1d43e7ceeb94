/*
 * Holds app-wide constants. Several strings are built from SimbaApplication.mContext in the static
 * initializer, so the class must first be touched after onCreate sets mContext, or class
 * initialization throws. The literal path strings are compile-time constants that are inlined
 * where they are used, so reading them does not load the class.
 */
package cn.calnotra.application;

import cn.calnotra.activity.R;

public class SimbaConfiguration {
	
	public final static String APP_ID = "YOUR_WX_APP_ID"; // 微信key
	
	/**
	 * A mutable static, unlike the constants around it.
	 */
	public static boolean isShowLoginMenu = true;
	public final static String DEFAULT_BASE_PATH = SimbaApplication.mContext.getResources().getString(R.string.app_name);
	
	/**
	 * Broadcast action names are the package name plus a suffix, so they differ for each installed
	 * package; in SIP_SAVE_RECORD the suffix follows the package name with no separator.
	 */
	public final static String SIMBA_BROAD_ACTION_IM = SimbaApplication.mContext.getPackageName() + "_IM";

	public final static String SIMBA_BROAD_ACTION_HEART = SimbaApplication.mContext.getPackageName() + "_HEART";

	public final static String SIMBA_BROAD_ACTION_BOOT = SimbaApplication.mContext.getPackageName() + ".BOOT";
	
	public final static String SIMBA_BROAD_ACTION_VOIP = SimbaApplication.mContext.getPackageName() + "_CALL";
	
	public final static String SIMBA_BROAD_VOIP_REGIST = SimbaApplication.mContext.getPackageName() + "_VOIPREGIST";
	
	public final static String SIMBA_BROAD_SIP_PROCESS = SimbaApplication.mContext.getPackageName() + "_SIP_PROCESS";
	
	public final static String SIMBA_BROAD_SIP_SAVE_RECORD = SimbaApplication.mContext.getPackageName()+"SIP_SAVE_RECORD";
	
	/**
	 * 自动重连
	 */
	public final static int AUTORECONNECT = 1;
	
	public final static String OSINFO = "Android";
	
	public final static int HEARTBEATTIME = 60; // 心跳时间

	public final static String OFFLINEFILE_PATH = "offline file";
	public final static String SHARESPACE_PATH = "share space file";
	public final static String RECEIVEFILE_PATH = "receive file";
	public final static String VIDEO_PATH = "videos";
	
	public static final String PLATFORMNAME = "aot.simba"; //平台名称
	
	public static final int GUID_VERSION = 1;
	

	/**轮询控件版本(组织架构/离线消息)*/
	public static final int ORG_XML_UPDATE_VERSION = 1;  
	
	public static final int UNIT_EDIT_VERSION = 5;
	/**发现功能版本(轮询)*/
	public static final int DISCOVER_FUN_VERSION_CODE = 68;  
	
	/**点对点视频聊天最低版本*/
	public static final int VIDEOCALL_APP_VERSION = 1;  
	
	/**点对点视频提示最低版本*/
	public static final int VIDEO_PROMPT_VERSION = 1;  
}
