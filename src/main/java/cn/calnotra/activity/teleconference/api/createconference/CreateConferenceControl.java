/*
 * Sends the create-conference request. postData builds a POST Ajax to the meeting domain plus the
 * endpoint name, then attaches the form map, the caller's request id, the listeners and the
 * parser. It registers the Ajax with the proxy's helper, sends it, and returns it so the caller
 * keeps a handle.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 发起电话会议：POST 到会议服务器 TmConfig.getSimbaMeetingDomain() + "CreateConference"，
 * 表单参数见 CreateConferenceParams.toMap
 */
public class CreateConferenceControl extends BaseControl {

	private String address = "CreateConference";

	public CreateConferenceControl(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax postData(CreateConferenceParams params, int flagAjax, CreateConferenceParse parser,
			OnSuccessListener<CreateResultModel> success, OnErrorListener error) {
		Ajax ajax = new Ajax(TmConfig.getSimbaMeetingDomain() + address, Ajax.METHOD_POST);
		ajax.setData(params.toMap());
		ajax.setId(flagAjax);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		// Registered before send, so the helper already holds the request when it starts.
		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}
}
