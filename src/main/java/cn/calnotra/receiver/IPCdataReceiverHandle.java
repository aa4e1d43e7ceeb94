/*
 * Carries call records and private messages between parts of the app as broadcasts on a single
 * action, SIMBA_BROAD_SIP_SAVE_RECORD, with an int dataType extra naming the payload kind. The
 * static siphone_ senders fill an intent from the string keys below and send it only to the app's
 * own package. An instance registered through registerReceive reads the same keys in onReceive and
 * passes the values to VoipManager or AotImUtils. Sender and receiver must agree on every key and
 * dataType value; a mismatch is not reported, the data is just lost or read as defaults.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.util.AotImUtils;
import cn.calnotra.util.RegexUtils;

public class IPCdataReceiverHandle extends BroadcastReceiver {
	public static final String NAME_str_phoneNumber = "phoneNumber";
	public static final String NAME_str_name = "name";
	public static final String NAME_long_duration = "duration";
	public static final String NAME_bool_isIncoming = "isIncoming";
	public static final String NAME_bool_isConected = "isConected";
	public static final String NAME_bool_isVideocall = "isVideocall";
	
	// 私信里面会使用到这两个
	public static final String NAME_str_simba = "simba";
	public static final String NAME_str_msg = "msg";

	/**
	 * Both senders use the same action, so this extra alone tells a call record from a message.
	 */
	public static final String NAME_int_dataType = "dataType";

	/** ## save record ## 发送方: sipservice ; 接收方: mainservice */
	private static final int dataType_savaRecord = 0;
	/** ## 请求信息, 当前不处理 */
	private static final int dataType_requestinfo = 1;
	/** ## 【私信】sipservice ;  */
	private static final int dataType_sendMsg = 2;

	/**
	 * Used to register and unregister; cancelRegisterReceive sets it to null, after which
	 * registerReceive and a second cancel do nothing, so an instance cannot be registered again.
	 */
	Context ctx = null;

	public IPCdataReceiverHandle(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent != null) {
			
			// -1 when the extra is absent, which matches no case; value 1 (request info) also
			// reaches default and is ignored.
			int type = intent.getIntExtra(NAME_int_dataType, -1);
			
			switch (type) {
			case dataType_savaRecord:
				/** ########### 第一种 在mainservice 保存sip回话的记录 ########### */
				
				String phoneNumber = intent.getStringExtra(NAME_str_phoneNumber);
				String name = intent.getStringExtra(NAME_str_name);
				// Absent extras arrive as false, a duration of 0 and null strings, and are passed
				// on unchanged.
				boolean isIncoming = intent.getBooleanExtra(NAME_bool_isIncoming, false);
				boolean isConected = intent.getBooleanExtra(NAME_bool_isConected, false);
				boolean isVideocall = intent.getBooleanExtra(NAME_bool_isVideocall, false);
				
				long duration = intent.getLongExtra(NAME_long_duration, 0);

				main_handleSaveRecord(phoneNumber, name, isIncoming, isConected, duration, isVideocall);
				break;
				
			case dataType_sendMsg:
				/** ########### 第二种 【私信】从sip服务直接发送私信 ########### */
				String simba = intent.getStringExtra(NAME_str_simba);
				String msgtext = intent.getStringExtra(NAME_str_msg);
				
				main_handleSendMsg(simba, msgtext);
				break;

			default:
				break;
			}
		}

	}

	/***
	 * ____main进程: 处理存储sip记录的广播____
	 * 
	 * @param currentPhoneNum
	 * @param name
	 * @param isIncoming
	 * @param isConnected
	 * @param duration
	 * @param isVideocall
	 */
	private void main_handleSaveRecord(String currentPhoneNum, String name, boolean isIncoming, boolean isConnected, long duration, boolean isVideocall) {
		VoipManager.saveCallRecordToDB(currentPhoneNum, name, isIncoming, isConnected, duration, isVideocall);
	}

	private void main_handleSendMsg(String simba, String msgtext) {
		// The simba string goes through RegexUtils.getInt with -1 as its second argument before
		// the message is handed to AotImUtils.
		AotImUtils.sendTextImMessage(RegexUtils.getInt(simba, -1), msgtext);
	}

	/**
	 * ______注册广播____________
	 */
	public void registerReceive() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(SimbaConfiguration.SIMBA_BROAD_SIP_SAVE_RECORD);
		if (ctx != null) {
			// Not exported, so only broadcasts from inside this app arrive; the one action carries
			// both record and message payloads.
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * ______取消广播____________
	 */
	public void cancelRegisterReceive() {
		if (ctx != null) {
			// Android throws IllegalArgumentException when a receiver is unregistered twice;
			// nulling ctx turns repeat calls into no-ops.
			ctx.unregisterReceiver(this);
			ctx = null;
		}
	}

	/**
	 * ______发送广播____________
	 * 
	 * @param currentPhoneNum
	 * @param name
	 * @param isIncoming
	 * @param isConnected
	 * @param duration
	 * @param isVideocall
	 */
	public static void siphone_sendBroadSavaRecord(String currentPhoneNum, String name, boolean isIncoming, boolean isConnected, long duration, boolean isVideocall) {
		Intent dataIntent = new Intent();
		dataIntent.setAction(SimbaConfiguration.SIMBA_BROAD_SIP_SAVE_RECORD);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_str_phoneNumber, currentPhoneNum);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_str_name, name);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_bool_isConected, isConnected);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_bool_isIncoming, isIncoming);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_bool_isVideocall, isVideocall);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_long_duration, duration);
		// dataType 0 routes this intent to main_handleSaveRecord on the receiving side.
		dataIntent.putExtra(NAME_int_dataType, dataType_savaRecord);
		// With no application context yet, the record is dropped without error; setPackage keeps
		// the broadcast inside this app.
		if (SimbaApplication.mContext != null) {
			dataIntent.setPackage(SimbaApplication.mContext.getPackageName());
			SimbaApplication.mContext.sendBroadcast(dataIntent);
		}
	}

	public static void siphone_sendMsg(String simba, String msgtext) {
		Intent dataIntent = new Intent();
		// Same action as the record broadcast; dataType 2 below is what routes it to
		// main_handleSendMsg.
		dataIntent.setAction(SimbaConfiguration.SIMBA_BROAD_SIP_SAVE_RECORD);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_str_simba, simba);
		dataIntent.putExtra(IPCdataReceiverHandle.NAME_str_msg, msgtext);
		dataIntent.putExtra(NAME_int_dataType, dataType_sendMsg);
		if (SimbaApplication.mContext != null) {
			dataIntent.setPackage(SimbaApplication.mContext.getPackageName());
			SimbaApplication.mContext.sendBroadcast(dataIntent);
		}
	}
}
