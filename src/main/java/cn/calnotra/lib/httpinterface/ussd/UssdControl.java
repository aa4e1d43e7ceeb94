/*
 * Posts a JsonDataBean as a JSON string to a fixed USSD endpoint through sendSyn, and keeps the
 * last request so it can be cancelled.
 */
package cn.calnotra.lib.httpinterface.ussd;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.JSONListener;
import cn.calnotra.lib.base.BaseControl;

public class UssdControl extends BaseControl {

	String url = "http://api.ussd.example/ussd/send_message";
	/**
	 * Only the most recent request is held. Each postDataSych call overwrites it, and
	 * cancelAjaxRequest does nothing before the first call.
	 */
	Ajax ajax = null;
	public UssdControl() {
		super();
	}
	
	public Ajax postDataSych(JsonDataBean jsonDataBean,JSONListener listener) 
	{        
		ajax = AjaxUtil.postJsonString(SimbaApplication.mContext, url, jsonDataBean, listener);
		ajax.sendSyn();
		return ajax;
	}
	
	public void cancelAjaxRequest() 
	{        
		if(ajax !=null)
		{
			ajax.cancel();
		}
	}
}
