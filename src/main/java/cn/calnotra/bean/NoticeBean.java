/*
 * Holds one notice read from a JSON object and turns its recipient string into a list of
 * receivers. The constructor and initParam fill the same fields from the same keys and both end by
 * calling analyzReceiveUser, so a later initParam refreshes an existing bean in place. initParam
 * does not read isAttachment, so a refresh keeps the earlier attachment flag. Equality and hashing
 * use noticeId alone, so two beans for the same notice match in collections even when their other
 * fields differ.
 */
package cn.calnotra.bean;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * description:通知消息
 */
public class NoticeBean implements Serializable {

	public int noticeId;//通知ID，主键
	public String sendUserName;//发布人名字
	public String accNbr;//发布人电话号码
	public String title;//通知标题
	public String content;//通知内容
	public long publishTime;//发布时间
	public int isRead;//是否阅读 1:已读,0:未读
	public int isReply;//是否回复
	public int noticeType;//消息类型
	public int canReply;//消息能否回复
	public int canDelete;//消息能否删除
	/**
	 * Raw receiver text of ";"-separated "id|name|type" entries, parsed into mReceiveList by
	 * analyzReceiveUser.
	 */
	public String recipient;
	
	public String recipientStr;
	/**
	 * Only the value 1 counts as an attachment in isHasAttachment.
	 */
	public int isAttachment = 0;
	public boolean isLoad = false;
	
	/**
	 * Stays null until a non-empty recipient is parsed; later parses clear and reuse the same
	 * list.
	 */
	public List<ReceiveUser> mReceiveList;
	
	/**
	 * One parsed receiver entry; getRecipient reads only its name.
	 */
	class ReceiveUser {
		
		private int id;
		private String name;
		private int type;
		
		public ReceiveUser(){
			
		}
		
		/**
		 * Same assignments as the three-argument constructor, for filling an instance made with
		 * the no-argument one.
		 */
		public void init(int id,String name,int type){
			this.id = id;
			this.name = name;
			this.type = type;
		}
		
		public ReceiveUser(int id,String name,int type){
			this.id = id;
			this.name = name;
			this.type = type;
		}
	}
	
	public NoticeBean(){
		
	}
	
	/**
	 * A null object leaves every field at its default. isReply and canReply are read only when
	 * their key is present, otherwise they stay 0 and isReply() and isCanReply() return false.
	 */
	public NoticeBean(JSONObject obj) {
		if(obj != null){
			this.accNbr = JsonObjecthelper.getString(obj, "accNbr");
			this.noticeId = JsonObjecthelper.getInt(obj, "noticeId");
			this.sendUserName = JsonObjecthelper.getString(obj, "userName");
			this.title = JsonObjecthelper.getString(obj, "title");
			this.publishTime = JsonObjecthelper.getLong(obj, "publishTime");
			this.isRead = JsonObjecthelper.getInt(obj, "isRead");
			if(obj.has("isReply")){
				this.isReply = JsonObjecthelper.getInt(obj, "isReply");
			}
			this.noticeType = JsonObjecthelper.getInt(obj, "noticeType");
			// The notice body is stored as the page address under "htmlUrl", not as text.
			this.content = JsonObjecthelper.getString(obj, "htmlUrl");
			if(obj.has("canReply")){
				this.canReply = JsonObjecthelper.getInt(obj, "canReply");
			}
			this.canDelete = JsonObjecthelper.getInt(obj, "canDelete");
			this.recipient = JsonObjecthelper.getString(obj, "recipient");
			
			this.isAttachment = JsonObjecthelper.getInt(obj, "isAttachment");
			
			analyzReceiveUser();
		}
	}

	public boolean isHasAttachment(){
		return this.isAttachment == 1;
	}
	
	/**
	 * Appends the token and notice id as query parameters. For example, content "a/b" with
	 * noticeId 42 becomes "a/b?token=T&noticeId=42&isOld=0", where T is the current token. Null or
	 * empty content is returned unchanged.
	 */
	public String getAddTokenContent(){
		String str;
		if (content != null && !"".equals(content)) {
			// The token is fetched on every call, so the result follows the current session token.
			str = content + String.format("?token=%s&noticeId=%s&isOld=0", AotImCom.getInstance().getToken(), noticeId);
		}else{
			str = content;
		}
		return str;
	}
	
