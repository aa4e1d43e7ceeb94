/*
 * Handles group and discussion-group message syncing from IM events. update dispatches on EvCode,
 * and any exception or error thrown by a handler is printed and dropped. Message keys of sync or
 * offline messages go to MsgKeyManager and the static pre*MsgKey fields; other keys go straight to
 * the database. When the offline batch ends, offline messages not yet stored are shown and
 * notified, and then the last sync message of each group is requested. That reply shows each
 * group's last message and requests the group's sync messages, whose count packet finally stores
 * the queued messages and posts a SyncMsgQueryEvent.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.activitys.event.SyncMsgQueryEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.cache.MsgKeyManager;
import cn.calnotra.im.com.AotImGroupSynCom;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.SimbaLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组、讨论组的同步/离线消息：消息key、最后一条同步消息、同步消息数量包和离线消息结束包
 * （部门消息见 DepartSyncMsgAotImEventObserver）
 */
public class GroupSyncMsgAotImEventObserver implements AotImEventObserver {

	private static final String TAG = GroupSyncMsgAotImEventObserver.class.getName();

	/**
	 * 最近一个同步/离线消息的key，收到同会话的同步/离线消息时用其时间戳排序
	 */
	public static ChatMsgKeyBean preOfflineMsgKey, preSyncMsgKey;

