/*
 * Records, per key, whether a piece of information has been fetched since the set was last
 * cleared. The singleton's set is guarded by its synchronized methods, so concurrent first checks
 * on a key yield a single true.
 */
package cn.calnotra.data;

import java.util.HashSet;

/**
 * 记录本次登录中已经首次获取过的信息（如各群的成员列表），
 * 让这类信息每次登录后至少取一次、之后按版本变化再取。切换帐号、退出时清除。
 */
public class FirstGetInfoManager {

	/** 群组成员列表 */
	public static final String GROUP_MEMBER = "group_member_";

	private static FirstGetInfoManager instance;

	private HashSet<String> mGotKeys = new HashSet<String>();

	private FirstGetInfoManager() {
	}

	public static FirstGetInfoManager getInstance() {
		if (instance == null) {
			synchronized (FirstGetInfoManager.class) {
				if (instance == null) {
					instance = new FirstGetInfoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 本次登录中是否第一次获取该信息；第一次调用返回 true 并记下，以后返回 false
	 */
	public synchronized boolean isFirstGet(String key) {
		// Set.add returns false when the key is already present, so only the first call for each
		// key answers true. A null key always answers false.
		return key != null && mGotKeys.add(key);
	}

	/**
	 * 是否第一次获取某群组的成员列表
	 */
	public boolean isFirstGetGroupMember(int gid) {
		// Group 12, for example, gives the key group_member_12.
		return isFirstGet(GROUP_MEMBER + gid);
	}

	/**
	 * 取消记录，下次重新按第一次获取处理
	 */
	public synchronized void remove(String key) {
		mGotKeys.remove(key);
	}

	public synchronized void clear() {
		mGotKeys.clear();
	}
}
