/*
 * One member of a conference notification: display name, phone number and call id, each defaulting
 * to "", plus a public selection flag that exists only on the client.
 */
package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;

/**
 * 会议通知的成员：名称 subscriberName、号码 subscriberId、呼叫 id callId。
 * 文本形式为 "名称(号码)"，见 TmDataTool.getOneSubscriberID / getOneMemberByOneSsID。
 */
public class NotifyMembers implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地使用：是否选中 */
	public boolean local_isSelect = false;

	/**
	 * callId has no setter, so outside reflection it keeps its "" default.
	 */
	private String callId = "";
	private String subscriberName = "";
	private String subscriberId = "";

	public String getCallId() {
		return callId;
	}

	public String getSubscriberName() {
		return subscriberName;
	}

	public void setSubscriberName(String subscriberName) {
		this.subscriberName = subscriberName;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	@Override
	public String toString() {
		// Example: name A, number 100 and an empty call id give NotifyMembers|A(100)callId<>.
		return "NotifyMembers|" + subscriberName + "(" + subscriberId + ")callId<" + callId + ">";
	}
}