	@Override
	public void update(AotImEvent aotImEvent) {
		if (aotImEvent == null) {
			return;
		}
		try {
			switch (aotImEvent.EvCode) {
			// 群组消息key
			case 27247:
				updateGroupLocalMsgKey(aotImEvent);
				break;
			// 群组最后一条同步消息
			case 27257:
				parseGroupLastSynMsg(aotImEvent);
				break;
			// 群组同步消息
			case 27258:
				parseGroupSyncMsg(aotImEvent);
				break;
			// 获取群组离线消息结束
			case 27259:
				parseGetGroupOfflineMsgFinish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群组的会话：群为2，讨论组为3（本地没有该群时按群处理）
	 */
	private ChatContactBean createContact(long gid) {
		ChatContactBean contact = new ChatContactBean();
		// The group id is cast to int both for the session id and for the cache lookup.
		contact.sessionId = (int) gid;
		contact.ccuserid = 0;
		GroupBean group = GroupCacheManager.getInstance().getGroup((int) gid);
		contact.type = (group != null && group.type != 0) ? 3 : 2;
		return contact;
	}

	private boolean isStored(SimbaChatMessage msg) {
		SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid,
				msg.mCcUserid, msg.mContactType, msg.mContent, msg.mTime);
		// A row counts as stored only when its session id is non-zero. The match is on session,
		// user, contact type, content and time, so the same content at the same time is treated as
		// already stored.
		return msgTemp != null && msgTemp.mSessionid != 0;
	}

	/**
	 * 离线消息取完：没存过的显示并提醒，然后请求各群最后一条同步消息
	 */
	private void parseGetGroupOfflineMsgFinish() {
		List<SimbaChatMessage> offlineLists = OfflineMsgQuene.getInstance().getGroupOfflineMsgList();
		if (offlineLists != null) {
			// Orders start at the list size and count up. For example, a list of 3 gets orders 3,
			// 4 and 5, whether or not a message is already stored.
			int order = offlineLists.size();
			// Iterating a copy keeps the loop from failing if the queue list changes during the
			// notify calls.
			for (SimbaChatMessage msg : new ArrayList<SimbaChatMessage>(offlineLists)) {
				msg.order = order++;
				if (!isStored(msg)) {
					MsgQueue.getInstance().notifyObservers(msg);
					NotificationMsg.getInstance().notificationMsg(msg);
				}
			}
		}
		// The list is cleared even when it was null, so the next offline batch starts empty; the
		// last-sync request is sent only after this.
		OfflineMsgQuene.getInstance().clearGroupOfflineMsgList();

		// 获取群组最后一条同步消息
		AotImGroupSynCom.sendGetGroupLastSynMsg();
	}

	/**
	 * 某群的同步消息数量包：同步队列中本群的消息存库，标记同步结束
	 */
	private void parseGroupSyncMsg(AotImEvent aotImEvent) {
		long msgCount = AotImGroupSynCom.ReadTribeSyncMsgReslutGetMsgCount(aotImEvent.lParam);
		long tribeId = AotImGroupSynCom.ReadTribeSyncMsgReslutGetTribeID(aotImEvent.lParam);

		ChatContactBean contact = createContact(tribeId);
		// The event carries the count reported by the server and is posted only after the messages
		// are stored and the end is marked.
		SyncMsgQueryEvent event = new SyncMsgQueryEvent(contact, (int) msgCount);

		// A count of 0 skips storing, but the sync is still marked as ended.
		if (msgCount > 0) {
			List<SimbaChatMessage> list = SyncMsgQuene.getInstance().getList(contact);
			if (list != null) {
				// Orders count down from the list size and drop only for messages actually
				// inserted. For example, with 3 messages where the second is already stored, the
				// first gets 3 and the third gets 2.
				int order = list.size();
				for (SimbaChatMessage msg : list) {
					if (!isStored(msg)) {
						msg.order = order--;
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
					}
				}
			}
			// Clears this contact's queue, including the messages skipped as already stored.
			SyncMsgQuene.getInstance().clear(contact);
		}
		// The end is marked and the send status cleared before the event is posted, so subscribers
		// see a finished sync.
		SyncMsgQuery.getInstance().setSyncMsgEnd(contact, true);
		SyncMsgQuery.getInstance().clearSendStatus(contact);
		EventBus.getDefault().post(event);
	}

	/**
	 * 各群最后一条同步消息：没存过的作为最后一条消息显示，再逐个请求同步消息
	 */
	private void parseGroupLastSynMsg(AotImEvent aotImEvent) {
		// An empty result shows no messages and sends no sync requests.
		if (AotImGroupSynCom.ReadTribeListLastSyncMsgReslutSize(aotImEvent.lParam) <= 0) {
			return;
		}
		List<ChatContactBean> list = new ArrayList<ChatContactBean>();
		AotImGroupSynCom.ReadTribeListLastSyncMsgReslutGotoBegin(aotImEvent.lParam);
		// The loop walks a native result iterator. GotoNext at the bottom must run on every pass,
		// or the loop never reaches the end.
		while (!AotImGroupSynCom.ReadTribeListLastSyncMsgReslutIsEnd(aotImEvent.lParam)) {
			long tribeId = AotImGroupSynCom.ReadTribeListLastSyncMsgReslutIteratorGetTribeID(aotImEvent.lParam);
			ChatContactBean contact = createContact(tribeId);
			// Relies on ChatContactBean equality, so a group listed twice gets a single sync
			// request.
			if (!list.contains(contact)) {
				list.add(contact);
			}

			SimbaChatMessage msg = SyncMsgQuene.getInstance().getLastSyncMsg(contact);
			if (msg != null) {
				// The queue is cleared as soon as the last message is taken, before that group's
				// sync messages are requested.
				SyncMsgQuene.getInstance().clear(contact);
				if (!isStored(msg)) {
					msg.order = 1000;
					msg.mMsgPushType = SimbaChatMessage.SYNC_MSG_TYPE;
					msg.isUpdateContact = true;
					MsgQueue.getInstance().notifyObservers(msg);
				}
			}
			AotImGroupSynCom.ReadTribeListLastSyncMsgReslutGotoNext(aotImEvent.lParam);
		}

		// Sync requests go out only after the whole result has been read.
		for (ChatContactBean contactBean : list) {
			SyncMsgQuery.getInstance().sendGetSyncMsg(contactBean);
		}
	}

	/**
	 * 更新群组消息key：同步、离线消息的key先放在 MsgKeyManager，即时消息的key直接存库
	 */
	private void updateGroupLocalMsgKey(AotImEvent aotImEvent) {
		ChatContactBean contact = createContact(aotImEvent.SessionInfoGroupID);
		ChatMsgKeyBean key = new ChatMsgKeyBean();
		key.contactType = contact.type;
		key.ccuserid = 0;
		key.sessionid = aotImEvent.SessionInfoGroupID;
		key.msgKey = aotImEvent.PktExhdStrKey;
		key.seq = aotImEvent.PktExhdSessionUniqueSeq;
		key.timeStamp = aotImEvent.PktExhdTimeStamp;
		// Sync is tested first, so an event that reports itself as both sync and offline is
		// treated as sync.
		if (aotImEvent.isSyncMsg()) {
			preSyncMsgKey = key;
			MsgKeyManager.getInstance().addSyncMsgKey(key);
		} else if (aotImEvent.isOfflineMsg()) {
			preOfflineMsgKey = key;
			MsgKeyManager.getInstance().addOfflineMsgKey(key);
		} else {
			SimbaLog.v(TAG, "群组消息key：" + key.sessionid + "," + key.timeStamp);
			DaoFactory.getInstance().getChatMsgKeyDao().insert(key);
		}
	}
}
