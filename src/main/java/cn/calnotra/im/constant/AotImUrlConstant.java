/*
 * Holds String constants that name server addresses and upload locations. Their values are short
 * identifier strings such as "web_server_url", not addresses themselves. The class has only static
 * fields and no methods, and Java inlines each value into referencing classes at compile time.
 */
package cn.calnotra.im.constant;

public class AotImUrlConstant
{
	/********************************************************************************
	 * 服务器类型标识
	 ********************************************************************************/
	
	public static final String WEB_SERVER_URL_PATH = "web_server_url";  //Web服务
	
	/**
	 * The value is a bare lowercase identifier like the other entries, so the code that resolves
	 * it supplies the actual address.
	 */
	public static final String MEDIAX_URL = "mediax_url";//mediax
	
	public static final String VOIP_PATH = "voip_addr";  //VOIP （语音、视频服务器）
	
	public static final String STUN_PATH = "stun_addr";  //STUN（语音、视频服务器）
	
	/********************************************************************************
	 * mediaX上传文件的相对路径
	 ********************************************************************************/
	public static final String UPLOAD_FILE_PATH = "upload_for_mobile";
	public static final String UPLOAD_FACEFILE_PATH = "upload_face_for_mobile";
	
	//新云通讯
	public static final String SPACE_SERVER_URL = "space_server_url";  //     云通讯空间服务器
	public static final String NOTICE_URL = "notify_server_url";  //  云通讯异步通知服务器
	public static final String FEEDBACK_SERVER_URL = "ios_faq_url";  //    平台反馈服务器
	public static final String BUG_FEEDBACK = "bug_feedback";  //    平台bug反馈收集接口
	public static final String EOS_SERVICE_PATH = "eos_service_url";  // 系统服务
	public static final String MOBILE_APPCENTER_URL = "mobile_appcenter_url";//移动端定制化的应用中心扩展接口
	public static final String PC_SYNOPSIS_URL = "pc_synopsis_url";    //简介（简版）
	
	//business数据交换地址
	public static final String EMBEDED_SERVICE_PATH = "embeded_service_url";  	//业务中间件
	public static final String DISCOVERY_ADD_URL = "discovery_add_url";  	//发现公众号搜索URL
	public static final String EMBEDED_NOTICE_SERVLET_PATH = "embeded_notice_servlet";  	//异步通知
	//公用上传下载文件地址
	public static final String COMMON_UPLOAD_FILE_URL = "upload_for_fixed";	
	/**
	 * COMMAN_FILE_UPLOAD_PATH and COMMON_UPLOAD_FILE_URL both hold "upload_for_fixed", so either
	 * constant selects the same entry. Editing only one would make the two diverge.
	 */
	public static final String COMMAN_FILE_UPLOAD_PATH = "upload_for_fixed";  	//公共文件上传 file
	public static final String MOBILE_MAIN_TAB_ORDER = "mobile_main_tab_order";  	//移动端主界面tab 别名配置
	
	//下载地址
	public static final String ANDROID_NEW_VERSION = "android_new_version";  	//android客户端最新版本
	/**
	 * ANDROID_MIN_VERSION and ANDROID_NEW_VERSION are separate identifiers, so the two can be
	 * resolved independently.
	 */
	public static final String ANDROID_MIN_VERSION = "android_min_version";  	//android客户端最小版本
	public static final String HDCOMM_DOWNLOAD_ANDROID = "hdcomm_download_android";   //下载地址
	
	//会议
	public static final String SIMBA_CONFERENCE_URL = "simba_conference_url_v2";
	/**
	 * 视频会议链接
	 */
	public static final String VIDEO_MEETTING_URL = "video_meetting_url";
	
	public static final String APPCENTER_CUSTOMIZATION_URL = "appcenter_customization_url";  //     应用中心定制化配置URL
		
}
