/*
 * Shows short or long toasts, using the application context when none is given. Off the main
 * thread, the toast is posted to a Handler on the main looper. Empty text, a zero resource id or
 * no context shows nothing.
 */
package cn.calnotra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.calnotra.application.SimbaApplication;

/**
 * 提示框，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtils {

	public static void display(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void display(Context context, int resId) {
		Context ctx = getContext(context);
		if (ctx == null || resId == 0) {
			return;
		}
		show(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void displayTimeLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static Context getContext(Context context) {
		return context != null ? context : SimbaApplication.mContext;
	}

	private static void show(Context context, final CharSequence text, final int duration) {
		final Context ctx = getContext(context);
		if (ctx == null || TextUtils.isEmpty(text)) {
			return;
		}
		// The toast is made on the main looper. The final copies of context, text and duration are
		// what the posted Runnable captures.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, duration).show();
				}
			});
		}
	}
}
