/*
 * Wraps a native IM client library behind one Java object whose imSvc field holds the native
 * service handle. Construction calls initImSvc, which creates that handle and passes it to
 * SetInitParam along with the app version, a device ID from getGuid and the device model. Nearly
 * every other member is a native declaration. These take imSvc, or a long handle returned by one
 * of the Create methods; the matching Destroy method takes that handle back. Events come in
 * through OnImEvent, which passes each non-null AotImEvent to the AotImEventControl singleton.
 * SimbaApplication.mContext must be set before any instance is built, because the constructor path
 * dereferences it.
 */
package cn.calnotra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.im.AotImEventControl;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.SimbaLog;

import java.util.UUID;

public class AotImSvc {
    
    public static final String TAG = "AotImSvc";
    /**pipe通信的最大条数*/
	public final static long MSG_MAX_COUNT = 50;
	/**pipe通信的最大大小*/
	public final static long MSG_MAX_LENG = 32768;
	
	/**
	 * Zero means no native service exists. initImSvc configures the handle only when it is
	 * non-zero, and most native calls below expect it as their first argument.
	 */
	public long imSvc;
	
	/**
	 * Creates and configures the native service in one step through initImSvc. dbroute is handed
	 * on unchanged as the dbRoute argument of SetInitParam.
	 */
	public AotImSvc(String dbroute) {
		if (imSvc != 0) {
			DestroyImSvc(imSvc);
		}
		initImSvc(dbroute);
    }
    /**
     * CreateImSvc returns the long stored in imSvc, and DestroyImSvc receives that same long.
     */
    public native void DestroyImSvc(long imSvc);
	public native long CreateImSvc();
	public native boolean SetInitParam(long imSvc, String dbRoute, String version, String main_product_code, String sub_procduct_code, int os_type, int os_version, int lic_type,
			String deviceID, String phoneType, String dbRouteName);

    /**
     * 初始化IM类库客户端参数
     * @param dbRoute
     * @return
     */
	public long initImSvc(String dbRoute){
		// A zero result skips all configuration and is returned as is, so callers can detect a
		// failed creation by testing the return value.
		imSvc = CreateImSvc();
        if(imSvc != 0){
        	PackageManager packageManager = SimbaApplication.mContext.getPackageManager(); 
        	String version = null;
        	// Reads this app's own versionName. If the lookup throws NameNotFoundException, the
        	// stack trace is printed, version stays null and falls back to "1" below.
        	try {
        	    // PackageInfo object  
        	    PackageInfo packInfo = packageManager.getPackageInfo(SimbaApplication.mContext.getPackageName(),0);  
        	    version = packInfo.versionName;  
        	} catch (PackageManager.NameNotFoundException e) {  
        	    e.printStackTrace();  
        	}  
            if(version == null){
            	version = "1";
            }
            
            String deviceID = getGuid(); 
        	
			// Build.MODEL is the device model. The null check below guarantees that SetInitParam
			// always gets a non-empty phone type.
			String phoneType = Build.MODEL;
			
			if( phoneType == null ){
				phoneType = "Android";
			}
			
			// version, deviceID and phoneType are non-null by this point, since each has a
			// fallback. dbRoute and the client sid are passed through without any check. The three
			// int literals fill the os type, os version and license type slots in the order
			// SetInitParam declares them.
			SetInitParam(imSvc, dbRoute, version, CustomVersionUtil.str_client_sid(), "Android", 4, 1, 60, deviceID,phoneType , "aot.simba"); 
            // Logged only on the success path, so a zero handle leaves no log line here.
            SimbaLog.v("AotImCom", "send initImSv, imSvcvalue:"+imSvc);
        }
        return imSvc;
	}
	
	 /**
	  * Swaps a live native handle for a new one by destroying the current handle and storing a
	  * fresh CreateImSvc result. When imSvc is zero it does nothing. SetInitParam is not called on
	  * the new handle, unlike in initImSvc.
	  */
	 public void createImSvc(){
	        if(imSvc != 0){
	        	DestroyImSvc(imSvc);
	        	imSvc = CreateImSvc();
	        }
	 }
	 