	public boolean isCanReply() {
		return canReply != 0;
	}
	
	public boolean isReply() {
		return isReply != 0;
	}

	public boolean isCanDelete() {
		return canDelete != 0;
	}
	
	public boolean isRead(){
		// Only notices of type 2 consult isRead; every other type counts as read. For example,
		// type 1 with isRead 0 returns true, and type 2 with isRead 0 returns false.
		return isRead != 0 || noticeType != 2;
	}
	
	public String getRecipient() {
		StringBuffer strBuf = new StringBuffer();
		if(mReceiveList != null && mReceiveList.size() > 0){
			Iterator<ReceiveUser> it = mReceiveList.iterator();
			while(it.hasNext()){
				ReceiveUser user = it.next();
				
				strBuf.append(user.name).append("\u3000");
			}
		}
		return strBuf.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof NoticeBean) {
			NoticeBean notice = (NoticeBean)o;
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

	public String getReplyStatus() {
		// Only the value 1 gives the replied text, while isReply() treats any nonzero value as
		// replied, so a value of 2 reads as replied there but not here.
		return isReply == 1 ? "已回执" : "未回执";
	}
	
	//通知数据更新。
	public void initParam(JSONObject object){
		if(object != null){
			this.accNbr = JsonObjecthelper.getString(object, "accNbr");
			this.noticeId = JsonObjecthelper.getInt(object, "noticeId");
			this.sendUserName = JsonObjecthelper.getString(object, "userName");
			this.title = JsonObjecthelper.getString(object, "title");
			this.publishTime = JsonObjecthelper.getLong(object, "publishTime");
			this.isRead = JsonObjecthelper.getInt(object, "isRead");
			if(object.has("isReply")){
				// Unlike the constructor's read of the same key, this call passes 2 as an extra
				// argument to getInt.
				this.isReply = JsonObjecthelper.getInt(object, "isReply",2);
			}
			this.noticeType = JsonObjecthelper.getInt(object, "noticeType");
			
			this.content = JsonObjecthelper.getString(object, "htmlUrl");
			if(object.has("canReply")){
				this.canReply = JsonObjecthelper.getInt(object, "canReply");
			}
			
			this.canDelete = JsonObjecthelper.getInt(object, "canDelete");
			this.recipient = JsonObjecthelper.getString(object, "recipient");
			analyzReceiveUser();
		}
    }
    
	//解析接收人字符串，刷新接收人列表
    public void analyzReceiveUser() {
		
		// A null or empty recipient leaves mReceiveList as it was, so the receivers from an
		// earlier parse remain.
		if(!TextUtil.isEmpty(this.recipient)){
			//取到收件人的值域
			String[] recipientArr = this.recipient.split(";");
			if(recipientArr != null && recipientArr.length > 0){
				//拿到数组的长度
				int len = recipientArr.length;
				if (this.mReceiveList == null) {
					//如果集合为空则重新创建
					this.mReceiveList = new ArrayList<NoticeBean.ReceiveUser>();
				}else{
					//如果集合不为空则清除
					this.mReceiveList.clear();
				}
				
				for (int i = 0; i < len; i++) {
					
					// Empty segments, such as the one between ";;", are skipped.
					if (!TextUtil.isEmpty(recipientArr[i])) {
						
						ReceiveUser reveiveUser = null;
						
						//格式：id|名字|类型
						String[] recipientInfoArr = recipientArr[i].split("\\|");
						// Entries without exactly three parts are dropped. "12|Li|1" is kept, but
						// "12|Li" and "12|Li|" are not, because split drops trailing empty strings
						// and both give two parts. A name that itself contains "|" is also
						// dropped.
						if(recipientInfoArr != null && recipientInfoArr.length == 3){
								reveiveUser = new ReceiveUser(RegexUtils.getInt(recipientInfoArr[0]),recipientInfoArr[1],RegexUtils.getInt(recipientInfoArr[2]));
								this.mReceiveList.add(reveiveUser);
							}
					}
				}
			}
		}
		
    }

	/**
	 * Returns the bare address; getAddTokenContent gives the form with the token appended.
	 */
	public String getContent() {
		return content;
	}
	
	
}
