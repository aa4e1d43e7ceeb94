/*
 * Drives the login chain and the IM connection state from system events. update dispatches each
 * EvCode to one handler, and any exception or error a handler throws is printed and dropped.
 * setLogin stores the credentials, and later steps read them under the instance lock. Each
 * successful step advances ImLoginStatusManager and sends the next request, while failures go
 * through endLogin plus a broadcast. mLoginReported records whether the user-data step saw an
 * offline login in progress; onImRegOk broadcasts LOGIN_SUCCEE itself only when the flag is unset.
 * The config event also saves server addresses and resumes a login that started before the config
 * arrived.
 */
package cn.calnotra.im.aotimevent.observer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.OfflineMsgGetStatusCache;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImEntDepSynCom;
import cn.calnotra.im.com.AotImGroupSynCom;
import cn.calnotra.im.com.AotImUserSyncCom;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.constant.AotImUrlConstant;
import cn.calnotra.im.parsexml.XmlParseBase;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * 系统事件观察者：登录过程和IM连接状态
 * 
 * 登录链：AotImCom.login 记下帐号密码（setLogin）→ 取得服务端配置（27028）→ LgsGetNbr →
 * 取得号码（27029）→ LgsAuth（密码）→ 认证通过（27030）→ LgsGetUserData →
 * 个人信息（27031，由 UserAotImEventObserver 解析并发送 ImsLogin）→ IM注册成功（27130）。
 * 注册成功后订阅好友、群组、部门消息，读取离线消息。
 * 任何一步失败都结束本次登录，并用 AotImCallReceiverHandle 的代码通知界面。
 */
public class SysAotImEventObserver implements AotImEventObserver {

	private static final String TAG = SysAotImEventObserver.class.getName();

	/**
	 * 服务端配置中的地址项，按同名的设置项保存（代码用这些名字读取）
	 */
	private static final String[] CONFIG_KEYS = new String[] {
			AotImUrlConstant.WEB_SERVER_URL_PATH,
			AotImUrlConstant.MEDIAX_URL,
			AotImUrlConstant.VOIP_PATH,
			AotImUrlConstant.STUN_PATH,
			AotImUrlConstant.UPLOAD_FILE_PATH,
			AotImUrlConstant.UPLOAD_FACEFILE_PATH,
			AotImUrlConstant.SPACE_SERVER_URL,
			AotImUrlConstant.NOTICE_URL,
			AotImUrlConstant.FEEDBACK_SERVER_URL,
			AotImUrlConstant.BUG_FEEDBACK,
			AotImUrlConstant.EOS_SERVICE_PATH,
			AotImUrlConstant.MOBILE_APPCENTER_URL,
			AotImUrlConstant.PC_SYNOPSIS_URL,
			AotImUrlConstant.EMBEDED_SERVICE_PATH,
			AotImUrlConstant.DISCOVERY_ADD_URL,
			AotImUrlConstant.EMBEDED_NOTICE_SERVLET_PATH,
			AotImUrlConstant.COMMON_UPLOAD_FILE_URL,
			AotImUrlConstant.MOBILE_MAIN_TAB_ORDER,
			AotImUrlConstant.ANDROID_NEW_VERSION,
			AotImUrlConstant.ANDROID_MIN_VERSION,
			AotImUrlConstant.HDCOMM_DOWNLOAD_ANDROID,
			AotImUrlConstant.SIMBA_CONFERENCE_URL,
			AotImUrlConstant.VIDEO_MEETTING_URL,
			AotImUrlConstant.APPCENTER_CUSTOMIZATION_URL,
			"voip_domain" };

	/**
	 * Guarded by this object's lock: setLogin writes it, and onGetConfig reads it inside
	 * synchronized(this).
	 */
	private String mUserName;

	/**
	 * Read only in onGetNbr and passed to loginByPassWord. An empty value ends the login as an
	 * authentication failure.
	 */
	private String mPassword;

