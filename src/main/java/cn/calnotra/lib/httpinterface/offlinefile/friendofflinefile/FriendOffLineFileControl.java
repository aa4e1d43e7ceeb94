/*
 * Builds and sends a request for one page of offline files exchanged with a single contact. It
 * reuses the type and page-size constants of CompanyOffLineFileControl, so changing them there
 * changes this request too. The request is registered with the proxy's helper before it is sent,
 * and is then returned.
 */
package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 与某个联系人之间的离线文件，分页。
 * GET 业务中间件 Config.getOtherDomain，参数 type=offlineFile、subType=getBuddyOfflineFiles、token、buddyNbr（联系人号码）、
 * page（从0开始）、pageSize、sid。
 */
public class FriendOffLineFileControl extends BaseControl {

	public static final String SUBTYPE_getBuddyOfflineFiles = "getBuddyOfflineFiles";

	public FriendOffLineFileControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * @param simba 联系人号码
	 * @param page 页码，从0开始
	 */
	public Ajax getRequestGetOffLineFile(String simba, String page, OnSuccessListener<FriendOffLineFileResponeModel> success, OnErrorListener error, Parser<?> parser) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", CompanyOffLineFileControl.TYPE_offlineFile);
		ajax.setData("subType", SUBTYPE_getBuddyOfflineFiles);
		// The token is read from AotImCom on each call.
		ajax.setData("token", AotImCom.getInstance().getToken());
		// A null contact number is sent as "". page is passed through as given, starting from "0".
		ajax.setData("buddyNbr", simba == null ? "" : simba);
		ajax.setData("page", page);
		ajax.setData("pageSize", CompanyOffLineFileControl.PAGE_SIZE + "");
		ajax.setData("sid", CustomVersionUtil.str_client_sid());

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}
}
