package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SimbaLog;

/**
 * 网络连接变化的监听，网络可用/不可用时回调 ConnectivityCallBackHandle
 */
public class ConnectivityReceiverHandle extends BroadcastReceiver {

	private static final String TAG = "ConnectivityReceiverHandle";

	private Context ctx;

	private ConnectivityCallBackHandle mConnectivityCallBackHandle;

	private boolean isRegistered = false;

	public ConnectivityReceiverHandle(Context ctx) {
		super();
		this.ctx = ctx;
	}

	public void setConnectivityCallBackHandle(ConnectivityCallBackHandle handle) {
		this.mConnectivityCallBackHandle = handle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		if (mConnectivityCallBackHandle == null) {
			return;
		}
		if (NetWorkUtils.isAvailable(context)) {
			mConnectivityCallBackHandle.onNetIsAviable();
		} else {
			mConnectivityCallBackHandle.onNetIsUnaviable();
		}
	}

	/**
	 * 注册广播
	 */
	public void registerReceive() {
		if (ctx == null || isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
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
			SimbaLog.e(TAG, "cancelRegisterReceive:" + e.getMessage());
		}
	}

	/**
	 * 网络状态回调
	 */
	public interface ConnectivityCallBackHandle {
		/** 网络可用 */
		public void onNetIsAviable();

		/** 网络不可用 */
		public void onNetIsUnaviable();
	}
}
