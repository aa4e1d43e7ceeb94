/*
 * Handles incoming IM events for groups and discussion groups by switching on the event code and,
 * for custom group messages, on wParam. Chat, video and offline-file messages are tagged as
 * immediate, sync or offline, then sent to the offline queue, the sync queue, or the message queue
 * plus a notification. Group operations do three kinds of work. They answer the caller through a
 * callback looked up by the event's UserKey. They delete local database rows and reload the
 * in-memory group, discussion and contact lists. They announce the result through numbered
 * receiver broadcasts.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;
import cn.calnotra.im.parsexml.GroupXmlParseUtil;
import cn.calnotra.im.parsexml.VideoMsgXmlParse;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TimeUtils;

import java.util.List;
import java.util.UUID;

/**
 * Each handler reads the packet body through AotImCom.getImPktRowBodyCopy and acts only when
 * event.Ret is 0, except where a handler says otherwise.
 */
public class GroupAotImEventObserver implements AotImEventObserver {
	/**
	 * The first %s is filled with the sender's nickname and the second with the offline file name,
	 * in parseGroupOfflineFileMsg.
	 */
	public static final String RECEIVE_OFFLINEFILEMSG = "%s群发了离线文件\"%s\"";
	private static final String TAG = "GroupAotImEventObserver";

