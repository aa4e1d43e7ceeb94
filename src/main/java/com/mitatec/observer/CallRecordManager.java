/*
 * Keeps one lazily created instance that holds an ordered, duplicate-free observer list, which
 * starts with one CallRecordObserver. Each call record goes out to a snapshot of that list.
 */
package com.mitatec.observer;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录分发：CallLogHelper 保存每一条通话记录后调用 update，逐个通知已登记的观察者。
 * 创建时登记 CallRecordObserver，把和壹信用户的通话写成聊天记录。
 */
public class CallRecordManager {

	private static CallRecordManager mCallRecordManager = null;

	private final List<CallRecordObserverListener> listeners = new ArrayList<CallRecordObserverListener>();

	private CallRecordManager() {
		addObserver(new CallRecordObserver());
	}

	public static synchronized CallRecordManager getInstance() {
		if (mCallRecordManager == null) {
			mCallRecordManager = new CallRecordManager();
		}
		return mCallRecordManager;
	}

	/**
	 * 登记观察者，同一个观察者只登记一次
	 */
	public void addObserver(CallRecordObserverListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			// Duplicates are judged by the listener's equals.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * 新的通话记录，通知所有观察者。某个观察者出错不影响其他观察者
	 */
	public void update(CallRecordBean callRecordBean) {
		List<CallRecordObserverListener> list;
		synchronized (listeners) {
			// Copying under the lock lets observers be added during a notification and keeps the
			// lock free while the observers run.
			list = new ArrayList<CallRecordObserverListener>(listeners);
		}
		for (CallRecordObserverListener listener : list) {
			try {
				listener.update(callRecordBean);
			} catch (Exception e) {
				SimbaLog.e("CallRecordManager", "update error: " + e);
			}
		}
	}

	/**
	 * 通知所有观察者清除状态
	 */
	public void clear() {
		List<CallRecordObserverListener> list;
		synchronized (listeners) {
			list = new ArrayList<CallRecordObserverListener>(listeners);
		}
		for (CallRecordObserverListener listener : list) {
			// Unlike update, an exception here reaches the caller and the remaining observers are
			// not cleared.
			listener.clear();
		}
	}
}