	/** 本次登录是否已经在 27031 报告过登录成功 */
	private boolean mLoginReported = false;

	@Override
	public void update(AotImEvent event) {
		if (event == null) {
			return;
		}
		// A handler that throws leaves the login state exactly as it was at the throw; nothing is
		// rolled back here.
		try {
			switch (event.EvCode) {
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_CONNECTION_ERR:
				onLoginConnectionErr(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_CONFIG:
				onGetConfig(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_NBR:
				onGetNbr(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_AUTH:
				onAuth(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_LGS_GET_USERDATA:
				onGetUserData(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_FORCE_OUT:
				onForceOut(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_REG_ERR:
				onImRegErr(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_REG_OK:
				onImRegOk(event);
				break;
			case AotImCmdConstant.AOT_MSG_IM2UI_IM_DISCNNT:
				onImDisconnect(event);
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

	/**
	 * 记下登录用的帐号和密码，开始一次登录。
	 * 已登录且在线时只记帐号；上次登录失败（16）的状态退回可以登录（4）。
	 */
	public synchronized void setLogin(String userName, String password) {
		this.mUserName = userName;
		this.mPassword = password;
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		// The FAIL status is reset before the next check. For example, FAIL becomes READY, so
		// onGetConfig can later take the loginByUserName path.
		if (manager.getLoginStatus() == ImLoginStatusManager.LOGIN_STATUS_FAIL) {
			manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_READY);
		}
		// When already logged in and online, only the credentials are stored, and no login is
		// marked as in progress.
		if (manager.getLoginStatus() == ImLoginStatusManager.LOGIN_STATUS_LOGIN && AotImCom.getInstance().isOnLine()) {
			return;
		}
		// The flag is reset only when no login is underway, so calling setLogin again during a
		// login keeps a flag already set.
		if (!manager.isLoginIng()) {
			mLoginReported = false;
		}
		manager.setLoginIng(true);
	}

	/**
	 * 结束本次登录：停在中间步骤的登录状态退回可以登录
	 */
	private void endLogin() {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		manager.setLoginIng(false);
		int status = manager.getLoginStatus();
		// Any other status, such as LOGIN or READY, is left unchanged. For example, endLogin after
		// the status reached LOGIN keeps LOGIN.
		if (status == ImLoginStatusManager.LOGIN_STATUS_GET_NBR || status == ImLoginStatusManager.LOGIN_STATUS_AUTH
				|| status == ImLoginStatusManager.LOGIN_STATUS_GET_USERDATA) {
			manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_READY);
		}
	}

	/**
	 * 服务端配置（27028）。
	 * 正文为 &lt;recordset&gt;&lt;record key="配置项名" value="值"/&gt;...&lt;/recordset&gt;（每项一个 record），
	 * 也可以是 &lt;record 配置项名="值" .../&gt;（一个 record 的每个属性是一项）；配置项名如 web_server_url、
	 * embeded_service_url、upload_for_mobile、voip_addr、stun_addr，见 AotImUrlConstant；
	 * 正文里没有的项再用 IMDReadServerConfigString 向类库读取。
	 * 成功后标记配置已取得，并继续进行中的登录（发送 LgsGetNbr）。
	 */
	private void onGetConfig(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		if (event.Ret != 0) {
			SimbaLog.e(TAG, "获取服务端配置失败 Ret=" + event.Ret);
			// loginIng is read before endLogin clears it, so CONFIG_FAIL is broadcast only when a
			// login was actually underway.
			boolean loginIng = manager.isLoginIng();
			manager.clearInitConfigStatus();
			endLogin();
			if (loginIng) {
				AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.CONFIG_FAIL);
			}
			return;
		}

		// The body is saved before the success flag is set, so anything that checks the flag after
		// this point finds the addresses already stored.
		saveServerConfig(AotImCom.getInstance().getImPktRowBodyCopy(event));
		manager.setInitConfigSuccee(true);
		SimbaLog.v(TAG, "获取服务端配置成功");

		// 配置取得前调用的 AotImCom.login 只记下了帐号，这里接着登录
		String userName;
		synchronized (this) {
			userName = mUserName;
		}
		// Resumes only when there is a user name and a login in progress. LOGIN while offline
		// calls loginStatus(0), and READY starts the number request. Any mid-chain status, such as
		// AUTH, does nothing here.
		if (!TextUtil.isEmpty(userName) && manager.isLoginIng()) {
			int status = manager.getLoginStatus();
			if (status == ImLoginStatusManager.LOGIN_STATUS_LOGIN) {
				if (!AotImCom.getInstance().isOnLine()) {
					AotImCom.getInstance().loginStatus(0);
				}
			} else if (status == ImLoginStatusManager.LOGIN_STATUS_READY) {
				manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_GET_NBR);
				AotImCom.getInstance().loginByUserName(userName);
			}
		}
	}

	/**
	 * 把服务端配置的地址写入设置：语音服务器地址写入 voip_proxy，STUN 地址写入 stun，其余按原名保存；空值不覆盖
	 */
	private void saveServerConfig(String xml) {
		HashMap<String, String> config = new HashMap<String, String>();
		Element recordset = XmlParseBase.getRecordNode(xml);
		List<Element> records = XmlParseBase.getRecords(recordset);
		// When the root has no record children, the root itself is treated as the single record,
		// so its attributes become the entries. A null root leaves the map empty, and every value
		// then comes from the library.
		if (records.size() == 0 && recordset != null) {
			records.add(recordset);
		}
		for (Element record : records) {
			// In the key/value form, the record's other attributes are ignored.
			if (record.hasAttribute("key") && record.hasAttribute("value")) {
				// 每项一个 record 的形式
				config.put(record.getAttribute("key"), record.getAttribute("value"));
				continue;
			}
			NamedNodeMap attrs = record.getAttributes();
			// In the attribute form every attribute enters the map, but only the names in
			// CONFIG_KEYS are saved below.
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				config.put(attr.getName(), attr.getValue());
			}
		}

		for (String key : CONFIG_KEYS) {
			String value = config.get(key);
			if (TextUtil.isEmpty(value)) {
				value = AotImCom.getInstance().IMDReadServerConfigString(key, "");
			}
			// When both the body and the library give an empty value, the key is skipped and its
			// earlier setting is kept.
			if (TextUtil.isEmpty(value)) {
				continue;
			}
			value = value.trim();
			// Every key, including the VoIP and STUN ones, is stored under its own name; the three
			// VoIP keys are also passed to SimbaVoipUtils.
			SharePrefs.set(SimbaApplication.mContext, key, value);
			if (AotImUrlConstant.VOIP_PATH.equals(key)) {
				SimbaVoipUtils.setVoipProxy(value);
			} else if (AotImUrlConstant.STUN_PATH.equals(key)) {
				SimbaVoipUtils.setStun(value);
			} else if ("voip_domain".equals(key)) {
				SimbaVoipUtils.setDomain(value);
			}
			SimbaLog.v(TAG, String.format("服务端配置 %s=%s", key, value));
		}
	}

	/**
	 * 取得号码（27029）：发送认证请求（LgsAuth 的参数为密码）；号码取不到按帐号密码错误处理
	 */
	private void onGetNbr(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		// A reply that arrives when no login is in progress, for example after endLogin, is
		// ignored.
		if (!manager.isLoginIng()) {
			return;
		}
		String password;
		synchronized (this) {
			password = mPassword;
		}
		// A non-zero Ret and an empty password both end the login with AUTH_FAIL.
		if (event.Ret == 0 && !TextUtil.isEmpty(password)) {
			manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_AUTH);
			AotImCom.getInstance().loginByPassWord(password);
		} else {
			SimbaLog.e(TAG, "获取号码失败 Ret=" + event.Ret);
			endLogin();
			AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.AUTH_FAIL);
		}
	}

	/**
	 * 认证结果（27030）：通过后获取个人信息
	 */
	private void onAuth(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		if (!manager.isLoginIng()) {
			return;
		}
		if (event.Ret == 0) {
			manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_GET_USERDATA);
			// When the user-data request cannot be sent, the failure is reported as LOGIN_FAIL,
			// not AUTH_FAIL.
			if (!AotImCom.getInstance().getUserData()) {
				endLogin();
				AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.LOGIN_FAIL);
			}
		} else {
			SimbaLog.e(TAG, "认证失败 Ret=" + event.Ret);
			endLogin();
			AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.AUTH_FAIL);
		}
	}

