/*
 * Base for request controllers, which either hand requests to a page through mProxy or keep them
 * in their own list; cancelAjaxRequest empties that list and aborts each request in it.
 */
package cn.calnotra.lib.base;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口控制类的基类。
 * 页面里使用的控制类持有页面代理 mProxy，请求交给 mProxy.getHelper().addAjax 管理，页面销毁时一起中止；
 * 不依赖页面的控制类（无参构造）用 addAjax 记下自己的请求，cancelAjaxRequest 时中止。
 */
public class BaseControl {

	/**
	 * Null when the no-argument constructor was used.
	 */
	protected ActivityProxy mProxy;

	/** 本控制类自己记下的请求 */
	private final List<Ajax> mAjaxList = new ArrayList<Ajax>();

	public BaseControl() {
	}

	public BaseControl(ActivityProxy proxy) {
		mProxy = proxy;
	}

	/**
	 * 记下请求，cancelAjaxRequest 时中止
	 */
	protected void addAjax(Ajax ajax) {
		if (ajax == null) {
			return;
		}
		synchronized (mAjaxList) {
			// Unlike ActivityHelper.addAjax, duplicates are not filtered, so a request added twice
			// is aborted twice.
			mAjaxList.add(ajax);
		}
	}

	/**
	 * 中止本控制类记下的请求
	 */
	public void cancelAjaxRequest() {
		List<Ajax> list;
		synchronized (mAjaxList) {
			list = new ArrayList<Ajax>(mAjaxList);
			mAjaxList.clear();
		}
		for (Ajax ajax : list) {
			ajax.abort();
		}
	}
}
