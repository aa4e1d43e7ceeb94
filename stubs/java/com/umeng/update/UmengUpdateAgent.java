/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent). The served library does not
 * load on the JVM and the update service can't be reached, so a check always answers
 * "no update" (status 1) through the listener.
 *
 * As with a check that goes out to a server, the answer comes later, on the main thread, to the
 * listener set at that moment: AboutSimbaFragment starts the check (update, then forceUpdate) and
 * only then sets its listener. Checks started before an answer has been delivered are answered
 * once, by the last one. A null listener (AboutSimbaFragment.onDestroy) gets nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The status the callers read as "has no update". */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;
	/** Numbers the checks; only the latest pending one answers. */
	private static int sCheckSeq;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Whether the library shows its own dialog when an update exists. No update is ever found. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** Whether checks run only on wifi. The stand-in answers the same on any network. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Automatic check. */
	public static void update(Context context) {
		check();
	}

	/** Check started by the user or the app, whatever the settings. */
	public static void forceUpdate(Context context) {
		check();
	}

	/**
	 * Shows the update dialog for an update found. The stand-in never reports one, so there is
	 * nothing to show.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		final int seq;
		synchronized (UmengUpdateAgent.class) {
			seq = ++sCheckSeq;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (UmengUpdateAgent.class) {
					if (seq != sCheckSeq) {
						return;
					}
				}
				UmengUpdateListener listener = sListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