 	/**
 	 * Picks a device identifier in this order: the telephony device ID, then the Wi-Fi MAC
 	 * address, then a random UUID. Null and the empty string both count as missing at each step, and
 	 * so does the fixed placeholder MAC that newer platforms return.
 	 * Only the last step always yields a value, and it gives a different one on every call, so the
 	 * ID is then not stable across runs.
 	 */
 	public String getGuid() {
 		// Starting from the empty string means that a missing telephony manager falls through to
 		// the Wi-Fi step. It does so through the same check that catches an empty device ID.
 		String guid = "";
 		  TelephonyManager phoneMgr = (TelephonyManager) SimbaApplication.mContext
 				  .getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr != null) {
			guid = phoneMgr.getDeviceId();
		}
		if(guid == null || "".equals(guid)){
			WifiManager wifiManager = (WifiManager) SimbaApplication.mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			guid = info.getMacAddress();
		}
		if(guid == null || "".equals(guid) || "02:00:00:00:00:00".equals(guid)){
			guid = UUID.randomUUID().toString();
		}
		return guid;
 	}
    
     /**
      * Same as calling the constructor. Each call creates and configures its own native handle, so
      * separate instances never share imSvc.
      */
     public static AotImSvc createAotImsvc(String dbrouter) {
 		AotImSvc bytemobileMicroBlog = new AotImSvc(dbrouter);
 		return bytemobileMicroBlog;
     }

    /**
     * 创建聊天消息的捕获实例
     * @return
     */
    public native long CreateChatMsgParser(long imSvc);
    /**
     * 销毁聊天消息的捕获实例
     * @param chatMsgParser
     */
    public native void DestroyChatMsgParser(long chatMsgParser);
    /**
     * 从im包里面解析出聊天消息
     * @param chatMsgParser
     * @param impkt
     * @return
     */
    public native boolean ChatMsgParserParseImPkt(long chatMsgParser, long impkt);
    /**
     * These queries take the parser handle returned by CreateChatMsgParser for a given imSvc.
     * ChatMsgParserParseImPkt loads an im packet into that handle.
     */
    public native boolean ChatMsgParserHasMsg(long chatMsgParser);//判断该消息包是否有消息体
    public native boolean ChatMsgParserHasCmd(long chatMsgParser);//判断是否有命令
    /**
     * The first-item, is-end and next-item calls move a cursor over the parsed items.
     * GetMsgItemType and GetMsgItemData read the item the cursor is on.
     */
    public native void ChatMsgParserGotoFirstMsgItem(long chatMsgParser);//找到第一条消息
    public native void ChatMsgParserGotoNextMsgItem(long chatMsgParser);//找到下一条消息
    public native boolean ChatMsgParserMsgItemIsEnd(long chatMsgParser);//判断是否到达消息尾部
    public native int ChatMsgParserGetMsgItemType(long chatMsgParser);//获取首字段类型
    public native String ChatMsgParserGetMsgItemData(long chatMsgParser);//获取消息字段
    
	/**
	 * The builder handle from CreateChatMsgBuilder feeds the AddMsgItem, SetCmd and SetHeader
	 * setters. It is also passed to CreateISP and ChatMsgBuilderBuild.
	 */
	public native long CreateChatMsgBuilder(long imSvc);//创建一个消息包的生成实例
	public native void DestroyChatMsgBuilder(long chatMsgBulider);//销毁消息包的生成实例
	public native int ChatMsgParserGetCmd(long chatMsgParser);
	public native String ChatMsgParserGetCmdParam(long chatMsgParser, String name, String defaultValue);
    public native String ChatMsgParserGetHeaderID(long chatMsgParser, String value);
    public native int ChatMsgParserGetHeaderVersion(long chatMsgParser);
    public native String ChatMsgParserGetHeaderSenderNbr(long chatMsgParser, String value);
    public native String ChatMsgParserGetHeaderSenderNickname(long chatMsgParser, String value);
    public native String ChatMsgParserGetOldCmdInfo(long chatMsgParser, String action);
    /**
     * The long from CreateISP is the handle that every ISPSet method takes, here and further down,
     * and DestroyISP releases it.
     */
    public native long CreateISP(long chatMsgBulider);//用户自定义
    public native void DestroyISP(long CreateISP);//销毁用户自定义
    /**
     * Sets the three header flags as separate ints. ISPSetExhdFlag, further down, sets a single
     * combined long instead. On received events, AotImEvent reads the flags back from PktExhdFlag.
     */
    public native void ISPSetExhdFlagEx(long userDefineMsgISP, int session_msg, int sync_msg, int offline_msg);//同步离线消息标志
    public native void ISPSetSrcStdi(long userDefineMsgISP, long buddyID, long myID);///Stdi  发送方
    public native void ISPSetDestStdi(long userDefineMsgISP, long buddyID, long myID);///Stdi  接收方
    public native void ISPSetStrUserKey(long userDefineMsgISP, String str);//userKey 消息ID
	public native long ChatMsgBuilderBuild(long chatMsgBuilder);//build(),返回用户自定义的消息包
	public native void ChatMsgBuilderAddMsgItem(long chatMsgBuilder, String data, int type);//增加正文item
	public native void ChatMsgBuilderSetCmd(long chatMsgBuilder, int cmd);
	public native void ChatMsgBuilderSetCmdParam(long chatMsgBuilder, String name, String value);
	/**
	 * 设置消息包协议内容
	 */
    public native void ChatMsgBuilderSetHeaderID(long chatMsgBuilder, String name);
    public native void ChatMsgBuilderSetHeaderVersion(long chatMsgBuilder, int version);
    public native void ChatMsgBuilderSetHeaderSenderNbr(long chatMsgBuilder, String version);
    public native void ChatMsgBuilderSetHeaderSenderNickname(long chatMsgBuilder, String version);
    
    /**
     * The Read and Write calls name a value by section and key, and each Read takes a fallback
     * value. UserDefineMsgParserParseImPkt and SetRuntimeMode take a custom business code instead
     * of a parser handle.
     */
    public native long CreateUserDefineMsgParser(long imSvc);					//创建自定义消息捕获对象
    public native void DestroyUserDefineMsgParser(long userDefineMsgParser);	//销毁自定义消息捕获对象
    public native boolean UserDefineMsgParserParseImPkt(long impkt, long customBusiCode);
    public native boolean SetRuntimeMode(long customBusiCode, long re_mod);		//0：工作 1：调试
    /**
     * Takes a builder handle rather than a parser or service handle.
     */
    public native long UserDefineMsgParserBuild(long builder);
    public native int UserDefineMsgParserReadInt(long userDefineMsgParser, String dataSecion, String strKey, int defValue);
    public native boolean UserDefineMsgParserWriteInt(long userDefineMsgParser, String dataSecion, String strKey, int value);
    public native String UserDefineMsgParserReadString(long userDefineMsgParser, String dataSecion, String strKey, String defValue);
    public native boolean UserDefineMsgParserWriteString(long userDefineMsgParser, String dataSecion, String strKey, String value);
    
    /**
     * 创建会话消息组列表
     * @return
     */
    public native long CreateImGroupPairList(long imSvc);
    /**
     * 释放会话消息组列表
     * @param list
     */
    public native void DestroyImGroupPairList(long list);
    /**
     * 添加会话消息组
     * @param list
     * @param destinct
     * @param toSessionUniId
     */
    public native void ImGroupPairListPushBack(long list, long destinct, long toSessionUniId);
    /**
     * Unlike most Destroy calls, this one needs both the service handle and the event handle.
     */
    public native void DestroyImEvent (long imSvc, long evnet);
    
    /**
     * Both calls read one path and write a separate destination path. Only the encrypt call takes
     * the extra filesum int.
     */
    public native boolean FileEnCrypt(long imSvc, String pszSrcFileName, String pszDstFileName, int flag, int filesum);
    public native boolean FileDeCrypt(long imSvc, String pszSrcFileName, String pszDstFileName, int flag);
	/********************************************************************************
	 * 外部操作函数接口 操作
	 *******************************************************************************/
    public native void DestroyBuffer(long buf);

    /**
     * 获取im包的正文副本
     * 
     * @param imSvc
     * @param impkt
     */
    public native String GetImPktRowBodyCopy(long imSvc, long impkt);
    
    /**
     * 获取BufferSize
     * 
     * @param impkt
     */
    public native int BufferGetLength(long impkt);

    /**
     * 获取BufferValue
     * 
     * @param impkt
     */
    public native long BufferGetRdPtr(long impkt);

    /**
     * 获取我的nbr
     * 
     * @param imSvc
     */
    public native String GetMyNbr(long imSvc);
    
    /**
     * 获得IM服务器的分配的token
     * 
     * @param imSvc
     */
    public native String GetMyToken(long imSvc);
    
    /**
     * 获取AotImUserStatusInfo列表
     * 
     * @param imSvc
     * @param list
     */
    public native Object[] GetAotImUserStatusInfoList(long imSvc, long list);

    /**
     * More ISP setters that take the handle from CreateISP: the business code, the destination
     * GUID and the combined header flag value.
     */
    public native void ISPSetCustomBusiCode(long isp, long CustomBusiCode);
    public native void ISPSetDestGuid(long isp, String value);//设置目的GUID
    public native void ISPSetExhdFlag(long isp, long value);
    /**
     * 订阅企业的消息
     
     * @param imSvc
     * @param entID
     * @return
     */
    public native boolean SubscribeMsgEnt(long imSvc, long entID);
    	
    /**
     * 取消订阅群的消息
     
     * @param imSvc
     * @param tribeId
     * @return
     */
    public native boolean UndoSubscribeMsgTribe(long imSvc, long tribeId);	
    /**
     * 订阅ID群的消息
     
     
     * @param imSvc
     * @param TribeID
     * @return
     */
    public native boolean SubscribeMsgTribe(long imSvc, long TribeID);		
    
    /**
     * 获取指定的群成员在线列表
     
     * @param entId
     * @return
     */
    public native boolean GetTribeMemberOnlineList(long imSvc, long entId, int mode);	
    
    /**
     * 切换用户在线状态
     
     * @param status 0离线  1在线
     * @return
     */
    public native boolean ChangeMyStatus(long imSvc, int status);
    
    /**
     * 登录
     * @param offdays 0 必须在线  >0 同步离线 时间是离线时间*24*3600
     */
    public native boolean ImsLogin(long imSvc, int offdays);
    
    /**
     * 退出
     */
    public native boolean ImsLogout(long imSvc);
    
    /**
     * 是否在线
     */
    public native boolean ImsIsOnline(long imSvc);
    
    /**
     * 获取好友配置文件
     */
    public native boolean LgsGetBuddyList(long imSvc);
    
    /**
     * 获取群组成员信息
     */
    public native boolean LgsGetTribeMemberList(long imSvc, String manageTribeList);
    
    /**
     * 获取用户详细信息
     */
    public native boolean LgsGetUserData(long imSvc);
    
    /**
     * 获取nbr信息
     * @param nbrlist
     * @return
     */
    public native boolean LgsGetNbr(long imSvc, String nbrlist);
    /**
     * 认证
    
     * @param nbr
     * @return
     */
    public native boolean LgsAuth(long imSvc, String nbr);
    
    /**
     * 取消认证
     */
    public native void LgsCancel(long imSvc);
    
    /**
     * 获取配置文件
    
     * @return
     */
    public native boolean LgsGetConfig(long imSvc, long offdays);
    
    /**
     * Typed lookups of a server setting by string key. Each takes a caller-supplied default of the
     * matching type.
     */
    public native int IMDReadServerConfigInt(long imSvc, String key, int defValue);
    public native String IMDReadServerConfigString(long imSvc, String key, String defValue);
    
    /**
     * 判断能否加入群
    
     * @param tribeID
     * @return
     */
    public native boolean CanYouJoinToTribe(long imSvc, int oper, long tribeID, String tribeName, long createrID, String createrNbr, String createrGuid, long inviterID, String inviterNbr, String inviterGuid, long inviteTime);	
    /**
     * Same argument list as CanYouJoinToTribe, with a trailing password.
     */
    public native boolean CanIJoinToTribe(long imSvc, int oper, long tribeID, String tribeName, long createrID, String createrNbr, String createrGuid, long inviterID, String inviterNbr, String inviterGuid, long inviteTime, String password);		
    /**
     * Same list as CanIJoinToTribe, with an int result inserted after oper.
     */
    public native boolean SendJoinToTribeResult(long imSvc, int oper, int result, long tribeID, String tribeName, long createrID, String createrNbr, String createrGuid, long inviterID, String inviterNbr, String inviterGuid, long inviteTime, String password);		

    /**
     * A plain Java factory that returns a new AotImUserStatusInfo on each call and never touches
     * imSvc.
     */
    public AotImUserStatusInfo createAotImUserStatusInfo(){
		return new AotImUserStatusInfo();		
	}
	
	/**
	 * Accessors on a buddy sync-read result handle. The tribe and ent-dep sync results and the
	 * buddy offline result below have the same shape: a message count, the next key, sequence and
	 * timestamp, and a have-next test.
	 */
	public native long ReadBuddySyncMsgReslutGetBuddyID(long buddySyncMsgParam);
	public native long ReadBuddySyncMsgReslutGetMsgCount(long buddySyncMsgParam);
	public native String ReadBuddySyncMsgReslutGetNextMsgKey(long buddySyncMsgParam);
	public native long ReadBuddySyncMsgReslutGetNextMsgSeq(long buddySyncMsgParam);
	public native long ReadBuddySyncMsgReslutGetNextMsgTimeStamp(long buddySyncMsgParam);
	public native boolean ReadBuddySyncMsgReslutHaveNextMsg(long buddySyncMsgParam);
	/**
	 * A native vector of longs. It is created from imSvc, filled one value at a time by
	 * LongVectorPushBack, and released by DestroyLongVector.
	 */
	public native long CreateLongVector(long imSvc);
	public native void DestroyLongVector(long longVector);
	public native void LongVectorPushBack(long GroupIdVectorl, long sessionid);
	/**
	 * Each history query uses one sequence. Create the matching Param from imSvc, fill it with
	 * SetVal or Pushback, pass it with imSvc to the matching MQUESread call, then release it with
	 * the matching Destroy.
	 */
	public native long CreateReadBuddySyncMsgParam(long imSvc);
	public native void DestroyReadBuddySyncMsgParam(long readBuddySyncMsgParam);
	/**
	 * Sets every field of the query in one call. The data string's length is passed separately as
	 * iDataLen. The tribe and ent-dep SetVal calls below take the same field list, preceded by a
	 * tribe ID or by enterprise and department IDs.
	 */
	public native void ReadBuddySyncMsgParamSetVal(long readBuddySyncMsgParam, long GetIMMsgMode, long lSession, long ullSeqBegin, long ullSeqEnd, long sMsgCount, long timeBeginToQuery, long timeEndToQuery, String queryID, long iDataType, long iDataLen, String data);
	public native boolean MQUESreadBuddySyncMsg(long imSvc, long MQUESreadBuddySyncMsg);
	public native long CreateReadTribeSyncMsgParam(long imSvc);
	public native void ReadTribeSyncMsgParamSetVal(long readTribeSyncMsgParam, long tribeId, long GetIMMsgMode, long lSession, long ullSeqBegin, long ullSeqEnd, long sMsgCount, long timeBeginToQuery, long timeEndToQuery, String queryID, long iDataType, long iDataLen, String data);
	public native boolean MQUESreadTribeSyncMsg(long imSvc, long readTribeSyncMsgParam);
	public native void DestroyReadTribeSyncMsgParam(long readTribeSyncMsgParam);
	public native long CreateReadEntDepSyncMsgParam(long imSvc);
	public native void ReadEntDepSyncMsgParamSetVal(long readEntDepSyncMsgParam, long Ent, long Dep, long GetIMMsgMode, long lSession, long ullSeqBegin, long ullSeqEnd, long count, long timeBeginToQuery, long timeEndToQuery, String queryID, long iDataType, long iDataLen, String data);
	public native boolean MQUESreadEntDepSyncMsg(long imSvc, long readEntDepSyncMsgParam);
	public native void DestroyReadEntDepSyncMsgParam(long readEntDepSyncMsgParam);
	public native long ReadEntDepSyncMsgReslutGetEntID(long iteratorForIReadEntDepSyncMsgReslut);
	public native long ReadEntDepSyncMsgReslutGetDepID(long iteratorForIReadEntDepSyncMsgReslut);
	public native long ReadEntDepSyncMsgReslutGetMsgCount(long iteratorForIReadEntDepSyncMsgReslut);
	public native String ReadEntDepSyncMsgReslutGetNextMsgKey(long iteratorForIReadEntDepSyncMsgReslut);
	public native long ReadEntDepSyncMsgReslutGetNextMsgSeq(long iteratorForIReadEntDepSyncMsgReslut);
	public native long ReadEntDepSyncMsgReslutGetNextMsgTimeStamp(long iteratorForIReadEntDepSyncMsgReslut);
	public native boolean ReadEntDepSyncMsgReslutHaveNextMsg(long iteratorForIReadEntDepSyncMsgReslut);
	public native long CreateReadBuddyOfflineMsgParam(long imSvc);
	/**
	 * Unlike the sync queries, the buddy offline query has no session or message-count field. It
	 * is bounded by begin and end sequences and a time range.
	 */
	public native void ReadBuddyOfflineMsgParamSetVal(long readBuddyOfflineMsgParam, long buddyID, long GetIMMsgMode, long ulBeginSequence, long ulEndSequence, long timeBeginToQuery, long timeEndToQuery, String queryID, long iDataType, long iDataLen, String data);
	public native boolean MQUESreadBuddyOfflineMsg(long imSvc, long readBuddyOfflineMsgParam);
	public native void DestroyReadBuddyOfflineMsgParam(long readBuddyOfflineMsgParam);
	public native long CreateReadTribeListOfflineMsgParam(long imSvc);
	/**
	 * Takes one tribe per call with its own GetIMMsgMode, so a multi-tribe query needs repeated
	 * Pushback calls before MQUESreadTribeListOfflineMsg.
	 */
	public native void ReadTribeListOfflineMsgParamPushback(long readTribeListOfflineMsgParam, long tribeId, long GetIMMsgMode);
	public native boolean MQUESreadTribeListOfflineMsg(long imSvc, long readTribeListOfflineMsgParam);
	public native void DestroyReadTribeListOfflineMsgParam(long readTribeListOfflineMsgParam);
	public native long CreateReadEntDepListLastSyncMsgParam(long imSvc);
	/**
	 * GotoBegin, IsEnd and GotoNext iterate over per-department counts of sync and offline
	 * messages. Size takes imSvc rather than the iterator handle.
	 */
	public native void ReadEntDepListLastSyncMsgReslutGotoBegin(long iteratorForIReadEntDepListLastSyncMsgReslut);
	public native void ReadEntDepListLastSyncMsgReslutGotoNext(long iteratorForIReadEntDepListLastSyncMsgReslut);
	public native boolean ReadEntDepListLastSyncMsgReslutIsEnd(long iteratorForIReadEntDepListLastSyncMsgReslut);
	public native long ReadEntDepListLastSyncMsgReslutIteratorGetDepID(long iteratorForIReadEntDepListLastSyncMsgReslut);
	public native long ReadEntDepListLastSyncMsgReslutIteratorGetSyncMsgCount(long iteratorForIReadEntDepListLastSyncMsgReslut);
	public native long ReadEntDepListLastSyncMsgReslutIteratorGetOfflineMsgCount(long iteratorForIReadEntDepListLastSyncMsgReslut);	
	public native long ReadEntDepListLastSyncMsgReslutSize(long imSvc);
	/**
	 * PushbackToEndList and Pushback take identical arguments: an entry's enterprise and
	 * department, a goto target and a query ID.
	 */
	public native void ReadEntDepListLastSyncMsgParamPushbackToEndList(long readEntDepListLastSyncMsgParam, long entId, long depId, long gotoEntId, long gotoDepId, String queryID);
	public native void ReadEntDepListLastSyncMsgParamPushback(long readEntDepListLastSyncMsgParam, long entId, long depId, long gotoEntId, long gotoDepId, String queryID);
	public native boolean MQUESreadEntDepListLastSyncMsg(long imSvc, long readEntDepListLastSyncMsgParam);
	public native void DestroyReadEntDepListLastSyncMsgParam(long readEntDepListLastSyncMsgParam);
	public native long CreateReadEntDepListOfflineMsgParam(long imSvc);
	/**
	 * Adds one enterprise and department pair per call to the offline query.
	 */
	public native void ReadEntDepListOfflineMsgParamPushback(long readEntDepListOfflineMsgParam, long entId, long depId);
	public native boolean MQUESreadEntDepListOfflineMsg(long imSvc, long readEntDepListOfflineMsgParam);
	public native void DestroyReadEntDepListOfflineMsgParam(long readEntDepListOfflineMsgParam);
	public native long CreateReadTribeListLastSyncMsgParam(long imSvc);
	/**
	 * Same iterate-and-read pattern as the ent-dep list result, keyed by tribe ID. Size again
	 * takes imSvc.
	 */
	public native void ReadTribeListLastSyncMsgReslutGotoBegin(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native void ReadTribeListLastSyncMsgReslutGotoNext(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native boolean ReadTribeListLastSyncMsgReslutIsEnd(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native long ReadTribeListLastSyncMsgReslutIteratorGetOfflineMsgCount(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native long ReadTribeListLastSyncMsgReslutIteratorGetSyncMsgCount(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native long ReadTribeListLastSyncMsgReslutIteratorGetTribeID(long iteratorForIReadTribeListLastSyncMsgReslut);
	public native long ReadTribeListLastSyncMsgReslutSize(long imSvc);	
	/**
	 * Both tribe list pushback variants take the same arguments, including a per-tribe
	 * GetIMMsgMode.
	 */
	public native void ReadTribeListLastSyncMsgParamPushbackToEndList(long readTribeListLastSyncMsgParam, long tribeID, long GetIMMsgMode, long ulGotoSeq, long GotoTimeStamp, String queryID);
	public native void ReadTribeListLastSyncMsgParamPushback(long readTribeListLastSyncMsgParam, long tribeId, long GetIMMsgMode, long ulGotoSeq, long GotoTimeStamp, String queryID);
	public native boolean MQUESreadTribeListLastSyncMsg(long imSvc, long MQUESreadTribeListLastSyncMsg);
	public native void DestroyReadTribeListLastSyncMsgParam(long readTribeListLastSyncMsgParam);
	public native long CreateReadBuddylistLastSyncMsgParam(long imSvc);
	/**
	 * Same iterate-and-read pattern again, keyed by buddy ID. Size takes imSvc.
	 */
	public native void ReadBuddylistLastSyncMsgReslutGotoBegin(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native void ReadBuddylistLastSyncMsgReslutGotoNext(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native boolean ReadBuddylistLastSyncMsgReslutIsEnd(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native long ReadBuddylistLastSyncMsgReslutIteratorGetBuddyID(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native long ReadBuddylistLastSyncMsgReslutIteratorGetSyncMsgCount(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native long ReadBuddylistLastSyncMsgReslutIteratorGetOfflineMsgCount(long iteratorForIReadBuddylistLastSyncMsgReslut);
	public native long ReadBuddylistLastSyncMsgReslutSize(long imSvc);
	/**
	 * Both buddy list pushback variants take a buddy ID, goto sequence, goto timestamp and query
	 * ID, with no mode argument.
	 */
	public native void ReadBuddylistLastSyncMsgParamPushbackToEndLIst(long ReadBuddylistLastSyncMsgParam, long buddyID, long ulGotoSeq, long GotoTimeStamp, String queryID);
	public native void ReadBuddylistLastSyncMsgParamPushback(long ReadBuddylistLastSyncMsgParam, long buddyID, long ulGotoSeq, long GotoTimeStamp, String queryID);
	public native boolean MQUESreadBuddylistLastSyncMsg(long imSvc, long iMQUESreadBuddylistLastSyncMsg);
	public native void DestroyReadBuddylistLastSyncMsgParam(long readBuddylistLastSyncMsgParam);
	public native void InitEntInfo(long imSvc, int entID, int depID);
	
	/**
	 * The request takes only imSvc. Each result entry gives a buddy ID, sequence, timestamp and
	 * message key through the usual GotoBegin, IsEnd and GotoNext cursor.
	 */
	public native boolean MQUESgetRecentContactsBuddyList(long imSvc);
	public native void RecentContactsListResultGotoBegin(long iteratorForRecentContactsListResult);
	public native void RecentContactsListResultGotoNext(long iteratorForRecentContactsListResult);
	public native boolean RecentContactsListResultIsEnd(long iteratorForRecentContactsListResult);
	public native long RecentContactsListResultIteratorGetBuddyID(long iteratorForRecentContactsListResult);
	public native long RecentContactsListResultIteratorGetSeq(long iteratorForRecentContactsListResult);
	public native long RecentContactsListResultIteratorGetTimeStamp(long iteratorForRecentContactsListResult);
	public native String RecentContactsListResultIteratorGetMsgKey(long iteratorForRecentContactsListResult);
	
	/**
	 * The tribe sync result has the same accessor shape as the buddy sync result, with a tribe ID
	 * in place of the buddy ID.
	 */
	public native long ReadTribeSyncMsgReslutGetMsgCount(long iteratorForIReadTribeSyncMsgReslut);
	public native long ReadTribeSyncMsgReslutGetTribeID(long iteratorForIReadTribeSyncMsgReslut);
	public native String ReadTribeSyncMsgReslutGetNextMsgKey(long iteratorForIReadTribeSyncMsgReslut);
	public native long ReadTribeSyncMsgReslutGetNextMsgSeq(long iteratorForIReadTribeSyncMsgReslut);
	public native long ReadTribeSyncMsgReslutGetNextMsgTimeStamp(long iteratorForIReadTribeSyncMsgReslut);
	public native boolean ReadTribeSyncMsgReslutHaveNextMsg(long iteratorForIReadTribeSyncMsgReslut);

	/**
	 * Every Feature call in this class, including the later FeatureAddMemberToTempTribe,
	 * FeatureExitTempTribe and FeatureGetTribeMemberList, takes imSvc first and a long timestamp
	 * last.
	 */
	public native boolean FeatureAddBuddyToDB(long imSvc, int type, String nbr, long timeStamp);
	public native boolean FeatureDeleteBuddyToDB(long imSvc, String nbr, long buddyID, long timeStamp);
	public native boolean FeatureAddBuddyGroup(long imSvc, String groupName, long timeStamp);
	public native boolean FeatureDeleteBuddyGroup(long imSvc, int groupID, long timeStamp);
	public native boolean FeatureChangeBuddyMemo(long imSvc, String nbr, String memoName, long timeStamp);
	public native boolean FeatureChangeBuddyGroup(long imSvc, String nbr, int groupID, String groupName, long timeStamp);
	public native boolean FeatureGetUserInfo(long imSvc, String nbr, long timeStamp);
	public native boolean FeatureGetBuddyInfo(long imSvc, String nbr, long timeStamp);
	public native boolean FeatureGetBuddyList(long imSvc, long timeStamp);
	public native boolean FeatureGetSrvNotifyMsg(long imSvc, long lastUpdateTime);
	public native boolean FeatureGetAccountBalance(long imSvc, long timeStamp);
	public native boolean FeatureMoveBuddyToGroup(long imSvc, int groupID, String nbr, long updateTime);
	/**
	 * All profile fields are strings and are passed positionally, so adding or reordering a field
	 * changes every caller.
	 */
	public native boolean FeatureChangeTataInfo(long imSvc,String nickName, String remark, String sex,String birthday,
			String address,String android,String msNbr,String email,String webSite,String company,String title,long lastTimeStamp);
	public native boolean FeatureChangeTempTribeName(long imSvc,String subJect,long tribeId,long lastTimeStamp);
	public native boolean FeatureGetTribeInfo(long imSvc,long tribeId, long lastTimeStamp);
	public native boolean FeatureCreateTempTribe(long imSvc,String tribeName,String nbrList,long lastTimeStamp);
	public native boolean FeatureSetTribeMemberPower(long imSvc,long tribeID,String nbr,int memberPower,long lastUpdateTime);
	/**
	 * Shares the subject, category, power, lifetime, scale, face, announcement and closure fields
	 * with FeatureCreateTribe, preceded by the tribe ID.
	 */
	public native boolean FeatureChangeTribeInfoe(long imSvc,long tribeId,String subJect,int category,int power,int lifeTime,int scale,String tribeFace,String tribeAnnounce,int closure,long lastTimeStamp);
	public native boolean FeatureAddMemberToTribe(long imSvc,long tribeId,String memberNbr,long lastTimeStamp);
	public native boolean FeatureCreateTribe(long imSvc,String subJect,int category,int power, int lifeTime,int scale,String tribeFace,String tribeAnnounce,int closure,long lastTimeStamp);
	public native boolean FeatureDeleteTribe(long imSvc,long tribeId,long lastTimeStamp);
	public native boolean FeatureDeleteTribeMember(long imSvc,long tribeId,String delNbrList,long lastTimeStamp);
	
	/**
	 * Offline results add the sequence range that was covered, as begin and end, to the usual
	 * count and next-message accessors.
	 */
	public native long ReadBuddyOfflineMsgResultGetMsgCount(long iteratorForIReadBuddyOfflineMsgResult);
	public native long ReadBuddyOfflineMsgResultGetMsgSeqBegin(long iteratorForIReadBuddyOfflineMsgResult);
	public native long ReadBuddyOfflineMsgResultGetMsgSeqEnd(long iteratorForIReadBuddyOfflineMsgResult);
	public native long ReadBuddyOfflineMsgResultGetNextMsgSeq(long iteratorForIReadBuddyOfflineMsgResult);
	public native long ReadBuddyOfflineMsgResultGetNextMsgTimeStamp(long iteratorForIReadBuddyOfflineMsgResult);
	public native String ReadBuddyOfflineMsgResultGetNextMsgKey(long iteratorForIReadBuddyOfflineMsgResult);
	public native boolean ReadBuddyOfflineMsgResultHaveNextMsg(long iteratorForIReadBuddyOfflineMsgResult);
	
	/**
	 * The send calls pass a prepared message as MsgImpl with an Offset, and they differ in how the
	 * destination is named. SendD2DUserDefineMsg and SendD2DChatMsg take no imSvc argument.
	 */
	public native boolean SendSingleChatMsg(long imSvc, long BuddyID, String ReceiverGuid, long Offset, long MsgImpl);	
	
	public native boolean SendTbmUserDefineMsg(long imSvc, long tribeId, long Offset, long MsgImpl);	    
	   
	public native boolean SendEntChatMsg(long imSvc, long EntID, long DepID, long Offset, long MsgImpl);	
	
	public native boolean SendEbmUserDefineMsg(long imSvc, long EntID, long DepID, long Offset, long MsgImpl);
	public native boolean SendD2DUserDefineMsg(long BuddyID, long Offset, long MsgImpl);
	/**
	 * Targets one of the user's own devices by inner ID and device GUID, not by buddy.
	 */
	public native boolean SendT2TUserDefineMsg(long imSvc, long CCInnerid, String MyDeviceGuid, long Offset, long MsgImpl);
	   
	/**
	 * The invite carries the caller's display details with it: nickname, phone and email.
	 */
	public native boolean SendAddBuddyInvite(long imSvc, long destination, String desGuid, String message, int anwser, long groupId, String nickname, String phone, String email);
	
	public native boolean FeatureAddMemberToTempTribe(long imSvc, long tribeId , String sList, long timeStamp);
	
	public native boolean FeatureExitTempTribe(long imSvc, long tribeId , long timeStamp);
	
	public native boolean SendGetMyDeviceOnlineList(long imSvc);

	/**
	 * Takes a list handle as well as imSvc, as GetAotImUserStatusInfoList does.
	 */
	public native boolean SendGetUserListStatus(long imSvc, long list);

	public native boolean SendTribeChatMsg(long imSvc, long tribeId, long Offset, long MsgImpl);
	
    /**
     * Carries both the receiver's and the sender's GUIDs along with the receiver ID.
     */
    public native boolean SendChatInputting(long imSvc, long ToID, String ToGuid, String FromGuid);
	
	public native boolean SendD2DChatMsg(long BuddyID, long Offset, long MsgImpl);

    /**
     * Takes a byte array and returns a new one. paramSize is a separate argument rather than being
     * taken from param.length, and the first handle is named mobileImpl rather than imSvc.
     */
    public native byte[] DecodeSip(long mobileImpl, byte[] param, int paramSize);
	public native byte[] EncodeSip(long mobileImpl, byte[] param, int paramSize);
	
	/**
	 * Overloaded by argument count, so Java picks this two-argument form or the five-argument form
	 * with nbr, flag and data at compile time.
	 */
	public native boolean SendExchangeBuddyInfo(long imSvc, long buddyID);
	public native boolean SendExchangeBuddyInfo(long imSvc, long buddyID, String nbr, int flag, String data);
	public native boolean SendExchangeUserPersonData(long imSvc, long buddyID, String nbr, long timeStamp, int flag);
	public native boolean SendAddBuddyResult(long imSvc,int reason, long BuddyID, String nbr, String nickName, int flag, long originBuddy, String company, String originatingID, String remark);
	public native boolean SendDelBuddy(long imSvc, long buddyID, String nbr);
	
	public native boolean SendBuddyList(long imSvc, long group);
	
	public native boolean FeatureGetTribeMemberList(long imSvc,long tribeId,long timestamp);
	
	/**
	 * Encodes pwd together with strUserKey through the service handle and returns the result as a
	 * String.
	 */
	public native String EncodePwd(long imSvc, String pwd, String strUserKey);
	
	/**
	 * 创建回调事件对象
	 */
	public AotImEvent createAotImEventObj() {
		// Each call returns a new event in which every numeric field is 0 and every String field
		// is null.
		return new AotImEvent();
	}
	/**
	 * 接口返回调用方法分发 EventControl中
	 */
	public void OnImEvent(AotImEvent evt) {
		// Null events are dropped silently. Others are handed to the singleton dispatcher on the
		// calling thread.
		if (evt != null) {
			AotImEventControl.getInstance().callBackEventDistribute(evt);
		}
	}

}
