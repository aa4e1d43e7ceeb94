/*
 * Carries only the session whose records were cleared; createEvent does the same as the
 * constructor.
 */
package cn.calnotra.activitys.event;

import cn.calnotra.bean.ChatContactBean;

/**
 * 清空聊天记录事件：打开着该会话的聊天界面收到后清空列表
 */
public class ClearContactRecordEvent {

	public ChatContactBean contact;

	public ClearContactRecordEvent(ChatContactBean contact) {
		this.contact = contact;
	}

	public static ClearContactRecordEvent createEvent(ChatContactBean contact) {
		return new ClearContactRecordEvent(contact);
	}
}
