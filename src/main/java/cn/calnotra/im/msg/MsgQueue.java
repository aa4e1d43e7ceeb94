package cn.calnotra.im.msg;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的消息队列
 * 
 * 聊天消息经 notifyObservers 进来：存库、更新会话列表和最后一条消息、放入队列、声音震动提醒，
 * 再发广播 256 通知界面（聊天界面从队列里取走本会话的消息）。
 * 系统消息、通知、公众号推送经 attach 进来，只入队和更新会话列表，存库和提醒由调用方负责
 * （推送消息没有别的调用方，提醒也在这里做）。
 * 
 * 未读数只统计别人发来的、非同步、未显示过（mShow != 1）的消息；get*Msgs 取出并移除会话的消息。
 * 登录后第一次计数或取消息时，先把库里会话列表中未显示过的消息读回队列（重启后未读数还在）。
 */
public class MsgQueue {

	private static final String TAG = MsgQueue.class.getName();

	private static MsgQueue instance;

	/** 聊天消息，按到达顺序 */
	private ArrayList<SimbaChatMessage> mMsgList = new ArrayList<SimbaChatMessage>();

	/** 系统（验证）消息 */
	private ArrayList<SysMsgBean> mSysMsgList = new ArrayList<SysMsgBean>();

	/** 通知 */
	private ArrayList<NoticeMsgBean> mNoticeMsgList = new ArrayList<NoticeMsgBean>();

	/** 本次登录是否已从库里读回未读消息 */
	private boolean restored;

	private MsgQueue() {
	}

	public static MsgQueue getInstance() {
		if (instance == null) {
			synchronized (MsgQueue.class) {
				if (instance == null) {
					instance = new MsgQueue();
				}
			}
		}
		return instance;
	}

	/**
	 * 收到一条聊天消息
	 */
	public void notifyObservers(SimbaChatMessage msg) {
		if (msg == null) {
			return;
		}
		// 存库（按消息id替换）
		DaoFactory.getInstance().getChatRecordDao().insert(msg);

		updateContact(msg);

		synchronized (this) {
			// 刚存库的消息可能已被 restore 读回
			if (!mMsgList.contains(msg)) {
				mMsgList.add(msg);
			}
		}

		// 声音、震动
		if (isUnread(msg)) {
			MsgPromptUtil.prompt(msg);
		}

		AotImCallReceiverHandle.sendBroadcast(256);
	}

	/**
	 * 已存库、已显示过的消息（如通话记录生成的消息）：更新会话列表，放入队列让打开的聊天界面显示，不计未读，不提醒
	 */
	public void attachShow(SimbaChatMessage msg) {
		if (msg == null) {
			return;
		}
		msg.mShow = 1;
		updateContact(msg);
		synchronized (this) {
			mMsgList.add(msg);
		}
		AotImCallReceiverHandle.sendBroadcast(256);
	}

	/**
	 * 收到系统消息、通知或公众号推送
	 */
	public void attach(MessageBean msg) {
		if (msg == null) {
			return;
		}
		if (msg instanceof SimbaChatMessage) {
			notifyObservers((SimbaChatMessage) msg);
			return;
		}

		if (msg instanceof SysMsgBean) {
			synchronized (this) {
				mSysMsgList.add((SysMsgBean) msg);
			}
			updateContact(msg);
		} else if (msg instanceof NoticeMsgBean) {
			synchronized (this) {
				if (!mNoticeMsgList.contains(msg)) {
					mNoticeMsgList.add((NoticeMsgBean) msg);
				}
			}
			updateContact(msg);
		} else if (msg instanceof PushMessageBean) {
			PushMessageBean pushMsg = (PushMessageBean) msg;
			PushMsgObserver.getInstance().add(pushMsg);
			updateContact(msg);
			MsgPromptUtil.prompt(pushMsg);
			NotificationMsg.getInstance().notificationPushMsg(pushMsg);
			AotImCallReceiverHandle.sendBroadcast(256);
		} else {
			SimbaLog.i(TAG, "未处理的消息类型：" + msg.getClass().getName());
		}
	}

	/**
	 * 把消息所在的会话写入会话列表，并记为该会话的最后一条消息
	 */
	private void updateContact(MessageBean msg) {
		if (!msg.isUpdateContact) {
			return;
		}
		ChatContactBean contact = msg.getContact();
		if (contact != null) {
			ChatContactData.getInstance().addContact(contact);
			LastMsgCacheManager.getInstance().put(contact, msg);
		}
	}

	/**
	 * 是否计为未读：别人发来的、非同步、未显示过
	 */
	private boolean isUnread(SimbaChatMessage msg) {
		return msg != null && !msg.isMyTalk() && !msg.isSyncMsg() && msg.mShow != 1;
	}

	private boolean isChatContact(SimbaChatMessage msg, int type, int sessionId, int ccuserid) {
		switch (type) {
		case 1:
			return msg.mContactType == 1 && msg.mSessionid == sessionId;
		case 2:
		case 3:
			return (msg.mContactType == 2 || msg.mContactType == 3) && msg.mSessionid == sessionId;
		case 4:
			return msg.mContactType == 4 && msg.mSessionid == sessionId && msg.mCcUserid == ccuserid;
		case 7:
			return msg.mContactType == 7;
		default:
			return false;
		}
	}

