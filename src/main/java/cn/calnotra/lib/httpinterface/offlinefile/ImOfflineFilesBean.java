/*
 * Represents one offline file parsed from a JSON list item. When the server gives no description,
 * getFileDis builds one from the sender and receiver. Equality and hashing use only id, so two
 * beans with the same id match in lists and sets whatever their other fields hold.
 */
package cn.calnotra.lib.httpinterface.offlinefile;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.TextUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器上的一个离线文件（离线文件列表的一项）：
 * {id, fileName, filePath（下载地址）, fileSize, sendTime（毫秒）, fileDis, senderNbr, senderName, receiverNbr, receiverName}
 */
public class ImOfflineFilesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;// 离线文件id
	private String fileName = "";
	private String filePath = "";// 下载地址
	private long fileSize;
	private long sendTime;// 发送时间（毫秒）
	private String fileDis = "";// 说明，如“来自XX”
	private int senderNbr;// 发送人号码
	private String senderName = "";
	private int receiverNbr;// 接收人号码（发给单位时为0）
	private String receiverName = "";

	public ImOfflineFilesBean() {
	}

	/**
	 * 缺少的项取默认值（数字为0，文字为""）
	 */
	public ImOfflineFilesBean(JSONObject json) {
		// A null object leaves every field at its default.
		if (json != null) {
			id = json.optLong("id");
			fileName = json.optString("fileName");
			filePath = json.optString("filePath");
			fileSize = json.optLong("fileSize");
			sendTime = json.optLong("sendTime");
			fileDis = json.optString("fileDis");
			senderNbr = json.optInt("senderNbr");
			senderName = json.optString("senderName");
			receiverNbr = json.optInt("receiverNbr");
			receiverName = json.optString("receiverName");
		}
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getSendTime() {
		return sendTime;
	}

	/**
	 * 文件说明：服务器给出的说明；没有时按收发人生成，自己发出的为“发送给XX”，别人发来的为“来自XX”
	 */
	public String getFileDis() {
		if (!TextUtil.isEmpty(fileDis)) {
			return fileDis;
		}
		int mySimbaId = GlobalVarData.getInstance().getCurrentSimbaId();
		// The senderNbr != 0 test keeps a missing sender from matching when the current id is also
		// 0. Example: senderNbr 1001 equal to the current id with receiverName "A" gives "发送给A";
		// otherwise senderName "A" gives "来自A".
		if (senderNbr != 0 && senderNbr == mySimbaId) {
			// An empty name on the chosen side yields "" rather than a bare prefix.
			return TextUtil.isEmpty(receiverName) ? "" : "发送给" + receiverName;
		}
		return TextUtil.isEmpty(senderName) ? "" : "来自" + senderName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImOfflineFilesBean) {
			return ((ImOfflineFilesBean) o).id == id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does, e.g. id 1L<<32 hashes to 1;
		// equal ids always hash equally.
		return (int) (id ^ (id >>> 32));
	}
}
