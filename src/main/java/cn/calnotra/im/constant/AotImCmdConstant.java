/*
 * Defines the numeric command codes and string parameter keys used by the rest of the program, all
 * as public static final fields with no instance state. No two int constants in the class share a
 * value, so one incoming number matches at most one name. getAotImCmdName is the only method: it
 * takes one of these codes and returns a descriptive text through a switch, filled in for only
 * three login-stage codes. Because every field is a compile-time constant, Java copies its value
 * into any class that references it, so a changed number only reaches classes that are recompiled.
 */
package cn.calnotra.im.constant;

/**
 * Every member is static, so the class is used without an instance; it declares no constructor, so
 * the implicit public one still allows `new AotImCmdConstant()`, which carries no data.
 */
public class AotImCmdConstant {
	
	/**
	 * CHAT_NORMAL_MSG_CMD and CHAT_OFFILEFILE_MSG_CMD use 0 and 1, far below every other code in
	 * the class, so an int field left at Java's default of 0 reads as CHAT_NORMAL_MSG_CMD.
	 */
	public static final int CHAT_NORMAL_MSG_CMD         = 0;
	
	public static final int CHAT_OFFILEFILE_MSG_CMD    = 1;
	
	/**
	 * The three codes 40607, 40608 and 40609 run consecutively. None of them is a case in
	 * getAotImCmdName, so it returns the empty string for each.
	 */
	public static final int CHAT_SOUNDFILE_MSG_CMD    = 40607;
	
	public static final int CHAT_LOCAL_MSG_CMD    = 40608;
	
	public static final int CHAT_LOCAL_MSG_VIDEO = 40609;
	
	/**
	 * Like every String constant here, this literal is interned and inlined into referencing
	 * classes at compile time, so comparing it with == only matches other interned copies.
	 */
	public static final String SOUNDFILEPARAM = "SoundFile";
	/**
	 * 本地地址名称参数
	 */
	public static final String LOCAL_ADDRESS_NAME_PARAM = "description";

	/**
	 * 本地坐标维度参数
	 */
	public static final String LOCAL_LATITUDE_PARAM = "latitude";

	/**
	 * 本地坐标经度参数
	 */
	public static final String LOCAL_LONGITUDE_PARAM = "longitude";

	/**
	 * 视频文件地址参数
	 */
	public static final String VIDEO_ADDRESS_NAME_PARAM = "VideoFile";
	
	/**
	 * ******************
	 * M2R_lib自定义消息定义
	 * ******************
	 */
	/**
	 * 登录过程中（获取服务端配置，获取simba号码，登录验证），连接被断开
	 */
	public static final int AOT_MSG_IM2UI_LGS_CONNECTION_ERR         = 27027;

	/**
	 * 获取服务端配置
	 */
	public static final int AOT_MSG_IM2UI_LGS_GET_CONFIG             = 27028;

	/**
	 * 获取simba号码
	 */
	public static final int AOT_MSG_IM2UI_LGS_GET_NBR                = 27029;

	/**
	 * 登录验证
	 */
	public static final int AOT_MSG_IM2UI_LGS_AUTH                   = 27030;
	
	/**
	 * 获取个人信息
	 */
	public static final int AOT_MSG_IM2UI_LGS_GET_USERDATA           = 27031;
	
	/**
	 * 获取群成员信息
	 */
	public static final int AOT_MSG_IM2UI_LGS_GET_TRIBE_MEMBER_LIST  = 27032;
	
	/**
	 * 获取好友信息
	 */
	public static final int AOT_MSG_IM2UI_LGS_GET_BUDDY_LIST         = 27033;


	
	/**
	 * 注册失败
	 */
	public static final int AOT_MSG_IM2UI_IM_REG_ERR                 = 27129;
	
	/**
	 * 强制退出
	 */
	public static final int AOT_MSG_IM2UI_FORCE_OUT                 = 27128;
	
	/**
	 * 注册成功
	 */
	public static final int AOT_MSG_IM2UI_IM_REG_OK = 27130;
	
	/**
	 * 连接断开
	 */
	public static final int AOT_MSG_IM2UI_IM_DISCNNT = 27131;
	
	/**
	 * 注册文件服务器结果
	 */
	public static final int AOT_MSG_IM2UI_FS_REG2DB_RET             = 27132;

	/**
	 * 离线文件的文件名
	 */
	public static final String OFFLINE_FILE_NAME = "file_name";
	
	/**
	 * 离线文件是否发送成功
	 */
	public static final String OFFLINE_FILE_RET = "ret";

	/**
	 * 离线文件下载地址
	 */
	public static final String OFFLINE_FILE_DOWNLOADURL = "down_url";

	/**
	 * 是否是发送方
	 */
	public static final String OFFLINE_FILE_ISSEND = "is_send";
	
	//----------------------------------------------------------------
	//群组通讯
	/**
	 * 群组消息
	 */
	public static final int AOT_MSG_IM2UI_DEPARTGROUP_MSG             = 27532;
	/**
	 * 向群组发送消息 回应
	 */
	public static final int AOT_MSG_IM2UI_SEND_ENT_CHAT_MSG_RET      = 27533;
	