	/**
	 * 把库里未显示过的、会话还在列表里的别人的消息读回队列，每次登录一次
	 */
	private synchronized void restore() {
		if (restored || GlobalVarData.getInstance().getCurrentUserId() == 0) {
			return;
		}
		restored = true;
		List<ChatContactBean> contacts = DaoFactory.getInstance().getChatContactDao().searchContact();
		for (SimbaChatMessage msg : DaoFactory.getInstance().getChatRecordDao().searchUnshown()) {
			if (isUnread(msg) && contacts != null && contacts.contains(msg.getContact()) && !mMsgList.contains(msg)) {
				mMsgList.add(msg);
			}
		}
	}

	private synchronized int countMsgs(int type, int sessionId, int ccuserid) {
		restore();
		int count = 0;
		for (SimbaChatMessage msg : mMsgList) {
			if (isChatContact(msg, type, sessionId, ccuserid) && isUnread(msg)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 取出并移除会话的消息
	 */
	private synchronized ArrayList<SimbaChatMessage> takeMsgs(int type, int sessionId, int ccuserid) {
		restore();
		ArrayList<SimbaChatMessage> list = new ArrayList<SimbaChatMessage>();
		for (int i = 0; i < mMsgList.size(); i++) {
			SimbaChatMessage msg = mMsgList.get(i);
			if (isChatContact(msg, type, sessionId, ccuserid)) {
				list.add(msg);
				mMsgList.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	 * 全部未读数：聊天消息、系统消息、通知、公众号推送
	 */
	public synchronized int getCount() {
		return getMsgCount() + mSysMsgList.size() + mNoticeMsgList.size() + PushMsgObserver.getInstance().getCount();
	}

	/**
	 * 聊天消息未读数
	 */
	public synchronized int getMsgCount() {
		restore();
		int count = 0;
		for (SimbaChatMessage msg : mMsgList) {
			if (isUnread(msg)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 某个会话的未读数
	 */
	public int getMsgCount(int sessionId, int ccuserid, int type) {
		return countMsgs(type, sessionId, ccuserid);
	}

	public int getUserMsgCount(int userid) {
		return countMsgs(1, userid, 0);
	}

	/**
	 * 群组和讨论组都按群id计数
	 */
	public int getGroupMsgCount(int gid) {
		return countMsgs(2, gid, 0);
	}

	public int getDepartMsgCount(int departid, int ccuserid) {
		return countMsgs(4, departid, ccuserid);
	}

	public int getMyDeviceMsgCount() {
		return countMsgs(7, 0, 0);
	}

	public synchronized int getSysMsgCount() {
		return mSysMsgList.size();
	}

	public synchronized int getNoticeMsgCount() {
		return mNoticeMsgList.size();
	}

	public int getPushMsgCount(String msgType) {
		return PushMsgObserver.getInstance().getCount(msgType);
	}

	public ArrayList<SimbaChatMessage> getUserMsgs(int userid) {
		return takeMsgs(1, userid, 0);
	}

	public ArrayList<SimbaChatMessage> getGroupMsgs(int gid) {
		return takeMsgs(2, gid, 0);
	}

	public ArrayList<SimbaChatMessage> getDepartMsgs(int departid, int ccuserid) {
		return takeMsgs(4, departid, ccuserid);
	}

	public ArrayList<SimbaChatMessage> getMyDeviceMsgs() {
		return takeMsgs(7, 0, 0);
	}

	/**
	 * 取出并移除全部系统消息
	 */
	public synchronized List<SysMsgBean> getSysMsgList() {
		ArrayList<SysMsgBean> list = new ArrayList<SysMsgBean>(mSysMsgList);
		mSysMsgList.clear();
		return list;
	}

	/**
	 * 最近收到的一条聊天消息（不移除），队列为空时返回 null
	 */
	public synchronized SimbaChatMessage getMessage() {
		if (mMsgList.size() > 0) {
			return mMsgList.get(mMsgList.size() - 1);
		}
		return null;
	}

	/**
	 * 清除某个会话的未读消息
	 */
	public void clear(ChatContactBean contact) {
		if (contact == null) {
			return;
		}
		switch (contact.type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
			takeMsgs(contact.type, contact.sessionId, contact.ccuserid);
			break;
		case 5:
			synchronized (this) {
				mSysMsgList.clear();
			}
			break;
		case 6:
			synchronized (this) {
				mNoticeMsgList.clear();
			}
			break;
		case 9:
			clearPushMsg(contact.contactName);
			break;
		default:
			break;
		}
	}

	/**
	 * 某类公众号推送全部已读
	 */
	public void clearPushMsg(String msgType) {
		PushMsgObserver.getInstance().clear(msgType);
	}

	/**
	 * 清除全部消息
	 */
	public void clear() {
		synchronized (this) {
			restored = false;
			mMsgList.clear();
			mSysMsgList.clear();
			mNoticeMsgList.clear();
		}
		PushMsgObserver.getInstance().clear();
	}
}
