/*
 * Receives IM events, keeps only successful user-defined messages, and sends each one to a handler
 * chosen by the sub-code in wParam. The handlers cover friend requests, friend results, group
 * invitations, group join results, offline files, user-info exchange and video. Each handler reads
 * the packet body through AotImCom and parses it with ImXmlParseUtil. Most then look in a DAO for
 * a stored copy before storing, queuing, notifying and broadcasting. Sync events go to
 * SyncMsgQuene for video and offline files, and the group and friend handlers ignore them. The
 * only instance state is preUserid, which exChangeUserInfo reads and writes.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.parsexml.VideoMsgXmlParse;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.Base64Util;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.util.UUID;

import org.w3c.dom.Element;

public class UserDefMsgAotImEventObserver implements AotImEventObserver{

	
	private static final String TAG = UserDefMsgAotImEventObserver.class.getName();
	/**
	 * Each template takes one %s, filled with the decoded file name by parseOfflineFileMsg.
	 * RECEIVE_RECEIVER gets the sender's nickname in front when the user cache has that user.
	 */
	private static final String OFFLINEFILE_MSG_CONTENT_RECEIVE_SENDER = "我给您发送了离线文件\"%s\"，您可以通过PC版离线文件功能进行查看";
	private static final String OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER = "给您发送了离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_RECEIVER = "成功接收了对方发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER = "对方成功接收了您发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_RECEIVER = "拒绝了对方发送的离线文件\"%s\"";
	private static final String OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER = "对方拒绝了您发送的离线文件\"%s\"";
	/**
	 * Last user id that exChangeUserInfo answered. A request from the same id is skipped, so
	 * back-to-back requests from one user get a single reply. The start value 0 is also rejected
	 * by that check.
	 */
	private int preUserid=0;
	@Override
	public void update(AotImEvent event) {
		// Any exception thrown by a handler is caught and dropped here, so update never throws.
		// Null events and codes other than 27229 are ignored.
		try{
			if(event != null){
				switch(event.EvCode){
				case 27229: //用户自定义消息
					parseUserDefinedMsg(event);
					break;
				}
			}
		}catch (Exception e) {
		}
	}
	
	
	/**
	 * 解析用户自定义的消息
	 */
	public void parseUserDefinedMsg(AotImEvent event){
		// Only successful events are parsed. A sub-code not listed in the switch has no effect.
		if(event.Ret == 0){//Success
			switch((int)event.wParam){
			case 22034://请求加好友
				requestAddFriend(event);
				break;
			case 22035://添加好友结果
				addFriendResult(event);
				break;
			case 22036://可加入群
				canJoinGroup(event);
				break;
			case 22038://加入群结果
				joinGroupResult(event);
				break;
			case 40108://离线文件消息
				parseOfflineFileMsg(event);
				break;
			case 22057://交换用户信息
				exChangeUserInfo(event);
				break;
			case 40110://视频消息
				parseVideoMsg(event);
				break;
			}
		}
	}

	/**
	 * Builds a one-to-one (contact type 1) video message with a fresh UUID. The peer is both
	 * session and sender, and VideoMsgXmlParse fills the rest from the event. Sync events are
	 * queued whatever their content, but live ones are shown and notified only if the parser left
	 * non-empty content.
	 */
	private void parseVideoMsg(AotImEvent event){
		VideoMsgBean videoChatMsg = new VideoMsgBean();
		videoChatMsg.mMsgType = SimbaChatMessage.VIDEO_TYPE;
		videoChatMsg.mSessionid = (int)event.SessionInfoPeerInnerID;
		videoChatMsg.mContactType = 1;
		videoChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
		videoChatMsg.id = UUID.randomUUID().toString();
		videoChatMsg.mFromId = videoChatMsg.mSessionid;//视频消息默认为接受对方消息
		VideoMsgXmlParse.parseVideMsg(videoChatMsg, event);
		if(event.isSyncMsg()){
			SyncMsgQuene.getInstance().add(videoChatMsg);
		}else{
			if( !TextUtil.isEmpty(videoChatMsg.mContent)){
				MsgQueue.getInstance().notifyObservers(videoChatMsg);
				NotificationMsg.getInstance().notificationMsg(videoChatMsg);	
			}
		}	
	}
	
	
	/**
	 * 解析在线文件传输消息
	 * @param event
	 */
	public void parseOnlineFileTrans(AotImEvent event){
	}
	
	/**
	 * 解析离线文件消息
	 * @param event
	 * 
	 */
	public void parseOfflineFileMsg(AotImEvent event){
		// The message starts as a prompt in the peer's session. The is_send branches below
		// overwrite session, direction and content, and two of the receive branches switch the
		// type to OFFLINEFILETYPE.
		SimbaChatMessage simbaChatMsg = new SimbaChatMessage();
		simbaChatMsg.mMsgType = SimbaChatMessage.PROMPTTYPE;
		int myid = (int)event.SessionInfoPeerInnerID;
		simbaChatMsg.mSessionid = myid;
		simbaChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
		simbaChatMsg.id = UUID.randomUUID().toString();
		String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
		// If no ud_msg node is found, the switch is skipped and the message reaches the session
		// check with no content set.
		Element element = ImXmlParseUtil.getRecordNode(rowBody, "ud_msg");
		if(element!=null){
			String isSendStr = element.getAttribute("is_send");
			String fileNameBase64Str = element.getAttribute("file_name");
			String downUrlBase64Str = element.getAttribute("down_url");
			String urlBase64Str = element.getAttribute("url");
			String fileSize = element.getAttribute("file_size");
			String fileName = Base64Util.decode( fileNameBase64Str  );
			// ret picks the template below: 0 gives the agree wording, and any other value gives
			// the reject wording.
			int ret = RegexUtils.getInt(element.getAttribute("ret"));
			String downUrl = Base64Util.decode(downUrlBase64Str);
			Base64Util.decode(urlBase64Str);
			// -1 is the fallback passed to RegexUtils.getInt. Any value other than 0 or 1 takes
			// the default branch and returns without storing or notifying.
			int isSend = RegexUtils.getInt( isSendStr, -1);
			
			switch(isSend){
			case 0: //我发送的
				//收到好友回执
				if(event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0){
					simbaChatMsg.mContactType = 1;
					simbaChatMsg.mToUserId = (int)event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mSessionid = (int)event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
					if(ret == 0){
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_RECEIVER, fileName);
					}else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_RECEIVER, fileName);
					}
				}else if(event.SessionInfoPeerInnerID != 0){ //收到用户发来的回执
					simbaChatMsg.mContactType = 1;
					simbaChatMsg.mSessionid = (int)event.SessionInfoPeerInnerID;
					simbaChatMsg.mFromId = (int)event.SessionInfoPeerInnerID;
					simbaChatMsg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
					if(ret == 0){
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER, fileName);
					}else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER, fileName);
					}
				}else if(event.SessionInfoGroupID != 0){ //讨论组的离线回执
					simbaChatMsg.mContactType = 2;
					simbaChatMsg.mFromId = (int)event.SessionInfoPeerInnerID;
					simbaChatMsg.mSessionid = (int)event.SessionInfoGroupID;
					if(ret == 0){
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_AGREE_RECEIVE_SENDER, fileName);
					}else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_REJUCT_RECEIVE_SENDER, fileName);
					}

				}
				break;
			case 1: //别人发送的
				// For a copy from the user's own device, the current user is the sender and the
				// sender-side wording is used. Download URL, name and size are set so the file can
				// be fetched.
				if(event.SessionInfoT2TMyDeviceCcMsgPeerInnerID != 0){
					simbaChatMsg.mContactType = 1;
					simbaChatMsg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
					simbaChatMsg.mSessionid = (int)event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mToUserId = (int)event.SessionInfoT2TMyDeviceCcMsgPeerInnerID;
					simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_SENDER, fileName);
					simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
					simbaChatMsg.fileDownUrl = downUrl;
					simbaChatMsg.filename = fileName;
					simbaChatMsg.filesize = RegexUtils.getInt(fileSize);
				}else if(event.SessionInfoPeerInnerID != 0){
					simbaChatMsg.mContactType = 1;
					simbaChatMsg.mSessionid = (int)event.SessionInfoPeerInnerID;;
					simbaChatMsg.mFromId = (int)event.SessionInfoPeerInnerID;
					simbaChatMsg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
					// Worked example: a cached user with nickname N sending a.txt gives N followed
					// by the receiver template filled with a.txt. Without a cache entry, the
					// template alone is used.
					UserInfoBean user =  UserCacheManager.getInstance().getUserInfoByUserId(simbaChatMsg.mSessionid);
					if(user!=null){
						simbaChatMsg.mContent = user.getNickName()+String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}
					simbaChatMsg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
					simbaChatMsg.fileDownUrl = downUrl;
					simbaChatMsg.filename = fileName;
					simbaChatMsg.filesize = RegexUtils.getInt(fileSize);
				}else if(event.SessionInfoGroupID != 0){
					simbaChatMsg.mContactType = 2;
					simbaChatMsg.mFromId = (int)event.SessionInfoPeerInnerID;
					simbaChatMsg.mSessionid = (int)event.SessionInfoGroupID;
					UserInfoBean user =  UserCacheManager.getInstance().getUserInfoByUserId(simbaChatMsg.mFromId);
					if(user!=null){
						simbaChatMsg.mContent = user.getNickName()+String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}else{
						simbaChatMsg.mContent = String.format(OFFLINEFILE_MSG_CONTENT_RECEIVE_RECEIVER, fileName);
					}
				}
				break;
			default:
				return ;
			}
			
		}
		
		// A zero session means no branch found a target, and nothing is stored or shown.
		if(simbaChatMsg.mSessionid != 0){
			//校验本地用户信息
			if(simbaChatMsg.mContactType == 1){
				// One-to-one sessions first check the local user record against the peer number
				// from the event.
				UserCacheManager.getInstance().validateLocalUser(simbaChatMsg.mSessionid, event.SessionInfoPeerNbr);
			}
			if(!event.isSyncMsg()){
				// Looks for a stored record with the same session, cc user, contact type, content
				// and time. Only when none is found (null or zero session) is the message saved,
				// flagged to update the contact list, pushed to observers and notified.
				SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(simbaChatMsg.mSessionid, simbaChatMsg.mCcUserid, simbaChatMsg.mContactType, simbaChatMsg.mContent, simbaChatMsg.mTime );
				if(msgTemp==null || msgTemp.mSessionid ==0){
					simbaChatMsg.isUpdateContact = true;
					simbaChatMsg.saveOfflineFile();
					MsgQueue.getInstance().notifyObservers(simbaChatMsg);
					NotificationMsg.getInstance().notificationMsg(simbaChatMsg);
				}
			}	else{//同步消息
				SimbaChatMessage msgTemp = DaoFactory.getInstance().getChatRecordDao().search(simbaChatMsg.mSessionid, simbaChatMsg.mCcUserid, simbaChatMsg.mContactType, simbaChatMsg.mContent, simbaChatMsg.mTime );
				if(msgTemp==null || msgTemp.mSessionid ==0){
					// Sync copies get push type 1 and go to SyncMsgQuene instead of observers and
					// notifications.
					simbaChatMsg.mMsgPushType = 1;
					simbaChatMsg.saveOfflineFile();
					SyncMsgQuene.getInstance().add(simbaChatMsg);
				}
			}
		}
	}
	
	
	/**
	 * Answers only when is_reply is 0, the user id is nonzero, differs from preUserid and is not
	 * the current user. It records the id, sends the current user's info back with reply flag 1,
	 * and broadcasts code 20 with the id as text. A message with nonzero is_reply gets no answer.
	 */
	public void exChangeUserInfo(AotImEvent event){
		if(event.Ret == 0){
			String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			UserInfoBean user = ImXmlParseUtil.parseExChangeUserInfo(rowBody);
			if(user!=null && user.userid != this.preUserid && user.userid != 0){
				if(user.is_reply == 0){
					if(user.userid != GlobalVarData.getInstance().getCurrentUserId()){
						this.preUserid = user.userid;
						AotImCom.getInstance().sendExChangeUserInfo(user.userid, user.simbaid, 1);
						AotImCallReceiverHandle.sendBroadcast(20, user.userid+"", 0);
					}
				}
			}
		}
	}
	
	/*
	 *  加入群结果系统消息
	 */
	public void joinGroupResult(AotImEvent event){
		// Live events only; a sync copy of a join result does nothing.
		if(!event.isSyncMsg()){
			String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			GroupSysMsg gsm = ImXmlParseUtil.parseGroupSysMsg(rowBody);
			if(gsm!=null){
				//查询是否已经存在
				GroupSysMsg temp = DaoFactory.getInstance().getGroupSysMsgDao().search(gsm.adminUserId, gsm.groupid, gsm.type, gsm.time, gsm.result);
				if(temp==null || temp.groupid != gsm.groupid){
					GroupBean group = new GroupBean();
					group.gid = gsm.groupid;
					group.groupName = gsm.groupName;
					group.creator = gsm.adminUserId+"";
					// groupType 0 is saved as type 0, reloads group data and requests full group
					// info. groupType 3 is saved as type 1, reloads discussion data and fetches
					// the member list. Any other groupType saves nothing but still reaches the two
					// steps after this block.
					if(gsm.groupType == 0){
						group.type = 0;
						GroupManager.saveGroupInfo(group);
						GroupData.getInstance().initGroupData();
						//更新群信息
						AotImFeatureCom.getGroupInfo(group.gid);
						AotImCallReceiverHandle.sendBroadcast(16);
					}else if(gsm.groupType == 3){
						group.type = 1;
						GroupManager.saveGroupInfo(group);
						//更新讨论组
						GroupData.getInstance().initDiscussionData();
						AotImCallReceiverHandle.sendBroadcast(16);
						//更新讨论组成员
						AotImCom.getInstance().getGroupMember(group.gid);
					}
					// Group message receipt is switched on for this group id and broadcast 256 is
					// sent in every new case, whatever the group type.
					SharePrefs.setIsNeedReceiveGroupMSG(SimbaApplication.mContext,group.gid, true);
					AotImCallReceiverHandle.sendBroadcast(256);
				}		
			}
		}
	}
	
	
	/**
	 * 可加入群系统消息
	 * @param event
	 * 
	 */
	public void canJoinGroup(AotImEvent event){
		if(!event.isSyncMsg()){
			String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			GroupSysMsg gsm = ImXmlParseUtil.parseGroupSysMsg(rowBody);
			if(gsm!=null){
				// The event time replaces the parsed time before the search, so the duplicate
				// check and the stored record share one timestamp.
				gsm.time = TimeUtils.getTime(event.MsgDateTime);
				//查询是否已经存在
				GroupSysMsg temp = DaoFactory.getInstance().getGroupSysMsgDao().search(gsm.adminUserId, gsm.groupid, gsm.type, gsm.time, gsm.result);
				if(temp==null || temp.groupid != gsm.groupid){
					// For a new invitation, both the group system message and a generic SysMsgBean
					// are stored. The bean is then attached to the queue, prompted, notified and
					// announced with broadcast 257.
					SysMsgBean sm = new SysMsgBean(gsm);
					//保存信息
					DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
					MsgQueue.getInstance().attach(sm);
					DaoFactory.getInstance().getSysMsgDao().insert(sm);
					MsgPromptUtil.prompt(sm);
					NotificationMsg.getInstance().notificationSysMsg(sm);	
					AotImCallReceiverHandle.sendBroadcast(257);
				}
			}
		}
	}
	
	/**
	 * 请求加好友系统消息
	 */
	public void requestAddFriend(AotImEvent event){
		if(!event.isSyncMsg()){
			String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			FriendSysMsg fsm = ImXmlParseUtil.parseFriendSysMsg(rowBody);
			if(fsm!=null){
				fsm.time = TimeUtils.getTime(event.MsgDateTime);
				//只处理发给当前用户的请求
				if(fsm.receiveid == GlobalVarData.getInstance().getCurrentUserId()){
					// Duplicates are matched on sender, receiver, type and event time; a found
					// record from the same sender stops processing.
					FriendSysMsg temp = DaoFactory.getInstance().getFriendSysMsgDao().search(fsm.senderid, fsm.receiveid, fsm.type, fsm.time);
					if(temp==null || temp.senderid != fsm.senderid){
						SysMsgBean sm = new SysMsgBean(fsm);
						//保存信息
						DaoFactory.getInstance().getSysMsgDao().insert(sm);
						DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
						MsgQueue.getInstance().attach(sm);
						AotImCallReceiverHandle.sendBroadcast(257);
						MsgPromptUtil.prompt(sm);
						NotificationMsg.getInstance().notificationSysMsg(sm);
					}
				}
			}
		}
	}
	
	
	/**
	 * 添加成功系统消息
	 * @param event
	 * 
	 */
	public void addFriendResult(AotImEvent event){
		if(!event.isSyncMsg()){
			String rowBody = AotImCom.getInstance().getImPktRowBodyCopy(event);
			FriendSysMsg fsm = ImXmlParseUtil.parentAddFriendResult(rowBody);
			if(fsm!=null){
				fsm.time = TimeUtils.getTime(event.MsgDateTime);
				if(fsm.receiveid == GlobalVarData.getInstance().getCurrentUserId()){
					//如果添加成功，则操作 FriendGroup 表
					if(fsm.result == 0){ //0 添加成功
							FriendRelationBean fr = new FriendRelationBean();
							fr.fgid = fsm.fgid;
							fr.userid = fsm.senderid;
							FriendSysMsg temp = DaoFactory.getInstance().getFriendSysMsgDao().search(fsm.senderid, fsm.receiveid, fsm.type, fsm.time);
							if(temp==null || temp.senderid != fsm.senderid){	
								// Puts the sender into the friend group given by fgid.
								DaoFactory.getInstance().getFriendRelationDao().insert(fr);
								//查看缓存表中是否存在，不存在就插入一条
								UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(fr.userid);
								// If the cache has no such user, a minimal record is built from
								// the sender id, number and name so the new friend can be
								// displayed.
								if(user == null || user.userid == 0){
									UserInfoBean user1 = new UserInfoBean();
									user1.userid = fsm.senderid;
									user1.simbaid = fsm.senderSimbaNum;
									user1.setNickName(fsm.senderName);
									DaoFactory.getInstance().getUserInfoDao().insert(user1);
								}
								// The friend tree is rebuilt from the database before broadcasts
								// 263 and 265, the second carrying the sender id as text.
								FriendGroupData.getInstance().initFriendNodesByDB();
								AotImCallReceiverHandle.sendBroadcast(263);
								//把userid也传过去了，本地广播。
								AotImCallReceiverHandle.sendBroadcastByParam(265, fsm.senderid+"");
							}else{
								return;
							}
					}
					SysMsgBean sm = new SysMsgBean(fsm);
					//保存信息
					DaoFactory.getInstance().getSysMsgDao().insert(sm);
					DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
					//插入固定的一条消息
					SimbaMessageGenerator.generatorFriendGuidMsg(fsm.senderid, fsm.receiveid, fsm.senderName);
					MsgQueue.getInstance().attach(sm);
					AotImCallReceiverHandle.sendBroadcast(257);
					MsgPromptUtil.prompt(sm);
					NotificationMsg.getInstance().notificationSysMsg(sm);
					// Asks the server for the sender's full profile by number, so the minimal
					// cache record can later be filled in.
					AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);
				}
			}
		}
		
	}
}
