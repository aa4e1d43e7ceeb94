/*
 * Fetches the conference member status from the media domain with a blocking sendSyn(). Both
 * methods build a request with opType getConferenceMemberStatus and the request data's JSON,
 * attach the parser and listeners, and return the Ajax once the call completes. getDataSyn takes
 * the activity from mProxy and registers the request with its helper. getDataSynWithoutActProxy
 * uses SimbaApplication.mContext instead and never touches mProxy, so it needs no proxy.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 单独的控制类
 */
public class CmStatusControl extends BaseControl
{

	private String address = "";

	public CmStatusControl()
	{
		super();
	}

	public CmStatusControl(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * Needs a proxy, because both the activity and the helper are read from mProxy. sendSyn()
	 * blocks the calling thread until the call finishes.
	 */
	public Ajax getDataSyn(CmStatusRequestData requestData, CmStatusParse parser, OnSuccessListener<CmStatusModel> success, OnErrorListener error)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		ajax.setData("opType", "getConferenceMemberStatus");
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.sendSyn();
		return ajax;
	}

	/**
	 * 不依赖 ActivityProxy，使用应用上下文同步请求
	 */
	public Ajax getDataSynWithoutActProxy(CmStatusRequestData requestData, CmStatusParse parser, OnSuccessListener<CmStatusModel> success, OnErrorListener error)
	{
		// SimbaApplication.mContext must already be set when this runs. This request is never
		// registered with any helper.
		Ajax ajax = AjaxUtil.get(SimbaApplication.mContext, TmConfig.getSimbaMeetingMediaXDomain() + address);
		ajax.setData("opType", "getConferenceMemberStatus");
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		ajax.sendSyn();
		return ajax;
	}

}
