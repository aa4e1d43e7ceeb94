/*
 * Builds and fires the space-size query for the shared space. It sends a GET to the shared-space
 * URL carrying the current IM token and type spaceSize, with the caller's id, listeners and parser
 * attached. The request is registered with the proxy's helper before it is sent, and it is
 * returned so the caller keeps a handle on it.
 */
package cn.calnotra.lib.httpinterface.sharespace.spacesize;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceUrlUtil;

public class SpaceSizeControl extends BaseControl {

	public SpaceSizeControl(ActivityProxy proxy) {
		super(proxy);
	}
	
	public Ajax getRequestSpaceSize(
			int ajaxId,
			OnSuccessListener<SpaceSizeResponeModel> success,
			OnErrorListener error,
			Parser parser) {
		
		String url = ShareSpaceUrlUtil.getAllShareSpaceUrl();
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), url);
		
		String token = AotImCom.getInstance().getToken();
		
		ajax.setId(ajaxId);
		ajax.setData("token", token);
		ajax.setData("type", "spaceSize");
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		
		mProxy.getHelper().addAjax(ajax);
		
		ajax.send();
		
		return ajax;
	}
}
