package cn.calnotra.im.msg;

import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.util.TextUtil;

import java.util.HashMap;

/**
 * 公众号推送消息的未读数，按消息类型（msg_type，即推送会话名）分别计数
 */
public class PushMsgObserver {

	private static PushMsgObserver instance;

	private HashMap<String, Integer> mUnreadCache = new HashMap<String, Integer>();

	private PushMsgObserver() {
	}

	public static PushMsgObserver getInstance() {
		if (instance == null) {
			synchronized (PushMsgObserver.class) {
				if (instance == null) {
					instance = new PushMsgObserver();
				}
			}
		}
		return instance;
	}

	/**
	 * 收到一条推送消息，该类型未读数加一
	 */
	public synchronized void add(PushMessageBean msg) {
		if (msg != null && !TextUtil.isEmpty(msg.msg_type)) {
			mUnreadCache.put(msg.msg_type, getCount(msg.msg_type) + 1);
		}
	}

	/**
	 * 一条推送消息标为已读，该类型未读数减一（不小于0）
	 */
	public synchronized void subtraction(String msgType) {
		if (TextUtil.isEmpty(msgType)) {
			return;
		}
		int count = getCount(msgType) - 1;
		if (count > 0) {
			mUnreadCache.put(msgType, count);
		} else {
			mUnreadCache.remove(msgType);
		}
	}

	/**
	 * 某类推送消息的未读数
	 */
	public synchronized int getCount(String msgType) {
		if (msgType == null) {
			return 0;
		}
		Integer count = mUnreadCache.get(msgType);
		return count != null ? count.intValue() : 0;
	}

	/**
	 * 全部推送消息的未读数
	 */
	public synchronized int getCount() {
		int count = 0;
		for (Integer value : mUnreadCache.values()) {
			count += value.intValue();
		}
		return count;
	}

	/**
	 * 某类推送消息全部已读
	 */
	public synchronized void clear(String msgType) {
		if (msgType != null) {
			mUnreadCache.remove(msgType);
		}
	}

	public synchronized void clear() {
		mUnreadCache.clear();
	}
}