	/**
	 * A null event is ignored. Both Exception and Error are caught and only printed, so a handler
	 * that throws stops partway through its steps and does not reach the caller. Codes 27649 and
	 * 27652 both go to quitGroup.
	 */
	@Override
	public void update(AotImEvent event) {
		if (event != null) {
			try {
				printLog(event);
				switch (event.EvCode) {
				case 27032:// 获取的群组成员信息
					getGroupMembers(event);
					break;
				case 27230:// 群组自定义消息（包括群组动态信息）
					parseGroupUserDefMsg(event);
					break;
				case 27431:
				case 27532:// 群组聊天信息
					parseGroupChatMsg(event);
					break;
				case 27639:// 获取群组资料
					getGroupInfo(event);
					break;
				case 27646:// 新建讨论组
					createDiscussion(event);
					break;
				case 27647:// 修改讨论组名
					modifyDiscussionName(event);
					break;
				case 27648:// 添加讨论组人员
					addDiscussionMember(event);
					break;
				case 27649:
					quitGroup(event);
					break;
				case 27650:// 新建群组
					createGroup(event);
					break;
				case 27652:// 退出群组
					quitGroup(event);
					break;
				case 27654:// 从群组中删除人员
					deleteGroupMember(event);
					break;
				case 27657:// 修改群组基本信息
					changeGroupInfo(event);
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
	}
	private void printLog(AotImEvent event) {
	}

	// 从群组中删除人员 27654
	private void deleteGroupMember(AotImEvent event) {
		// Runs only on success. The callback receives null, so it learns only that the removal
		// succeeded. On failure no callback runs.
		if (event.Ret == 0) {
			AotImEventCallbackInterface<GroupBean> callback = AotImEventCallbackManager.getInstance().getCallback((int) event.UserKey);
			if (callback != null) {
				callback.callback(null);
			}
		}
	}

	// 添加讨论组人员
	private void addDiscussionMember(AotImEvent event) {
		// Unlike changeGroupInfo, this calls the callback whatever Ret is. It passes the whole
		// event, so the callback must check Ret itself.
		AotImEventCallbackInterface<Object> callback = AotImEventCallbackManager
				.getInstance().getCallback((int) event.UserKey);
		if (callback != null) {
			callback.callback(event);
		} 
	}

	// 修改讨论组名
	private void modifyDiscussionName(AotImEvent event) {
		AotImEventCallbackInterface<Object> callback = AotImEventCallbackManager
				.getInstance().getCallback((int) event.UserKey);
		if (callback != null) {
			callback.callback(event);
		} 
	}

	// 修改群组基本信息 27657
	private void changeGroupInfo(AotImEvent event) {
		if (event.Ret == 0) {
			AotImEventCallbackInterface<Object> callback = AotImEventCallbackManager
					.getInstance().getCallback((int) event.UserKey);
			if (callback != null) {
				callback.callback(event);
			} 
		} 
	}

	// 群组自定义消息 //27230
	public void parseGroupUserDefMsg(AotImEvent event) {
		// wParam selects the kind of custom message. Any value not listed is dropped without
		// effect.
		switch ((int) event.wParam) {
		case 22039:
			parseAddGroupBroadcast(event);
			break;
		case 22040:
			deleteGroupMemberBroadcast(event);
			break;
		case 22041:
			quitGroupBroadcast(event);
			break;
		case 22042:
			dissolveGroupBroadcast(event);
			break;
		case 22043:
			updateGroupNotice(event);
			break;
		case 22044:// 修改群组成员权限
			if (event.Ret == 0) {
				// The parser applies the new member rights. Broadcast 22 is the same code
				// getGroupInfo sends on success.
				GroupXmlParseUtil.parseGroupMemberPower(AotImCom.getInstance().getImPktRowBodyCopy(event));
				AotImCallReceiverHandle.sendBroadcast(22);
			}
			break;
		case 22045:
			transferGroupMember(event);
			break;
		case 22063:
		case 22064:// 22064 群组发送离线通知
			parseGroupOfflineFileMsg(event);
			break;
		case 40306://40306 视频通话消息
			parseVideMsg(event);
			break;
		default:
			break;
		}
	}
	private void parseVideMsg(AotImEvent event) {
		// Builds a video message from the event's session fields, lets VideoMsgXmlParse fill in
		// the rest from the event, then routes it through handler.
		VideoMsgBean videoChatMsg = new VideoMsgBean();
		videoChatMsg.mMsgType = SimbaChatMessage.VIDEO_TYPE;
		videoChatMsg.mSessionid = (int) event.SessionInfoGroupID;
		GroupBean group = GroupCacheManager.getInstance().getGroup(videoChatMsg.mSessionid);
		// Group type 0, or a group missing from the cache, maps to contact type 2. Every other type maps to 3.
		if(group == null || group.type==0){
			videoChatMsg.mContactType = 2;
		}else{
			videoChatMsg.mContactType = 3;
		}
		videoChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
		// A fresh random UUID gives each video message its own id, even when the session and time
		// repeat.
		videoChatMsg.id = UUID.randomUUID().toString();
		videoChatMsg.mFromId = (int) event.SessionInfoPeerInnerID;
		VideoMsgXmlParse.parseVideMsg(videoChatMsg, event);
		handler(videoChatMsg, event);
	}
	// 修改群组成员权限
	private void changeGroupMemberPower(AotImEvent event) {
		if (event.Ret == 0) {
		}
	}

	// 公告更新通知
	private void updateGroupNotice(AotImEvent event) {
		if (event.Ret == 0) {
			// The notice itself is not stored here. Only the group id returned by the parser is
			// used, to request that group's info again through AotImFeatureCom.
			int gid = GroupXmlParseUtil.parseUpdateGroupNotice(AotImCom
					.getInstance().getImPktRowBodyCopy(event));
			AotImFeatureCom.getGroupInfo(gid);
		} 
	}

	// 群主权限转让 22045
	private void transferGroupMember(AotImEvent event) {
	}

	// 群组添加成员广播 //22039
	public void parseAddGroupBroadcast(AotImEvent event) {
		if (event.Ret == 0) {
			// Only the group id is taken from the broadcast. The new member list is requested
			// again from the server for that group.
			int gid = GroupXmlParseUtil.parseAddGroupMember(AotImCom
					.getInstance().getImPktRowBodyCopy(event));
			AotImCom.getInstance().getGroupMember(gid);
		}
	}

	// 后台通知解散群组 22042
	public void dissolveGroupBroadcast(AotImEvent event) {
		if (event.Ret == 0) {
			int gid = GroupXmlParseUtil.parseDissolveGroup(AotImCom
					.getInstance().getImPktRowBodyCopy(event));
			// A group id of 0 from the parser means nothing is cleaned up and no broadcast is
			// sent.
			if (0 != gid) {
				// 从数据库删除群组 ,同时删除群组与成员的关系
				DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
				AotImCom.getInstance().unReightGroup(gid);

				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);

				// 删除和该联系人的联系人列表
				DaoFactory
						.getInstance()
						.getChatContactDao()
						.deleteContact(gid, 0,
								2);

				MsgQueue.getInstance().getGroupMsgs(gid);

				// The in-memory group and contact lists are reloaded after the database deletes,
				// so they no longer contain the dissolved group.
				GroupData.getInstance().initGroupData();
				ChatContactData.getInstance().initChatContacts();
				// 将聊天记录的展示更新
				DaoFactory
						.getInstance()
						.getChatRecordDao()
						.updateMsgIsShow(gid, 0,
								2);

				AotImCallReceiverHandle
						.sendBroadcast(16);
				// Broadcast 30 carries the group id as a string, for example "1024" for gid 1024.
				String msgparam = gid + "";
				AotImCallReceiverHandle.sendBroadcastByParam(
						30, msgparam);

				AotImCallReceiverHandle.sendBroadcast(256);
			}
		}
	}

	// 主动获取群组资料的反馈
	public void getGroupInfo(AotImEvent event) {
		// Success parses the group info and sends broadcast 22. Any nonzero Ret sends broadcast 23
		// with no group id.
		if (event.Ret == 0) {
			GroupXmlParseUtil.parseGroupInfo(AotImCom.getInstance()
					.getImPktRowBodyCopy(event));
			AotImCallReceiverHandle.sendBroadcast(22);
		} else {
			AotImCallReceiverHandle
					.sendBroadcast(23);
		}
	}

	// 27431 // 27532群组聊天信息
	public void parseGroupChatMsg(AotImEvent event) {
		if (event.Ret == 0) {
			// A null or empty list does nothing. Each message is routed by its own offline and
			// sync flags, in the same order as handler uses.
			List<SimbaChatMessage> msgList = ChatMsgParserUtil.parserMsg(event);
			if (msgList != null && msgList.size() > 0) {
				for (SimbaChatMessage msg : msgList) {
					if(msg.isOfflineMsg()){
						handleOfflineChatMsg(msg);
					}else if(msg.isSyncMsg()){
						handleSynChatMsg(msg);
					}else{
						handleNormalChatMsg(msg);
					}
				}
			}
		} 
	}

	private void handler(SimbaChatMessage msg, AotImEvent event){
		// The push type is copied from the event before the branch, so video messages are tagged
		// the same way as offline-file messages.
		initMsgType(msg, event);
		if(msg.isOfflineMsg()){
			handleOfflineChatMsg(msg);
		}else if(msg.isSyncMsg()){
			handleSynChatMsg(msg);
		}else{
			handleNormalChatMsg(msg);
		}
	}
	
	private void handleNormalChatMsg(SimbaChatMessage msg) {
		// Immediate messages go to the queue observers first, then to the notification.
		MsgQueue.getInstance().notifyObservers(msg);
		NotificationMsg.getInstance().notificationMsg(msg);
	}
	public void handleSynChatMsg(SimbaChatMessage msg) {
		// Contact type 4 uses the department sync key; every other type uses the group sync key.
		// The order field is replaced only when the key's session matches. For example, key
		// session 15 with timestamp T gives a message in session 15 an order of T, while a message
		// in session 16 keeps its order. The message is queued either way.
		if(msg.mContactType == 4){
			if(DepartSyncMsgAotImEventObserver.preSyncMsgKey!=null && DepartSyncMsgAotImEventObserver.preSyncMsgKey.sessionid == msg.mSessionid){
				msg.order = DepartSyncMsgAotImEventObserver.preSyncMsgKey.timeStamp;
			}
		}else{
			if(GroupSyncMsgAotImEventObserver.preSyncMsgKey!=null && GroupSyncMsgAotImEventObserver.preSyncMsgKey.sessionid ==msg.mSessionid ){
				msg.order = GroupSyncMsgAotImEventObserver.preSyncMsgKey.timeStamp;
			}
		}
		SyncMsgQuene.getInstance().add(msg);
	}
	
	public void handleOfflineChatMsg(SimbaChatMessage msg) {
		// Same rule as handleSynChatMsg, but it reads the preOfflineMsgKey fields and adds the
		// message to the offline queue.
		if(msg.mContactType == 4){
			if(DepartSyncMsgAotImEventObserver.preOfflineMsgKey!=null && DepartSyncMsgAotImEventObserver.preOfflineMsgKey.sessionid ==msg.mSessionid ){
				msg.order = DepartSyncMsgAotImEventObserver.preOfflineMsgKey.timeStamp;
			}
		}else{
			if(GroupSyncMsgAotImEventObserver.preOfflineMsgKey!=null && GroupSyncMsgAotImEventObserver.preOfflineMsgKey.sessionid ==msg.mSessionid ){
				msg.order = GroupSyncMsgAotImEventObserver.preOfflineMsgKey.timeStamp;
			}
		}
		OfflineMsgQuene.getInstance().addOfflineMsg(msg);
	}

	// 有群成员发送离线文件 //22064 处理有群成员发送了离线文件的消息 22063//群组发送离线文件通知
	public void parseGroupOfflineFileMsg(AotImEvent event) {
		if (event.Ret == 0) {
			String body = AotImCom.getInstance().getImPktRowBodyCopy(event);
			// A null result from the parser drops the message.
			SimbaChatMessage msg = GroupXmlParseUtil.parseFileTran(body);
			if (msg != null) {
				// The sender, copy, session, type and time come from the event and overwrite
				// anything the parser set.
				msg.mFromId = (int) event.SessionInfoPeerInnerID;
				msg.mCcUserid = (int) event.SessionInfoCcInnerID;
				msg.mSessionid = (int) event.SessionInfoGroupID;
				msg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
				msg.mTime = TimeUtils.getTime(event.MsgDateTime);
				
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(msg.mFromId);
				// The readable text is set only when the sender is in the user cache. For nickname
				// N and file report.pdf, the format gives N群发了离线文件"report.pdf". Otherwise the
				// parser's content is kept.
				if(user!=null){
					msg.mContent = String.format(RECEIVE_OFFLINEFILEMSG, user.getNickName(), msg.offlineFileName);
				}
				
				initMsgType(msg, event);
				
				
				// saveOfflineFile runs in every branch, before the message is handed to its queue.
				if(msg.isOfflineMsg()){
					msg.saveOfflineFile();
					handleOfflineChatMsg(msg);
				}else if(msg.isSyncMsg()){
					msg.saveOfflineFile();
					handleSynChatMsg(msg);
				}else{
					msg.saveOfflineFile();
					handleNormalChatMsg(msg);
				}
			}
		}
	}
	
	// 推送类型：0 即时消息，1 同步消息，2 离线消息
	private void initMsgType(SimbaChatMessage message, AotImEvent event){
		int msgPushType = 0;
		// Sync is checked first, so an event that reports both sync and offline is tagged 1. An
		// event that reports neither is tagged 0.
		if(event.isSyncMsg()){
			SimbaLog.i(TAG, "收到同步消息");
			msgPushType = 1;
		}else if(event.isOfflineMsg()){
			SimbaLog.i(TAG, "收到离线消息");
			msgPushType = 2;
		}else{
			SimbaLog.i(TAG, "收到即时消息");
		}
		message.mMsgPushType = msgPushType;
	}

	// 获取群组成员信息通知
	public void getGroupMembers(AotImEvent event) {
		// On success, sync events are skipped with no broadcast. For a group of type 1 the cached
		// discussion image is cleared. Broadcast 18 carries the group id, and failure sends 19
		// without one.
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				int gid = GroupXmlParseUtil.parseGroupMember(AotImCom
						.getInstance().getImPktRowBodyCopy(event));
				GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
				if(group != null && group.type == 1){
					DiscussionImageHelper.clearDiscussionImage(gid);
				}
				AotImCallReceiverHandle.sendBroadcastByParam(18, gid+"");
			}
		} else {
			AotImCallReceiverHandle.sendBroadcast(19);
		}
	}
	// 创建讨论组
	public void createDiscussion(AotImEvent event) {
		// On success the callback gets the parsed group first. Then the discussion list is
		// reloaded, broadcast 18 is sent, and the discussion list is registered again. Broadcast
		// 24 comes last, carrying the new gid and the caller's UserKey. Failure sends 25 with the
		// UserKey only.
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				GroupBean group = GroupXmlParseUtil
						.parseCreateDiscussionInfo(AotImCom.getInstance()
								.getImPktRowBodyCopy(event));
				AotImEventCallbackInterface<GroupBean> callback = AotImEventCallbackManager.getInstance().getCallback((int) event.UserKey);
				if (callback != null) {
					callback.callback(group);
				}
				
				GroupData.getInstance().initDiscussionData();
				AotImCallReceiverHandle.sendBroadcast(18);
				AotImCom.getInstance().registDiscussionList();
				
				
				AotImCallReceiverHandle.sendBroadcast(24, group.gid+"", (int)event.UserKey);
				
			}
		} else {
			AotImCallReceiverHandle.sendBroadcastByUserKey(25, (int)event.UserKey);
		}
	}

	// 创建群组
	public void createGroup(AotImEvent event) {
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				GroupBean group = GroupXmlParseUtil.parseCreateGroup(AotImCom
						.getInstance().getImPktRowBodyCopy(event));
				// The group is saved, added to the local list and registered for messages before
				// the callback runs, so the caller sees it locally. If the parser returns null,
				// nothing is done and no failure broadcast is sent.
				if(group != null ){
					GroupManager.saveGroupInfo(group);//将远程服务器创建的群组保存到本地数据库
					GroupData.getInstance().initGroupData();//添加到本地群组列表
					AotImCom.getInstance().registGroupMsg(group.gid);
					AotImEventCallbackInterface<GroupBean> callback = AotImEventCallbackManager.getInstance().getCallback((int) event.UserKey);
					if (callback != null) {
						callback.callback(group);
					} 
					AotImCallReceiverHandle.sendBroadcastByParam(26,
							group.gid + "");
					AotImCallReceiverHandle.sendBroadcast(16);
				}
			}
		} else {
			// Only a nonzero Ret sends 27. A sync event or a failed parse sends nothing.
			AotImCallReceiverHandle
					.sendBroadcast(27);
		}
	}

	// 群组中成员退出群组广播 //22041
	public void quitGroupBroadcast(AotImEvent event) {
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				// 处理该消息，将该用户剔除出该群
				GroupRelationBean gr = GroupXmlParseUtil
						.parseQuitGroupBroadcast(AotImCom.getInstance()
								.getImPktRowBodyCopy(event));
				if (gr != null) {
					int gid = gr.gid;
					int userid = gr.userid;
					// A zero group or user id from the parser ends handling with no change.
					if (gid == 0 || userid == 0) {
						return;
					}
					// When the current user is the one leaving, the whole group is removed
					// locally, but only if it is still in the cache. Its type is needed to choose
					// the contact and chat-record session type.
					if (userid == GlobalVarData.getInstance().getCurrentUserId()) {
						GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
						if (group != null) {
							DaoFactory.getInstance().getGroupDao()
									.deleteByGid(gid);
							AotImCom.getInstance().unReightGroup(gid);
							DaoFactory.getInstance().getGroupRelarionDao()
									.deleteByGid(gid);

							MsgQueue.getInstance().getGroupMsgs(gid);
							//分组类型 0 表示群组 1表示讨论组
							int sessionType = 2;
							// Type 1 uses session type 3 and reloads the discussion list. Any
							// other type uses 2 and reloads the group list.
							if (1 == group.type) {
								sessionType  = 3;
								DaoFactory
										.getInstance()
										.getChatContactDao()
										.deleteContact(
												gid,
												0,
												3);
								GroupData.getInstance().initDiscussionData();
							} else {
								sessionType  = 2;
								DaoFactory
										.getInstance()
										.getChatContactDao()
										.deleteContact(
												gid,
												0,
												2);
								GroupData.getInstance().initGroupData();
							}
							// 将聊天记录的展示更新
							DaoFactory
									.getInstance()
									.getChatRecordDao()
									.updateMsgIsShow(
											gid,
											0,
											sessionType);
							ChatContactData.getInstance().initChatContacts();

							// The cache entry is cleared only after group.type has been read and
							// all database updates are done.
							GroupCacheManager.getInstance().clearByGid(gid);

							String msgparam = gid + "";
							AotImCallReceiverHandle.sendBroadcastByParam(
									30, msgparam);
							AotImCallReceiverHandle.sendBroadcast(16);
							AotImCallReceiverHandle.sendBroadcast(256);
						} 
					} else {
						// Another member left, so only that member's relation row is removed.
						// Broadcast 18 then carries the group id so member views can refresh.
						DaoFactory.getInstance().getGroupRelarionDao()
								.delete(gid, userid);
						GroupData.getInstance().initGroupData();
						AotImCallReceiverHandle.sendBroadcastByParam(18, gid+"");
					}
				}
			}
		}
	}

	// 退出群组
	public void quitGroup(AotImEvent event) {
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				// The callback receives null before any local cleanup, so the caller is told as
				// soon as the reply is parsed.
				int gid = GroupXmlParseUtil.parseQuitGroup(AotImCom.getInstance()
						.getImPktRowBodyCopy(event));
				AotImEventCallbackInterface<GroupBean> callback = AotImEventCallbackManager.getInstance().getCallback((int) event.UserKey);
				if (callback != null) {
					callback.callback(null);
				} 
				AotImCom.getInstance().unReightGroup(gid);
				
				// The group is read from the cache before its rows are deleted and before
				// clearByGid, because its name and type are needed below. A missing group sends an
				// empty name and is treated as session type 2.
				GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
				if(group!=null){
					AotImCom.getInstance().sendQuitGroupBroadcast(gid, group.groupName);
				}else{
					AotImCom.getInstance().sendQuitGroupBroadcast(gid, "");
				}
				
				
				// 从数据库删除该群
				DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
				int sessionType = 2;
				// Type 1 uses session type 3 and the discussion list. Everything else, including a
				// group missing from the cache, uses 2 and the group list.
				if (group != null && group.type == 1) {
					sessionType  = 3;
					GroupData.getInstance().initDiscussionData();
				} else {
					sessionType  = 2;
					GroupData.getInstance().initGroupData();
				}

				DaoFactory
						.getInstance()
						.getChatContactDao()
						.deleteContact(
								gid,
								0,
								sessionType);

				DaoFactory
				.getInstance()
				.getChatRecordDao()
				.updateMsgIsShow(
						gid,
						0,
						sessionType);
				ChatContactData.getInstance().initChatContacts();
				
				GroupCacheManager.getInstance().clearByGid(gid);
				
				String msgparam = gid + "";
				AotImCallReceiverHandle.sendBroadcastByParam(
						30, msgparam);
				AotImCallReceiverHandle.sendBroadcast(16);
				AotImCallReceiverHandle.sendBroadcast(256);
				
			}
		}
	}

	// 群组中删除成员广播 //22040
	public void deleteGroupMemberBroadcast(AotImEvent event) {
		if (event.Ret == 0) {
			if(!event.isSyncMsg()){
				// 处理该消息，将该用户剔除出该群
				GroupRelationBean gr = GroupXmlParseUtil
						.parseDelGroupMember(AotImCom.getInstance()
								.getImPktRowBodyCopy(event));
				if (gr != null) {
					// Zero ids end handling, as in quitGroupBroadcast.
					if (gr.gid == 0 || gr.userid == 0) {
						return;
					}
					int userid = gr.userid;
					int gid = gr.gid;
					// When the current user was removed, local cleanup runs only for a cached
					// group. Unlike quitGroupBroadcast, it always uses contact session type 2 and
					// the group list, and it leaves chat records unchanged.
					if (userid == GlobalVarData.getInstance().getCurrentUserId()) {
						GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
						if (group != null) {
							DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
							AotImCom.getInstance().unReightGroup(gid);
							
							
							DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);

							DaoFactory.getInstance().getChatContactDao().deleteContact(gid, 0, 2);
							ChatContactData.getInstance().initChatContacts();
							
							MsgQueue.getInstance().getGroupMsgs(gid);
							
							// 刷新群组列表数据
							GroupData.getInstance().initGroupData();
							String msgparam = gid + "";
							AotImCallReceiverHandle.sendBroadcastByParam(
									30, msgparam);
							AotImCallReceiverHandle.sendBroadcast(16);
							AotImCallReceiverHandle.sendBroadcast(256);
							
							// Here the cache entry is cleared after the broadcasts are sent, not
							// before them as in quitGroupBroadcast.
							GroupCacheManager.getInstance().clearByGid(gid);
						} 
					} else {
						// Another member was removed, so only that relation row is deleted and
						// broadcast 18 names the group.
						DaoFactory.getInstance().getGroupRelarionDao()
								.delete(gid, userid);
						GroupData.getInstance().initGroupData();
						AotImCallReceiverHandle.sendBroadcastByParam(18, gid+"");
					}
				}
			}
		}
	}
}
