/*
 * Handles device-to-device events (EvCode 27244) by switching on the subtype in wParam to handlers
 * for group, discussion, friend and friend-group replies, offline files and video messages. The
 * reply handlers act only on events that are not sync messages: each copies the raw packet body,
 * parses it with UserDefMsgXmlParse, updates the local database, reloads GroupData or
 * FriendGroupData, and sends a code through AotImCallReceiverHandle. The file and video handlers
 * build chat messages, queue the sync ones in SyncMsgQuene, and save, dispatch and notify the
 * rest.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.parsexml.UserDefMsgXmlParse;
import cn.calnotra.im.parsexml.VideoMsgXmlParse;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.Base64Util;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.util.UUID;

import org.w3c.dom.Element;

public class Device2DeviceMsgAotImEventObserver implements AotImEventObserver {

	private String TAG = Device2DeviceMsgAotImEventObserver.class.getName();

	@Override
	public void update(AotImEvent aotImEvent) {
		
		if (aotImEvent == null) {
			return;
		}
		
		// Exceptions from handlers are swallowed here so they never reach the subject's loop, but
		// an Error is not caught and will propagate.
		try {
		
		switch (aotImEvent.EvCode) {
			case 27244:
				parseDeviceToDevice(aotImEvent);
				break;
		default:
			break;
		}
		
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * <p>
	 * Description:设备到设备消息结果解析及相关处理入口方法
	 * </p>
	 * @param aotImEvent
	 */
	public void parseDeviceToDevice(AotImEvent aotImEvent){
		
		if(aotImEvent == null){
			return;
		}
		
		// wParam is narrowed to int before matching, and any subtype that is not listed does
		// nothing.
		switch ((int) aotImEvent.wParam) {//子类型
		case 40411:
			
			//创建群组回应消息
			createGroupMsg(aotImEvent);
			break;
		case 40417:
			
			//创建讨论组回应消息
			createDiscussionMsg(aotImEvent);
			break;
		case 40407:
			
			//添加好友回应消息
			addFriend(aotImEvent);
			break;
		case 40421:
			
			//移动好友或修改备注名回应消息
			parseMoveFriend(aotImEvent);
			break;
		case 40408:
			
			//删除好友回应消息
			deleteFriend(aotImEvent);
			break;
		case 40409:
			
			//加入群组回应消息
			joinGroup(aotImEvent);
			break;
		case 40413:
			
			//退出群组回应消息
			quitGroup(aotImEvent);
			break;
		case 40414:
			
			//删除群组消息
			deleteGroup(aotImEvent);
			break;
		case 40415:
			
			//删除讨论组消息
			deleteDiscussion(aotImEvent);
			break;
		case 40418:
			
			//创建好友分组回应消息
			createFriendGroup(aotImEvent);
			break;
		case 40419:
			
			//修改好友分组名称回应消息
			modifyFriendGroupName(aotImEvent);
			break;
		case 40422:
			
			//离线文件发送
			parseOfflineFile(aotImEvent);
			break;
		case 40423:
			
			//CC视讯直播消息
			parseVideoMsg(aotImEvent);
			break;
		}
	}
	
	/**
	 * <p>
	 * Description:CC视讯直播消息
	 * </p>
	 * @param aotImEvent
	 */
	private void parseVideoMsg(AotImEvent aotImEvent){
		// The message starts with session 0, contact type 7, sender -1 and a random UUID id, and
		// parseVideMsg fills in the rest from the event.
		VideoMsgBean videoChatMsg = new VideoMsgBean();
		videoChatMsg.mMsgType = SimbaChatMessage.VIDEO_TYPE;
		videoChatMsg.mSessionid = 0;
		videoChatMsg.mContactType = 7;
		videoChatMsg.mTime = TimeUtils.getTime(aotImEvent.MsgDateTime);
		videoChatMsg.id = UUID.randomUUID().toString();
		videoChatMsg.mFromId = -1;
		
		VideoMsgXmlParse.parseVideMsg(videoChatMsg, aotImEvent);
		
		// Sync messages are only queued for later merging, while live ones are saved, passed to
		// MsgQueue observers and then raised as a notification, in that order.
		if (aotImEvent.isSyncMsg()) {
			SyncMsgQuene.getInstance().add(videoChatMsg);
		} else {
			videoChatMsg.saveOfflineFile();
			MsgQueue.getInstance().notifyObservers(videoChatMsg);
			NotificationMsg.getInstance().notificationMsg(videoChatMsg);
		}
	}
	
	/**
	 * <p>
	 * Description:解析接收离线文件消息
	 * </p>
	 * @param aotImEvent
	 */
	public void parseOfflineFile(AotImEvent aotImEvent){
		SimbaChatMessage simbaChatMsg = new SimbaChatMessage();
		simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
		simbaChatMsg.mSessionid = 0;
		simbaChatMsg.mContactType =  7;
		simbaChatMsg.mTime = TimeUtils.getTime(aotImEvent.MsgDateTime);
		simbaChatMsg.id = UUID.randomUUID().toString();
		simbaChatMsg.mFromId = -1;
		
		// The raw body is parsed for a ud_msg element whose file name and URL attributes are
		// Base64 text.
		String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
		Element recordNode_ud_msg = ImXmlParseUtil.getRecordNode(content,"ud_msg");
		if (recordNode_ud_msg!=null) {
			
			recordNode_ud_msg.getAttribute("is_send");
			String fileNameBase64Str = recordNode_ud_msg.getAttribute("file_name");
			String downUrlBase64Str = recordNode_ud_msg.getAttribute("down_url");
			String urlBase64Str = recordNode_ud_msg.getAttribute("url");
			String fileSizeBase64Str = recordNode_ud_msg.getAttribute("file_size");
			
			String fileName = Base64Util.decode(fileNameBase64Str);
			String downUrl = Base64Util.decode(downUrlBase64Str);
			String url = Base64Util.decode(urlBase64Str);
			// Without both a decoded url and a file name, the method returns without queuing or
			// dispatching anything. The decoded url is used only for this check, and down_url is
			// the link that gets stored.
			if(TextUtil.isEmpty(url) || TextUtil.isEmpty(fileName)){
				return;
			}
			simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
			simbaChatMsg.fileDownUrl = downUrl;
			simbaChatMsg.filename = fileName;
			// file_size goes to RegexUtils.getInt as read, without Base64 decoding.
			simbaChatMsg.filesize = RegexUtils.getInt(fileSizeBase64Str);
		}
		
		// When no ud_msg element is found, the message continues with only the defaults set above.
		if(simbaChatMsg != null){
			if (aotImEvent.isSyncMsg()) {
				SyncMsgQuene.getInstance().add(simbaChatMsg);
			} else {
				simbaChatMsg.saveOfflineFile();
				MsgQueue.getInstance().notifyObservers(simbaChatMsg);
				NotificationMsg.getInstance().notificationMsg(simbaChatMsg);
			}
		}
	}
	
	/**
	 * <p>
	 * Description:控制用户退出群组 回应消息
	 * </p>
	 * @param aotImEvent
	 */
	public void quitGroup(AotImEvent aotImEvent){
		// Removes the group row and its relation rows by gid and unregisters the group with
		// AotImCom. GroupData is reloaded before broadcast 18, so the in-memory lists already
		// match the database.
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			int gid = UserDefMsgXmlParse.parseQutiGroup(content);
			DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
			DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
			AotImCom.getInstance().unReightGroup(gid);
			GroupData.getInstance().initGroupData();
			
			AotImCallReceiverHandle.sendBroadcast(18);
			
		}
	}
	
	/**
	 * <p>
	 * Description:控制用户加入群组 回应消息
	 * </p>
	 * @param aotImEvent
	 */
	public void joinGroup(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			
			GroupBean group = UserDefMsgXmlParse.parseJoinGroup(content);
			
			// Only a parsed group with a non-zero gid and ret 0 is stored. After GroupData
			// reloads, the whole group list is re-registered and the new group's members are
			// requested.
			if (group != null &&  group.gid != 0 && group.ret == 0) {
				
				DaoFactory.getInstance().getGroupDao().insert(group);
				GroupData.getInstance().initGroupData();
				
				AotImCom.getInstance().registGroupList();
				AotImCom.getInstance().getGroupMember(group.gid);
				
				AotImCallReceiverHandle.sendBroadcast(18);
			}
		}
	}
	
	/**
	 * <p>
	 * Description: 控制加好友请求发送结果消息
	 * </p>
	 * @param aotImEvent
	 */
	public void addFriend(AotImEvent aotImEvent){
		
		if (!aotImEvent.isSyncMsg()) {
			
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			FriendRelationBean fr = UserDefMsgXmlParse.parseAddFriendResult(content);
			
			// On ret 0, the relation is inserted and both friend caches are rebuilt from the
			// database. Group counts are then recalculated before broadcast 263.
			if (fr.ret == 0) {
				
				DaoFactory.getInstance().getFriendRelationDao().insert(fr);
				FriendGroupData.getInstance().initFriendNodesByDB();
				FriendGroupData.getInstance().initFriendDataByDB();
				AotImCom.getInstance().registFriendList();
				ImStatusCacheManager.getInstance().calculateFriendGroupCount();
				
				AotImCallReceiverHandle.sendBroadcast(263);
			}
		}
	}
	
	/**
	 * <p>
	 * Description:控制删除好友请求结果
	 * </p>
	 * @param aotImEvent
	 */
	public void deleteFriend(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			// Deletes by the parsed user id, then rebuilds the friend caches and counts in the
			// same order as addFriend before broadcast 263.
			int userid = UserDefMsgXmlParse.parseDeleteFriendResult(content);
			
			DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(userid);
			FriendGroupData.getInstance().initFriendNodesByDB();
			FriendGroupData.getInstance().initFriendDataByDB();
			
			ImStatusCacheManager.getInstance().calculateFriendGroupCount();
			AotImCallReceiverHandle.sendBroadcast(263);
        }
	}
	
	/**
	 * <p>
	 * Description:好友移动分组及修改备注设置 响应消息
	 * </p>
	 * @param aotImEvent
	 */
	public void parseMoveFriend(AotImEvent aotImEvent){
		
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			
			FriendRelationBean fr = UserDefMsgXmlParse.parseMoveFriendResult(content);
			
			// A non-zero userid is required, and the moved or renamed relation is stored through
			// the same insert call that addFriend uses.
			if(fr.userid != 0){
				DaoFactory.getInstance().getFriendRelationDao().insert(fr);
				FriendGroupData.getInstance().initFriendNodesByDB();
				FriendGroupData.getInstance().initFriendDataByDB();
				
				ImStatusCacheManager.getInstance().calculateFriendGroupCount();
				AotImCallReceiverHandle.sendBroadcast(263);
			}
		}
	}
	
	/**
	 * <p>
	 * Description:控制删除群组结果
	 * </p>
	 * @param aotImEvent
	 */
	public void deleteGroup(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			int gid = UserDefMsgXmlParse.parseDeleteGroup(content);
			// A gid of 0 means nothing was parsed. Otherwise the group rows, the registration and
			// the chat contacts are removed, GroupData is reloaded, and broadcasts 16 and 30 (the
			// latter carrying the gid) are sent.
			if (gid != 0) {
				
				DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
				AotImCom.getInstance().unReightGroup(gid);
				ChatContactData.getInstance().deleteContactByGroup(gid);
				GroupData.getInstance().initGroupData();
				
				AotImCallReceiverHandle.sendBroadcast(16);
				AotImCallReceiverHandle.sendBroadcast(30, Integer.valueOf(gid));
				
				
			}
		}
	}
	
	/**
	 * <p>
	 * Description:删除讨论组
	 * </p>
	 * @param aotImEvent
	 */
	public void deleteDiscussion(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			// Same steps as deleteGroup, but the gid comes from parseQuitDiscussion, discussion
			// contacts are removed, and discussion data is reloaded instead.
			int gid = UserDefMsgXmlParse.parseQuitDiscussion(content);
			
			if (gid != 0) {
				
				DaoFactory.getInstance().getGroupDao().deleteByGid(gid);
				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gid);
				AotImCom.getInstance().unReightGroup(gid);
				ChatContactData.getInstance().deleteContactByDiscussion(gid);
				GroupData.getInstance().initDiscussionData();
				AotImCallReceiverHandle.sendBroadcast(16);
				AotImCallReceiverHandle.sendBroadcast(30, Integer.valueOf(gid));
			}
		}
	}
	
	/**
	 * <p>
	 * Description:控制创建群组结果
	 * </p>
	 * @param aotImEvent
	 */
	public void createGroupMsg(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			
			GroupBean group = UserDefMsgXmlParse.parseCreateGroup(content);
			
			// A group with a non-zero gid is inserted and GroupData is reloaded. Only this group
			// is then registered through registGroupMsg, whereas joinGroup re-registers the whole
			// list.
			if (group != null && group.gid != 0) {
				
				DaoFactory.getInstance().getGroupDao().insert(group);
				GroupData.getInstance().initGroupData();
				AotImCom.getInstance().registGroupMsg(group.gid);
				// 获取群组成员
				AotImCom.getInstance().getGroupMember(group.gid);
				
				AotImCallReceiverHandle.sendBroadcast(16);
			}
		
		}
	}
	
	/**
	 * <p>
	 * Description:创建讨论组
	 * </p>
	 * @param aotImEvent
	 */
	public void createDiscussionMsg(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			
			GroupBean group = UserDefMsgXmlParse.parseCreateDiscussion(content);
			
			// Mirrors createGroupMsg, but reloads discussion data rather than group data.
			if (group != null && group.gid != 0) {
				
				DaoFactory.getInstance().getGroupDao().insert(group);
				GroupData.getInstance().initDiscussionData();
				AotImCom.getInstance().registGroupMsg(group.gid);
				// 获取讨论组成员
				AotImCom.getInstance().getGroupMember(group.gid);
				
				AotImCallReceiverHandle.sendBroadcast(16);
			}
		
		}
	}
	
	/**
	 * <p>
	 * Description:添加好友分组-回应
	 * </p>
	 * @param aotImEvent
	 */
	public void createFriendGroup(AotImEvent aotImEvent){
        if (!aotImEvent.isSyncMsg()) {
			
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			FriendGroupBean fg = UserDefMsgXmlParse.parseCreateFriendGroup(content);
			
			// Only a friend group with a non-zero fgId is stored, and here friend data is rebuilt
			// before the nodes, the reverse of the friend handlers above.
			if (fg != null && fg.fgId != 0) {
				DaoFactory.getInstance().getFriendGroupDao().insert(fg);
				FriendGroupData.getInstance().initFriendDataByDB();
				FriendGroupData.getInstance().initFriendNodesByDB();
				AotImCallReceiverHandle.sendBroadcast(263);
			}
		}
		
	}
	
	/**
	 * <p>
	 * Description:更改好友分组名称-回应
	 * </p>
	 * @param aotImEvent
	 */
	public void modifyFriendGroupName(AotImEvent aotImEvent){
		if (!aotImEvent.isSyncMsg()) {
			String content = AotImCom.getInstance().getImPktRowBodyCopy(aotImEvent);
			FriendGroupBean fg = UserDefMsgXmlParse.parseModfiyFriendGroupName(content);
			// Any non-null result is stored through the same insert as createFriendGroup, without
			// the fgId check.
			if (fg != null) {
				DaoFactory.getInstance().getFriendGroupDao().insert(fg);
				FriendGroupData.getInstance().initFriendDataByDB();
				FriendGroupData.getInstance().initFriendNodesByDB();
				AotImCallReceiverHandle.sendBroadcast(263);
			}
		}
	}

}
