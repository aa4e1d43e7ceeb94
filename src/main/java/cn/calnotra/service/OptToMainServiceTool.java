/*
 * Gives callers one static method per command. Each method builds an EventBeanSiphone with a WHAT_
 * code from IPCsiphoneTool, fills only the fields that command uses, and posts it on the default
 * EventBus. Video calls can first be sent to a version dialog instead of being posted.
 */
package cn.calnotra.service;

import android.content.Context;

import cn.calnotra.util.PermissionUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import de.greenrobot.event.EventBus;

public class OptToMainServiceTool {
	
	public static void _init(){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_init;
		EventBus.getDefault().post(eventBeanSiphone);
	}
	
	/**
	 * 发起
	 * @param name
	 * @param phoneNumber
	 */
	public static void _call(String name,String phoneNumber){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_call;
		eventBeanSiphone.name = name;
		eventBeanSiphone.phoneNumber = phoneNumber;
		// isVideoCall is set for completeness, but main_call forwards only the name and number,
		// and the WHAT_call code is what selects a voice call.
		eventBeanSiphone.isVideoCall = false;
		EventBus.getDefault().post(eventBeanSiphone);
	}
	
	/**
	 * 发起视频
	 * @param name
	 * @param phoneNumber
	 * @param context
	 */
	public static void _callVideo(String name,String phoneNumber,Context context){
		// When the version dialog flag is set, the name and number go to the dialog and nothing is
		// posted here; otherwise the video call is posted at once.
		if(VersionReadSharePrefsUtil.isShowVideocallAppVersionDialog()){
			PermissionUtil.showAppVersionVideoDialog(context,name,phoneNumber);
		} else{
			_callVideoImediately(name, phoneNumber);
		}
	}
	
	public static void _callVideoImediately(String name,String phoneNumber){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_call_video;
		eventBeanSiphone.name = name;
		eventBeanSiphone.phoneNumber = phoneNumber;
		eventBeanSiphone.isVideoCall = true;
		EventBus.getDefault().post(eventBeanSiphone);
	}
	
	public static void _exit(){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_exit;
		EventBus.getDefault().post(eventBeanSiphone);
	}
	
	public static void _logout(){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_logout;
		EventBus.getDefault().post(eventBeanSiphone);
	}
	
	/**
	 * callType goes into the Bundle as an int under the calltype key.
	 */
	public static void _sendUssd(String callNumber,int callType){
		EventBeanSiphone eventBeanSiphone = new EventBeanSiphone();
		eventBeanSiphone.what_willToSiphone = IPCsiphoneTool.WHAT_sendussd;
		eventBeanSiphone.callNumber = callNumber;
		eventBeanSiphone.callType = callType;
		EventBus.getDefault().post(eventBeanSiphone);
	}
}
