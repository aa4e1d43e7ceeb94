/*
 * Hosts the call side. Bound clients get a Messenger whose Handler passes every message to
 * IPCsiphoneTool.siphone_onHandle. CallReceiverHandle callbacks react to line events by opening
 * the incoming screen, cancelling notifications, removing the floating view and looking up the
 * number's location. At most one lookup request is held in ajax: onConnected aborts any earlier
 * one and starts a new one, onSuccess and onError resend it while ajaxSendTimes stays below 2, and
 * cacelAjax aborts it and resets the count. Static members (CurrentUserInfo, AudioManager, the
 * timer handler) are shared with other classes.
 */
package cn.calnotra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import cn.calnotra.activitys.IncomingActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressControl;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressParser;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressResponseModel;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.view.PhoneFloatView;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneLineState;

public class VoipService extends Service implements CallReceiverHandle.CallStateBackHandle,OnErrorListener,OnSuccessListener
{
	private static final String TAG = "VoipService";
	

	private CallReceiverHandle callReceiverHandle;
	Ajax ajax = null;
	
	/**号码归属地查询*/
   	NumberAddressControl control_numberAddress;
   	NumberAddressParser parser_numberAddress;
   	NumberAddressResponseModel respone_numberAddress;
   	/**
   	 * Each failure adds one to the count before it is checked. The first failure gives 1 < 2, so
   	 * the request is resent; the second gives 2, so it stops. That makes two sends at most per
   	 * lookup.
   	 */
   	private final int ajaxSendMaxTimes = 2;
   	private int ajaxSendTimes = 0;
   	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// The receiver is registered here and unregistered in onDestroy, so its callbacks follow
		// the service's lifetime.
		callReceiverHandle = new CallReceiverHandle(this);
		//接收广播
		callReceiverHandle.setCallHandle(this);
		callReceiverHandle.registerReceive();
		
	}//onCreate end
	

	
	/**
	 * Built when the field is initialised, on the thread that creates the service, so every IPC
	 * command is handled on that thread.
	 */
	private final Messenger mMessenger = new Messenger(new Handler()
    {

		private int remoteInt = 1;
		
		@Override
		public void handleMessage(Message msg)
		{
			IPCsiphoneTool.siphone_onHandle(msg,VoipService.this);
		}

    });
	@Override
	public void onDestroy()
	{
		callReceiverHandle.cancelRegisterReceive();
		// Destroying the service also makes the SIPhone engine exit, not only an explicit
		// WHAT_exit.
		SIPhone.getInstanceOpt()._exit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Handing out the Messenger's binder is what lets the main side send WHAT_ messages to
		// this service.
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}



	private static AudioManager mAudioManager;

	@SuppressWarnings("static-access")
	public static synchronized AudioManager getAudioManager()
	{
		// The instance is created on first use and cached; synchronized makes sure only one is
		// created.
		if (null == mAudioManager)
		{
			mAudioManager = (AudioManager) SimbaApplication.mContext.getSystemService(SimbaApplication.mContext.AUDIO_SERVICE);
		}
		return mAudioManager;
	}
	
	
	public static void startService(Context context){
		if (context == null)
			context = SimbaApplication.mContext;
		Intent i = new Intent(context, VoipService.class);
		context.startService(i);
	}
	

	
	public static void delete(Context context)
	{
		if (context == null)
			context = SimbaApplication.mContext;
		Intent i = new Intent(context, VoipService.class);
		context.stopService(i);
	}

	@Override
	public void handleRefreshCallRecord() {
	}

	public static boolean isStartTiming = false;
	public static android.os.Handler timeHandler = new android.os.Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isStartTiming){
				CallReceiverHandle.sendBroad_handleConnectedTimeAndStates(1);
				timeHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	
	@Override
	public void handleConnectedTimeAndStates(int line) {
		PhoneFloatView.refreshTime();
	}
	
	
	
	@Override
	public void onRefreshCallRecordComplete(int line, String param) {
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public void onLineReleased(int line, String param) {
		
		cacelAjax();
		PhoneFloatView.destroyView();
	}



	@Override
	public void onConnected(int line, String param) {
		// Non-digit characters are stripped so the Simba-number checks and the lookup see digits
		// only.
		String newNum = RegexUtils.removeNonNumber(SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum());
		boolean isSimba = UserCacheManager.getInstance().isSimbaNumber(newNum);
		
		// Any earlier lookup is aborted first, because startGetNumberAddress does nothing while
		// ajax is non-null.
		cacelAjax();
   		// For a Simba number the lookup goes by the other side's IP with a null number; for any
   		// other number it goes by the digits with an empty IP.
   		if(isSimba || CommonUtil.isWeizhiSimbaNumber(newNum))
   			startGetNumberAddress(SIPhone.getInstanceOpt().getCurrentLineState().ip_otherSide,null);
   		else startGetNumberAddress("", newNum);
		
		
		
	}



	@Override
	public void onBeHangup(int line, String param) {
		cacelAjax();
		NotificationCall.getInstance().cancelNotificationCall();
    	NotificationCall.getInstance().cancelNotificationIncoming();
		PhoneFloatView.destroyView();
	}



	@Override
	public void onCalloutRing(int line, String param) {
		
	}



	@Override
	public void onIncomingRing(int line, String param) {
		cacelAjax();
		Intent intent = new Intent(VoipService.this, IncomingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The number in param is written as both the number and the user name of lineStates[1]
        // before the incoming screen starts, so the screen can read them.
        SIPhoneLineState[] lineStates = SIPhone.getInstanceOpt().lineStates;
        lineStates[1].setCurrentPhoneNum(param);
        lineStates[1].setCurrentPhoneUserName(param);
		startActivity(intent);
		// isEndNow is cleared after the activity is started.
		IncomingActivity.isEndNow = false;
	}



	@Override
	public void onCalloutFalse(int line, String param) {
		// The call notification is cancelled only when the line's cached state exists and marks a
		// video call; the floating view is removed either way.
		if(SIPhone.getInstanceOpt().getLineState(line).getCacheState()!=null && SIPhone.getInstanceOpt().getLineState(line).getCacheState().isVideocall())
			NotificationCall.getInstance().cancelNotificationCall();
		PhoneFloatView.destroyView();
	}



	@Override
	public void onInitMicFalse() {
		
	}



	@Override
	public void handleSuccessHold(int line) {
		
	}



	@Override
	public void handleSuccessUnHold(int line) {
		
	}



	@Override
	public void handleBeHolded(int line) {
		
	}



	@Override
	public void handleOnBeUnholdCall(int line) {
		
	}



	@Override
	public void handleGetNumberAddress(int line) {
		
	}



	@Override
	public void onChangeResolution(int line, String resolu) {
		
	}
	
	
	
	
	
	
	
	
	public static class CurrentUserInfo{
		public String name = "";
		public String simbaId = "";
		public String mobile = "";
	}
	/**
	 * One static record shared across the process; siphone_init fills it and each USSD send passes
	 * it along.
	 */
	private static CurrentUserInfo currentUserInfo = new CurrentUserInfo();
	
	
	
	/**
	 * 获取信令连接的当前用户
	 * @return
	 */
	public static CurrentUserInfo getCurrentUserInfo() {
		return currentUserInfo;
	}



	@Override
	public void onChangeUI(boolean isLandscrape) {
		
	}

	@Override
	public void onSuccess(Object v, Response response) {
		if(parser_numberAddress.isSuccess()) {
			respone_numberAddress = (NumberAddressResponseModel)v;
			SIPhone.getInstanceOpt().getCurrentLineState().numberAddress = respone_numberAddress.getAllAddress();
			CallReceiverHandle.sendBroad_handleGetNumberAddress(1);
		} else {
			
   			ajaxSendTimes++;
   			if(ajaxSendTimes < ajaxSendMaxTimes) {
   				if(ajax != null) ajax.send();
   			}
   			
			parser_numberAddress.getModel();
		}
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		// The resend uses the request passed to this callback, which can differ from the field if
		// cacelAjax has run in the meantime.
		ajaxSendTimes++;
		if(ajaxSendTimes < ajaxSendMaxTimes) {
			if(ajax != null) ajax.send();
		}
	}
	
	/**
	 * A new request is made only when none is pending; the control object is created once and
	 * reused, and a new parser is made each time because onSuccess reads that parser's result.
	 */
	public synchronized void startGetNumberAddress(String ip,String phoneNumber) {
		if(ajax==null) {
			if(control_numberAddress == null){
				control_numberAddress = new NumberAddressControl(VoipService.this);
			}
			
			parser_numberAddress = new NumberAddressParser();
			ajax = control_numberAddress.getNumberAddressWithContextByToken(0, parser_numberAddress, this, VoipService.this, ip, phoneNumber, SIPhone.getInstanceOpt().token);
		}
	}
	
	/**
	 * Resetting the count gives the next lookup its full two sends again.
	 */
	private void cacelAjax() {
   		if(ajax != null) {
   			ajax.abort();
   			ajax = null;
   		}
   		ajaxSendTimes = 0;
    }
	
}