	//---------------------------------------------------------------------------
	
	/**
	 * 两人聊天消息
	 */
	public static final int AOT_MSG_IM2UI_A2A_MSG                    = 27330;
	/**
	 * 发送消息 回应
	 */
	public static final int AOT_MSG_IM2UI_SEND_SINGLE_CHAT_MSG_RET   = 27331;
	
	/**
	 * 点对点发送消息 回应
	 */
	public static final int AOT_MSG_IM2UI_D2D_CHAT_SEND_MSG_RET      = 27735;
	/**
	 * 点对点聊天消息
	 */
	public static final int AOT_MSG_IM2UI_D2D_CHAT_RECV_MSG          = 27734;
	//---------------------------------------------------------------------------
	/**
	 * 群聊消息
	 */
	public static final int AOT_MSG_IM2UI_GROUP_MSG                   = 27431;
	/**
	 * 向群聊发送消息 回应
	 */
	public static final int AOT_MSG_IM2UI_SEND_TRIBE_CHAT_MSG_RET    = 27433;
	
	
	/**
	 * 异步消息包 开始
	 */
	//用户定义包
	public static final int AOT_MSG_IM2UI_T2T_USERDEF_MSG                = 27229;
	/**
	 * The T2T, TBM and EBM user-defined codes take 27229 to 27231 in sequence.
	 * AOT_MSG_IM2UI_BUDDY_ONLINE_LIST already holds 27232, so a fourth code here would need a
	 * number outside this run.
	 */
	public static final int AOT_MSG_IM2UI_TBM_USERDEF_MSG                = 27230;
	public static final int AOT_MSG_IM2UI_EBM_USERDEF_MSG                = 27231;
	
	
	//收到广播
	public static final int AOT_MSG_IM2UI_BUDDY_ONLINE_LIST              = 27232;
	 //企业部类-员工 在线列表  获得某位聊天人的离线状态 直接先请求 列表
	public static final int AOT_MSG_IM2UI_ENT_ONLINE_LIST                = 27233;
	//广播 个人 上下线
	public static final int AOT_MSG_IM2UI_BUDDY_STATUS_CHANGE_LIST       = 27234;
	//广播 企业 上下线
	public static final int AOT_MSG_IM2UI_ENT_STATUS_CHANGE_LIST      = 27235;
	//删除好友 
	public static final int AOT_MSG_IM2UI_DEL_BUDDY                   = 27236;

	
	
	/**
	 * ***********
	 * 其它包
	 * ***********
	 */

	//系统组 会  广播 群组 
	public static final int AOT_MSG_IM2UI_SYS_ENT_BROADCAST_MSG      = 27237;
	//排他性群组
	public static final int AOT_MSG_IM2UI_SYS_TRIBE_BROADCAST_MSG       = 27238;
	//系统网络广播包
	public static final int AOT_MSG_IM2UI_SYS_BROADCAST_MSG          = 27240;
	//系统组播消息 SYS_MULTICAST_MSG_OPNAME 窗口无声抖动
	public static final int AOT_MSG_IM2UI_SYS_MULTICAST_MSG          = 27239;

	/**
	 * ******************
	 * M2R_lib自定义消息定义
	 * ******************
	 */
	 /* 我的其他设备的好友状态信息*/
	public static final int AOT_MSG_IM2UI_MY_DEVICE_ONLINE_LIST                = 27241;
	/* 所有联系人的离线状态*/
	public static final int AOT_MSG_IM2UI_USERLIST_ONLINE_LIST                = 27242;
	/* 我的其他设备上下线*/
	public static final int AOT_MSG_IM2UI_MY_DEVICE_STATUS_CHANGE_LIST       = 27243;
	/* 发给我的其他设备的消息*/
	public static final int AOT_MSG_IM2UI_MY_DEVICE_TODEVICE_MSG             = 27244;
	/* 好友在线状态通知*/
	public static final int AOT_MSG_IM2UI_NOTIFY_USER_STAUS_LIST_CHANGE       = 27245;
	
	/**
	 * 离线容错模块 开始
	 */
	/**
	 * 同部类好友离线消息
	 */
	public static final int AOT_MSG_IM2UI_MQUES_NOTIFY_UPDATE_T2T_LOCAL_MSG_KEY = 27246;
	
	/**
	 * 组消息离线消息
	 */
	public static final int AOT_MSG_IM2UI_MQUES_NOTIFY_UPDATE_TBM_LOCAL_MSG_KEY     = 27247;
	 
	/**
	 * 企业部类广播消息
	 */
	public static final int AOT_MSG_IM2UI_MQUES_NOTIFY_UPDATE_EBM_LOCAL_MSG_KEY = 27248;
	
	
	/**
	 * 获取最近联系人列表应答包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_GET_RECENT_CONTACTS_BUDDYLIST_RET         = 27249;
	
	/**
	 * 好友列表最后一条消息应答包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_BUDDYLIST_LAST_SYNC_MSG             = 27250;
	
	/**
	 * 好友离线同步数据包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_BUDDY_OFFLINE_MSG                 = 27251;
	
	/**
	 * 好友离线消息结束包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_BUDDY_OFFLINE_MSG_FINISHED         = 27252;
	
	/**
	 * 好友离线同步数量包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_BUDDY_SYNC_MSG                    = 27253;
	
	/**
	 * 企业离线消息最后一条应答包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_ENT_DEP_LIST_LAST_SYNC_MSG     = 27254;
	
	/**
	 * 企业离线数量包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_ENT_DEP_SYNC_MSG                 = 27255;
	
	/**
	 * 企业离线同步结束包
	 */
	
