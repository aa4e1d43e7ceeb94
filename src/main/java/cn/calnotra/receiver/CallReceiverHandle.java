/*
 * Carries phone events from the SIP engine side to the call screens as in-app broadcasts. Static
 * sendBroad_ helpers gather what each event needs, such as the line's current number or the
 * call-out failure reason, and pass type, line and param to sendBroad. A registered instance
 * decodes them in onReceive and calls one method of its CallStateBackHandle. cancelRegisterReceive
 * also clears the handler, so a receiver registered again needs setCallHandle again.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.util.SimbaLog;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneCacheState;
import com.mitatec.SIPhoneLineState;

/**
 * 电话状态广播：电话引擎的事件（SiphoneOperater）、通话计时（VoipService）和通话记录变化（CallLogHelper）
 * 以广播发出，通话界面、VoipService 等注册后由 CallStateBackHandle 回调（主线程）。
 * 
 * 广播 action 为 SimbaConfiguration.SIMBA_BROAD_ACTION_VOIP（包名 + "_CALL"），只发给本应用；
 * 附带 type（事件类型，见 TYPE_ 常量）、line（线路号）、param（事件参数）。
 */
public class CallReceiverHandle extends BroadcastReceiver {

	private static final String TAG = "CallReceiverHandle";

	/**
	 * Extra keys; onReceive reads a missing type as -1, a missing line as 1 and a missing param as
	 * "".
	 */
	public static final String NAME_int_type = "type";
	public static final String NAME_int_line = "line";
	public static final String NAME_str_param = "param";

	/** 线路释放，param 为号码 */
	public static final int TYPE_onLineReleased = 11;
	/** 接通，param 为号码 */
	public static final int TYPE_onConnected = 12;
	/** 对方挂断，param 为号码 */
	public static final int TYPE_onBeHangup = 13;
	/** 呼出振铃，param 为号码 */
	public static final int TYPE_onCalloutRing = 21;
	/** 来电，param 为来电号码 */
	public static final int TYPE_onIncomingRing = 22;
	/** 呼出失败，param 为失败原因 */
	public static final int TYPE_onCalloutFalse = 23;
	/** 摄像头最佳分辨率变化，param 为分辨率 (宽<<16)|高 */
	public static final int TYPE_onChangeResolution = 101;
	/** 通话计时（通话中每 500 毫秒一次） */
	public static final int TYPE_handleConnectedTimeAndStates = 201;
	/** 号码归属地已取得（保存在线路状态 numberAddress） */
	public static final int TYPE_handleGetNumberAddress = 202;
	/** 通话记录有变化 */
	public static final int TYPE_handleRefreshCallRecord = 203;
	/** 保持成功 */
	public static final int TYPE_handleSuccessHold = 204;
	/** 取消保持成功 */
	public static final int TYPE_handleSuccessUnHold = 205;
	/** 被对方保持 */
	public static final int TYPE_handleBeHolded = 206;
	/** 对方取消保持 */
	public static final int TYPE_handleOnBeUnholdCall = 207;
	/** 麦克风初始化失败 */
	public static final int TYPE_onInitMicFalse = 208;
	/** 界面横竖屏变化，param 为 "1" 横屏 */
	public static final int TYPE_onChangeUI = 209;
	/** 通话记录刷新完成 */
	public static final int TYPE_onRefreshCallRecordComplete = 210;

	/**
	 * The same context is used for both registering and unregistering.
	 */
	private Context ctx = null;
	/**
	 * While null, onReceive drops every event before reading the extras.
	 */
	private CallStateBackHandle callHandle = null;
	private boolean isRegistered = false;

	public CallReceiverHandle(Context context) {
		super();
		this.ctx = context;
	}

