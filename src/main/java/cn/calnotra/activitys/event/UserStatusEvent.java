/*
 * Carries no fields, so every instance signals the same update.
 */
package cn.calnotra.activitys.event;

/**
 * 一批用户在线状态已更新，界面收到后重新读取 ImStatusCacheManager
 */
public class UserStatusEvent {

	public UserStatusEvent() {
	}
}
