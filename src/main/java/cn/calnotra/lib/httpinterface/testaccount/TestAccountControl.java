/*
 * Sends the trial-account request for the login page as one GET to the business middleware
 * carrying only type and sid, with the caller's parser and listeners attached. The request is
 * registered with the page helper before it is sent. The call returns the Ajax without waiting for
 * the reply.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 获取试用帐号（登录页）。
 * GET 业务中间件 Config.getOtherDomain，参数 type=getTestAccount、sid。
 */
public class TestAccountControl extends BaseControl {

	public static final String TYPE_getTestAccount = "getTestAccount";

	/**
	 * This is the only constructor. The proxy must be non-null and provide an activity and a
	 * helper, because getRequestTestAccount uses them without checks.
	 */
	public TestAccountControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * 请求试用帐号，请求交给页面管理，立即返回
	 */
	public Ajax getRequestTestAccount(int id, TestAccountParser parser, OnSuccessListener<TestAccountResponseModel> success, OnErrorListener error) {
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", TYPE_getTestAccount);
		ajax.setData("sid", CustomVersionUtil.str_client_sid());

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		mProxy.getHelper().addAjax(ajax);
		ajax.setId(id);
		ajax.send();
		return ajax;
	}
}
