package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.util.SimbaLog;

/**
 * A receiver of one action on the context it was made with: registerReceive registers it once
 * (not exported, from API 33), cancelRegisterReceive unregisters it only while registered.
 */
public abstract class ActionReceiverHandle extends BroadcastReceiver {

	private final Context ctx;

	private final String mAction;

	private boolean isRegistered = false;

	protected ActionReceiverHandle(Context ctx, String action) {
		super();
		this.ctx = ctx;
		this.mAction = action;
	}

	/** Whether intent carries the action this receiver is registered for. */
	protected boolean isMyAction(Intent intent) {
		return intent != null && mAction.equals(intent.getAction());
	}

	/**
	 * 注册广播
	 */
	public void registerReceive() {
		if (ctx == null || isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(mAction);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(this, filter);
		}
		isRegistered = true;
	}

	/**
	 * 取消广播
	 */
	public void cancelRegisterReceive() {
		if (ctx == null || !isRegistered) {
			return;
		}
		isRegistered = false;
		try {
			ctx.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			SimbaLog.e(getClass().getSimpleName(), "cancelRegisterReceive:" + e.getMessage());
		}
	}
}
