/*
 * Handles department-message events by routing on EvCode to handlers that store message keys,
 * merge cached sync messages into the chat record table, and deliver queued offline messages.
 * Before inserting or notifying, each message is looked up in the chat record table by session,
 * user, contact type, content and time, and a message already stored is skipped. Finishing the
 * offline batch sends a request for department last-sync messages, and each last-sync result sends
 * per-department sync requests, whose results come back as the sync-message event.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.activitys.event.SyncMsgQueryEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.cache.MsgKeyManager;
import cn.calnotra.im.com.AotImEntDepSynCom;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DepartSyncMsgAotImEventObserver implements AotImEventObserver {

	private static final String TAG = DepartSyncMsgAotImEventObserver.class.getName();

	/**
	 * These fields are static and shared by every instance, and updateDepartGroupLocalMsgKey
	 * overwrites preSyncMsgKey with each new sync key, so it always holds the latest one.
	 */
	public static ChatMsgKeyBean preOfflineMsgKey,preSyncMsgKey;
	
	@Override
	public void update(AotImEvent aotImEvent) {
		
		if(aotImEvent == null){
			return;
		}
		
		// Exceptions and errors from any handler are printed and swallowed, so they never reach
		// the subject's notify loop.
		try {
		switch (aotImEvent.EvCode) {
			case 27248:
				updateDepartGroupLocalMsgKey(aotImEvent);
				break;
	// 部门未读消息
			case 27254:
				parseDepartLastSynMsg(aotImEvent);
				break;
	// 部门同步消息
			case 27255:
				parseDepartSyncMsg(aotImEvent);
				break;
	// 获取部门离线消息结束
			case 27256:
				parseGetDepartOfflineMsgFinsih();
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
	
	private void parseGetDepartOfflineMsgFinsih(){
		// 获取部门离线消息完成
		List<SimbaChatMessage> offlineLists = OfflineMsgQuene.getInstance().getDepartOfflineMsgList();
		if(offlineLists != null){
			// Orders start at the list size and increase along the list, so three messages get 3,
			// 4 and 5.
			int order = offlineLists.size();
			for (SimbaChatMessage msg : offlineLists) {
				msg.order = order ++;
				
				SimbaChatMessage msgTemp = DaoFactory.getInstance()
						.getChatRecordDao().search(msg.mSessionid,
								msg.mCcUserid, msg.mContactType, msg.mContent,
								msg.mTime);
				// A null result or a record with session id 0 counts as not yet stored, and only
				// then is the message dispatched and shown as a notification.
				if (msgTemp == null || msgTemp.mSessionid == 0) {
					MsgQueue.getInstance().notifyObservers(msg);
					
					//通知栏消息提醒
					NotificationMsg.getInstance().notificationMsg(msg);
				}
			}
		}
		// The department offline list is cleared even when it was null, so the next batch starts
		// empty.
		OfflineMsgQuene.getInstance().clearDepartOfflineMsgList();
		
		//获取部门未读消息
		AotImEntDepSynCom.sendGetDepartLastSyncMsg();
	}
	
	private void parseDepartSyncMsg(AotImEvent aotImEvent){
		
		// lParam is the handle of the native result that all the reads below use.
		long getMsgCount = AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetMsgCount(aotImEvent.lParam);
		AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetEntID(aotImEvent.lParam);
		long depID = AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetDepID(aotImEvent.lParam);
		
		ChatContactBean contact = new ChatContactBean();
		// depID is narrowed to int, and this one contact is the key for the queue lookup, the end
		// flag, the status reset and the posted event.
		contact.sessionId = (int) depID;
		contact.type = 4;
		//同步消息总数
		SyncMsgQueryEvent event = new SyncMsgQueryEvent(contact, (int) getMsgCount);
		
		// With a count of 0 or less, the merge is skipped, but the end flag, the status reset and
		// the event post below still run.
		if(getMsgCount > 0){
			AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetNextMsgTimeStamp(aotImEvent.lParam);
			AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetNextMsgSeq(aotImEvent.lParam);
			AotImEntDepSynCom.ReadEntDepSyncMsgReslutGetNextMsgKey(aotImEvent.lParam);
			//如果存在同步消息，将缓存数据库
			List<SimbaChatMessage> list = SyncMsgQuene.getInstance().getList(contact);
			if(list != null){
				int order = list.size();
				for (SimbaChatMessage msg : list) {
					SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid, msg.mCcUserid, msg.mContactType, msg.mContent, msg.mTime);
					if(msgTemp == null || msgTemp.mSessionid == 0){
						// Order counts down from the list size and is used only by messages that
						// are actually inserted, so three new messages get 3, 2 and 1.
						msg.order = order --;
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
					}
				}
			}
			
		}
		// The end flag and status reset come before the post, so event subscribers already see
		// this contact's query as finished.
		SyncMsgQuery.getInstance().setSyncMsgEnd(contact, true);
		//无论是否发送过请求,同步消息处理完毕后将清除标识
		SyncMsgQuery.getInstance().clearSendStatus(contact);
		EventBus.getDefault().post(event);
	}
	
	private void parseDepartLastSynMsg(AotImEvent aotImEvent){
		// 部门未读消息（每次只要解析完，就直接进行获取同步消息的请求）
		if(aotImEvent != null && AotImEntDepSynCom.ReadEntDepListLastSyncMsgReslutSize(aotImEvent.lParam) > 0){
			List<ChatContactBean> list = new ArrayList<ChatContactBean>();
			AotImEntDepSynCom.ReadEntDepListLastSyncMsgReslutGotoBegin(aotImEvent.lParam);
			while(!AotImEntDepSynCom.ReadEntDepListLastSyncMsgReslutIsEnd(aotImEvent.lParam)){
				
				long depID = AotImEntDepSynCom.ReadEntDepListLastSyncMsgReslutIteratorGetDepID(aotImEvent.lParam);
				
				ChatContactBean contact = new ChatContactBean();
				contact.sessionId = (int) depID;
				contact.type = 4;
				list.add(contact);
				
				// Only the last cached sync message per department is surfaced, and the
				// department's queue is cleared before the duplicate check.
				SimbaChatMessage msg = SyncMsgQuene.getInstance().getLastSyncMsg(contact);
				if(msg != null){
					//有离线消息的时候，将消息存入数据库，并且清除消息队列
					SyncMsgQuene.getInstance().clear(contact);
					
					SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(msg.mSessionid, msg.mCcUserid, msg.mContactType, msg.mContent, msg.mTime);
					if(msgTemp == null || msgTemp.mSessionid == 0){
						// Every last-sync message is dispatched with a fixed order of 1000 and
						// mMsgPushType 1.
						msg.order = 1000 ;
						msg.mMsgPushType = 1;
						MsgQueue.getInstance().notifyObservers(msg);
					}
				}
				
				for (ChatContactBean contactBean : list) {
					SyncMsgQuery.getInstance().sendGetSyncMsg(contactBean);
				}
				AotImEntDepSynCom.ReadEntDepListLastSyncMsgReslutGotoNext(aotImEvent.lParam);
			}
		}
	}
	
	/**
	 * <p>
	 * Description: 更新部门消息key
	 * </p>
	 * @param aotImEvent
	 */
	private void updateDepartGroupLocalMsgKey(AotImEvent aotImEvent){
		// Builds a department key (contact type 4, ccuserid 0) from the packet header fields, then
		// routes it. Sync keys go to MsgKeyManager's sync list and preSyncMsgKey, offline keys go
		// to its offline list, and all other keys go straight into the message-key table.
		ChatMsgKeyBean key = new ChatMsgKeyBean();
		key.contactType = 4;
		key.ccuserid = 0;
		key.sessionid = aotImEvent.SessionInfoGroupID;//部门id
		key.msgKey = aotImEvent.PktExhdStrKey;//key
		key.seq = aotImEvent.PktExhdSessionUniqueSeq;//seq
		key.timeStamp = aotImEvent.PktExhdTimeStamp;//timeStamp
		if(aotImEvent.isSyncMsg()){
			preSyncMsgKey = key;
			MsgKeyManager.getInstance().addSyncMsgKey(key);
		}else if(aotImEvent.isOfflineMsg()){
			MsgKeyManager.getInstance().addOfflineMsgKey(key);
		}else{
			ChatContactBean contact = new ChatContactBean();
			contact.type = key.contactType;
			contact.sessionId = (int) key.sessionid;
			DaoFactory.getInstance().getChatMsgKeyDao().insert(key);	
		}
	}
	

}
