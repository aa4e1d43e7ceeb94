/*
 * Tracks which friend, group and department ids have already been subscribed in the current IM
 * session, in three separate sets kept on one lazily created instance. Each isSend* call checks
 * and records in one synchronized step, so when two threads ask about the same id, only one of
 * them gets false and sends the registration. clear empties all three sets and resets initEntInfo
 * for a new login.
 */
package cn.calnotra.im.push;

import java.util.HashSet;

/**
 * 记录本次IM登录中已经向服务器注册（订阅消息）过的好友、群组和部门。
 * 
 * isSend* 方法查询的同时做登记：没登记过的id返回 false 并记下，调用方随即发送注册；
 * 再次查询返回 true，不重复注册。IM重新登录后注册失效，需要 clear 后重新注册。
 */
public class ImGroupRegisterManager {

	private static ImGroupRegisterManager instance;

	private HashSet<Integer> friendIds = new HashSet<Integer>();

	private HashSet<Integer> groupIds = new HashSet<Integer>();

	private HashSet<Integer> departIds = new HashSet<Integer>();

	/** 是否已初始化企业信息（InitEntInfo） */
	private boolean initEntInfo = false;

	private ImGroupRegisterManager() {
	}

	public static ImGroupRegisterManager getInstance() {
		if (instance == null) {
			synchronized (ImGroupRegisterManager.class) {
				if (instance == null) {
					instance = new ImGroupRegisterManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 好友是否已注册，未注册的登记为已注册
	 */
	public synchronized boolean isSendFriendid(int userid) {
		// HashSet.add returns false for an id that is already present, so the negation is true for
		// a repeat, and false on first sight, with the id now recorded.
		return !friendIds.add(userid);
	}

	/**
	 * 群组（讨论组）是否已注册，未注册的登记为已注册
	 */
	public synchronized boolean isSendRegistGroupId(int gid) {
		return !groupIds.add(gid);
	}

	/**
	 * 取消群组的注册记录（退订后调用）
	 */
	public synchronized void removeRegistGroupId(int gid) {
		groupIds.remove(gid);
	}

	/**
	 * 部门（企业）是否已注册，未注册的登记为已注册
	 */
	public synchronized boolean isSendRegistDepartId(int departid) {
		return !departIds.add(departid);
	}

	public synchronized boolean isInitEntInfo() {
		return initEntInfo;
	}

	public synchronized void setInitEntInfo(boolean initEntInfo) {
		this.initEntInfo = initEntInfo;
	}

	public synchronized void clear() {
		friendIds.clear();
		groupIds.clear();
		departIds.clear();
		initEntInfo = false;
	}
}
