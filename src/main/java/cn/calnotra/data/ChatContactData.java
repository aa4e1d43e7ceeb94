/*
 * Keeps the in-memory list of chat-list entries and writes each add, removal or clear through to
 * the chat contact table. initChatContacts builds the list on a single background worker: it reads
 * the stored rows, puts the user's own online devices and, when offline with no network, a
 * disconnect prompt at the head, then publishes the list and posts a RefreshChatContactEvent.
 * Until that task finishes, getChatContacts returns null. Adds go to the database only, while
 * removals also drop the entry from the list, clear its queued messages and cancel the matching
 * notification.
 */
package cn.calnotra.data;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activitys.event.RefreshChatContactEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.com.PushMessageCom;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.NetWorkUtils;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 聊天联系人数据层
 */
public class ChatContactData {
	private static final String TAG = ChatContactData.class.getName();
	private static ChatContactData instance = new ChatContactData();
	/**
	 * Replaced as a whole by the worker thread once fully built; volatile so other threads reading
	 * it see the finished list rather than a partly built one.
	 */
	private volatile List<ChatContactBean> chatContactList;
	/**
	 * Created on first use by needInitExecutor and reused by every later initChatContacts call, so
	 * loads run one after another in submission order.
	 */
	private Executor mThreadpool;

	private ChatContactData() {
	}

	public static ChatContactData getInstance() {
		if (instance == null) {
			instance = new ChatContactData();
		}
		return instance;
	}

	/**
	 * 返回聊天联系列表里面的内容
	 * 
	 * @return
	 */
	public List<ChatContactBean> getChatContacts() {
		return chatContactList;
	}

	/**
	 * 将自己在线的设备加入联系列表
	 */
	public void addMyDevices(List<ChatContactBean> list) {
		
			Collection<AotImUserStatusInfo> myDeviceStatusList = ImStatusCacheManager.getInstance().getMyDeviceStatus();
	
			if (myDeviceStatusList == null || myDeviceStatusList.size() <= 0)
				return;
			ChatContactBean chatContactBean = null;
			boolean flag = false;
			// The check below returns out of the whole method, not just this iteration, as soon as
			// an entry belongs to another user, so devices after it are never added.
			for (AotImUserStatusInfo aotImUserStatusInfo : myDeviceStatusList) {
				// 判断自己
				if (aotImUserStatusInfo.InnerID != GlobalVarData.getInstance().getCurrentUserId())
					return;
				// 判断不是离线
				if (aotImUserStatusInfo.Status != 4) {
					// 修改我的设备
					if (!flag) {// 去头
						flag = true;
						// Runs once, on the first online device: drops every type 7 entry so the
						// fresh device entry replaces it, and i-- keeps the index on the element
						// that shifted into the removed slot. If no device is online, existing
						// type 7 entries stay.
						for (int i = 0; i < list.size(); i++) {
							ChatContactBean bean = list.get(i);
							if (bean.type == 7) {
								list.remove(i);
								i--;
							}
						}
					}
	
					MyDeviceBean myDeviceBean = new MyDeviceBean(aotImUserStatusInfo.Guid,
							aotImUserStatusInfo.LoginType, aotImUserStatusInfo.Status, aotImUserStatusInfo.StrData);
					// 处理Chat
					if (chatContactBean == null) {
						// All online devices share one bean: the first creates it at index 0 and
						// later ones are added to it. Example: statuses 1, 4, 2 give one entry
						// holding the first and third devices.
						chatContactBean = new ChatContactBean(myDeviceBean);
						list.add(0, chatContactBean);
					} else {
						chatContactBean.addDevice(myDeviceBean);
					}
				}
	
		}
	}

	/**
	 * 从数据库中查询出来的
	 */
	public void initChatContacts() {
		needInitExecutor();
		mThreadpool.execute(new Runnable() {

			@Override
			public void run() {
				// A null result from the DAO becomes an empty list so the steps below can insert
				// into it.
				List<ChatContactBean> list = DaoFactory.getInstance().getChatContactDao().searchContact();
				if (list == null) {
					list = new ArrayList<ChatContactBean>();

				}
				addMyDevices(list);
				// Called after addMyDevices, so when both apply the type 8 prompt ends up ahead of
				// the device entry.
				addNextWorkDisconnectPrompt(list);
				// Assigned only after the list is complete, then listeners are told to refresh.
				chatContactList = list;
				EventBus.getDefault().post(new RefreshChatContactEvent());
			}
		});

	}
	
	/**
	 * Adds the type 8 prompt only when IM is offline and the network is also unavailable. It is
	 * inserted into the given list at index 0.
	 */
	public void addNextWorkDisconnectPrompt(List<ChatContactBean> list){
		if (!AotImCom.getInstance().isOnLine()) {
			if (!NetWorkUtils.isAvailable(SimbaApplication.mContext)) {
				// 网络不可用
				list.add(0, new ChatContactBean(8));
			}
		}
	}

