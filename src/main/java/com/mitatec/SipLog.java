package com.mitatec;

import android.util.Log;

/**
 * 电话引擎日志，经 android.util.Log 输出；enable 为 false 时不输出
 */
public class SipLog {

	public static boolean enable = true;

	public static void v(String tag, String msg) {
		if (enable && msg != null) {
			Log.v(tag, msg);
		}
	}
}
