/*
 * Builds and sends a request for one page of the user's offline files. The token is read from
 * AotImCom on each call, and the page size is fixed by PAGE_SIZE, which the friend request also
 * uses. The request is registered with the proxy's helper, then sent, then returned to the caller.
 */
package cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 我的离线文件（收到和发出的全部离线文件），分页。
 * GET 业务中间件 Config.getOtherDomain，参数 type=offlineFile、subType=getOfflineFiles、token、page（从0开始）、pageSize、sid。
 */
public class CompanyOffLineFileControl extends BaseControl {

	public static final String TYPE_offlineFile = "offlineFile";
	public static final String SUBTYPE_getOfflineFiles = "getOfflineFiles";

	/** 每页条数 */
	public static final int PAGE_SIZE = 20;

	public CompanyOffLineFileControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * @param page 页码，从0开始
	 */
	public Ajax getRequestGetOffLineFile(String page, OnSuccessListener<CompanyOffLineFileResponeModel> success, OnErrorListener error, Parser<?> parser) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", TYPE_offlineFile);
		ajax.setData("subType", SUBTYPE_getOfflineFiles);
		ajax.setData("token", AotImCom.getInstance().getToken());
		// page is passed through as given, so the caller formats it; the first page is "0".
		ajax.setData("page", page);
		// Sent as text, "20".
		ajax.setData("pageSize", PAGE_SIZE + "");
		ajax.setData("sid", CustomVersionUtil.str_client_sid());

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}
}
