/*
 * Sends one member-control action to the media domain. The caller's opType string names the
 * action, and the request data carries the control key and one target member id. Each of the seven
 * known opTypes is given its own request id before the asynchronous send, so responses to
 * different actions carry different ids.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class MemberControlControl extends BaseControl {

	private String address = "";

	/**
	 * 邀请成员
	 */
	public static final String OPTYPE_invite = "invite";

	/**
	 * 踢出成员
	 */
	public static final String OPTYPE_hangup = "hangup";

	/**
	 * 外呼
	 */
	public static final String OPTYPE_openMemberRing = "openMemberRing";

	/**
	 * 静音
	 */
	public static final String OPTYPE_mute = "mute";

	/**
	 * 取消静音
	 */
	public static final String OPTYPE_cancelMute = "cancelMute";

	/**
	 * 静听
	 */
	public static final String OPTYPE_setSilence = "setSilence";

	/**
	 * 取消静听
	 */
	public static final String OPTYPE_cancelSetSilence = "cancelSetSilence";

	public MemberControlControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * controlType must not be null, because equals is called on it. Only one member id is set
	 * here, through setMemberId rather than the comma-joining setMemberIds.
	 */
	public Ajax memeberControl(String controlType, String memberId, String key,
			MemberControlParse parser,
			OnSuccessListener<MemberControlModel> success,
			OnErrorListener error) {
		MemberControlRequestData requestData = new MemberControlRequestData(key);
		requestData.setMemberId(memberId);

		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
		// Ids are invite 7, hangup 8, setSilence 9, mute 10, cancelSetSilence 11, cancelMute 12
		// and openMemberRing 13. An unrecognised controlType sets no id here, but the request is
		// still sent with that opType.
		if (controlType.equals(OPTYPE_invite)) {
			ajax.setId(7);
		} else {
			if (controlType.equals(OPTYPE_cancelMute)) {
				ajax.setId(12);
			} else {
				if (controlType.equals(OPTYPE_cancelSetSilence)) {
					ajax.setId(11);
				} else {
					if (controlType.equals(OPTYPE_hangup)) {
						ajax.setId(8);
					} else {
						if (controlType.equals(OPTYPE_mute)) {
							ajax.setId(10);
						} else {
							if (controlType.equals(OPTYPE_openMemberRing)) {
								ajax.setId(13);
							} else {
								if (controlType.equals(OPTYPE_setSilence)) {
									ajax.setId(9);
								}
							}
						}
					}
				}
			}
		}

		// controlType is sent exactly as given, whether or not it matched a constant.
		ajax.setData("opType", controlType);
		ajax.setData("requestData", requestData.toJsonString());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.send();
		return ajax;
	}

}