	public static final int AOT_MSG_IM2UI_MQUES_SEND_ENT_DEP_LIST_OFFLINE_MSG         = 27256;
	
	/**
	 * 群组离线消息最后一条应答包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_TRIBE_LIST_LAST_SYNC_MSG         = 27257;
	
	/**
	 * 群组离线数量包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_TRIBE_SYNC_MSG                 = 27258;
	
	/**
	 * 群组离线同步结束包
	 */
	public static final int AOT_MSG_IM2UI_MQUES_SEND_TRIBE_LIST_OFFLINE_MSG         = 27259;
	
	// 离线容错 结束

	/**
	 * 修改个人信息
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_TATA_INFO = 27633;
	
	/**
	 * 获取好友信息
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_BUDDY_INFO = 27634;
	
	/**
	 * 修改用户备注返回状态
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_MEMO = 27636;
	
	/**
	 * 获取余额
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_ACCOUNT_BALANCE = 27635;
	
	/**
	 * 获取个人信息
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_USER_INFO = 27637;
	
	/**
	 * 获取通知
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_SRV_NOTIFY_MSG = 27638;
	
	/**
	 * 获取团队信息
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_TRIBE_INFO      = 27639;
	
	/**
	 * 添加联系人分组
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_BUDDY_GROUP     = 27640;
	
	/**
	 * 修改联系人分组
	 */
	
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_GROUP  = 27641;
	
	/**
	 * 删除联系人分组
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_DELETE_BUDDY_GROUP  = 27642;
	/**
	 * 移动好友到指定分组
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_MOVE_BUDDY_TO_GROUP = 27643;
	
	/**
	 * 添加好友到数据库
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_BUDDY_TO_DB     = 27644;
	
	/**
	 * 从数据库中删除好友
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_DEL_BUDDY_TO_DB     = 27645;
	
	/**
	 * 创建临时群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CREATE_TEMP_TRIBE  = 27646;
	
	/**
	 * 修改群名
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_TEMP_TRIBE_NAME = 27647;
	/**
	 * 添加好友到临时群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_MEMBER_TO_TEMP_TRIBE  = 27648;
	/**
	 * 退出群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_EXIT_TEMP_TRIBE = 27649;
	/**
	 * 创建群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CREATE_TRIBE  = 27650;
	/**
	 * 添加联系人到群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_MEMBER_TO_TRIBE  = 27651;
	/**
	 * 删除群
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_DELETE_TRIBE  = 27652;
	/**
	 * 给联系人设置权限
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_SET_TRIBE_MEMBER_POWER = 27653;
	/**
	 * 从群里删除联系人
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_DEL_TRIBE_MEMBER  = 27654;
	/**
	 * 获取群中成员列表
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_TRIBE_MEMBER_LIST = 27655;
	/**
	 * 获取联系人列表
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_BUDDY_LIST = 27656;
	/**
	 * 修改群公告应答包
	 */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_GROUP      = 27657;

	/**
	 * 命令号对应的描述，未知命令返回空串
	 */
	public static String getAotImCmdName(int cmd) {
		// Every branch, the default included, assigns s before the break, so Java's
		// definite-assignment check passes and the method never returns null.
		String s;
		// Case labels can name the fields above only because they are compile-time int constants;
		// a duplicated value among the labels would stop compilation.
		switch (cmd) {
		case AOT_MSG_IM2UI_LGS_CONNECTION_ERR:
			// The text is written entirely as Unicode escapes, which the compiler turns into
			// characters before parsing, so the result does not depend on the source file's
			// encoding. For example, getAotImCmdName(27027) returns this literal.
			s = "\u767b\u5f55\u8fc7\u7a0b\u4e2d,\u8fde\u63a5\u88ab\u65ad\u5f00";
			break;
		case AOT_MSG_IM2UI_LGS_GET_CONFIG:
			s = "\u83b7\u53d6\u670d\u52a1\u7aef\u914d\u7f6e";
			break;
		case AOT_MSG_IM2UI_LGS_GET_NBR:
			s = "\u83b7\u53d6simba\u53f7\u7801";
			break;
		case AOT_MSG_IM2UI_LGS_AUTH:
			s = "";
			break;
		// Any code without its own case ends here. For example, 27031
		// (AOT_MSG_IM2UI_LGS_GET_USERDATA) and a negative number both give the empty string, so
		// the result cannot tell an unlisted code from a listed one that has no text.
		default:
			s = "";
			break;
		}
		// The method has a single exit, so a caller gets exactly the string picked by the switch.
		return s;
	}

}
