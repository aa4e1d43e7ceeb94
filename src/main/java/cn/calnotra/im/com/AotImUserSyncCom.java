/*
 * Static wrappers that forward instant-messaging sync calls to the service object held by the
 * AotImCom singleton. Native objects are passed around as long handles, so each request follows
 * the same order: create a param handle, fill it, send it with an MQUES call on the service's
 * imSvc handle, then destroy it. The remaining methods take a result handle and pass it straight
 * through to the service's iterator and getter calls. The class keeps no state of its own; the
 * only shared guard is the OfflineMsgGetStatusCache entry that limits the offline-message request
 * to one send.
 */
package cn.calnotra.im.com;

import cn.calnotra.cache.OfflineMsgGetStatusCache;
import cn.calnotra.util.SimbaLog;

public class AotImUserSyncCom {
	/**
	 * Fully qualified class name, used as the tag for every SimbaLog call in this class.
	 */
	private static final String TAG = AotImUserSyncCom.class.getName();

	/**
	 * 获取最近联系人uin集合
	 */
	public static void getRecentContactsBuddyList() {
		SimbaLog.v(TAG, "getRecentContactsBuddyList()");
		// Returns nothing; the recent-contacts list is read later through a result handle passed
		// to the iterator methods below.
		AotImCom.getInstance().getAotImSvc().MQUESgetRecentContactsBuddyList(AotImCom.getInstance().getAotImSvc().imSvc);
	}

	/**
	 * This class holds no position, so any cursor state for hret lives in the service; these
	 * methods only forward the handle.
	 */
	public static void getRecentContactsListResultGotoBegin(long hret) {
		SimbaLog.v(TAG, "getRecentContactsBuddyList()");
		AotImCom.getInstance().getAotImSvc().RecentContactsListResultGotoBegin(hret);
	}

	public static void getRecentContactsListResultGotoNext(long hret) {
		SimbaLog.v(TAG, "getRecentContactsListResultGotoNext()");
		AotImCom.getInstance().getAotImSvc().RecentContactsListResultGotoNext(hret);
	}

	public static boolean getRecentContactsListResultIsEnd(long hret) {
		boolean flag = AotImCom.getInstance().getAotImSvc().RecentContactsListResultIsEnd(hret);
		// Logs the end flag before returning it, so each loop check shows up in the verbose log.
		SimbaLog.v(TAG, "getRecentContactsListResultIsEnd():" + (flag == true ? "true" : "false"));
		return flag;
	}

	public static long getRecentContactsListResultIteratorGetBuddyID(long hret) {
		SimbaLog.v(TAG, "getRecentContactsListResultIteratorGetBuddyID()");
		return AotImCom.getInstance().getAotImSvc().RecentContactsListResultIteratorGetBuddyID(hret);
	}

	public static long getRecentContactsListResultIteratorGetTimeStamp(long hret) {
		SimbaLog.v(TAG, "getRecentContactsListResultIteratorGetTimeStamp()");
		return AotImCom.getInstance().getAotImSvc().RecentContactsListResultIteratorGetTimeStamp(hret);
	}

	public static long getRecentContactsListResultIteratorGetSeq(long hret) {
		SimbaLog.v(TAG, "getRecentContactsListResultIteratorGetSeq()");
		return AotImCom.getInstance().getAotImSvc().RecentContactsListResultIteratorGetSeq(hret);
	}

	public static String getRecentContactsListResultIteratorGetMsgKey(long hret) {
		SimbaLog.v(TAG, "getRecentContactsListResultIteratorGetMsgKey()");
		return AotImCom.getInstance().getAotImSvc().RecentContactsListResultIteratorGetMsgKey(hret);
	}

	/**
	 * Private, and called only from sendUserOfflineMsgCmd, which destroys the handle once the
	 * request has been sent.
	 */
	private static long CreateReadBuddyOfflineMsgParam() {
		return AotImCom.getInstance().getAotImSvc().CreateReadBuddyOfflineMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}

	private static void DestroyReadBuddyOfflineMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadBuddyOfflineMsgParam(hparam);
	}

	private static void ReadBuddyOfflineMsgParamSetVal(long hparam, long beginTimeStamp, long endTimeStamp) {
		// The limits are fixed: at most 50 messages and a length limit of 1024 * 32 = 32768.
		// how_read 0x0E and how_write 0 are passed unchanged.
		long max_count = 50;
		long max_len = 1024 * 32;
		long how_read = 0x0E;
		long how_write = 0;
		// Only the two timestamps come from the caller; both sequence numbers are passed as 0 and
		// both string keys as "".
		AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgParamSetVal(hparam, max_count, max_len, how_read, how_write, beginTimeStamp, 0, "", endTimeStamp, 0, "");
	}

	public static void sendUserOfflineMsgCmd(long beginTimeStamp, long endTimeStamp) {
		// Key 0 in the status cache marks that the offline request was already sent, so later
		// calls send nothing while that entry remains.
		if (!OfflineMsgGetStatusCache.getInstance().containsUser(0)) {
			long param = CreateReadBuddyOfflineMsgParam();
			ReadBuddyOfflineMsgParamSetVal(param, beginTimeStamp, endTimeStamp);
			MQUESreadBuddyOfflineMsg(AotImCom.getInstance().getAotImSvc().imSvc, param);
			// The param handle is destroyed right after the send call returns, so it is never
			// reused across requests.
			DestroyReadBuddyOfflineMsgParam(param);
			// The mark is set whatever the send returned, so a false result still blocks repeat
			// requests.
			OfflineMsgGetStatusCache.getInstance().putUser(0, true);
		}
	}

	public static boolean MQUESreadBuddyOfflineMsg(long him, long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadBuddyOfflineMsg(him, hparam);
	}

	public static long ReadBuddyOfflineMsgResultGetMsgCount(long hparam) {
		// A zero handle yields a count of 0 without calling the service; the other offline result
		// getters forward zero unchecked.
		if (hparam == 0) {
			return 0;
		}
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetMsgCount(hparam);
	}

	public static long ReadBuddyOfflineMsgResultGetMsgSeqBegin(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetMsgSeqBegin(hparam);
	}

	public static boolean ReadBuddyOfflineMsgResultHaveNextMsg(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultHaveNextMsg(hparam);
	}

	public static long ReadBuddyOfflineMsgResultGetMsgSeqEnd(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetMsgSeqEnd(hparam);
	}

	public static long ReadBuddyOfflineMsgResultGetNextMsgTimeStamp(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetNextMsgTimeStamp(hparam);
	}

	public static long ReadBuddyOfflineMsgResultGetNextMsgSeq(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetNextMsgSeq(hparam);
	}

	public static String ReadBuddyOfflineMsgResultGetNextMsgKey(long hparam) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddyOfflineMsgResultGetNextMsgKey(hparam);
	}

	public static long CreateReadBuddylistLastSyncMsgParam() {
		return AotImCom.getInstance().getAotImSvc().CreateReadBuddylistLastSyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}

	public static void DestroyReadBuddylistLastSyncMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadBuddylistLastSyncMsgParam(hparam);
	}

	/**
	 * Appends one buddy's id, timestamp, sequence and key to a last-sync param; msg_key is passed
	 * as given, null included.
	 */
	public static void ReadBuddylistLastSyncMsgParamPushback(long hparam, long id, long msg_tm, long msg_seq, String msg_key) {
		AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgParamPushback(hparam, id, msg_tm, msg_seq, msg_key);
	}

	public static void ReadBuddylistLastSyncMsgParamPushbackToEndLIst(long hparam, long id, long msg_tm, long msg_seq, String msg_key) {
		// Unlike the plain Pushback, a null key is replaced by "" before it reaches the service.
		if (msg_key == null) {
			msg_key = "";
		}
		AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgParamPushbackToEndLIst(hparam, id, msg_tm, msg_seq, msg_key);
	}

	/**
	 * The request always uses the service's own imSvc handle; only the param handle comes from the
	 * caller.
	 */
	public static boolean MQUESreadBuddylistLastSyncMsg(long MRBLSM) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadBuddylistLastSyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, MRBLSM);
	}

	/**
	 * Result readers for the last-sync request: a size plus cursor calls, each forwarding the
	 * handle unchanged.
	 */
	public static long ReadBuddylistLastSyncMsgReslutSize(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutSize(him);
	}

	public static void ReadBuddylistLastSyncMsgReslutGotoBegin(long him) {
		AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutGotoBegin(him);
	}

	public static void ReadBuddylistLastSyncMsgReslutGotoNext(long him) {
		AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutGotoNext(him);
	}

	public static boolean ReadBuddylistLastSyncMsgReslutIsEnd(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutIsEnd(him);
	}

	public static long ReadBuddylistLastSyncMsgReslutIteratorGetBuddyID(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutIteratorGetBuddyID(him);
	}

	/**
	 * Returns the sync-message count of the current entry; the next method returns its
	 * offline-message count.
	 */
	public static long ReadBuddylistLastSyncMsgReslutIteratorGetSyncMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutIteratorGetSyncMsgCount(him);
	}

	public static long ReadBuddylistLastSyncMsgReslutIteratorGetOfflineMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddylistLastSyncMsgReslutIteratorGetOfflineMsgCount(him);
	}

	/**
	 * Public, unlike the offline param helpers; sendUserSynMsgCmd pairs it with
	 * DestroyReadBuddySyncMsgParam.
	 */
	public static long CreateReadBuddySyncMsgParam() {
		return AotImCom.getInstance().getAotImSvc().CreateReadBuddySyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}

	public static void DestroyReadBuddySyncMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadBuddySyncMsgParam(hparam);
	}

	/**
	 * 设置消息同步请求参数
	 * 
	 * @param hparam
	 * @param buddy_id
	 *            同步uin
	 * @param max_count
	 *            最大获取消息数量
	 * @param msg_key_begin_tm
	 *            同步开始时间戳
	 * @param msg_key_begin_seq
	 *            同步开始序列号
	 * @param msg_key_begin_strkey
	 *            同步开始key
	 * @param msg_key_end_tm
	 *            同步结束时间戳
	 * @param msg_key_end_seq
	 *            同步结束序列号
	 * @param msg_key_end_strkey
	 *            同步结束键
	 */
	private static void ReadBuddySyncMsgParamSetVal(long hparam, long buddy_id, long max_count, long msg_key_begin_tm, long msg_key_begin_seq, String msg_key_begin_strkey, long msg_key_end_tm, long msg_key_end_seq, String msg_key_end_strkey) {
		// Same 32768 length limit as the offline request; max_count comes from the caller instead
		// of being fixed.
		long max_len = 1024 * 32;
		// how_read 取决于msg_key_begin_tm
		long how_read = 0x0;
		long how_write = 0;
		// how_read depends only on the begin timestamp. For example, begin_tm 0 sends 0x04, while
		// begin_tm 12345 keeps 0x0.
		if (msg_key_begin_tm == 0) {
			how_read = 0x04;
		}
		// The string keys are forwarded without null replacement, unlike
		// ReadBuddylistLastSyncMsgParamPushbackToEndLIst.
		AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgParamSetVal(hparam, buddy_id, max_count, max_len, how_read, how_write, msg_key_begin_tm, msg_key_begin_seq, msg_key_begin_strkey, msg_key_end_tm, msg_key_end_seq, msg_key_end_strkey);
	}

	/**
	 * The him argument is not passed on; the service's imSvc is read again, the same as in the
	 * one-argument overload below.
	 */
	public static boolean MQUESreadBuddySyncMsg(long him, long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadBuddySyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, hparam);
	}

	/**
	 * Sends one sync request per call, with no cache guard. The param is created, filled, sent and
	 * destroyed in that order.
	 */
	public static void sendUserSynMsgCmd(long userid, long count, long msg_key_begin_tm, long msg_key_begin_seq, String msg_key_begin_strkey, long msg_key_end_tm, long msg_key_end_seq, String msg_key_end_strkey) {
		SimbaLog.v(TAG, String.format("发送获取单人的同步消息userid" + "=%s,msg_key_begin_tm=%S,msg_key_end_tm=%s", userid, msg_key_begin_tm, msg_key_end_tm));
		long param = CreateReadBuddySyncMsgParam();
		ReadBuddySyncMsgParamSetVal(param, userid, count, msg_key_begin_tm, msg_key_begin_seq, msg_key_begin_strkey, msg_key_end_tm, msg_key_end_seq, msg_key_end_strkey);
		// The boolean send result is discarded, so callers cannot tell from this method whether
		// the request was accepted.
		MQUESreadBuddySyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, param);
		DestroyReadBuddySyncMsgParam(param);
	}

	public static boolean MQUESreadBuddySyncMsg(long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadBuddySyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, hparam);
	}

	/**
	 * Result readers for a single-buddy sync: the count and buddy id, then HaveNextMsg before each
	 * NextMsg timestamp, sequence and key read.
	 */
	public static long ReadBuddySyncMsgReslutGetMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutGetMsgCount(him);
	}

	public static long ReadBuddySyncMsgReslutGetBuddyID(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutGetBuddyID(him);
	}

	public static boolean ReadBuddySyncMsgReslutHaveNextMsg(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutHaveNextMsg(him);
	}

	public static long ReadBuddySyncMsgReslutGetNextMsgTimeStamp(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutGetNextMsgTimeStamp(him);
	}

	public static long ReadBuddySyncMsgReslutGetNextMsgSeq(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutGetNextMsgSeq(him);
	}

	public static String ReadBuddySyncMsgReslutGetNextMsgKey(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadBuddySyncMsgReslutGetNextMsgKey(him);
	}
}
