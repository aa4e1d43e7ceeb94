/*
 * Builds a push message from the attributes of an XML element, turning its numeric attributes into
 * ints with RegexUtils.getInt. The parse time is recorded as the message time. getContact makes a
 * new contact on every call and keys it by msg_type, so pushes of one type share a session.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class PushMessageBean extends MessageBean {
	private static final String TAG = PushMessageBean.class.getSimpleName();
	
	public int sender_nbr;			//消息来源
	public String sender_name;		//消息来源名称
	public String msg_type;			//消息类型名称
	public String title;			//消息类型的说明文字
	public String msg_type_url;		//消息类型的icon图标,是个连接
	public int busi_code;			//消息类型
	public int type;
	
	public int show = 0;
	public long time;
	
	private Date date;
	
	public PushMessageBean(){
	}
	
	public PushMessageBean(Element recordsetNode){
		sender_nbr = RegexUtils.getInt(recordsetNode.getAttribute("sender_nbr"));
		sender_name = recordsetNode.getAttribute("sender_name");
		msg_type = recordsetNode.getAttribute("msg_type");
		title = recordsetNode.getAttribute("title");
		msg_type_url = recordsetNode.getAttribute("msg_type_url");
		busi_code = RegexUtils.getInt(recordsetNode.getAttribute("busi_code"));
		type = RegexUtils.getInt(recordsetNode.getAttribute("type"));
		
		// The time comes from the local clock at parse time, not from the element.
		time = System.currentTimeMillis();
	}
	
	@Override
	public ChatContactBean getContact() {
		ChatContactBean cb = new ChatContactBean();
		
		// The same msg_type text always gives the same sessionId, which groups pushes of one type
		// into one type-9 session. Different texts can still share a hash code.
		cb.sessionId = msg_type.hashCode();
		cb.type = 9;
		cb.contactName = msg_type;
		cb.time = time;
		
		return cb;
	}

	public Date getTime() {
		// Builds a new Date on every call; the date field is not used here.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		
		return calendar.getTime();
	}
	
	
}
