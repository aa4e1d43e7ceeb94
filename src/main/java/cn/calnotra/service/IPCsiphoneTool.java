/*
 * Holds both ends of a Messenger channel between the main side and the call side. main_onHandle
 * turns an EventBeanSiphone into a Message whose what is a WHAT_ code and whose Bundle holds
 * fields under the KEY_ names. siphone_onHandle runs in VoipService's Handler, reads the same keys
 * back and drives SIPhone, SimbaVoipUtils or UssdDataSendCache. Both sides must agree on every
 * code and key, so a new command needs a constant, a main_ sender and a siphone_ receiver. Each
 * sender sets replyTo to the same Messenger it sends through.
 */
package cn.calnotra.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UssdDataSendCache;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.CacheUtil;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;

import com.mitatec.SIPhone;

public class IPCsiphoneTool {
	
	/**
	 * These codes travel as Message.what, so each must be distinct and read the same way by both
	 * switch statements.
	 */
	public static final int WHAT_init = 1;
	public static final int WHAT_call = 2;
	public static final int WHAT_call_video = 3;
	public static final int WHAT_exit = 4;
	public static final int WHAT_logout = 5;
	public static final int WHAT_sendussd = 6;
	
	
	
	/**
	 * Bundle keys shared by the senders and the receivers; renaming one on a single side makes the
	 * receiver read null or 0.
	 */
	private static final String KEY_str_sip_srv = "sip_srv";
	private static final String KEY_str_stun_srv = "stun_srv";
	private static final String KEY_str_password = "password";
	private static final String KEY_int_simbaid = "simbaid";
	private static final String KEY_str_username = "username";
	private static final String KEY_str_name = "name";
	private static final String KEY_str_phonenumber = "phonenumber";
	private static final String KEY_str_userMobile = "userMobile";
	private static final String KEY_str_callnumber = "callnumber";
	private static final String KEY_str_token = "token";
	
	
	
	
	private static final String KEY_int_calltype = "calltype";
	
	
	
