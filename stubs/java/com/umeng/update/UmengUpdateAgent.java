/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent). The served library does not
 * load on the JVM and the update service can't be reached. The stand-in's update service knows
 * the latest version only when the start's command ("peer newver") or a test publishes one
 * (publishVersion): a check answers "update" (status 0, with the UpdateResponse) when that
 * version is newer than the app's own versionName, else "no update" (status 1), through the
 * listener. showUpdateDialog shows the version and its notes; "立即更新" opens the app's page in
 * the app store (handed to another app). The auto-popup setting is kept but shows nothing itself.
 *
 * As with a check that goes out to a server, the answer comes later, on the main thread, to the
 * listener set at that moment: AboutSimbaFragment starts the check (forceUpdate) and only then
 * sets its listener. Checks started before an answer has been delivered are answered
 * once, by the last one. A null listener (AboutSimbaFragment.onDestroy) gets nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The statuses the callers read as "has an update" and "has no update". */
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	/** The latest version the update service knows, with its notes; null while none is published. */
	private static volatile UpdateResponse sLatest;

	private static UmengUpdateListener sListener;
	/** Numbers the checks; only the latest pending one answers. */
	private static int sCheckSeq;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Whether the library shows its own dialog when an update exists; the stand-in shows none itself. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** Whether checks run only on wifi. The stand-in answers the same on any network. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Check started by the user or the app, whatever the settings. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	/** The update service learns of a new version of the app (null: none). */
	public static void publishVersion(String version, String updateLog) {
		sLatest = version == null ? null : new UpdateResponse(version, updateLog);
	}

	/** Shows the update found: its version and notes, to update now (the app store) or later. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null) {
			return;
		}
		new android.app.AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
								android.net.Uri.parse("market://details?id=" + context.getPackageName())));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Whether the published version is newer than the app's own, number by number. */
	private static boolean newer(Context context, UpdateResponse latest) {
		String own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			own = null;
		}
		String[] a = latest.version.split("\\D+");
		String[] b = own == null ? new String[0] : own.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static void check(final Context context) {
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
				UpdateResponse latest = sLatest;
				if (listener != null) {
					if (latest != null && newer(context, latest)) {
						listener.onUpdateReturned(STATUS_UPDATE, latest);
					} else {
						listener.onUpdateReturned(STATUS_NO_UPDATE, null);
					}
				}
			}
		});
	}
}
