/*
 * Carries the controlLogin request data, which Gson serialises under the field names conferenceId,
 * accNbr and reqStr. The constructor derives accNbr and reqStr from the caller's number and a
 * numeric password.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import com.google.gson.Gson;

public class RequestDataTmControlKey {
	// 会议ID
	int conferenceId = 0;

	// 发起方simba号
	String accNbr = "";

	// 对整型的密码进行计算
	int reqStr = 0;

	public RequestDataTmControlKey(int conferenceId, int simbaId, String pwd) {
		this.conferenceId = conferenceId;
		this.accNbr = "" + simbaId;
		// 密码计算规则
		int p = Integer.valueOf(pwd);
		this.reqStr = simbaId + (p * 97);
	}

	public int getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(int conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getAccNbr() {
		return accNbr;
	}

	public void setAccNbr(String accNbr) {
		this.accNbr = accNbr;
	}

	public int getReqStr() {
		return reqStr;
	}

	public void setReqStr(int reqStr) {
		this.reqStr = reqStr;
	}

	public String toJsonStr() {
		Gson g = new Gson();
		return g.toJson(this);
	}

}
