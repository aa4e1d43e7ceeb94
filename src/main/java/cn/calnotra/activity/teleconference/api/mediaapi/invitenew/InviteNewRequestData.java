/*
 * Request body for inviting a member into a running conference: Gson writes the control key, name
 * and phone under their field names and leaves out any that are null.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.invitenew;

import com.google.gson.Gson;

/**
 * 邀请新成员加入进行中的会议的请求数据（opType=inviteNew 的 requestData）
 */
public class InviteNewRequestData {

	// 会议控制密钥
	String controlKey = "";

	// 成员名称
	String memberName = "";

	// 成员号码
	String memberPhone = "";

	public InviteNewRequestData(String controlKey, String memberName, String memberPhone) {
		super();
		this.controlKey = controlKey;
		this.memberName = memberName;
		this.memberPhone = memberPhone;
	}

	public String toJsonString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
}
