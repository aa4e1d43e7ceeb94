/*
 * Turns connectivity-change broadcasts into one of two callbacks: the base receiver is built for
 * ConnectivityManager.CONNECTIVITY_ACTION, and each matching intent is checked with
 * NetWorkUtils.isAvailable to call onNetIsAviable or onNetIsUnaviable on the handle given to
 * setConnectivityCallBackHandle.
 */
package cn.calnotra.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.calnotra.util.NetWorkUtils;

/**
 * 网络连接变化的监听，网络可用/不可用时回调 ConnectivityCallBackHandle
 */
public class ConnectivityReceiverHandle extends ActionReceiverHandle {

	private ConnectivityCallBackHandle mConnectivityCallBackHandle;

	public ConnectivityReceiverHandle(Context ctx) {
		super(ctx, ConnectivityManager.CONNECTIVITY_ACTION);
	}

	public void setConnectivityCallBackHandle(ConnectivityCallBackHandle handle) {
		this.mConnectivityCallBackHandle = handle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isMyAction(intent)) {
			return;
		}
		// Broadcasts that arrive before a handle is set, or after it is set back to null, are
		// dropped, not queued.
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
	 * 网络状态回调
	 */
	public interface ConnectivityCallBackHandle {
		/** 网络可用 */
		public void onNetIsAviable();

		/** 网络不可用 */
		public void onNetIsUnaviable();
	}
}
