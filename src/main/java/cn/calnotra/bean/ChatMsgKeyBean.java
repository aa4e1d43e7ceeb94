/*
 * Plain holder of the fields that identify one chat message and its key.
 */
package cn.calnotra.bean;

public class ChatMsgKeyBean {
	
	public long sessionid;
	
	public long ccuserid;
	
	public long timeStamp;
	
	public long seq;
	
	public int contactType;
	
	public String msgKey;
	
	
}
