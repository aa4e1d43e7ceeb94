package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;

/**
 * 用户在线状态观察者
 */
public interface StatusObserver {

	/**
	 * 某个用户的状态发生变化
	 */
	public void update(AotImUserStatusInfo status);

	/**
	 * 清除记录的状态
	 */
	public void clear();
}
