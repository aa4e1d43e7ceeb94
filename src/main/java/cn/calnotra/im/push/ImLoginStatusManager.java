/*
 * Holds the IM client's configuration request state and login progress in one lazily created,
 * shared instance, and every public method is synchronized on it. The config request and the login
 * both expire by time: getInitConfigStatus, getLoginStatus and isLoginIng first compare the stored
 * start time with the clock and reset a request or login that has waited too long, so these
 * getters can change state. clear restores the starting config and login state and marks the next
 * login as the first one again.
 */
package cn.calnotra.im.push;

/**
 * IM登录状态管理
 * 
 * 服务端配置状态（initConfigStatus）：0 未请求，1 请求中，2 已取得。
 * 配置取得与否另记在 initConfigSuccee 中，由 SysAotImEventObserver 在收到配置应答（27028）时设置。
 * 
 * 登录状态（loginStatus）：4 可以登录，5 已发送获取号码请求，6 已发送认证请求，
 * 7 已发送获取个人信息请求，15 已登录，16 登录失败。
 * 
 * loginIng 表示一次登录正在进行：从 AotImCom.login 开始，到IM注册成功/失败、
 * 连接断开或任何一步失败时结束。超过 LOGIN_TIMEOUT 没有结束的登录按结束处理，
 * 以免一次没有应答的登录挡住以后的自动登录。
 */
public class ImLoginStatusManager {

	/** 未请求配置 */
	public static final int CONFIG_STATUS_NONE = 0;
	/** 配置请求中 */
	public static final int CONFIG_STATUS_REQUESTING = 1;
	/** 已取得配置 */
	public static final int CONFIG_STATUS_DONE = 2;

	/** 可以登录 */
	public static final int LOGIN_STATUS_READY = 4;
	/** 已发送获取号码请求 */
	public static final int LOGIN_STATUS_GET_NBR = 5;
	/** 已发送认证请求 */
	public static final int LOGIN_STATUS_AUTH = 6;
	/** 已发送获取个人信息请求 */
	public static final int LOGIN_STATUS_GET_USERDATA = 7;
	/** 已登录 */
	public static final int LOGIN_STATUS_LOGIN = 15;
	/** 登录失败 */
	public static final int LOGIN_STATUS_FAIL = 16;

	/** 一次登录最长等待时间（毫秒） */
	public static final long LOGIN_TIMEOUT = 60 * 1000L;

	/** 配置请求最长等待时间（毫秒），超过后按未请求处理，下次登录重新请求 */
	public static final long CONFIG_TIMEOUT = 30 * 1000L;

	private static ImLoginStatusManager instance;

	private int initConfigStatus = CONFIG_STATUS_NONE;

	private long configRequestTime = 0L;

	/**
	 * Once this is true, it holds the config status at 2 against any later request to go back to
	 * 1.
	 */
	private boolean initConfigSuccee = false;

	private int loginStatus = LOGIN_STATUS_READY;

	private boolean loginIng = false;

	/**
	 * This is zero whenever no login is running, and it is read only while loginIng is true.
	 */
	private long loginStartTime = 0L;

	/**
	 * This turns false on the first switch to status 15 and becomes true again only through clear.
	 */
	private boolean firstLogin = true;

	private ImLoginStatusManager() {
	}

	public static ImLoginStatusManager getInstance() {
		if (instance == null) {
			synchronized (ImLoginStatusManager.class) {
				if (instance == null) {
					instance = new ImLoginStatusManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 是否已取得服务端配置
	 */
	public synchronized boolean IsInitConfigSuccee() {
		return initConfigSuccee;
	}

	/**
	 * 标记服务端配置是否取得，取得时配置状态同时置为已取得
	 */
	public synchronized void setInitConfigSuccee(boolean succee) {
		initConfigSuccee = succee;
		if (succee) {
			initConfigStatus = CONFIG_STATUS_DONE;
		}
	}

	/**
	 * 请求中超过 CONFIG_TIMEOUT 仍没有应答时按未请求（0）返回
	 */
	public synchronized Integer getInitConfigStatus() {
		// Example: a request marked at time t with no answer returns 1 at t+29 s, but at t+31 s it
		// stores and returns 0, so the next login asks again.
		if (initConfigStatus == CONFIG_STATUS_REQUESTING && !initConfigSuccee
				&& System.currentTimeMillis() - configRequestTime > CONFIG_TIMEOUT) {
			initConfigStatus = CONFIG_STATUS_NONE;
		}
		return Integer.valueOf(initConfigStatus);
	}

	/**
	 * 配置应答可能早于"请求中"的标记到达（应答在别的线程），
	 * 已取得配置时不再退回"请求中"，否则以后的登录会一直停在等配置
	 */
	public synchronized void setInitConfigStatus(int status) {
		if (status == CONFIG_STATUS_REQUESTING && initConfigSuccee) {
			initConfigStatus = CONFIG_STATUS_DONE;
			return;
		}
		initConfigStatus = status;
		// The request time is kept only for status 1, because that is the only case the timeout
		// check reads.
		configRequestTime = status == CONFIG_STATUS_REQUESTING ? System.currentTimeMillis() : 0L;
	}

	/**
	 * 清除配置状态，下次登录重新获取配置
	 */
	public synchronized void clearInitConfigStatus() {
		initConfigStatus = CONFIG_STATUS_NONE;
		initConfigSuccee = false;
	}

	public synchronized int getLoginStatus() {
		// The timeout check runs first, so a stalled login is reported as status 4 instead of the
		// step it stopped at.
		checkLoginTimeout();
		return loginStatus;
	}

	/**
	 * 置为已登录（15）时，首次登录即告完成
	 */
	public synchronized void setLoginStatus(int status) {
		loginStatus = status;
		if (status == LOGIN_STATUS_LOGIN) {
			firstLogin = false;
		}
	}

	/**
	 * 是否有登录正在进行
	 */
	public synchronized boolean isLoginIng() {
		checkLoginTimeout();
		return loginIng;
	}

	/**
	 * 开始或结束一次登录
	 */
	public synchronized void setLoginIng(boolean ing) {
		loginIng = ing;
		loginStartTime = ing ? System.currentTimeMillis() : 0L;
	}

	/**
	 * 本进程中是否还没有登录成功过
	 */
	public synchronized boolean isFirstLogin() {
		return firstLogin;
	}

	/**
	 * 超时的登录按结束处理，停在中间步骤的登录状态退回可以登录
	 */
	private void checkLoginTimeout() {
		// This method is not synchronized itself; it is called only from synchronized methods,
		// which already hold the lock.
		if (loginIng && System.currentTimeMillis() - loginStartTime > LOGIN_TIMEOUT) {
			loginIng = false;
			loginStartTime = 0L;
			// Example: a login started at 0 s and stuck at 6 (auth) is seen at 61 s as not
			// running, with status 4. Status 15 or 16 is kept, because only the in-progress steps
			// 5, 6 and 7 are rolled back.
			if (loginStatus == LOGIN_STATUS_GET_NBR || loginStatus == LOGIN_STATUS_AUTH
					|| loginStatus == LOGIN_STATUS_GET_USERDATA) {
				loginStatus = LOGIN_STATUS_READY;
			}
		}
	}

	/**
	 * 清除全部登录状态（切换帐号、修改服务器地址时）
	 */
	public synchronized void clear() {
		initConfigStatus = CONFIG_STATUS_NONE;
		initConfigSuccee = false;
		loginStatus = LOGIN_STATUS_READY;
		loginIng = false;
		loginStartTime = 0L;
		firstLogin = true;
	}
}