	/**
	 * 个人信息（27031）：解析由 UserAotImEventObserver 完成（本观察者先于它收到事件，
	 * 它在离线且登录进行中时发送 ImsLogin）。成功时记下已报告登录成功；
	 * 失败时结束登录，首次登录失败可以重新登录。
	 */
	private void onGetUserData(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		if (event.Ret == 0) {
			synchronized (this) {
				// The flag is set only while a login is in progress and the client is still
				// offline, which is the case in which a 27130 is expected next.
				if (manager.isLoginIng() && !AotImCom.getInstance().isOnLine()) {
					mLoginReported = true;
				}
			}
			// 已在线时不会再发 ImsLogin，也就没有 27130，登录到此结束
			if (manager.isLoginIng() && AotImCom.getInstance().isOnLine()) {
				manager.setLoginIng(false);
			}
		} else if (manager.isLoginIng()) {
			manager.setLoginIng(false);
			if (manager.isFirstLogin()) {
				manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_READY);
			}
		}
	}

	/**
	 * 登录过程中连接断开（27027）
	 */
	private void onLoginConnectionErr(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		boolean loginIng = manager.isLoginIng();
		// Config status is cleared only when the config was never obtained, so a connection error
		// later in the chain keeps the saved config.
		if (!manager.IsInitConfigSuccee()) {
			manager.clearInitConfigStatus();
		}
		endLogin();
		if (loginIng) {
			AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.LOGIN_DISCONNECT);
		}
	}

	/**
	 * 帐号在其他设备登录，被强制下线（27128）：关闭自动登录，以免心跳又把对方挤下线；
	 * 回到登录页，显示被踢下线的对话框
	 */
	private void onForceOut(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		// State is reset and FORCE_OUT is broadcast on the calling thread, before the UI work
		// posted below runs.
		manager.setLoginIng(false);
		manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_READY);
		ImGroupRegisterManager.getInstance().clear();
		SharePrefs.setAutoLogin(SimbaApplication.mContext, false);
		AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.FORCE_OUT);
		ChatContactData.getInstance().initChatContacts();
		// The toast and the activity launch are posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.display(SimbaApplication.mContext, "您的帐号已在其他设备登录，已被迫下线");
				// 回到登录页，显示被踢下线的提示（LoginActivity.FACEOUT）
				StackManager.clear();
				Intent intent = new Intent(SimbaApplication.mContext, LoginActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(LoginActivity.PARAM, LoginActivity.FACEOUT);
				SimbaApplication.mContext.startActivity(intent);
			}
		});
	}

	/**
	 * IM注册失败（27129）
	 */
	private void onImRegErr(AotImEvent event) {
		SimbaLog.e(TAG, "IM注册失败 Ret=" + event.Ret);
		// Clearing the flag means a later 27130 broadcasts LOGIN_SUCCEE itself. Unlike endLogin,
		// the login status is not changed here.
		synchronized (this) {
			mLoginReported = false;
		}
		ImLoginStatusManager.getInstance().setLoginIng(false);
		AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.LOGIN_FAIL);
	}

	/**
	 * 连接断开（27131）：订阅失效，重新登录后重新订阅；心跳会自动重连
	 */
	private void onImDisconnect(AotImEvent event) {
		// The login status is left as it was. If it stays LOGIN, a later resume in onGetConfig
		// takes the loginStatus(0) path rather than the full chain.
		ImLoginStatusManager.getInstance().setLoginIng(false);
		ImGroupRegisterManager.getInstance().clear();
		ChatContactData.getInstance().initChatContacts();
		AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.LOGIN_DISCONNECT);
	}

	/**
	 * IM注册成功（27130）：订阅好友、群组、讨论组、部门消息，获取好友列表、本人其他设备，
	 * 读取单聊、群组、部门的离线消息（结果见各同步消息观察者）
	 */
	private void onImRegOk(AotImEvent event) {
		ImLoginStatusManager manager = ImLoginStatusManager.getInstance();
		boolean reported;
		// The flag is read and cleared under the lock, so each registration uses it only once.
		synchronized (this) {
			reported = mLoginReported;
			mLoginReported = false;
		}
		manager.setLoginStatus(ImLoginStatusManager.LOGIN_STATUS_LOGIN);
		manager.setLoginIng(false);
		SimbaLog.v(TAG, "IM注册成功");

		// 新的IM连接上以前的订阅和离线消息读取记录都不再有效
		ImGroupRegisterManager.getInstance().clear();
		OfflineMsgGetStatusCache.clear();

		final AotImCom com = AotImCom.getInstance();
		// Subscriptions and the friend list are requested before the offline messages. Each
		// request runs inside runStep, so one failure does not stop the rest.
		runStep("getFriendList", new Runnable() {
			public void run() {
				com.getFriendList();
			}
		});
		runStep("registGroupList", new Runnable() {
			public void run() {
				com.registGroupList();
			}
		});
		runStep("registDiscussionList", new Runnable() {
			public void run() {
				com.registDiscussionList();
			}
		});
		runStep("registDepartGroupList", new Runnable() {
			public void run() {
				com.registDepartGroupList();
			}
		});
		runStep("SendGetMyDeviceOnlineList", new Runnable() {
			public void run() {
				AotImSvc svc = com.getAotImSvc();
				// When the service object is null, this request is skipped without logging
				// anything.
				if (svc != null) {
					svc.SendGetMyDeviceOnlineList(svc.imSvc);
				}
			}
		});
		runStep("getRecentContactsBuddyList", new Runnable() {
			public void run() {
				AotImUserSyncCom.getRecentContactsBuddyList();
			}
		});
		runStep("sendUserOfflineMsgCmd", new Runnable() {
			public void run() {
				// 0,0 表示读取服务器保存的全部离线消息
				AotImUserSyncCom.sendUserOfflineMsgCmd(0L, 0L);
			}
		});
		runStep("sendGetGroupOfflineMsgCmd", new Runnable() {
			public void run() {
				AotImGroupSynCom.sendGetGroupOfflineMsgCmd();
			}
		});
		runStep("sendGetDepartOfflineMsgCmd", new Runnable() {
			public void run() {
				AotImEntDepSynCom.sendGetDepartOfflineMsgCmd();
			}
		});

		// 会话列表去掉网络断开的提示
		ChatContactData.getInstance().initChatContacts();

		// 只发了 ImsLogin 的重新登录没有经过 27031，在这里报告登录成功
		if (!reported) {
			AotImCallReceiverHandle.sendBroadcast(AotImCallReceiverHandle.LOGIN_SUCCEE);
		}
	}

	/**
	 * 逐步执行，一步出错不影响后面的步骤
	 */
	private void runStep(String name, Runnable step) {
		// Only the message is logged, without a stack trace; Errors are also caught, so a failing
		// step never stops the steps after it.
		try {
			step.run();
		} catch (Exception e) {
			SimbaLog.e(TAG, name + " 失败：" + e.getMessage());
		} catch (Error e) {
			SimbaLog.e(TAG, name + " 失败：" + e.getMessage());
		}
	}
}
