/*
 * Request body for the status query: toJsonString serializes the controlKey field with Gson, and a
 * null key is left out, giving {}.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus;

import com.google.gson.Gson;

/**
 * 查询会议和成员状态的请求数据（opType=getConferenceMemberStatus 的 requestData）
 */
public class CmStatusRequestData {

	// 会议控制密钥
	String controlKey = "";

	public CmStatusRequestData(String controlKey) {
		super();
		this.controlKey = controlKey;
	}

	public String getControlKey() {
		return controlKey;
	}

	public String toJsonString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
}
