/*
 * Represents one service message parsed from JSON, including its sub-articles for the
 * multi-article style. Read state lives in status: isRead tests it and setMsgReadStatus sets it.
 * The private fields are set only by the JSON constructor.
 */
package cn.calnotra.lib.httpinterface.servicemsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条服务消息：
 * {msgId, msgType, uiType, title, context, imageUrl, detailUrl, userName, sendTime（毫秒）, status, mbMsgSubcontentList:[子文章]}
 * uiType 1：单图文，2：纯文字，3：多图文；status 0：未读，1：已读
 */
public class MbMsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;

	private int msgId;
	private String msgType = "";// 消息类型，如"OA"
	private String title = "";
	private String context = "";// 内容摘要
	private String imageUrl = "";
	private String detailUrl = "";// 详情页地址
	private String userName = "";// 发布人
	private long sendTime;

	/** 显示样式 1：单图文，2：纯文字，3：多图文 */
	public int uiType = 1;

	/** 0：未读，1：已读 */
	public int status = STATUS_UNREAD;

	private List<MbMsgSubcontent> mbMsgSubcontentList = new ArrayList<MbMsgSubcontent>();

	public MbMsgInfo() {
	}

	public MbMsgInfo(JSONObject json) {
		if (json != null) {
			msgId = json.optInt("msgId");
			msgType = json.optString("msgType");
			// A missing uiType defaults to 1, the single-article style, matching the field's
			// initial value.
			uiType = json.optInt("uiType", 1);
			title = json.optString("title");
			context = json.optString("context");
			imageUrl = json.optString("imageUrl");
			detailUrl = json.optString("detailUrl");
			userName = json.optString("userName");
			sendTime = json.optLong("sendTime");
			// A missing status reads as 0, so a message without it counts as unread.
			status = json.optInt("status");
			JSONArray array = json.optJSONArray("mbMsgSubcontentList");
			// A missing array leaves the list empty, and null or non-object entries are skipped.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						mbMsgSubcontentList.add(new MbMsgSubcontent(item));
					}
				}
			}
		}
	}

	public boolean isRead() {
		// Only the exact value 1 counts as read; any other value, not just 0, is unread.
		return status == STATUS_READ;
	}

	/**
	 * 标为已读（只改本地）
	 */
	public void setMsgReadStatus() {
		status = STATUS_READ;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getTitle() {
		return title;
	}

	public String getContext() {
		return context;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getUserName() {
		return userName;
	}

	public long getSendTime() {
		return sendTime;
	}

	public List<MbMsgSubcontent> getMbMsgSubcontentList() {
		// Returns the list itself, so changes made by the caller affect this message.
		return mbMsgSubcontentList;
	}
}
