/*
 * Carries what is needed to join a conference and send an invite: host name, subject, access
 * number, room id and password. It is filled either by Gson from a response object or by
 * createByConferenceInfo, which copies the same five values from a conference record.
 */
package cn.calnotra.activity.teleconference.api.beans;

import java.io.Serializable;

/**
 * 进入会议所需的信息：发起人、主题、会议接入号、会议室号码和密码（用于短信邀请）。
 * 由 Gson 按字段名填充，字段名与返回的 JSON 键相同。
 */
public class EnterConferenceResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String subject;
	private String accessNumber;
	private String conferenceId;
	private String conferencePwd;

	/**
	 * No-argument constructor used by createByConferenceInfo and by Gson in ConferenceStateModel.
	 */
	public EnterConferenceResp() {
	}

	/**
	 * 由会议记录取得进入会议的信息
	 */
	public static EnterConferenceResp createByConferenceInfo(TmConferenceInfo info) {
		EnterConferenceResp resp = new EnterConferenceResp();
		// A null record gives an instance whose five fields are all null rather than an exception.
		if (info != null) {
			resp.userName = info.getUserName();
			resp.subject = info.getSubject();
			resp.accessNumber = info.getAccessNumber();
			resp.conferenceId = info.getConferenceId();
			resp.conferencePwd = info.getConferencePwd();
		}
		return resp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getConferencePwd() {
		return conferencePwd;
	}

	public void setConferencePwd(String conferencePwd) {
		this.conferencePwd = conferencePwd;
	}
}
