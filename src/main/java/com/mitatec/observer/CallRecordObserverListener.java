package com.mitatec.observer;

import cn.calnotra.bean.CallRecordBean;

/**
 * 通话记录观察者：每保存一条通话记录（语音和视频）都会收到 update，CallRecordManager.clear 时收到 clear
 */
public interface CallRecordObserverListener {

	/**
	 * 新的通话记录
	 */
	public void update(CallRecordBean callRecordBean);

	/**
	 * 清除观察者自己的状态
	 */
	public void clear();
}
