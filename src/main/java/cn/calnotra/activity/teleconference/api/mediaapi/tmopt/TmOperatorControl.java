/*
 * Sends one conference-control request (mute all, cancel mute all, ring on or off, start or pause
 * recording) to the media service and hands the reply to a parser and listeners supplied by the
 * caller. operatorTm builds the request data from the key and creates an Ajax through
 * AjaxUtil.get. It gives the Ajax a response id that depends on the control type and attaches the
 * opType and the serialized request data. It then registers the Ajax with the proxy's helper,
 * sends it and returns it.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class TmOperatorControl extends BaseControl{
	/**
	 * Appended to the media domain to form the request URL; nothing here assigns it, so requests
	 * go to the domain alone.
	 */
	private String address = "";
	
	public static final String OPTYPE_muteAll="muteAll";
	public static final String OPTYPE_cancelConferenceRing="cancelConferenceRing";
	public static final String OPTYPE_openConferenceRing="openConferenceRing";
	public static final String OPTYPE_cancelMuteAll="cancelMuteAll";
	public static final String OPTYPE_pauseRecord="pauseRecord";
	public static final String OPTYPE_startRecord="startRecord";
	
	public TmOperatorControl(ActivityProxy proxy) {
		super(proxy);
	}
	
	/***
	 * 会议控制
	 * @param controlType 操作类型，取 OPTYPE_ 常量之一
	 * @param key 请求数据的key
	 */
	public Ajax operatorTm(String controlType,String key,TmOperatorParse parse,
			OnSuccessListener<TmOperatorModel> listener, OnErrorListener errListener){
		TmOperatorRequestData requestData=new TmOperatorRequestData(key);
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain()+address);
		// Each known control type gets its own response id, so listeners can tell the replies
		// apart. An unknown type leaves the id unset but is still sent as opType. A null
		// controlType throws NullPointerException, because equals is called on it.
		if(controlType.equals(OPTYPE_muteAll)){
			ajax.setId(15);
			
		}else if(controlType.equals(OPTYPE_cancelConferenceRing)){
			ajax.setId(20);
			
		}else if(controlType.equals(OPTYPE_openConferenceRing)){
			ajax.setId(19);
			
		}else if(controlType.equals(OPTYPE_cancelMuteAll)){
			ajax.setId(16);
			
		}else if(controlType.equals(OPTYPE_pauseRecord)){
			ajax.setId(18);
			
		}else if(controlType.equals(OPTYPE_startRecord)){
			ajax.setId(17);
			
		}
		ajax.setData("opType", controlType);
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(listener);
		ajax.setOnErrorListener(errListener);
		ajax.setParser(parse);
		// Registered with the helper before sending; the Ajax is returned so the caller keeps a
		// handle to the request.
		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}
}
