/*
 * Pure signal with no fields; createEvent simply returns a new instance.
 */
package cn.calnotra.activitys.event;

/**
 * 会话列表已重新加载，界面收到后刷新列表
 */
public class RefreshChatContactEvent {

	public RefreshChatContactEvent() {
	}

	public static RefreshChatContactEvent createEvent() {
		return new RefreshChatContactEvent();
	}
}
