/*
 * Dispatches friend and friend-group IM events by their EvCode to handlers that parse the packet
 * body, update the friend-group and friend-relation tables, rebuild the friend nodes from the
 * database and notify receivers through numbered broadcasts. Apart from the group-list fetch, each
 * handler ignores events whose isSyncMsg() is true, and most act only when Ret is 0. The
 * successful handlers finish by echoing the change to the lower layer through AotImCom. Inside
 * each handler the database write comes before the rebuild, and the broadcasts come after it.
 */
package cn.calnotra.im.aotimevent.observer;

import cn.calnotra.AotImEvent;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.parsexml.ImXmlParseUtil;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SimbaLog;

/**
 * 好友及好友分组相关IM事件的观察者
 */
public class FriendGroupAotImEventObserver implements AotImEventObserver {

	private static final String TAG = "FriendGroupAotImEventObserver";

	@Override
	public void update(AotImEvent event) {
		try {
			if (event != null) {
				// Any EvCode without a case here falls through the switch with no action.
				switch (event.EvCode) {

				case 27236:// 获取好友列表
					AotImCom.getInstance().getFriendList();
					break;

				case 27033://获取好友分组
					getFriendGroups(event);
					break;

				case 27640://创建好友分组
					createFriendGroup(event);
					break;
					
				case 27642://删除好友分组
					deleteFriendGroup(event);
					break;

				case 27645://删除好友
					deleteFriendGroupToDB(event);
					break;
					
				case 27636://修改好友备注
					modifyFriendMemo(event);
					break;
					
				case 27641://修改好友分组名称
					modifyFriendGroupName(event);
					break;
				}
			}
		} catch (Exception e) {
		} catch (Error err) {
		}
	}

	public void modifyFriendMemo(AotImEvent event) {
		// UserKey is narrowed to int because that is the key type the callback manager uses to
		// look up the pending request.
		int key = (int) event.UserKey;
		boolean isAotMsg = event.isSyncMsg();
		if(!isAotMsg){
			AotImEventCallbackInterface eventCallbackInterface = AotImEventCallbackManager.getInstance().getCallback(key);
			if(null != eventCallbackInterface){
				// The callback is removed before either branch runs, so a reply consumes its
				// registration whether it succeeded or failed.
				AotImEventCallbackManager.getInstance().remove(key);
				// The callback is invoked only on success (Ret 0, broadcast 34). On failure only
				// broadcast 35 is sent.
				if(event.Ret == 0){
					eventCallbackInterface.callback(event);
					AotImCallReceiverHandle.sendBroadcast(34);
				}else{
					AotImCallReceiverHandle.sendBroadcast(35);
				}
			}
		}
	}
	
	public void modifyFriendGroupName(AotImEvent event) {
		boolean isAotMsg = event.isSyncMsg();
		if(!isAotMsg){
			if (event.Ret == 0) {
				String group = AotImCom.getInstance().getImPktRowBodyCopy(event);
				FriendGroupBean fgb = ImXmlParseUtil.parentModifyFriendGroup(group);
				if (null != fgb) {
					// The renamed group is written with the same insert call that
					// createFriendGroup uses.
					DaoFactory.getInstance().getFriendGroupDao().insert(fgb);
					FriendGroupData.getInstance().initFriendNodesByDB();
					AotImCallReceiverHandle.sendBroadcast(263);
					// Both the old and new names from the parsed bean are passed on, so the lower
					// layer receives the full rename.
					AotImCom.getInstance().sendModifyFriendGroupName(fgb.fgId, fgb.oldGroupName, fgb.groupName);
				}
			} else {
				SimbaLog.v(TAG, "添加好友分组失败!");
			}
		}
	}
	
	public void getFriendGroups(AotImEvent event) {
		// Unlike the other handlers there is no sync-message check here, so sync events also
		// trigger the parse and the friend-list registration.
		if (event.Ret == 0) {
			String xmlStr = AotImCom.getInstance().getImPktRowBodyCopy(event);
			ImXmlParseUtil.parseFriendGroup(xmlStr);
			// The friend list is registered only after the group XML has been parsed.
			AotImCom.getInstance().registFriendList();

			// 重新计算好友数目
			ImStatusCacheManager.getInstance().calculateFriendGroupCount();		
			AotImCallReceiverHandle.sendBroadcast(263);
		} else {
			AotImCallReceiverHandle.sendBroadcast(264);
		}
	}
	
