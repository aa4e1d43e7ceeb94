/*
 * Carries IM state events from the IM layer to the screens as in-app broadcasts. The static
 * sendBroadcast variants pack a state code with optional param, userkey and object extras, and
 * send only once the application context exists. A registered instance unpacks them in onReceive,
 * and dispatchState routes each code to one method of one of the two callback interfaces. Each
 * code goes to only one interface, so a receiver must set both handlers to hear everything.
 * Register and unregister with the same context.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;

import java.io.Serializable;

/**
 * IM状态广播的收发
 * 
 * IM事件处理完后用 sendBroadcast 系列方法发出广播（action SIMBA_BROAD_ACTION_IM，extra "state" 为下面的代码，
 * "param" 为字符串参数，"userkey" 为请求的key，"object" 为附带的对象），
 * 界面和服务用本类注册接收，按代码回调 AotImCallStateBackHandle / AotImUserMsgCallStateBackHandle。
 */
public class AotImCallReceiverHandle extends BroadcastReceiver {

	private static final String TAG = "AotImCallReceiverHandle";

	/**
	 * Extra keys shared by the senders and onReceive; a state sent without param arrives with a
	 * null param and userKey 0.
	 */
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_PARAM = "param";
	public static final String EXTRA_USERKEY = "userkey";
	public static final String EXTRA_OBJECT = "object";