	public void setCallHandle(CallStateBackHandle handle) {
		this.callHandle = handle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || callHandle == null) {
			return;
		}
		int type = intent.getIntExtra(NAME_int_type, -1);
		// A missing line reads as 1, the same line sendBroad_handleRefreshCallRecord sends.
		int line = intent.getIntExtra(NAME_int_line, 1);
		String param = intent.getStringExtra(NAME_str_param);
		if (param == null) {
			param = "";
		}
		switch (type) {
		case TYPE_onLineReleased:
			callHandle.onLineReleased(line, param);
			break;
		case TYPE_onConnected:
			callHandle.onConnected(line, param);
			break;
		case TYPE_onBeHangup:
			callHandle.onBeHangup(line, param);
			break;
		case TYPE_onCalloutRing:
			callHandle.onCalloutRing(line, param);
			break;
		case TYPE_onIncomingRing:
			callHandle.onIncomingRing(line, param);
			break;
		case TYPE_onCalloutFalse:
			callHandle.onCalloutFalse(line, param);
			break;
		case TYPE_onChangeResolution:
			// The param string is handed on undecoded; width is value>>16 and height is value &
			// 0xFFFF.
			callHandle.onChangeResolution(line, param);
			break;
		case TYPE_handleConnectedTimeAndStates:
			// Timer, address and hold events pass only the line to the handler; their param is
			// ignored.
			callHandle.handleConnectedTimeAndStates(line);
			break;
		case TYPE_handleGetNumberAddress:
			callHandle.handleGetNumberAddress(line);
			break;
		case TYPE_handleRefreshCallRecord:
			callHandle.handleRefreshCallRecord();
			break;
		case TYPE_handleSuccessHold:
			callHandle.handleSuccessHold(line);
			break;
		case TYPE_handleSuccessUnHold:
			callHandle.handleSuccessUnHold(line);
			break;
		case TYPE_handleBeHolded:
			callHandle.handleBeHolded(line);
			break;
		case TYPE_handleOnBeUnholdCall:
			callHandle.handleOnBeUnholdCall(line);
			break;
		case TYPE_onInitMicFalse:
			callHandle.onInitMicFalse();
			break;
		case TYPE_onChangeUI:
			// Only the exact string "1" means landscape; any other param, including "", gives
			// false.
			callHandle.onChangeUI("1".equals(param));
			break;
		case TYPE_onRefreshCallRecordComplete:
			callHandle.onRefreshCallRecordComplete(line, param);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播，已注册时不重复注册
	 */
	public void registerReceive() {
		if (ctx == null || isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(SimbaConfiguration.SIMBA_BROAD_ACTION_VOIP);
		// 只接收本应用（含 siphone 进程）发出的广播
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(this, filter);
		}
		// Set only after registerReceiver returns, so a registration that throws leaves the flag
		// false.
		isRegistered = true;
	}

	/**
	 * 取消注册，未注册时不做任何事
	 */
	public void cancelRegisterReceive() {
		if (ctx != null && isRegistered) {
			try {
				ctx.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				SimbaLog.w(TAG, e);
			}
		}
		// Reset even when ctx is null or unregistering failed, and the handler is dropped so
		// nothing more is delivered.
		isRegistered = false;
		callHandle = null;
	}

	/**
	 * 发送广播
	 */
	private static void sendBroad(int type, int line, String param) {
		Context c = SimbaApplication.mContext;
		if (c == null) {
			return;
		}
		Intent intent = new Intent(SimbaConfiguration.SIMBA_BROAD_ACTION_VOIP);
		intent.setPackage(c.getPackageName());
		intent.putExtra(NAME_int_type, type);
		intent.putExtra(NAME_int_line, line);
		// A null param is sent as "", the same value onReceive substitutes.
		intent.putExtra(NAME_str_param, param == null ? "" : param);
		c.sendBroadcast(intent);
	}

	/**
	 * 线路上当前的号码，取不到时为 ""
	 */
	private static String getLineNumber(int line) {
		try {
			// Any exception while reading the line state yields "" instead of aborting the
			// broadcast.
			SIPhoneLineState state = SIPhone.getInstanceOpt().getLineState(line);
			String num = state.getCurrentPhoneNum();
			return num == null ? "" : num;
		} catch (Exception e) {
			return "";
		}
	}

	public static void sendBroad_onLineReleased(int line) {
		// The number is read from the engine's line state at the moment the event is sent.
		sendBroad(TYPE_onLineReleased, line, getLineNumber(line));
	}

	public static void sendBroad_onConnected(int line) {
		sendBroad(TYPE_onConnected, line, getLineNumber(line));
	}

	public static void sendBroad_onBeHangup(int line) {
		sendBroad(TYPE_onBeHangup, line, getLineNumber(line));
	}

	public static void sendBroad_onCalloutRing(int line) {
		sendBroad(TYPE_onCalloutRing, line, getLineNumber(line));
	}

	public static void sendBroad_onIncomingRing(int line, String number) {
		// The number is passed in rather than read from the line; sendBroad turns null into "".
		sendBroad(TYPE_onIncomingRing, line, number);
	}

	/**
	 * param 为呼出失败的原因（SiphoneOperater.onCalloutFalse 已写入线路的缓存状态）
	 */
	public static void sendBroad_onCalloutFalse(int line) {
		String reason = "";
		try {
			// A failure while reading the cache is ignored, and the reason stays "".
			SIPhoneCacheState cache = SIPhone.getInstanceOpt().getLineState(line).getCacheState();
			if (cache != null && cache.getFalseReason() != null) {
				reason = cache.getFalseReason();
			}
		} catch (Exception e) {
		}
		sendBroad(TYPE_onCalloutFalse, line, reason);
	}

	public static void sendBroad_onChangeResolution(int line, int resolution) {
		// Example: resolution (640<<16)|480 goes out as "41943520".
		sendBroad(TYPE_onChangeResolution, line, String.valueOf(resolution));
	}

	public static void sendBroad_handleConnectedTimeAndStates(int line) {
		sendBroad(TYPE_handleConnectedTimeAndStates, line, "");
	}

	public static void sendBroad_handleGetNumberAddress(int line) {
		sendBroad(TYPE_handleGetNumberAddress, line, "");
	}

	public static void sendBroad_handleRefreshCallRecord() {
		// Not tied to a line; 1 is sent, and handleRefreshCallRecord takes no arguments.
		sendBroad(TYPE_handleRefreshCallRecord, 1, "");
	}

	/**
	 * 电话状态回调
	 */
	public static interface CallStateBackHandle {

		/** 通话记录有变化 */
		void handleRefreshCallRecord();

		/** 通话计时，通话中每 500 毫秒一次 */
		void handleConnectedTimeAndStates(int line);

		/**
		 * Hold events reach the handler with only the line; no number is passed.
		 */
		void handleSuccessHold(int line);

		void handleSuccessUnHold(int line);

		void handleBeHolded(int line);

		void handleOnBeUnholdCall(int line);

		/** 号码归属地已取得 */
		void handleGetNumberAddress(int line);

		/**
		 * param is the line's number at send time, or "" when none could be read.
		 */
		void onLineReleased(int line, String param);

		void onConnected(int line, String param);

		void onBeHangup(int line, String param);

		void onCalloutRing(int line, String param);

		/**
		 * param is the number given to sendBroad_onIncomingRing, or "" if it was null.
		 */
		void onIncomingRing(int line, String param);

		/**
		 * param is the reason stored in the line's cache state, or "".
		 */
		void onCalloutFalse(int line, String param);

		void onRefreshCallRecordComplete(int line, String param);

		void onChangeResolution(int line, String param);

		void onInitMicFalse();

		/**
		 * true only when the broadcast param was "1".
		 */
		void onChangeUI(boolean isLandscrape);
	}
}
