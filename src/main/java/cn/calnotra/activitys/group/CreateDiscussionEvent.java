package cn.calnotra.activitys.group;

/**
 * 创建讨论组事件，不带数据（CreateDiscussionActivity 不加 import 直接使用，所以放在本包）
 */
public class CreateDiscussionEvent {

	public CreateDiscussionEvent() {
	}
}
