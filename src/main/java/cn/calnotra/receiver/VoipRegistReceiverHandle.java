package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.util.SimbaLog;

/**
 * 语音（SIP）注册结果的广播：SIP进程注册成功/失败后发出，主界面接收后提示。
 * 注册状态与SIP事件一致：2 注册成功，4 注册失败。
 */
public class VoipRegistReceiverHandle extends BroadcastReceiver {

	private static final String TAG = "VoipRegistReceiverHandle";

	public static final String EXTRA_REGIST_STATE = "registState";

	/** 注册成功 */
	public static final int REGIST_SUCCESS = 2;

	/** 注册失败 */
	public static final int REGIST_FALSE = 4;

	private Context ctx;

	private VoipRegistStateBackHandle mVoipRegistStateBackHandle;

	private boolean isRegistered = false;

	public VoipRegistReceiverHandle(Context ctx, VoipRegistStateBackHandle handle) {
		super();
		this.ctx = ctx;
		this.mVoipRegistStateBackHandle = handle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST.equals(intent.getAction())) {
			return;
		}
		int registState = intent.getIntExtra(EXTRA_REGIST_STATE, REGIST_FALSE);
		if (mVoipRegistStateBackHandle != null) {
			mVoipRegistStateBackHandle.handleRegistState(registState);
		}
	}

	/**
	 * 注册广播
	 */
	public void registerReceive() {
		if (ctx == null || isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST);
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
	 * 发送注册成功广播
	 */
	public static void sendBroadRegSuccess(Context context) {
		sendBroadRegState(context, REGIST_SUCCESS);
	}

	/**
	 * 发送注册失败广播
	 */
	public static void sendBroadRegFalse(Context context) {
		sendBroadRegState(context, REGIST_FALSE);
	}

	private static void sendBroadRegState(Context context, int registState) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGIST_STATE, registState);
		context.sendBroadcast(intent);
	}

	/**
	 * 注册状态回调
	 */
	public interface VoipRegistStateBackHandle {
		public void handleRegistState(int registState);
	}
}