	public void createFriendGroup(AotImEvent event) {
		boolean isAotMsg = event.isSyncMsg();
		if (!isAotMsg) {
			if (event.Ret == 0) {
				String group = AotImCom.getInstance().getImPktRowBodyCopy(event);
				FriendGroupBean fgb = ImXmlParseUtil.parentAddFriendGroup(group);
				if (null != fgb) {
					DaoFactory.getInstance().getFriendGroupDao().insert(fgb);
					FriendGroupData.getInstance().initFriendNodesByDB();
					AotImCallReceiverHandle.sendBroadcast(263);
					AotImCom.getInstance().sendCreateFriendGroup(fgb.fgId, fgb.groupName);
				}
			}
		}
	}

	public void deleteFriendGroupToDB(AotImEvent event) {
		boolean isAotMsg = event.isSyncMsg();
		if (!isAotMsg) {
			if (event.Ret == 0) {
				String group = AotImCom.getInstance().getImPktRowBodyCopy(event);
				int simbaid = ImXmlParseUtil.parentDeleteFriend(group);
				// A parsed id of 0 means no friend id was found in the body, and the handler
				// returns without changing anything.
				if (0 == simbaid) {
					return;
				}
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
				if (user == null) {
					return;
				}
				// Deletion goes ahead only when the cached user's simbaid equals the id parsed
				// from the packet.
				if (user.simbaid== simbaid )  {
					// 从DB删除数据
					DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(user.userid);
					FriendGroupData.getInstance().initFriendNodesByDB();
					ImStatusCacheManager.getInstance().calculateFriendGroupCount();

					// 发送通知 可以通知UI删除图标 或消息
					AotImCallReceiverHandle.sendBroadcastByParam(266,""+ user.userid);
					AotImCallReceiverHandle.sendBroadcast(263);
					
					// 发送好友更改消息到底层
					AotImCom.getInstance().sendDeleteFriend(user.userid,user.simbaid);
					
					// 发送删除消息到消息通道
					AotImCom.getInstance().sendDeleteFriendToDeviceMsg(user.simbaid);
				}
			}
		}
	}
	
	public void deleteFriend(AotImEvent event) {
		boolean isAotMsg = event.isSyncMsg();
		if (!isAotMsg) {
			if (event.Ret == 0) {
				AotImCom.getInstance().getImPktRowBodyCopy(event);
			}
		}
	}

	public void deleteFriendGroup(AotImEvent event) {
		boolean isAotMsg = event.isSyncMsg();
		if (!isAotMsg) {
			if (event.Ret == 0) {
				String group = AotImCom.getInstance().getImPktRowBodyCopy(event);
				FriendGroupBean fg = ImXmlParseUtil.parseDeleteFriendGroup(group);
				if (null != fg) {
					// A group id of 0 is the ungrouped target used in the step below, so a parsed
					// id of 0 returns without deleting anything.
					if (fg.fgId == 0) {
						return;
					}
					// 1.删除DB
					DaoFactory.getInstance().getFriendGroupDao().deleteByFgid(fg.fgId);
					// 2.将好友移动到未分组
					DaoFactory.getInstance().getFriendRelationDao().updateFriendRelationFgid(fg.fgId, 0);
					FriendGroupData.getInstance().initFriendNodesByDB();
					// Both the node structure and the friend data are reloaded here, because
					// friends have changed groups and not only group rows.
					FriendGroupData.getInstance().initFriendDataByDB();
					ImStatusCacheManager.getInstance().calculateFriendGroupCount();

					// Broadcast 28 carries the deleted group id as text, for example "5" for fgId
					// 5.
					AotImCallReceiverHandle.sendBroadcastByParam(28,	"" + fg.fgId);
					AotImCom.getInstance().sendDeleteFriendGroup(fg.fgId,fg.groupName);
				}
			} else {
				// 删除失败
				// 发送通知 可以通知UI删除失败
				AotImCallReceiverHandle.sendBroadcast(29);
			}
		}
	}

	@SuppressWarnings("unused")
	private void initMsgType(SimbaChatMessage message, AotImEvent event) {
		int msgPushType = 0;

		if (event.isSyncMsg()) {
			SimbaLog.i(TAG, "收到同步消息");
			msgPushType = 1;
		} else if (event.isOfflineMsg()) {
			SimbaLog.i(TAG, "收到离线消息");
			msgPushType = 2;
		} else {
			SimbaLog.i(TAG, "收到消息");
		}
		message.mMsgPushType = msgPushType;
	}
}
