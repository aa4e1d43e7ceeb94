/*
 * Pairs the session with the message count, both filled in by the single constructor.
 */
package cn.calnotra.activitys.event;

import cn.calnotra.bean.ChatContactBean;

/**
 * 某会话的同步消息已取回并存入数据库，count 为服务器返回的同步消息条数
 */
public class SyncMsgQueryEvent {

	public ChatContactBean contact;

	public int count;

	public SyncMsgQueryEvent(ChatContactBean contact, int count) {
		this.contact = contact;
		this.count = count;
	}
}
