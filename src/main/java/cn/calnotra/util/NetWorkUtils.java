/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, and
 * whether it is Wi-Fi or mobile. A null context, a missing service or a thrown exception all count
 * as no network.
 */
package cn.calnotra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetWorkUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm != null ? cm.getActiveNetworkInfo() : null;
		} catch (Exception e) {
			// Any exception from the lookup becomes null, and callers read that as offline.
			return null;
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否为wifi网络
	 */
	public static boolean isWifiNetWork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前是否为移动网络
	 */
	public static boolean isMobileNetWork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
