/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). No push service is reached:
 * every call the app makes (SimbaApplication, BaseActivity) does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
