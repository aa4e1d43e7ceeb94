/*
 * Sends an inviteNew request to the media domain for one member. The request data holds the
 * control key, the member's name and the member's phone. inviteControl sends asynchronously with
 * the fixed id 14 and registers the request with the proxy's helper. inviteControlSyn takes the
 * name and phone from a Contact and uses the caller's list position as the id. It attaches that
 * Contact as the request tag and sends synchronously without registering with the helper.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.Contact;

public class InviteNewControl extends BaseControl {

	private String address = "";

	public InviteNewControl(ActivityProxy proxy) {
		super(proxy);
	}

	public Ajax inviteControl(String memberPhone, String memberName,
			String key, InviteNewParse parser,
			OnSuccessListener<InviteNewControlModel> success,
			OnErrorListener error) {
		// The constructor takes the key, then the name, then the phone. This is the reverse of
		// this method's order for phone and name.
		InviteNewRequestData requestData = new InviteNewRequestData(key,
				memberName, memberPhone);
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		// The id is fixed, so every invite sent through this method carries id 14 whichever member
		// is invited.
		ajax.setId(14);
		ajax.setData("opType", "inviteNew");
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}

	public Ajax inviteControlSyn(Contact contact, int id_listPosition,
			String key, InviteNewParse parser,
			OnSuccessListener<InviteNewControlModel> success,
			OnErrorListener error) {
		InviteNewRequestData requestData = new InviteNewRequestData(key,
				contact.getName(), contact.getPhoneNum());
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		// The list position doubles as the request id, so invites for different rows carry
		// different ids.
		ajax.setId(id_listPosition);
		ajax.setData("opType", "inviteNew");
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setTag(contact);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		ajax.sendSyn();
		return ajax;
	}

}
