/*
 * Builds the JSON body of a whole-conference control request; Gson serializes it from its only
 * field, controlKey.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmopt;

import com.google.gson.Gson;

/**
 * 会议整体控制（全体静音、录音、彩铃）的请求数据
 */
public class TmOperatorRequestData {

	// 会议控制密钥
	String controlKey = "";

	public TmOperatorRequestData(String controlKey) {
		super();
		this.controlKey = controlKey;
	}

	public String toJsonString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
}