	/** 获取服务端配置失败 */
	public static final int CONFIG_FAIL = 1;
	/** 认证失败（帐号或密码错误） */
	public static final int AUTH_FAIL = 2;
	/** 登录失败 */
	public static final int LOGIN_FAIL = 3;
	/** 登录成功 */
	public static final int LOGIN_SUCCEE = 4;
	/** 加载公司信息成功 */
	public static final int LOAD_COMPANY_SUCCEE = 5;
	/** 加载公司信息失败 */
	public static final int LOAD_COMPANY_FAIL = 6;
	/** 组织结构没有新版本 */
	public static final int NO_NEW_ORG_VERSION = 7;
	/** 被强制下线 */
	public static final int FORCE_OUT = 8;
	/** 连接断开 */
	public static final int LOGIN_DISCONNECT = 9;
	/** 加载公司信息结束 */
	public static final int LOAD_COMPANY_FINISH = 11;
	/** 加载公司信息开始 */
	public static final int LOAD_COMPANY_START = 12;
	/** 个人信息已刷新（含群组列表） */
	public static final int REFRESH_USER_DATA = 16;
	/**
	 * Failure counterpart of REFRESH_USER_DATA, dispatched with no arguments.
	 */
	public static final int REFRESH_USER_DATA_FAIL = 17;
	/** 群成员已刷新 */
	public static final int REFRESH_GROUP_MEMBER = 18;
	/**
	 * Failure counterpart of REFRESH_GROUP_MEMBER, dispatched with no arguments.
	 */
	public static final int REFRESH_GROUP_MEMBER_FAIL = 19;
	/** 用户信息已刷新，param 为用户id */
	public static final int REFRESH_USER_INFO = 20;
	/**
	 * refreshUserInfoFail gets only the userkey extra, so send this code with
	 * sendBroadcastByUserKey or the three-argument sendBroadcast.
	 */
	public static final int REFRESH_USER_INFO_FAIL = 21;
	/** 群资料已刷新 */
	public static final int REFRESH_GROUP_INFO = 22;
	/**
	 * Failure counterpart of REFRESH_GROUP_INFO, dispatched with no arguments.
	 */
	public static final int REFRESH_GROUP_INFO_FAIL = 23;
	/** 创建讨论组成功，param 为讨论组id */
	public static final int CREATE_DISCUSSION_SUCCEE = 24;
	/**
	 * createDiscussionFail takes no arguments, so any param sent with this code is dropped.
	 */
	public static final int CREATE_DISCUSSION_FAIL = 25;
	/** 创建群成功，param 为群id */
	public static final int CREATE_GROUP_SUCCEE = 26;
	/**
	 * Like CREATE_DISCUSSION_FAIL, this is reported with no arguments.
	 */
	public static final int CREATE_GROUP_FAIL = 27;
	/** 删除好友分组成功，param 为分组id */
	public static final int DELETE_FRIEND_GROUP_SUCCEE = 28;
	/**
	 * The group id is not passed on; deleteFriendGroupFail takes no arguments.
	 */
	public static final int DELETE_FRIEND_GROUP_FAIL = 29;
	/** 退出群组，param 为群id */
	public static final int QUIT_GROUP = 30;
	/** 修改个人信息成功 */
	public static final int MODIFY_MY_USERINFO_OK = 32;
	/**
	 * Routed to the user-message handler, not the state handler.
	 */
	public static final int MODIFY_MY_USERINFO_FAIL = 33;
	/** 修改好友备注 */
	public static final int MODIFY_FRIEND_MEMO_OK = 34;
	/**
	 * Also routed to the user-message handler.
	 */
	public static final int MODIFY_FRIEND_MEMO_FAIL = 35;
	/** 取得管理员权限信息 */
	public static final int GET_MANAGER_RIGHT = 45;
	/** 用户在线状态变化，param 为用户id */
	public static final int USER_STATUS_CHANGE = 48;
	/** 收到聊天消息 */
	public static final int RECEIVE_CHAT_MSG = 256;
	/** 收到系统消息 */
	public static final int RECEIVE_SYS_MSG = 257;
	/** 好友头像变化 */
	public static final int MODIFY_FRIEND_FACE_OK = 258;
	/**
	 * Shares modifyFriendFace with MODIFY_FRIEND_FACE_OK; this code passes false.
	 */
	public static final int MODIFY_FRIEND_FACE_FAIL = 259;
	/** 收到通知 */
	public static final int RECEIVE_NOTICE_MSG = 260;
	/** 文件下载，param 为文件地址 */
	public static final int FILE_DOWNLOAD_SUCCEE = 261;
	/**
	 * param is passed on unchanged to fileDownloadFail, so it is null if the sender left it out.
	 */
	public static final int FILE_DOWNLOAD_FAIL = 262;
	/** 好友分组已刷新 */
	public static final int REFRESH_FRIEND_GROUP = 263;
	/**
	 * Failure counterpart of REFRESH_FRIEND_GROUP, dispatched with no arguments.
	 */
	public static final int REFRESH_FRIEND_GROUP_FAIL = 264;
	/** 添加好友，param 为用户id */
	public static final int ADD_FRIEND = 265;
	/** 删除好友，param 为用户id */
	public static final int DELETE_FRIEND = 266;
	/** 消息发送结果，object 为消息 */
	public static final int SEND_MSG_SUCCEE = 267;
	/**
	 * The message comes from the object extra and is null when that extra is missing or is not a
	 * SimbaChatMessage.
	 */
	public static final int SEND_MSG_FAIL = 268;
	/** 客户端有新版本 */
	public static final int CLIENT_VERSION_UPDATE = 2561;
	/** 心跳 */
	public static final int HEART = 10000;

	/**
	 * Receives every code routed to h in dispatchState; while it is null, those codes are dropped.
	 */
	private AotImCallStateBackHandle mAotImCallStateBackHandle;

	/**
	 * Receives the profile, memo, face, notice, download, send-result and manager-right codes;
	 * while it is null, those are dropped.
	 */
	private AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;

	/**
	 * Prevents registering twice and prevents unregistering a receiver that was never registered,
	 * which Android rejects with IllegalArgumentException.
	 */
	private boolean isRegistered = false;

	/**
	 * Both handlers start null, so set them before registering or early broadcasts are ignored.
	 */
	public AotImCallReceiverHandle() {
		super();
	}

	public void setAotImCallStateBackHandle(AotImCallStateBackHandle handle) {
		this.mAotImCallStateBackHandle = handle;
	}

	public void setAotImUserMsgCallStateBackHandle(AotImUserMsgCallStateBackHandle handle) {
		this.mAotImUserMsgCallStateBackHandle = handle;
	}

