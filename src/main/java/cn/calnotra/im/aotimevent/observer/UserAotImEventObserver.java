/*
 * Routes incoming IM events to handlers by their EvCode, and each handler turns the event into app
 * state. Handlers read the raw packet body through AotImCom, parse it with the XML helpers, and
 * then either update caches and the database or hand messages to MsgQueue, SyncMsgQueue or
 * OfflineMsgQuene and raise notifications. Outcomes are reported to the rest of the app through
 * AotImCallReceiverHandle broadcasts, EventBus posts and one-shot callbacks looked up by UserKey.
 * The enterprise broadcast handler fans out further by busi_type and busi_code into organisation,
 * client-version, notice, share-space, meeting and push handlers.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activitys.event.OrganizationEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.NmsMessageBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.SyncMsgQuene;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;
import cn.calnotra.im.parsexml.GroupXmlParseUtil;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.parsexml.VideoMsgXmlParse;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ClientVersionUpdateHelper;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class UserAotImEventObserver implements AotImEventObserver{
	/**
	 * Format template for offline file messages, filled with the sender's nickname and then the
	 * file name.
	 */
	public static final String RECEIVE_OFFLINEFILEMSG = "%s群发了离线文件\"%s\"";
	/**
	 * The tag is taken from the AotImEventObserver interface's name, not from this class, so log
	 * lines from here carry the interface's name.
	 */
	public static final String TAG = AotImEventObserver.class.getName();
	
	/**
	 * Null events are ignored. Any Exception or Error raised by a handler is printed and swallowed
	 * here, so one bad event never reaches the caller that dispatches events. Codes not listed
	 * fall to the default branch and are dropped.
	 */
	@Override
	public void update(AotImEvent event) {
		if (event != null) {
			try {
				switch (event.EvCode) {
				case 27031: // 返回自己的用户信息
					parseUserData(event);
					break;
					
				case 27231: // 视频呼叫或离线文件消息
					parseEbmDefMsg(event);
					break;

				case 27232:
				case 27233:
				case 27234:
				case 27235:
				case 27245: // 用户状态
					getUserStatus(event);
					break;

				case 27237:
				case 27238:
				case 27239:
				case 27240:
				case 27638: // 企业广播消息
					receiveEntBroadcastMsg(event); 
					break;

				case 27241:
				case 27243: // 获取登录设备状态
					getMyDeviceUserStatus(event);
					break;

				// Codes 27330 and 27734 take the same chat-parsing path; they are simply listed as
				// separate cases.
				case 27330:
					parseA2AChatMsg(event);
					break;
					
				case 27331:
				case 27433:
				case 27533:
				case 27735: // 消息或文件发送、接收后返回
					msgSendCheck(event);
					break;

				case 27633: // 修改个人信息的返回
					modifyMyUserInfoResult(event);
					break;	
				case 27637: // 获取用户信息的返回
					getUserInfo(event);
					break;

				case 27734:
					parseA2AChatMsg(event);
					break;
				
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 视频消息
	 * @param event
	 */
	private void parseVideoMsg(AotImEvent event) {
		// The message gets a fresh random UUID as its id and a fixed contact type of 4. Its
		// sender, CC user and session come from the event's session fields, narrowed from long to
		// int.
		VideoMsgBean videoChatMsg = new VideoMsgBean();
		videoChatMsg.mSessionid =(int) event.SessionInfoGroupID;
		videoChatMsg.mFromId =(int) event.SessionInfoPeerInnerID;
		videoChatMsg.mContactType = 4;
		videoChatMsg.mCcUserid =(int) event.SessionInfoCcInnerID;
		videoChatMsg.mTime = TimeUtils.getTime(event.MsgDateTime);
		videoChatMsg.id = UUID.randomUUID().toString(); 
		VideoMsgXmlParse.parseVideMsg(videoChatMsg,event);
		
		// Sync messages are queued even when the parsed content is empty. Live messages reach
		// observers and the notification only when the parser filled mContent.
		if (event.isSyncMsg())
		{
			//同步消息
			SyncMsgQuene.getInstance().add(videoChatMsg);
		} else {
			if (!TextUtil.isEmpty(videoChatMsg.mContent))
			{
				MsgQueue.getInstance().notifyObservers(videoChatMsg);
				
				// 消息提醒
				NotificationMsg.getInstance().notificationMsg(videoChatMsg);
			}
		}
	}

	/**
	 * 视频呼叫或离线文件消息
	 * @param event
	 */
	protected void parseEbmDefMsg(AotImEvent event) {
		// Events with a non-zero Ret are ignored. Otherwise wParam 40205 goes to the video path,
		// and every other value is parsed as an offline file transfer.
		if (event.Ret == 0) {
			SimbaChatMessage msg = null;
			switch ((int) event.wParam) {
			case 40205://视频
				parseVideoMsg(event);
				break;

			default:
				msg = GroupXmlParseUtil.parseFileTran(AotImCom.getInstance().getImPktRowBodyCopy(event));
				if (msg != null) {
					msg.mFromId =(int) event.SessionInfoPeerInnerID;
					msg.mCcUserid =(int) event.SessionInfoCcInnerID;
					msg.mSessionid =(int) event.SessionInfoGroupID;
					msg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
					msg.mTime = TimeUtils.getTime(event.MsgDateTime);
					UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(msg.mFromId);
					// If the sender is not in the user cache, mContent keeps whatever the parser
					// set and no formatted text is written.
					if (user != null) {
						msg.mContent = String.format(RECEIVE_OFFLINEFILEMSG, user.getNickName(),msg.offlineFileName);
					}
					// The order differs by path. A sync message is saved before it is queued. A
					// live message is first shown to observers, then saved, then notified.
					if (event.isSyncMsg()) {
						msg.saveOfflineFile();
						// 同步消息
						SyncMsgQuene.getInstance().add(msg);
					} else {
						MsgQueue.getInstance().notifyObservers(msg);
						msg.saveOfflineFile();
						NotificationMsg.getInstance().notificationMsg(msg);
					}
				}
				break;
			}
		}
	}

	/**
	 * 1.文件发送和接收返回
	 * 2.消息发送和接收返回
	 * @param event
	 */
	public void msgSendCheck(AotImEvent event){
		// StrUserKey carries the id of a locally stored message. Events with an empty key, or
		// whose key finds no record with that exact id, change nothing.
		if(null == event)
			return;
		String userKey = event.StrUserKey;
		if (TextUtil.isEmpty(userKey))
			return;
		
		SimbaChatMessage simbaMsg = DaoFactory.getInstance().getChatRecordDao().searchByMsgid(userKey);
		if (simbaMsg == null || userKey == null || !userKey.equals(simbaMsg.id)) {
			return;			
		}
		
		// The sign of lParam decides the outcome. Zero or above marks success and caches 0 for the
		// id; a negative value marks failure and caches 1. For example, lParam = -1 gives
		// SENDMSGFAIL with cache value 1.
		if(event.lParam >= 0)
		{
			simbaMsg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
			MessageSendStatusCache.getInstance().put(simbaMsg.id, 0);
		}else{
			simbaMsg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
			MessageSendStatusCache.getInstance().put(simbaMsg.id, 1);
		}
		
		// Writes the message with its new status back through the chat record DAO's insert.
		DaoFactory.getInstance().getChatRecordDao().insert(simbaMsg);
	}
	
	/**
	 * 获取自己登录设备的状态
	 */
	public void getMyDeviceUserStatus(AotImEvent event) {
		if (event != null) {
			// lParam is passed to AotImCom as the handle of the status list. Each entry is cached
			// as a status of one of this user's own devices.
			AotImUserStatusInfo [] arrays = AotImCom.getInstance().getUserStatusInfoList(event.lParam);
			if (arrays != null) {
				for (AotImUserStatusInfo userStatusInfo : arrays) {
					ImStatusCacheManager.getInstance().putMyDeviceStatus(userStatusInfo);
				}
				// The device refresh and broadcast run whenever a list came back, even an empty
				// one, and carry the current user id as a string.
				FriendGroupData.getInstance().refreshMyDrvice();
				AotImCallReceiverHandle.sendBroadcastByParam(48, GlobalVarData.getInstance().getCurrentUserId() + "");	
			} 
		}
	}
	
	/**
	 * Calls NoticeCom.getNotices(0, 10) and acts only on a response whose code is 200. Only
	 * HttpException is caught here; other exceptions propagate to the caller.
	 */
	public void getNoticeList() {
		try {
			JSONObject json = NoticeCom.getNotices(0, 10);
			ArrayList<NoticeBean> array = null;
			if (json != null) {
				int code = JsonObjecthelper.getInt(json, "code");
				JsonObjecthelper.getString(json, "describe");
				if (code==200) {
					GlobalVarData.getInstance().setUpdate(true);
					JSONArray jsonarray = JsonObjecthelper.getJSONArray(json, "receiveNotices");
					if (jsonarray != null) {
						int length = jsonarray.length();
						if (length > 0) {
							// Keeps the notice with the strictly greatest publishTime as the one
							// to prompt. With publish times 5, 9 and 9, the second notice wins,
							// because a tie does not replace it.
							long timestamp = 0;
							NoticeMsgBean bean = null;
							for (int i = 0; i < length; i++) {
								JSONObject jsonTemp = JsonObjecthelper.getJSONObject(jsonarray, i);
								NoticeBean noticeBean = new NoticeBean(jsonTemp);
								if (noticeBean.publishTime > timestamp) {
									bean = new NoticeMsgBean(noticeBean);
									timestamp = noticeBean.publishTime;
								}
								if (array == null) {
									array = new ArrayList<NoticeBean>();
								}
								array.add(noticeBean);
							}
							// The stored notice set is replaced as a whole, delete then insert.
							// NoticeData is then reloaded from the database, so memory matches
							// what was stored.
							DaoFactory.getInstance().getNoticeDao().delete();
							DaoFactory.getInstance().getNoticeDao().inserts(array);
							MsgPromptUtil.prompt(bean);
							MsgQueue.getInstance().attach(bean);
							NotificationMsg.getInstance().notificationNoticeMsg(bean);
							
							NoticeData.getInstance().setNotices(DaoFactory.getInstance().getNoticeDao().search());
							AotImCallReceiverHandle.sendBroadcast(260);
						}
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改个人信息的返回
	 * @param event
	 */
	public void modifyMyUserInfoResult(AotImEvent event){
		// The callback registered under this UserKey is removed before it runs, so it fires at
		// most once. A success calls it, a failure sends broadcast 33, and if no callback is
		// registered the event does nothing.
		int userKey = (int) event.UserKey;
		
		AotImEventCallbackInterface aic = AotImEventCallbackManager.getInstance().getCallback(userKey);
		if(null != aic){
			AotImEventCallbackManager.getInstance().remove(userKey);
			if(event.Ret == 0){
				aic.callback(event);
				return;
			}else{
				// 修改个人信息失败
				AotImCallReceiverHandle.sendBroadcast(33);
			}
		}
	}
	
	/**
	 * 单位通讯录更新
	 * @param nmsMessage
	 */
	private void orgUpdate(NmsMessageBean nmsMessage){
		// Version 0 always forces an organisation reload. Otherwise a reload starts only when a
		// local version record exists and differs; for example, local 12 against broadcast 13
		// posts the new-version event.
		if(nmsMessage .version ==0)
		{
			GlobalVarData.getInstance().updateOrging = true;
			EventBus.getDefault().post(OrganizationEvent.createNewVersionEvent());
		}else{
			//本地版本与广播版本不同时更新
			OrgVersionBean ob = DaoFactory.getInstance().getOrgVersionDao().search();
			if (null != ob && ob.version != nmsMessage.version) {
				GlobalVarData.getInstance().updateOrging = true;					
				EventBus.getDefault().post(OrganizationEvent.createNewVersionEvent());
			}
		}
	}
	
	/**
	 * 有新版本
	 */
	private void clientNewVersion(){
		// Prepares the update helper before sending broadcast 2561, so receivers of that broadcast
		// find it already initialised.
		ClientVersionUpdateHelper.initUpdate();
		AotImCallReceiverHandle.sendBroadcast(2561);
	}
	
	/**
	 * 共享空间文件发送成功通知
	 * @param recordsetNode
	 */
	private void shareSpaceFileNotice(Element recordsetNode){
		// The sender attribute is a simbaid, which is turned into a cached user. Nothing is posted
		// unless that user exists and has a non-zero userid.
		if (recordsetNode != null) {
			String clan_id = recordsetNode.getAttribute("clan_id");
			String sender = recordsetNode.getAttribute("sender");
			String clan_type = recordsetNode.getAttribute("clan_type");
			String file_name = recordsetNode.getAttribute("file_name");
			String file_num = recordsetNode.getAttribute("file_num");
			
			int simbaid = RegexUtils.getInt(sender);
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
			SimbaChatMessage simbaMsg;
			
			int groupType = RegexUtils.getInt(clan_type);
			int gid = RegexUtils.getInt(clan_id);
			if(null != user && user.userid != 0){
				String title = String.format("%s往共享空间上传了%s个文件\"%s\"", user.getNickName(),file_num,file_name);
				
				// clan_type 0 builds a group message; any other value builds a department message
				// with an extra argument of 0.
				if(groupType == 0){
					 simbaMsg = SimbaMessageGenerator.generatorGroupMsg(user.userid, gid, title);
				}else{
					simbaMsg = SimbaMessageGenerator.generatorDepartMsg(user.userid, gid, 0, title);
				}
				if (simbaMsg != null) {
					MsgQueue.getInstance().notifyObservers(simbaMsg);
				}
			}
		}
	}
	
	/**
	 * 视频会议通知
	 * @param recordsetNode
	 */
	private void videoMeetingNotice(Element recordsetNode){
		if (recordsetNode != null) {
			String videoSubject = recordsetNode.getAttribute("video_subject");
			String sender = recordsetNode.getAttribute("sender");
			
			int simbaid = RegexUtils.getInt(sender);
			// Invitations sent by the current user are skipped. If the sender has no cached
			// nickname, the raw sender attribute is used as the name.
			if(simbaid != GlobalVarData.getInstance().getCurrentSimbaId()){
				int userid =UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
				String userName = UserCacheManager.getInstance().getNickName(userid);
				if(TextUtil.isEmpty(userName)){
					userName = sender + "";
				}
				// A userid of 0 means the simbaid did not resolve to a cached user, and no message
				// is produced.
				if(userid != 0){
					String title = String.format("%s邀请您加入视频会议,会议主题:%s", userName,videoSubject);
					SimbaChatMessage simbaMsg = SimbaMessageGenerator.generatorUserMsg(userid, GlobalVarData.getInstance().getCurrentUserId(), title);
					if (simbaMsg != null) {
						MsgQueue.getInstance().notifyObservers(simbaMsg);
					}
				}
			}
		}
	}
	
	/**
	 * 电话会议邀请通知
	 * @param recordsetNode
	 */
	private void phoneMeetingNotice(Element recordsetNode){
		recordsetNode.getAttribute("subject");
		String sender = recordsetNode.getAttribute("sender");
		String member = recordsetNode.getAttribute("member");
		recordsetNode.getAttribute("join_url");
		recordsetNode.getAttribute("start_time");
		
		int simbaid = RegexUtils.getInt(sender);
		// Handled the same way as the video meeting notice, but the title lists the member
		// attribute.
		if(simbaid != GlobalVarData.getInstance().getCurrentSimbaId()){
			int userid =UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
			String userName = UserCacheManager.getInstance().getNickName(userid);
			if(TextUtil.isEmpty(userName)){
				userName = sender + "";
			}
			if(userid != 0){
				String title = String.format("%s邀请您加入电话会议,参会成员:%s", userName,member);
				SimbaChatMessage simbaMsg = SimbaMessageGenerator.generatorUserMsg(userid, GlobalVarData.getInstance().getCurrentUserId(), title);
				if (simbaMsg != null) {
					MsgQueue.getInstance().notifyObservers(simbaMsg);
				}
			}
		}
	}

	/**
	 * 企业广播消息回调
	 * @param event
	 */
	public void receiveEntBroadcastMsg(AotImEvent event){
		// Only broadcasts with Ret 0 are parsed, and only those whose parsed message has an empty
		// sid or this client's sid are acted on.
		if (event.Ret == 0) {
			// 广播消息
			String content;
			//将字符转换,不然无法解析出xml
			content = AotImCom.getInstance().getImPktRowBodyCopy(event).replaceAll("&", "&amp;");
			Element recordsetNode = ImXmlParseUtil.getRecordNode(content, "ud_msg");
			NmsMessageBean nmsMessage = ImXmlParseUtil.parseEntBroadCast(recordsetNode);
			
			if (nmsMessage == null)
				return;
			
			if (TextUtil.isEmpty(nmsMessage.sid) || nmsMessage.sid.equals(CustomVersionUtil.str_client_sid()))
			{
			    //发给本客户端类型的数据
			    if (nmsMessage.busi_type == 0 && nmsMessage.busi_code ==1) {
				    //通讯录更新
			    	orgUpdate(nmsMessage);
			    	SimbaLog.v(TAG, "组织结构版本更新");
		        }else if (nmsMessage.busi_code ==4) {
			    	SimbaLog.v(TAG, "安卓客户端更新:" + content);
									    
				    //客户端更新提示
		            String new_ver = recordsetNode.getAttribute("new_ver");
		            String min_ver = recordsetNode.getAttribute("min_ver");
		            
		            String currentVersion = PackUtils.getVersionName(SimbaApplication.mContext);
		            // Both version checks use TextUtil.compareVersion against the installed
		            // version name. A false result for new_ver stores "version_" plus new_ver and
		            // starts the new-version flow; a true result clears the has-new-version flag.
		            boolean compareResult = TextUtil.compareVersion(min_ver, currentVersion);
		            boolean compareNewVersionResult = TextUtil.compareVersion(new_ver, currentVersion);
		            if(!compareNewVersionResult){
			            //作为版本标识
			            SharePrefs.set(SimbaApplication.mContext, "client_new_version", "version_" + new_ver);
			            clientNewVersion();
		            }else{
		            	SharePrefs.setHasNewVersion(SimbaApplication.mContext, false);
		            }
				    //当前版本比最低版本低，提示版本升级
		            if(!compareResult){
		            	// Logs out first and then posts 4096 + 1 on the EventBus, so subscribers
		            	// react after the IM session is already closed.
		            	AotImCom.getInstance().logout();
		            	EventBus.getDefault().post(4096 + 1);
		            }
			    }else if(nmsMessage.busi_type == 1 && nmsMessage.busi_code ==0){
			  	    getNoticeList();
			    }else if(nmsMessage.busi_type == 3 && nmsMessage.busi_code ==0){
			    	shareSpaceFileNotice(recordsetNode);
			    }else if(nmsMessage.busi_code ==5){
			    	//视频会议通知
			    	videoMeetingNotice(recordsetNode);
			    }else if(nmsMessage.busi_code ==6){
			    	//电话会议通知
			    	phoneMeetingNotice(recordsetNode);
			    }else if(nmsMessage.busi_code ==7){
			    	pushMessageNotice(recordsetNode);
			    }
			} else {
				// Broadcasts aimed at another client sid are only logged, with an empty message.
				SimbaLog.i(TAG, "");
			}
		}
	}
	
	/**
	 * 消息推送
	 * @param recordsetNode
	 */
	private void pushMessageNotice(Element recordsetNode){
		// The push bean is built straight from the record node and attached to MsgQueue with no
		// further checks.
		PushMessageBean bean = new PushMessageBean(recordsetNode);
		MsgQueue.getInstance().attach(bean);
	}

	/**
	 * 解析聊天消息
	 */
	public void parseA2AChatMsg(AotImEvent event) {
		// Each parsed message is routed by kind. When its session matches the last key saved by
		// UserSyncMsgAotimEventObserver, its order is set to that key's timestamp. Offline
		// messages are queued before this is set, while sync messages are set before queuing.
		if(event.Ret == 0){
			List<SimbaChatMessage> msgList = ChatMsgParserUtil.parserMsg(event);
			if(null !=msgList && msgList.size() > 0){
				for(SimbaChatMessage msg: msgList){
					if (msg.isOfflineMsg()) {
						//如果是离线消息
						handleOfflineChatMsg(msg);

						if(null != UserSyncMsgAotimEventObserver.preOfflineMsgKey && msg.mSessionid == UserSyncMsgAotimEventObserver.preOfflineMsgKey.sessionid){
							msg.order = UserSyncMsgAotimEventObserver.preOfflineMsgKey.timeStamp;
						}
					} else if(msg.isSyncMsg()) {
						if(null != UserSyncMsgAotimEventObserver.preSyncMsgKey && msg.mSessionid == UserSyncMsgAotimEventObserver.preSyncMsgKey.sessionid){
							msg.order = UserSyncMsgAotimEventObserver.preSyncMsgKey.timeStamp;
						}						
						// 如果是同步消息,
						handleSynChatMsg(msg);				
					} else {
                        // 如果不是同步消息 普通消息
						handleNormalChatMsg(msg);
					}
				}
			}
		}
	}

	/**
	 * 普通消息处理
	 * @param msg
	 */
	private void handleNormalChatMsg(SimbaChatMessage msg){
		// Every normal message reaches the observers. A notification is added only when the
		// message is not a sync message and the current user did not send it.
		MsgQueue.getInstance().notifyObservers(msg);
		if (!msg.isSyncMsg() && msg.mFromId != GlobalVarData.getInstance().getCurrentUserId()) {
			// 消息提醒
			NotificationMsg.getInstance().notificationMsg(msg);
		}
	}
	
	/**
	 * 同步消息添加同步消息队列处理
	 * @param msg
	 */
	public void handleSynChatMsg(SimbaChatMessage msg){
		SyncMsgQuene.getInstance().add(msg);
	}
	
	/**
	 * 离线消息添加离线消息队列处理
	 * @param msg
	 */
	public void handleOfflineChatMsg(SimbaChatMessage msg){
		OfflineMsgQuene.getInstance().addOfflineMsg(msg);
	}

	/**
	 * 获取用户状态
	 */
	public void getUserStatus(AotImEvent event) {
		// On success the whole status array from lParam is handed to the status cache in one call;
		// on failure nothing is cached.
		if(event.Ret == 0){
			AotImUserStatusInfo [] arrays = AotImCom.getInstance().getUserStatusInfoList(event.lParam);
			ImStatusCacheManager.getInstance().put(arrays);
		}
	}

	public void parseUserData(AotImEvent event) {
		if (event.Ret == 0) {
			// The login status is set to 15 both before and after the work below, so it is 15
			// again once the broadcasts have gone out.
			ImLoginStatusManager.getInstance().setLoginStatus(15);
			
			boolean isNeedInit = false;
			// Full initialisation is needed only when the client is not yet online but a login is
			// in progress. loginStatus(0) is called before the user data is parsed.
			if ( !AotImCom.getInstance().isOnLine() && ImLoginStatusManager.getInstance().isLoginIng()) {
				//离线状态下登录，需要初始化
				AotImCom.getInstance().loginStatus(0);
				isNeedInit = true;
			} 
			
			String xmlString = AotImCom.getInstance().getImPktRowBodyCopy(event);
			ImXmlParseUtil.parseUserData(xmlString);
			// _init runs after parseUserData, so the initialisation sees the freshly parsed user
			// data.
			if (isNeedInit) {
				OptToMainServiceTool._init();
			}
			
			//初始化所有通话记录
			CallRecordCacheManager.getInstance().setLoadCallRecordComplete(false);
        	CallRecordCacheManager.getInstance().initCallRecordData();
			
			AotImCallReceiverHandle.sendBroadcast(16);
			AotImCallReceiverHandle.sendBroadcast(4);
			
			ImLoginStatusManager.getInstance().setLoginStatus(15);
		} else {
			// On failure, status 16 is set only when this is not the first login. Broadcasts 17
			// and 3 are sent in either case.
			if (!ImLoginStatusManager.getInstance().isFirstLogin()) {
				ImLoginStatusManager.getInstance().setLoginStatus(16);
			}
			
			AotImCallReceiverHandle.sendBroadcast(17);
			AotImCallReceiverHandle.sendBroadcast(3);
		}
	}
	
	/**
	 * 获取用户信息的返回
	 */
	public void getUserInfo(AotImEvent event) {
		// On success the current user is replaced when the parsed user is that user. The userid
		// and UserKey are then broadcast with 20, while a failure sends only the UserKey with 21.
		int userKey = (int) event.UserKey;
		if (event.Ret == 0) {
			UserInfoBean userinfo = ImXmlParseUtil.parseUserInfo(AotImCom.getInstance().getImPktRowBodyCopy(event));
			if (null != userinfo) {
				//更新自己
				if(userinfo.userid == GlobalVarData.getInstance().getCurrentUserId()){
					GlobalVarData.getInstance().setCurrentUser(userinfo);
				}
				AotImCallReceiverHandle.sendBroadcast(20,  userinfo.userid + "" , userKey);
			}
		} else {
			// 获取个人信息失败
			AotImCallReceiverHandle.sendBroadcastByUserKey(21, userKey);
		}

	}
}
