/*
 * Keeps a list of status observers and passes each status change, or a clear request, to them in
 * attach order.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户在线状态被观察者，状态变化时依次通知已绑定的观察者
 */
public class StatusSubject {

	/**
	 * Iteration runs over a snapshot, so observers attached or detached during a notification take
	 * effect from the next call and do not disturb the current one.
	 */
	private CopyOnWriteArrayList<StatusObserver> observers = new CopyOnWriteArrayList<StatusObserver>();

	public void attach(StatusObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void detach(StatusObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 空状态不通知
	 */
	public void notifyObservers(AotImUserStatusInfo status) {
		if (status == null) {
			return;
		}
		for (StatusObserver observer : observers) {
			observer.update(status);
		}
	}

	/**
	 * 让每个观察者清除自己记录的状态，观察者本身仍保持绑定
	 */
	public void clear() {
		for (StatusObserver observer : observers) {
			observer.clear();
		}
	}
}