	/**
	 * 注册接收；已注册时不重复注册
	 */
	public void registerReceive(Context context) {
		if (context == null || isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
		// From Android 13 the not-exported flag keeps broadcasts from other apps out, while this
		// app's own broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
		isRegistered = true;
	}

	public void unRegisterReceive(Context context) {
		if (context == null || !isRegistered) {
			return;
		}
		// Cleared before unregistering, so a failed unregister is only logged and is not retried.
		isRegistered = false;
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			SimbaLog.e(TAG, "unRegisterReceive:" + e.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !SimbaConfiguration.SIMBA_BROAD_ACTION_IM.equals(intent.getAction())) {
			return;
		}
		// A missing state reads as -1, which matches no case; a missing userkey reads as 0.
		int state = intent.getIntExtra(EXTRA_STATE, -1);
		String param = intent.getStringExtra(EXTRA_PARAM);
		int userKey = intent.getIntExtra(EXTRA_USERKEY, 0);
		Serializable object = intent.getSerializableExtra(EXTRA_OBJECT);
		// Handler exceptions are caught and printed, so a failing callback does not throw out of
		// onReceive.
		try {
			dispatchState(state, param, userKey, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dispatchState(int state, String param, int userKey, Serializable object) {
		// Each handler is read once into a local, so every case tests and calls the same
		// reference.
		AotImCallStateBackHandle h = mAotImCallStateBackHandle;
		AotImUserMsgCallStateBackHandle u = mAotImUserMsgCallStateBackHandle;
		// Converted once for every state. Cases that take an id, such as ADD_FRIEND or QUIT_GROUP,
		// pass this value; the rest ignore it.
		int intParam = RegexUtils.getInt(param);
		switch (state) {
		case CONFIG_FAIL:
			if (h != null) h.configFail();
			break;
		case AUTH_FAIL:
			if (h != null) h.authFail();
			break;
		case LOGIN_FAIL:
			if (h != null) h.loginFail();
			break;
		case LOGIN_SUCCEE:
			if (h != null) h.loginSuccee();
			break;
		case LOAD_COMPANY_SUCCEE:
			if (h != null) h.loadCompanySuccee();
			break;
		case LOAD_COMPANY_FAIL:
			if (h != null) h.loadCompanyFail();
			break;
		case NO_NEW_ORG_VERSION:
			if (h != null) h.noNewOrgVersion();
			break;
		case FORCE_OUT:
			if (h != null) h.forceOut();
			break;
		case LOGIN_DISCONNECT:
			if (h != null) h.loginDisconnect();
			break;
		case LOAD_COMPANY_FINISH:
			if (h != null) h.loadCompanyFinish();
			break;
		case LOAD_COMPANY_START:
			if (h != null) h.loadCompanyStart();
			break;
		case REFRESH_USER_DATA:
			if (h != null) h.refreshUserData();
			break;
		case REFRESH_USER_DATA_FAIL:
			if (h != null) h.refreshUserDataFail();
			break;
		case REFRESH_GROUP_MEMBER:
			if (h != null) h.refreshGroupMember();
			break;
		case REFRESH_GROUP_MEMBER_FAIL:
			if (h != null) h.refreshGroupMemberFail();
			break;
		case REFRESH_USER_INFO:
			// Needs both extras: the user id from param and the request key from userkey, as sent
			// by sendBroadcast(state, param, userKey).
			if (h != null) h.refreshUserInfo(intParam, userKey);
			break;
		case REFRESH_USER_INFO_FAIL:
			if (h != null) h.refreshUserInfoFail(userKey);
			break;
		case REFRESH_GROUP_INFO:
			if (h != null) h.refreshGroupInfo();
			break;
		case REFRESH_GROUP_INFO_FAIL:
			if (h != null) h.refreshGroupInfoFail();
			break;
		case CREATE_DISCUSSION_SUCCEE:
			// Same pairing as REFRESH_USER_INFO: the new discussion id comes in param and the
			// request key in userkey.
			if (h != null) h.createDiscussionSuccee(intParam, userKey);
			break;
		case CREATE_DISCUSSION_FAIL:
			if (h != null) h.createDiscussionFail();
			break;
		case CREATE_GROUP_SUCCEE:
			if (h != null) h.createGroupSuccee(intParam, userKey);
			break;
		case CREATE_GROUP_FAIL:
			if (h != null) h.createGroupFail();
			break;
		case DELETE_FRIEND_GROUP_SUCCEE:
			if (h != null) h.deleteFriendGroupSuccee(intParam);
			break;
		case DELETE_FRIEND_GROUP_FAIL:
			if (h != null) h.deleteFriendGroupFail();
			break;
		case QUIT_GROUP:
			if (h != null) h.quitGroup(intParam);
			break;
		case MODIFY_MY_USERINFO_OK:
			if (u != null) u.modifyMyUserInfoOk();
			break;
		case MODIFY_MY_USERINFO_FAIL:
			if (u != null) u.modifyMyUserInfoFail();
			break;
		case MODIFY_FRIEND_MEMO_OK:
			if (u != null) u.modifyFriendMemoOk();
			break;
		case MODIFY_FRIEND_MEMO_FAIL:
			if (u != null) u.modifyFriendMemoFail();
			break;
		case GET_MANAGER_RIGHT:
			if (u != null) u.getManagerRight();
			break;
		case USER_STATUS_CHANGE:
			if (h != null) h.userStatusChange(intParam);
			break;
		case RECEIVE_CHAT_MSG:
			if (h != null) h.receiveChatMsg();
			break;
		case RECEIVE_SYS_MSG:
			if (h != null) h.receiveSysMsg();
			break;
		case MODIFY_FRIEND_FACE_OK:
			// Both face codes end in one callback, told apart by the boolean.
			if (u != null) u.modifyFriendFace(true);
			break;
		case MODIFY_FRIEND_FACE_FAIL:
			if (u != null) u.modifyFriendFace(false);
			break;
		case RECEIVE_NOTICE_MSG:
			if (u != null) u.receiveNoticeMsg();
			break;
		case FILE_DOWNLOAD_SUCCEE:
			if (u != null) u.fileDownloadSuccee(param);
			break;
		case FILE_DOWNLOAD_FAIL:
			if (u != null) u.fileDownloadFail(param);
			break;
		case REFRESH_FRIEND_GROUP:
			if (h != null) h.refreshFriendGroup();
			break;
		case REFRESH_FRIEND_GROUP_FAIL:
			if (h != null) h.refreshFriendGroupFail();
			break;
		case ADD_FRIEND:
			if (h != null) h.addFriend(intParam);
			break;
		case DELETE_FRIEND:
			if (h != null) h.deleteFriend(intParam);
			break;
		case SEND_MSG_SUCCEE:
			// The instanceof guard gives the handler null for a wrong or absent object instead of
			// throwing ClassCastException.
			if (u != null) u.sendMsgSuccee(object instanceof SimbaChatMessage ? (SimbaChatMessage) object : null);
			break;
		case SEND_MSG_FAIL:
			if (u != null) u.sendMsgFail(object instanceof SimbaChatMessage ? (SimbaChatMessage) object : null);
			break;
		case CLIENT_VERSION_UPDATE:
			if (h != null) h.clientVersionUpdate();
			break;
		case HEART:
			if (h != null) h.heart();
			break;
		// Unknown codes, including -1 for a missing state, do nothing.
		default:
			break;
		}
	}

	/**
	 * 发出广播；应用尚未初始化时不发
	 */
	private static void send(Intent intent) {
		// Broadcasts raised before the application context is set are dropped, not queued.
		Context context = SimbaApplication.mContext;
		if (context == null) {
			return;
		}
		intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Only the state is sent, so receivers see a null param, userKey 0 and no object.
	 */
	public static void sendBroadcast(int state) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_STATE, state);
		send(intent);
	}

	public static void sendBroadcast(int state, String param) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_STATE, state);
		intent.putExtra(EXTRA_PARAM, param);
		send(intent);
	}

	/**
	 * 附带一个对象：可序列化的对象原样放入 "object"，同时把它的字符串形式作为 "param"
	 */
	public static void sendBroadcast(int state, Object object) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_STATE, state);
		if (object != null) {
			// Example: the Integer 42 sends param "42" and, being Serializable, object 42. A
			// non-Serializable object travels only as its string.
			intent.putExtra(EXTRA_PARAM, String.valueOf(object));
			if (object instanceof Serializable) {
				intent.putExtra(EXTRA_OBJECT, (Serializable) object);
			}
		}
		send(intent);
	}

	public static void sendBroadcast(int state, String param, int userKey) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_STATE, state);
		intent.putExtra(EXTRA_PARAM, param);
		intent.putExtra(EXTRA_USERKEY, userKey);
		send(intent);
	}

	/**
	 * Behaves the same as the two-argument sendBroadcast.
	 */
	public static void sendBroadcastByParam(int state, String param) {
		sendBroadcast(state, param);
	}

	/**
	 * No param is set, so receivers get a null param and whatever RegexUtils.getInt makes of null.
	 */
	public static void sendBroadcastByUserKey(int state, int userKey) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_STATE, state);
		intent.putExtra(EXTRA_USERKEY, userKey);
		send(intent);
	}

	/**
	 * IM登录、数据刷新等状态的回调
	 */
	public interface AotImCallStateBackHandle {
		/** 有消息发来 */
		public void receiveChatMsg();

		/** 登录成功 */
		public void loginSuccee();

		/** 登录失败 */
		public void loginFail();

		/** 加载公司信息成功 */
		public void loadCompanySuccee();

		/** 加载公司信息失败 */
		public void loadCompanyFail();

		/** 刷新好友组成功 */
		public void refreshFriendGroup();

		/** 刷新好友组失败 */
		public void refreshFriendGroupFail();

		/** 刷新用户信息 */
		public void refreshUserData();

		/** 刷新用户信息失败 */
		public void refreshUserDataFail();

		/** 刷新群组成员 */
		public void refreshGroupMember();

		/** 刷新群组成员失败 */
		public void refreshGroupMemberFail();

		/** 好友的状态发生变化 */
		public void userStatusChange(int userid);

		/** 被踢出 */
		public void forceOut();

		/** 获取配置文件失败 */
		public void configFail();

		/** 认证失败 */
		public void authFail();

		/** 获取用户信息失败 */
		public void refreshUserInfoFail(int userkey);

		/** 获取用户信息成功 */
		public void refreshUserInfo(int userid, int userkey);

		/** 创建讨论组成功 */
		public void createDiscussionSuccee(int gid, int userKey);

		/** 创建讨论组失败 */
		public void createDiscussionFail();

		/** 接收系统消息 */
		public void receiveSysMsg();

		/** 添加好友 */
		public void addFriend(int userid);

		/** 删除好友 */
		public void deleteFriend(int userid);

		/** 加载公司信息开始 */
		public void loadCompanyStart();

		/** 加载公司信息结束 */
		public void loadCompanyFinish();

		/** 创建群成功 */
		public void createGroupSuccee(int gid, int userKey);

		/** 创建群失败 */
		public void createGroupFail();

		/** 删除好友分组成功 */
		public void deleteFriendGroupSuccee(int fgid);

		/** 删除好友分组失败 */
		public void deleteFriendGroupFail();

		/** 退出群组 */
		public void quitGroup(int gid);

		/** 心跳 */
		public void heart();

		/** 组织结构没有新版本 */
		public void noNewOrgVersion();

		/** 连接断开 */
		public void loginDisconnect();

		/** 客户端有新版本 */
		public void clientVersionUpdate();

		/** 刷新群资料失败 */
		public void refreshGroupInfoFail();

		/** 刷新群资料 */
		public void refreshGroupInfo();
	}

	/**
	 * 个人资料修改、通知、文件下载、消息发送等结果的回调
	 */
	public interface AotImUserMsgCallStateBackHandle {
		/** 修改个人信息成功 */
		public void modifyMyUserInfoOk();

		/** 修改个人信息失败 */
		public void modifyMyUserInfoFail();

		/** 修改好友备注成功 */
		public void modifyFriendMemoOk();

		/** 修改好友备注失败 */
		public void modifyFriendMemoFail();

		/** 好友头像变化 */
		public void modifyFriendFace(boolean bool);

		/** 收到通知 */
		public void receiveNoticeMsg();

		/** 文件下载成功 */
		public void fileDownloadSuccee(String url);

		/** 文件下载失败 */
		public void fileDownloadFail(String url);

		/** 消息发送失败 */
		public void sendMsgFail(SimbaChatMessage msg);

		/** 消息发送成功 */
		public void sendMsgSuccee(SimbaChatMessage msg);

		/** 取得管理员权限信息 */
		public void getManagerRight();
	}
}
