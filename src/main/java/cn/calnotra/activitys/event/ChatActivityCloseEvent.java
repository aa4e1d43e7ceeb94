/*
 * Carries the session and the sending screen; the one-argument constructor leaves activityStr
 * null, so every screen on that session closes.
 */
package cn.calnotra.activitys.event;

import cn.calnotra.bean.ChatContactBean;

/**
 * 关闭聊天界面事件：会话相同的聊天界面收到后关闭自己。
 * activityStr 是发出事件的聊天界面（toString），该界面自己不关闭；为空时所有同会话的界面都关闭。
 */
public class ChatActivityCloseEvent {

	public ChatContactBean contact;

	public String activityStr;

	public ChatActivityCloseEvent(ChatContactBean contact) {
		this.contact = contact;
	}

	public ChatActivityCloseEvent(ChatContactBean contact, String activityStr) {
		this.contact = contact;
		this.activityStr = activityStr;
	}
}
