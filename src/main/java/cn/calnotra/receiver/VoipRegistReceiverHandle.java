/*
 * Carries the SIP registration result as a broadcast within this app: the static senders put
 * REGIST_SUCCESS or REGIST_FALSE under EXTRA_REGIST_STATE on the SIMBA_BROAD_VOIP_REGIST action,
 * and a receiver built for that action reads the state back and passes it to its
 * VoipRegistStateBackHandle.
 */
package cn.calnotra.receiver;

import android.content.Context;
import android.content.Intent;

import cn.calnotra.application.SimbaConfiguration;

/**
 * 语音（SIP）注册结果的广播：SIP进程注册成功/失败后发出，主界面接收后提示。
 * 注册状态与SIP事件一致：2 注册成功，4 注册失败。
 */
public class VoipRegistReceiverHandle extends ActionReceiverHandle {

	public static final String EXTRA_REGIST_STATE = "registState";

	/** 注册成功 */
	public static final int REGIST_SUCCESS = 2;

	/** 注册失败 */
	public static final int REGIST_FALSE = 4;

	private VoipRegistStateBackHandle mVoipRegistStateBackHandle;

	public VoipRegistReceiverHandle(Context ctx, VoipRegistStateBackHandle handle) {
		super(ctx, SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST);
		this.mVoipRegistStateBackHandle = handle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isMyAction(intent)) {
			return;
		}
		// A missing extra reads as 4, so an intent without a state is reported as a failed
		// registration.
		int registState = intent.getIntExtra(EXTRA_REGIST_STATE, REGIST_FALSE);
		if (mVoipRegistStateBackHandle != null) {
			mVoipRegistStateBackHandle.handleRegistState(registState);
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
		// Limiting the intent to this app's own package keeps other apps from receiving the
		// registration result.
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