	/**
	 * 添加联系人
	 * 
	 * @param chatContactBean
	 */
	public void addContact(ChatContactBean chatContactBean) {
		// Keeps the pin state of an existing equal entry, matched through the bean's equals, so
		// re-adding a contact does not unpin it. The in-memory list itself is not changed here.
		if (chatContactList != null && chatContactList.contains(chatContactBean)) {
			int index = chatContactList.indexOf(chatContactBean);
			if (index != -1) {
				ChatContactBean tmpBean = chatContactList.get(index);
				if (tmpBean != null)
					chatContactBean.setTop = tmpBean.setTop;
			}
		}
		DaoFactory.getInstance().getChatContactDao().insert(chatContactBean);
	}

	/**
	 * 添加用户到联系列表
	 * 
	 * @param userId
	 */
	public ChatContactBean addContactByUserId(int userId) {
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.sessionId = userId;
		// Direct chats are stored as type 1, keyed by the user id.
		chatContactBean.type = 1;
		this.addContact(chatContactBean);
		return chatContactBean;
	}

	/**
	 * 添加群组到联系列表
	 */
	public ChatContactBean addContactByGroupId(int gid) {
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.sessionId = gid;
		GroupBean groupBean = GroupCacheManager.getInstance().getGroup(gid);
		// Group type 0 maps to contact type 2 and any other group type to 3. When the group is not
		// in GroupCacheManager, the type is left as the no-arg constructor set it.
		if (groupBean != null) {
			if (groupBean.type == 0)
				chatContactBean.type = 2;
			else
				chatContactBean.type = 3;
		}
		this.addContact(chatContactBean);
		return chatContactBean;
	}

	private void needInitExecutor() {
		if (mThreadpool == null) {
			synchronized (ChatContactData.class) {
				// Creates a one-thread pool with thread priority 5 and a FIFO task queue; later
				// calls find it set and reuse it.
				mThreadpool = DefaultConfigurationFactory.createExecutor(1, 5, QueueProcessingType.FIFO);
			}

		}

	}

	public ChatContactBean addContactByDepartId(int departid, int ccuserid) {
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.sessionId = departid;
		chatContactBean.ccuserid = ccuserid;
		// Department chats are stored as type 4, with ccuserid kept alongside the department id.
		chatContactBean.type = 4;
		this.addContact(chatContactBean);
		return chatContactBean;
	}

	public ChatContactBean deleteContactByGroup(int gid) {
		// Builds a bean carrying only sessionId and type, which removeContact passes as the key to
		// the DAO, the list lookup and MsgQueue.
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.sessionId = gid;
		chatContactBean.type = 2;
		this.removeContact(chatContactBean);
		return chatContactBean;
	}

	public ChatContactBean deleteContactByDiscussion(int gid) {
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.sessionId = gid;
		chatContactBean.type = 3;
		this.removeContact(chatContactBean);
		return chatContactBean;
	}

	/**
	 * 删除联系人
	 * 
	 * @param chatContactBean
	 */
	public void removeContact(ChatContactBean chatContactBean) {
		// Order: database row, then list entry, then queued messages, then the notification for
		// the contact's type.
		DaoFactory.getInstance().getChatContactDao().deleteContact(chatContactBean);
		if (chatContactList != null && chatContactList.contains(chatContactBean))
			chatContactList.remove(chatContactBean);
		MsgQueue.getInstance().clear(chatContactBean);
		// Types 1 to 4 and 7 share the chat notification, while 5 and 6 each have their own. Type
		// 9 also marks stored push messages read by contactName. Any other type, such as the type
		// 8 prompt, cancels nothing.
		switch (chatContactBean.type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
			NotificationMsg.getInstance().cancelChatNotify();
			break;
		case 5:
			NotificationMsg.getInstance().cancelSysMsgNotify();
			break;
		case 6:
			NotificationMsg.getInstance().cancelNoticeMsgNotify();
			break;
		case 9:
			NotificationMsg.getInstance().cancelPushNotify();
			PushMessageCom.setAllReadMessageByType(chatContactBean.contactName);
			break;

		default:
			break;
		}
	}

	/**
	 * 清除联系列表
	 */
	public void clear() {
		// Removes every stored row. The in-memory list is emptied but kept non-null, so
		// getChatContacts returns an empty list afterwards.
		DaoFactory.getInstance().getChatContactDao().deleteAllContact();
		if (chatContactList != null) {
			chatContactList.clear();
		}

	}

	/**
	 * 删除系统消息
	 */
	public void deleteSysContact() {
		ChatContactBean chatContactBean = new ChatContactBean();
		// A type 5 key lets removeContact drop the system message entry and cancel the system
		// message notification.
		chatContactBean.type = 5;
		this.removeContact(chatContactBean);
	}

	/**
	 * 删除通知消息
	 */
	public void deleteNoticeContact() {
		ChatContactBean chatContactBean = new ChatContactBean();
		chatContactBean.type = 6;
		this.removeContact(chatContactBean);
	}
}
