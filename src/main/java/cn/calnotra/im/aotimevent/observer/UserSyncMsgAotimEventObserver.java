/*
 * Handles one-to-one chat sync events from the IM layer and routes each by event code in update.
 * Results come from a native result handle in lParam and are read through AotImUserSyncCom. They
 * are checked against keys stored by the chat-message-key DAO, then become database inserts,
 * MsgQueue notifications or new sync requests. The recent-contacts event fills the shared
 * ServerRecentContacts singleton. When offline messages finish, that list drives the buddy-list
 * last-sync request. Per-contact sync results persist messages and post a SyncMsgQueryEvent on the
 * default EventBus.
 */
package cn.calnotra.im.aotimevent.observer;

import android.util.SparseArray;

import cn.calnotra.AotImEvent;
import cn.calnotra.activitys.event.SyncMsgQueryEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.cache.MsgKeyManager;
import cn.calnotra.im.com.AotImUserSyncCom;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.ServerRecentContacts;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.SimbaLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserSyncMsgAotimEventObserver implements AotImEventObserver {
	
	private static final String TAG = UserSyncMsgAotimEventObserver.class.getName();
	
	/**
	 * Latest sync message key seen by updateUserLocalMsgKey; static, so every instance shares it.
	 */
	public static ChatMsgKeyBean preSyncMsgKey = null;
	
	public static ChatMsgKeyBean preOfflineMsgKey = null;
	
	/**
	 * Resets both static keys, so a newly built observer never starts with keys left by an earlier
	 * one.
	 */
	public UserSyncMsgAotimEventObserver() {
		preSyncMsgKey = null;
		preOfflineMsgKey = null;
	}
	

	@Override
	public void update(AotImEvent aotImEvent) {
		if(aotImEvent == null)
			return;
		// Codes not listed here are ignored; 27251 parses the offline response and then runs the
		// same completion step that 27252 runs alone.
		switch (aotImEvent.EvCode) {
		case 27246:// 消息键
			updateUserLocalMsgKey(aotImEvent);
			break;
		case 27253:// 单聊同步消息响应
			parseUserSyncMsg(aotImEvent);
			break;
		case 27251:// 单聊离线消息响应
			parseUserOfflineMsg(aotImEvent);
			parseGetUserOfflineMsgFinsih();
			break;
		case 27252:
			parseGetUserOfflineMsgFinsih();
			break;
		case 27250:
			parseUserSyncLastMsg(aotImEvent);
			break;
		case 27249:
			parseRecentContactsBuddylist(aotImEvent);
			break;
		}
	}
	
	/**
	 * Numbers the queued offline messages upward from the list size, so three messages get order
	 * 3, 4, 5. Each message the chat-record DAO does not already hold goes to MsgQueue observers
	 * and the notification bar. A search result that is null or has session id 0 counts as absent.
	 */
	private void parseGetUserOfflineMsgFinsih() {
		// 所有离线消息已经接收完，加入队列
		List<SimbaChatMessage> list = OfflineMsgQuene.getInstance().getUserOfflineMsgList();
		if(list != null) {
			int idx = list.size();
			for(SimbaChatMessage msg : list) {
				msg.order = idx++;
				SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid, msg.mCcUserid, msg.mContactType, msg.mContent, msg.mTime);
				if(msgTemp == null || msgTemp.mSessionid == 0) {
					MsgQueue.getInstance().notifyObservers(msg);
					NotificationMsg.getInstance().notificationMsg(msg);
				}
			}
		}
		// The queue is emptied even when the list was null, then the last-sync request for server
		// recent contacts is sent.
		OfflineMsgQuene.getInstance().clearUserOfflineMsgList();
		sendUserLastSyncMsgCmd();
	}
	
	/**
	 * Reads the page count, buddy id and next timestamp, seq and key for one buddy, records the
	 * key, stores new messages and reports the page result.
	 */
	private void parseUserSyncMsg(AotImEvent aotImEvent) {
		long msgCount = AotImUserSyncCom.ReadBuddySyncMsgReslutGetMsgCount(aotImEvent.lParam);
		int buddyid = (int) AotImUserSyncCom.ReadBuddySyncMsgReslutGetBuddyID(aotImEvent.lParam);
		ChatContactBean contact = new ChatContactBean();
		contact.sessionId = buddyid;
		contact.type = 1;

		long timeStamp = AotImUserSyncCom.ReadBuddySyncMsgReslutGetNextMsgTimeStamp(aotImEvent.lParam);
		long seq = AotImUserSyncCom.ReadBuddySyncMsgReslutGetNextMsgSeq(aotImEvent.lParam);
		String key = AotImUserSyncCom.ReadBuddySyncMsgReslutGetNextMsgKey(aotImEvent.lParam);
		ChatMsgKeyBean msgKeyBean = DaoFactory.getInstance().getChatMsgKeyDao().search(buddyid, 0, 1);
		// The stored key only moves forward: stored 100 and received 120 overwrites it, received
		// 90 keeps 100; with no stored key a new bean is made.
		if (msgKeyBean == null || msgKeyBean.timeStamp < timeStamp) {
			boolean isAdd = msgKeyBean == null ? true : false;
			msgKeyBean = isAdd ? new ChatMsgKeyBean() : msgKeyBean;
			msgKeyBean.contactType = 1;
			msgKeyBean.sessionid = buddyid;
			msgKeyBean.ccuserid = 0;
			msgKeyBean.timeStamp = timeStamp;
			msgKeyBean.msgKey = key;
			msgKeyBean.seq = seq;
			// The same insert call is used for both the new bean and the updated existing one.
			DaoFactory.getInstance().getChatMsgKeyDao().insert(msgKeyBean);
		}
		
		SyncMsgQueryEvent event = new SyncMsgQueryEvent(contact, (int) msgCount);
		
		boolean isGetSyncMsgEnd = true;
		if (msgCount > 0) {
			
			List<SimbaChatMessage> list = SyncMsgQuene.getInstance().getList(
					contact);
			if (list != null) {
				// Orders count down from the list size, so three messages get 3, 2, 1.
				int idx = list.size();
				for (SimbaChatMessage msg : list) {
					msg.order = idx--;
					SimbaChatMessage msgTemp = DaoFactory.getInstance()
							.getChatRecordDao()
							.search(msg.mSessionid, msg.mCcUserid,
									msg.mContactType, msg.mContent, msg.mTime);
					// Inserts only messages not found by session, cc user, type, content and time,
					// so repeated pages do not duplicate records.
					if (msgTemp == null || msgTemp.mSessionid == 0) {
						DaoFactory.getInstance().getChatRecordDao()
								.insert(msg);
					}
				}
			}

			// A page of fewer than 50 messages ends the sync for this contact; 50 or more leaves
			// it open for another request. A zero count also counts as ended.
			isGetSyncMsgEnd = msgCount < 50 ? true : false;
			SyncMsgQuene.getInstance().clear(contact);
		}
		// Sync state is updated before the event is posted, so subscribers see the final state.
		SyncMsgQuery.getInstance().setSyncMsgEnd(contact, isGetSyncMsgEnd);
		SyncMsgQuery.getInstance().clearSendStatus(contact);
		
		EventBus.getDefault().post(event);
	}
	/**
	 * Walks the native last-sync result one buddy at a time and collects contacts that still need
	 * a sync request.
	 */
	private void parseUserSyncLastMsg(AotImEvent aotImEvent) {	
		if(aotImEvent == null)
			return;
		long srCount = AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutSize(aotImEvent.lParam);
		List<ChatContactBean> needSync2SeverContactList = new ArrayList<ChatContactBean>();
		if (srCount > 0) {
			AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutGotoBegin(aotImEvent.lParam);
			while (!AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutIsEnd(aotImEvent.lParam))
			{
				long buddyId = AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutIteratorGetBuddyID(aotImEvent.lParam);
				// These two reads only advance the per-buddy fields; their values are not kept.
				AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutIteratorGetSyncMsgCount(aotImEvent.lParam);
				AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutIteratorGetOfflineMsgCount(aotImEvent.lParam);
				
				ChatContactBean contact = new ChatContactBean();
				contact.type = 1;
				contact.sessionId = (int) buddyId;
				
				SimbaChatMessage msg = SyncMsgQuene.getInstance().getLastSyncMsg(contact);
				// The do-while(false) block lets break skip to the next buddy when the local key
				// is already up to date.
				do {
					if (msg != null) {
						//判断本地时间与同步的时间
						ChatMsgKeyBean syncMsgKey = MsgKeyManager.getInstance().getSyncMsgKey(contact);
						if(syncMsgKey != null){
							
							ChatMsgKeyBean localMsgKey  = DaoFactory.getInstance().getChatMsgKeyDao().search(contact.sessionId, contact.ccuserid, contact.type);
							// A local timestamp equal to or later than the sync key's means
							// nothing newer is pending for this contact.
							if(localMsgKey !=null && localMsgKey.timeStamp>=syncMsgKey.timeStamp){
								SimbaLog.e(TAG, String.format("本地时间大于等于同步时间,localKey.timeStamp=%s,key.timeStamp=%s", localMsgKey.timeStamp,syncMsgKey.timeStamp));
								break;
							}
						}
						needSync2SeverContactList.add(contact);
						
						// Searches with cc user 0, matching the one-to-one contacts built above.
						SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid, 0, msg.mContactType, msg.mContent, msg.mTime);
						if(msgTemp == null || msgTemp.mSessionid == 0)
						{
							// The message is marked as pushed and as updating its contact, with
							// order 1000, before observers get it.
							msg.mMsgPushType = 1;
							msg.isUpdateContact = true;
							msg.order = 1000;
							MsgQueue.getInstance().notifyObservers(msg);
						}
					} 
					
					SyncMsgQuene.getInstance().clear(contact);
					
					System.out.println("最后一个同步联系人:"+contact.getContactName());
					needSync2SeverContactList.add(contact);
					
				}while (false);
				
				AotImUserSyncCom.ReadBuddylistLastSyncMsgReslutGotoNext(aotImEvent.lParam);
			}
			
			 // Requests are sent only after the native iterator is fully read, one per list entry.
			 for(ChatContactBean _contact:needSync2SeverContactList){
			    	SyncMsgQuery.getInstance().sendGetSyncMsg(_contact);
			    }
		}	
	}
	
	/**
	 * Builds a key from the packet header fields. A sync or offline message key goes to
	 * MsgKeyManager and the matching static field. Any other key is written straight to the DAO.
	 */
	private void updateUserLocalMsgKey(AotImEvent aotImEvent){
		ChatMsgKeyBean msgKeyBean = new ChatMsgKeyBean();
		msgKeyBean.contactType = 1;
		msgKeyBean.ccuserid = 0;
		msgKeyBean.sessionid = aotImEvent.SessionInfoPeerInnerID;
		msgKeyBean.msgKey = aotImEvent.PktExhdStrKey;
		msgKeyBean.seq = aotImEvent.PktExhdSessionUniqueSeq;
		msgKeyBean.timeStamp = aotImEvent.PktExhdTimeStamp;
		
		if(aotImEvent.isSyncMsg()) {//同步消息
			MsgKeyManager.getInstance().addSyncMsgKey(msgKeyBean);
			preSyncMsgKey = msgKeyBean;
		}else if(aotImEvent.isOfflineMsg()){
			MsgKeyManager.getInstance().addOfflineMsgKey(msgKeyBean);
			preOfflineMsgKey = msgKeyBean;
		}else{
			ChatContactBean contact = new ChatContactBean();
			contact.sessionId = (int)msgKeyBean.sessionid;
			contact.type = msgKeyBean.contactType;
			DaoFactory.getInstance().getChatMsgKeyDao().insert(msgKeyBean);
		}
	
	}
	
	private void parseRecentContactsBuddylist(AotImEvent aotImEvent) {
		if(aotImEvent == null)
			return;
		
		// Clearing first means contacts missing from this response do not survive from an earlier
		// list.
		ServerRecentContacts.getInstance().clear();
		
		AotImUserSyncCom.getRecentContactsListResultGotoBegin(aotImEvent.lParam);
		while (!AotImUserSyncCom.getRecentContactsListResultIsEnd(aotImEvent.lParam))
		{
		   // Only session id, timestamp, seq and key are filled from the result.
		   ChatMsgKeyBean chatMsgKey = new ChatMsgKeyBean();
		   chatMsgKey.sessionid = AotImUserSyncCom.getRecentContactsListResultIteratorGetBuddyID(aotImEvent.lParam);
		   chatMsgKey.timeStamp = AotImUserSyncCom.getRecentContactsListResultIteratorGetTimeStamp(aotImEvent.lParam);
		   chatMsgKey.seq = AotImUserSyncCom.getRecentContactsListResultIteratorGetSeq(aotImEvent.lParam);
		   chatMsgKey.msgKey = AotImUserSyncCom.getRecentContactsListResultIteratorGetMsgKey(aotImEvent.lParam);
		   ServerRecentContacts.getInstance().add(chatMsgKey);
		   AotImUserSyncCom.getRecentContactsListResultGotoNext(aotImEvent.lParam);
		}
	}
	
	/**
	 * Acts only when Ret is 0, the count is positive and the sequence range is not a single value;
	 * it then reads the next timestamp, seq and key.
	 */
	protected void parseUserOfflineMsg (AotImEvent aotImEvent) {
		if (aotImEvent.Ret == 0) { // 处理结果(0:成功)
			long msgCount = AotImUserSyncCom.ReadBuddyOfflineMsgResultGetMsgCount(aotImEvent.lParam);
			if (msgCount > 0L) {
				long msgSeqBegin = AotImUserSyncCom.ReadBuddyOfflineMsgResultGetMsgSeqBegin(aotImEvent.lParam);
				long msgSeqEnd = AotImUserSyncCom.ReadBuddyOfflineMsgResultGetMsgSeqEnd(aotImEvent.lParam);
				if (msgSeqBegin != msgSeqEnd) {
					AotImUserSyncCom.ReadBuddyOfflineMsgResultGetNextMsgTimeStamp(aotImEvent.lParam); 
					AotImUserSyncCom.ReadBuddyOfflineMsgResultGetNextMsgSeq(aotImEvent.lParam);
					AotImUserSyncCom.ReadBuddyOfflineMsgResultGetNextMsgKey(aotImEvent.lParam);
				}
			}
		} 
	}
	
	/**
	 * Builds a native parameter listing server recent contacts whose local key is missing or out
	 * of date, then sends it. With no recent contacts nothing is created or sent.
	 */
	private void sendUserLastSyncMsgCmd(){
		SparseArray<ChatMsgKeyBean> contactKeyBeans = ServerRecentContacts.getInstance().getSparseArray();
		if(contactKeyBeans != null && contactKeyBeans.size() > 0)
		{
			long param = AotImUserSyncCom.CreateReadBuddylistLastSyncMsgParam();
			int size = contactKeyBeans.size();
			for(int i = 0; i < size; i ++)
			{
				ChatMsgKeyBean keyBean = contactKeyBeans.valueAt(i);
				ChatMsgKeyBean localKeyBean = DaoFactory.getInstance().getChatMsgKeyDao().search((int)keyBean.sessionid, (int)keyBean.ccuserid, keyBean.contactType);
				int id = (int)keyBean.sessionid;
				// No matching local key asks for the contact from timestamp 0. Server 200 against
				// local 150 sends 150. Equal timestamps add nothing.
				if (localKeyBean == null || keyBean.sessionid != localKeyBean.sessionid || keyBean.ccuserid != localKeyBean.ccuserid || keyBean.contactType != localKeyBean.contactType){
					long seq = 0; //预留
					AotImUserSyncCom.ReadBuddylistLastSyncMsgParamPushback(param, id, 0, seq, "");
				} else {
					if (keyBean.timeStamp != localKeyBean.timeStamp) {
						long seq = 0; //预留
						long timeStamp = localKeyBean != null ? localKeyBean.timeStamp : 0;
						AotImUserSyncCom.ReadBuddylistLastSyncMsgParamPushback(param, id, timeStamp, seq, "");
					}
				}
				
			}

			// The parameter is destroyed only after the send call, which still uses it.
			AotImUserSyncCom.MQUESreadBuddylistLastSyncMsg(param);
			AotImUserSyncCom.DestroyReadBuddylistLastSyncMsgParam(param);
		}
	}
	
	
}