	/**
	 * 主进程通过Messenger处理
	 * @param mMessenger
	 * @param eventBeanSiphone
	 */
	public static void main_onHandle(Messenger mMessenger,EventBeanSiphone eventBeanSiphone){
		// Any other code, including the -1 of a freshly built event, falls to default and sends
		// nothing.
		switch (eventBeanSiphone.what_willToSiphone) {
		case WHAT_init:
			main_init(mMessenger);
			
			break;
			
		case WHAT_call:
			main_call(mMessenger, eventBeanSiphone);
			
			break;
			
		case WHAT_call_video:
			main_callVideo(mMessenger, eventBeanSiphone);
			
			
			break;
			
		case WHAT_exit:
			main_exit(mMessenger);
			
			
			break;
			
		case WHAT_logout:
			main_logout(mMessenger);
			
			break;
			
		case WHAT_sendussd:
			main_sendUssd(mMessenger, eventBeanSiphone);
			
			break;
			
		default:
			break;
		}
	}
	
	
	//避免重复调用
	static long lastTime = 0;
	/**
	 * Minimum gap in milliseconds between init sends. With sends at t=0, t=1000 and t=1600, the
	 * one at 1000 is dropped (1000 ≤ 1500) and the one at 1600 goes through. lastTime is updated
	 * even when the user or account is null, so a retry within 1.5 s is also dropped.
	 */
	final static long initTimeInterval = 1500;
	/**
	 * Synchronized so that two threads cannot both pass the time check and both send init.
	 */
	private static synchronized void main_init(Messenger mMessenger) {
		long now = System.currentTimeMillis();
		if(now-lastTime > initTimeInterval){
			lastTime = now;
			UserInfoBean userInfo = GlobalVarData.getInstance().getCurrentUser();
			AccountBean account = GlobalVarData.getInstance().getAccount();
			if(userInfo!=null && account!=null){
				// The password comes from the account, and the SIP proxy and STUN server come from
				// SimbaVoipUtils.
				main_init(mMessenger, userInfo, account.password, SimbaVoipUtils.getVoipProxy(), SimbaVoipUtils.getStun());
			}
			
		}
	}
	/**
	 * The caller has already checked that user is non-null; this method only checks the Messenger.
	 */
	private static void main_init(Messenger mMessenger,UserInfoBean user,String password,String sip_srv,String stun_srv){
		if(mMessenger != null){
			
			
			//通过msg
			Message msg = Message.obtain(null, WHAT_init);
			msg.replyTo = mMessenger;//客户端service的messenger
			Bundle bundle = new Bundle();
			bundle.putString(KEY_str_sip_srv, sip_srv);
			bundle.putString(KEY_str_stun_srv, stun_srv);
			bundle.putString(KEY_str_password, password);			
			bundle.putInt(KEY_int_simbaid, user.simbaid);
			bundle.putString(KEY_str_userMobile, user.mobile);
			bundle.putString(KEY_str_username, GlobalVarData.getInstance().getCurrentUserName());
			// The token is added only when it is non-empty; otherwise the receiver's getString
			// returns null and SIPhone's token is set to null.
			String tokenNow = AotImCom.getInstance().getToken();
			if(!TextUtil.isEmpty(tokenNow)){
				bundle.putString(KEY_str_token, tokenNow);
			}
			msg.setData(bundle);
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		
	}
	/**
	 * Only the name and number are sent; whether the call is voice or video is carried by the
	 * message code alone.
	 */
	private static void main_call(Messenger mMessenger,EventBeanSiphone eventBeanSiphone){
		if(mMessenger != null && eventBeanSiphone != null){
			//通过msg 发送名称和号码
			Message msg = Message.obtain(null, WHAT_call);
			msg.replyTo = mMessenger;//客户端service的messenger
			
			Bundle bundle = new Bundle();
			bundle.putString(KEY_str_name, eventBeanSiphone.name);
			bundle.putString(KEY_str_phonenumber, eventBeanSiphone.phoneNumber);
			
			msg.setData(bundle);
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
	}
	private static void main_callVideo(Messenger mMessenger,EventBeanSiphone eventBeanSiphone){
		if(mMessenger != null && eventBeanSiphone != null){
			//通过msg 发送名称和号码
			Message msg = Message.obtain(null, WHAT_call_video);
			msg.replyTo = mMessenger;//客户端service的messenger
			
			Bundle bundle = new Bundle();
			bundle.putString(KEY_str_name, eventBeanSiphone.name);
			bundle.putString(KEY_str_phonenumber, eventBeanSiphone.phoneNumber);
			
			msg.setData(bundle);
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
	}
	private static void main_exit(Messenger mMessenger){
		if(mMessenger != null){
			//通过msg 退出
			Message msg = Message.obtain(null, WHAT_exit);
			msg.replyTo = mMessenger;//客户端service的messenger
			
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	private static void main_logout(Messenger mMessenger){
		if(mMessenger != null){
			//通过msg 注销
			Message msg = Message.obtain(null, WHAT_logout);
			msg.replyTo = mMessenger;//客户端service的messenger
			
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the USSD number and its int call type for UssdDataSendCache on the call side.
	 */
	private static void main_sendUssd(Messenger mMessenger,EventBeanSiphone eventBeanSiphone){
		if(mMessenger != null){
			//通过msg 发送USSD
			Message msg = Message.obtain(null, WHAT_sendussd);
			msg.replyTo = mMessenger;//客户端service的messenger
			
			Bundle bundle = new Bundle();
			bundle.putString(KEY_str_callnumber, eventBeanSiphone.callNumber);
			bundle.putInt(KEY_int_calltype, eventBeanSiphone.callType);
			
			msg.setData(bundle);
			
			
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	
	/**
	 * 通话进程通过Handler处理
	 * @param msg
	 */
	public static void siphone_onHandle(Message msg,Context context){
		// Runs on the thread of VoipService's Handler, so each command here is handled on that
		// thread.
		switch (msg.what) {
		case WHAT_init:
			siphone_init(msg);
			
			break;
			
		case WHAT_call:
			siphone_call(msg, context);
			
			break;
			
		case WHAT_call_video:
			siphone_callVideo(msg, context);
			
			break;
			
		case WHAT_exit:
			siphone_exit(msg);
			
			break;
			
		case WHAT_logout:
			siphone_logout(msg);
			
			break;
			
		case WHAT_sendussd:
			
			siphone_sendussd(msg);
			break;
			
		default:
			break;
		}
	}
	
	
	
	
	
	
	/**
	 * getInt returns 0 when the simbaid key is missing, and each missing string comes back as
	 * null.
	 */
	private static void siphone_init(Message msg){
		Bundle bundle = msg.getData();
		int simbaid = bundle.getInt(KEY_int_simbaid);
		String pass = bundle.getString(KEY_str_password);
		String sip_srv = bundle.getString(KEY_str_sip_srv);
		String stun_srv = bundle.getString(KEY_str_stun_srv);
		String token = bundle.getString(KEY_str_token);
		String username = bundle.getString(KEY_str_username);
		String userMobile = bundle.getString(KEY_str_userMobile);
		//设置保存时的信息
		VoipService.getCurrentUserInfo().mobile = userMobile;
		VoipService.getCurrentUserInfo().name = username;
		VoipService.getCurrentUserInfo().simbaId = simbaid+"";
		// The token is assigned before _initOnly is called; VoipService also passes this token to
		// its number-address lookup.
		SIPhone.getInstanceOpt().token = token;//设置一次token
		SIPhone.getInstanceOpt()._initOnly(simbaid,pass,sip_srv,stun_srv);
	}
	private static void siphone_sendussd(Message msg){
		Bundle bundle = msg.getData();
		int calltype = bundle.getInt(KEY_int_calltype);
		String callnumber = bundle.getString(KEY_str_callnumber);
		UssdDataSendCache.getInstance().sendUssd(callnumber, calltype, VoipService.getCurrentUserInfo());
	}
	
	private static void siphone_call(Message msg,Context context){
		Bundle bundle = msg.getData();
		// A message with no Bundle is ignored instead of starting a call with no number.
		if(bundle != null){
			String name = bundle.getString(KEY_str_name);
			String phoneNumber = bundle.getString(KEY_str_phonenumber);
			SimbaVoipUtils.startCall(name, phoneNumber, context);
		}
	}
	private static void siphone_callVideo(Message msg,Context context){
		Bundle bundle = msg.getData();
		if(bundle != null){
			String name = bundle.getString(KEY_str_name);
			String phoneNumber = bundle.getString(KEY_str_phonenumber);
			SimbaVoipUtils.startVideoCall(name, phoneNumber, context);
		}
	}
	
	private static void siphone_exit(Message msg){
		// Local caches are cleared before SIPhone exits; logout below follows the same order.
		CacheUtil.clearAll();
		SIPhone.getInstanceOpt()._exit();
	}
	private static void siphone_logout(Message msg){
		CacheUtil.clearAll();
		SIPhone.getInstanceOpt()._logOut();
	}
	
	private static void siphone_requestSaveRecord(String currentPhoneNum,String name,boolean isIncoming,boolean isConnected,long duration,boolean isVideocall){
	}
}
