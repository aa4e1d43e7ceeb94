/*
 * Gives request code access to a page's ActivityHelper and its Activity.
 */
package cn.calnotra.lib;

import android.app.Activity;

/**
 * 发起网络请求的页面：提供页面的 ActivityHelper（进度层、请求管理）和 Activity 本身
 */
public interface ActivityProxy {

	public ActivityHelper getHelper();

	public Activity getActivity();
}
