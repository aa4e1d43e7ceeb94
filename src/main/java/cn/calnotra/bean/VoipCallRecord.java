/*
 * Holds one network call record, linked to its chat message through msgid.
 */
package cn.calnotra.bean;

/**
 * 网络电话通话记录
 */
public class VoipCallRecord {
	public String msgid;// 对应聊天消息id

	public VoipCallRecord() {
	}
}
