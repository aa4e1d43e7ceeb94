/*
 * Delegates the network check to NetWorkUtils, so the same null-context and exception rules apply.
 */
package cn.calnotra.util;

import android.content.Context;

/**
 * 手机相关判断
 */
public class TelephoneUtil {

	/**
	 * 网络是否可用（同 NetWorkUtils.isAvailable）
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtils.isAvailable(context);
	}
}
