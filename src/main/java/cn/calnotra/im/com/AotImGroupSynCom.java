/*
 * Requests group and discussion messages from the IM service held by AotImCom, and exposes readers
 * for the results. Each request builds a long parameter handle through the service, fills it,
 * sends it with the matching MQUES call and then destroys it. Group lists come from the group DAO
 * or GroupCacheManager, and the stored message keys come from the chat message key DAO.
 * OfflineMsgGetStatusCache is shared state that marks which groups and discussions already had an
 * offline request, so repeated calls skip them. The public Reslut methods only read fields from a
 * result handle `him` that the caller gets elsewhere.
 */
package cn.calnotra.im.com;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.OfflineMsgGetStatusCache;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.SimbaLog;

import java.util.List;

public class AotImGroupSynCom {

	private static final String TAG = AotImGroupSynCom.class.getName();

	/**
	 * The Create, Pushback/SetVal, MQUES and Destroy wrappers all forward to the same service
	 * object, passing its imSvc where the service call takes it; the public senders always call
	 * Destroy right after MQUES on the same handle.
	 */
	private static long CreateReadTribeListOfflineMsgParam() {
		return AotImCom.getInstance().getAotImSvc()
				.CreateReadTribeListOfflineMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}
	
	private static void DestroyReadTribeListOfflineMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadTribeListOfflineMsgParam(hparam);
	}
	
	private static void ReadTribeListOfflineMsgParamPushback(long hparam, long serv_id,
			long tribe_id) {
		AotImCom.getInstance().getAotImSvc().ReadTribeListOfflineMsgParamPushback(hparam, serv_id,
				tribe_id);

	}
	
	private static boolean MQUESreadTribeListOfflineMsg(long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadTribeListOfflineMsg(AotImCom.getInstance().getAotImSvc().imSvc, hparam);

	}
	
	/**
	 * Loads every stored group, and only groups with isReceiveMsg() set are added; tdbs goes in as
	 * the server id and gid as the tribe id.
	 */
	public static void sendGetGroupOfflineMsgCmd() {
		List<GroupBean> list = DaoFactory.getInstance().getGroupDao().searchAll();
		if(list != null && list.size() > 0) {
			long param = CreateReadTribeListOfflineMsgParam();
			for (GroupBean group : list) {
				if(group.isReceiveMsg()) {
					// Type 0 is tracked in the group set of the status cache and every other type
					// in the discussion set, so a group and a discussion with the same gid do not
					// block each other.
					if(group.type == 0) {
						if(!OfflineMsgGetStatusCache.getInstance().containsGroup(group.gid)) {
							SimbaLog.i(TAG, "发送获取群或讨论组的离线消息：" + group.gid);
							ReadTribeListOfflineMsgParamPushback(param, group.tdbs, group.gid);
							// Marking the id here means a second call in the same session pushes
							// nothing for it.
							OfflineMsgGetStatusCache.getInstance().putGroup(group.gid, true);
						}
					}else {
						if(!OfflineMsgGetStatusCache.getInstance().containsDiscussion(group.gid)) {
							SimbaLog.i(TAG, "发送获取群或讨论组的离线消息：" + group.gid);
							ReadTribeListOfflineMsgParamPushback(param, group.tdbs, group.gid);
							OfflineMsgGetStatusCache.getInstance().putDiscussion(group.gid, true);
						}
					}
				}
			}
			
			// The request is sent even if every group was skipped and the handle holds no entries;
			// a null or empty group list sends nothing and creates no handle.
			MQUESreadTribeListOfflineMsg(param);
			DestroyReadTribeListOfflineMsgParam(param);
		}
	}
	
	/**
	 * Does nothing when the gid is not in GroupCacheManager, because the group's tdbs server id is
	 * needed for the request.
	 */
	public static void sendGroupSynMsg(int gid, long count, long msg_key_begin_tm, long msg_key_end_tm, long msg_key_end_seq, String msg_key_end_strkey) {
		GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
		if(group != null) {
			long param = CreateReadTribeSyncMsgParam();
			ReadTribeSyncMsgParamSetVal(param, gid, group.tdbs, count, msg_key_begin_tm, msg_key_end_tm, msg_key_end_seq, msg_key_end_strkey);
			
			MQUESreadTribeSyncMsg(param);
			DestroyReadTribeSyncMsgParam(param);
		}
	}
	
	private static long CreateReadTribeSyncMsgParam() {
		return AotImCom.getInstance().getAotImSvc()
				.CreateReadTribeSyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}
	
	private static void DestroyReadTribeSyncMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadTribeSyncMsgParam(hparam);
	}
	
	private static void ReadTribeSyncMsgParamSetVal(long hparam, long tribe_id,
            long serv_id, long max_count, long msg_key_begin_tm,
            long msg_key_end_tm, long msg_key_end_seq, String msg_key_end_strkey) {
		// 32 * 1024 gives a fixed max_len of 32768. The begin key is always sequence 0 and an
		// empty string key, so only the begin timestamp comes from the caller.
		long max_len = 32 * 1024;
		long how_read = 0;
		long how_write = 0;
		long msg_key_begin_seq = 0;
		String msg_key_begin_strkey = "";
		// A begin timestamp of 0 switches how_read from 0 to 4; any other value keeps 0.
		if(msg_key_begin_tm == 0) {
			how_read = 4;
		}
		
		AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgParamSetVal(hparam, tribe_id, serv_id, max_count, max_len, how_read, how_write,
				msg_key_begin_tm, msg_key_begin_seq, msg_key_begin_strkey, msg_key_end_tm, msg_key_end_seq, msg_key_end_strkey);

	}
	
	private static boolean MQUESreadTribeSyncMsg(long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadTribeSyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, hparam);
	}
	
	/**
	 * These readers take a result handle that is not created in this class and return its values
	 * unchanged.
	 */
	public static long ReadTribeSyncMsgReslutGetMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutGetMsgCount(him);
	}
	
	public static long ReadTribeSyncMsgReslutGetTribeID(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutGetTribeID(him);
	}
	
	public static boolean ReadTribeSyncMsgReslutHaveNextMsg(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutHaveNextMsg(him);
	}
	
	public static long ReadTribeSyncMsgReslutGetNextMsgTimeStamp(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutGetNextMsgTimeStamp(him);
	}
	
	public static long ReadTribeSyncMsgReslutGetNextMsgSeq(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutGetNextMsgSeq(him);
	}
	
	public static String ReadTribeSyncMsgReslutGetNextMsgKey(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeSyncMsgReslutGetNextMsgKey(him);
	}
	
	private static long CreateReadTribeListLastSyncMsgParam() {
		return AotImCom.getInstance().getAotImSvc().CreateReadTribeListLastSyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
	}
	
	private static void DestroyReadTribeListLastSyncMsgParam(long hparam) {
		AotImCom.getInstance().getAotImSvc().DestroyReadTribeListLastSyncMsgParam(hparam);
	}
	
	/**
	 * The "" + msg_key concatenation turns a null key into the text "null" before it reaches the
	 * service.
	 */
	private static void ReadTribeListLastSyncMsgParamPushback(long hparam, long serv_id, long tribe_id, long msg_tm, long msg_seq, String msg_key) {
		AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgParamPushback(hparam, serv_id, tribe_id, msg_tm, msg_seq, "" + msg_key);
	}
	
	/**
	 * Unlike the method above, this passes msg_key unchanged, so a null stays null.
	 */
	private static void ReadTribeListLastSyncMsgParamPushbackToEndList(long hparam, long serv_id,
			long tribe_id, long msg_tm, long msg_seq, String msg_key) {
		AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgParamPushbackToEndList(hparam, serv_id, tribe_id, msg_tm, msg_seq, msg_key);
	}
	
	
	private static boolean MQUESreadTribeListLastSyncMsg(long hparam) {
		return AotImCom.getInstance().getAotImSvc().MQUESreadTribeListLastSyncMsg(AotImCom.getInstance().getAotImSvc().imSvc, hparam);
	}
	
	public static long ReadTribeListLastSyncMsgReslutSize(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutSize(him);
	}

	public static void ReadTribeListLastSyncMsgReslutGotoBegin(long him) {
		AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutGotoBegin(him);
	}
	
	public static void ReadTribeListLastSyncMsgReslutGotoNext(long him) {
		AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutGotoNext(him);
	}
	
	public static boolean ReadTribeListLastSyncMsgReslutIsEnd(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutIsEnd(him);
	}
	
	public static long ReadTribeListLastSyncMsgReslutIteratorGetTribeID(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutIteratorGetTribeID(him);
	}
	
	public static long ReadTribeListLastSyncMsgReslutIteratorGetSyncMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutIteratorGetSyncMsgCount(him);
	}
	
	public static long ReadTribeListLastSyncMsgReslutIteratorGetOfflineMsgCount(long him) {
		return AotImCom.getInstance().getAotImSvc().ReadTribeListLastSyncMsgReslutIteratorGetOfflineMsgCount(him);
	}
	
	/**
	 * The handle is created before the groups are loaded. An empty or null list still sends the
	 * request with no entries, then destroys the handle.
	 */
	public static void sendGetGroupLastSynMsg() {
		SimbaLog.v(TAG, " 发送获取群和讨论组的最后一条同步消息");
		long param = CreateReadTribeListLastSyncMsgParam();
		
		List<GroupBean> groups = DaoFactory.getInstance().getGroupDao().searchAll();
		
		setReadGroupListLastSyncMsgParam(groups, param);
		
		MQUESreadTribeListLastSyncMsg(param);
		DestroyReadTribeListLastSyncMsgParam(param);
	}
	
	
	
	/**
	 * Builds entries from chat contacts instead of groups. It looks up the stored key by
	 * sessionId, 0 and the contact's type. Contacts with no cached group, or whose group has tdbs
	 * 0, are left out. A missing key is sent as timestamp 0, seq 0 and an empty key.
	 */
	private static void setReadTribeListLastSyncMsgParam(List<ChatContactBean> list, long param) {
		if(list == null || list.size() == 0)
			return;
		
		for (ChatContactBean contact : list) {
			ChatMsgKeyBean key = DaoFactory.getInstance().getChatMsgKeyDao().search(contact.sessionId, 0, contact.type);
			GroupBean group = GroupCacheManager.getInstance().getGroup(contact.sessionId);
			if(group != null && group.tdbs != 0) {
				if(key != null) {
					ReadTribeListLastSyncMsgParamPushback(param, group.tdbs, contact.sessionId, key.timeStamp, key.seq, key.msgKey);
				}else {
					ReadTribeListLastSyncMsgParamPushback(param, group.tdbs, contact.sessionId, 0, 0, "");
				}
			}
		}
	}
	
	private static void setReadGroupListLastSyncMsgParam(List<GroupBean> list, long param) {
		if(list == null || list.size() == 0)
			return;
		
		int contactType;
		for (GroupBean group : list) {
			// contact type 2 for groups, 3 for discussions
			if(group.type == 0)
				contactType = 2;
			else
				contactType = 3;
			
			// The key is looked up with the mapped contact type, so a discussion's key is stored
			// under type 3 and not under its group type value.
			ChatMsgKeyBean key = DaoFactory.getInstance().getChatMsgKeyDao().search(group.gid, 0, contactType);
			// Groups with tdbs 0 are not added, because a server id is needed. A group with no
			// stored key is added from the start: timestamp 0, seq 0, key "".
			if(group != null && group.tdbs != 0) {
				if(key != null) {
					ReadTribeListLastSyncMsgParamPushback(param, group.tdbs, group.gid, key.timeStamp, key.seq, key.msgKey);
				}else {
					ReadTribeListLastSyncMsgParamPushback(param, group.tdbs, group.gid, 0, 0, "");
				}
			}
		}
	}
}
