/*
 * Presents a notice as a chat-list message by copying its title, content, publish time and id. The
 * bean is matched by noticeId, and its contact (type 6) and Date are built on the first call and
 * cached.
 */
package cn.calnotra.bean;

import java.util.Date;
import java.util.UUID;

/**
 * 通知消息
 */
public class NoticeMsgBean extends MessageBean {

	public String id;//消息id
	public String title;//通知标题
	public String content;//通知内容
	public long publishTime;//发布时间
	public int noticeId;//通知ID，主键
	
	private ChatContactBean contact = null;
	private Date time;
	
	/**
	 * Only this constructor sets a random UUID id; the copying constructor leaves id null.
	 */
	public NoticeMsgBean(){
		this.id = UUID.randomUUID().toString();
	}
	
	public NoticeMsgBean(NoticeBean notice){
		if(notice != null){
			this.title = notice.title;
			this.content = notice.content;
			this.publishTime = notice.publishTime;
			this.noticeId = notice.noticeId;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof NoticeMsgBean) {
			NoticeMsgBean notice = (NoticeMsgBean)o;
			if(notice.noticeId == this.noticeId) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.noticeId;
	}

	@Override
	public ChatContactBean getContact() {
		// Built once, so the contact keeps the publishTime seen on the first call even if the
		// field changes later.
		if(contact == null){
			contact = new ChatContactBean();
			contact.type = 6;
			contact.time = publishTime;
		}
		return contact;
	}

	public Date getTime() {
		// Cached on first use; a later change to publishTime does not update it.
		if (time == null) {
			time = new Date(publishTime);
		}
		return time;
	}

	
}
