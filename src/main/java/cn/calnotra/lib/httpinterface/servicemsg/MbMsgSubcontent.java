/*
 * Represents one sub-article of a multi-article service message, parsed from JSON and exposed
 * through getters.
 */
package cn.calnotra.lib.httpinterface.servicemsg;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 多图文服务消息中的一篇子文章：{msgId, subject, imageUrl, detailUrl}
 */
public class MbMsgSubcontent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int msgId;
	private String subject = "";// 标题
	private String imageUrl = "";// 配图
	private String detailUrl = "";// 详情页地址

	/**
	 * 所属消息是否已读（显示时从所属消息复制）
	 */
	public boolean parentStatus = false;

	public MbMsgSubcontent() {
	}

	public MbMsgSubcontent(JSONObject json) {
		// A null object leaves msgId 0 and the text fields "". parentStatus is not read from JSON
		// and stays false here.
		if (json != null) {
			msgId = json.optInt("msgId");
			subject = json.optString("subject");
			imageUrl = json.optString("imageUrl");
			detailUrl = json.optString("detailUrl");
		}
	}

	public int getMsgId() {
		return msgId;
	}

	public String getSubject() {
		return subject;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
