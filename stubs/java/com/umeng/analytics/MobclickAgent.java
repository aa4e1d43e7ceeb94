/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The served library does not
 * load on the JVM and its service is out of reach, so every call records nothing and returns.
 * Only the members the app calls are here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Page statistics: BaseActivity.onResume. Nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** Page statistics: BaseActivity.onPause. Nothing is recorded. */
	public static void onPause(Context context) {
	}

	/** Custom event by id (UmenUtil). Nothing is recorded. */
	public static void onEvent(Context context, String eventId) {
	}

	/** Called before the process is killed (UIHelper). Nothing to flush. */
	public static void onKillProcess(Context context) {
	}
}
