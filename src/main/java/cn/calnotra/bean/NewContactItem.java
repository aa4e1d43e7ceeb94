/*
 * Describes one row of a contact list: type selects how the row is shown, and the row carries
 * either a recent chat contact, a conference contact, or plain icon, title and subtitle text.
 */
package cn.calnotra.bean;

import cn.calnotra.util.Contact;

/**
 * 新联系人数据
 * 
 * 
 */
public class NewContactItem {
	/** 公告 **/
	public static final int COMMAND_DEPART = 1;
	/** 组织部门 **/
	public static final int ORG_TYPE = 2;
	/** 当前用户所在部门 **/
	public static final int SUB_DEPART_TYPE = 3;
	/** 当前部门下其它用户或部门 **/
	public static final int ME_DEPART = 2;
	/** 群组部门 **/
	public static final int GROUP_TYPE = 5;
	/** 讨论组部门 **/
	public static final int DISCUSSION_TYPE = 6;
	/** 电话簿部门 **/
	public static final int PHONECONTACT_TYPE = 7;
	/** 最近聊天类型 **/
	public static final int CHATCONTACT_TYPE = 8;
	/** 时间 **/
	public static final int TITLE_TIME = 9;
	/** 手动输入模式 **/
	public static final int MANUL_INPUT_TYPE = 10;
	/**历史会议**/
	public static final int CONFERENCE_HISTORY_TYPE=11;
	/**联系人**/
	public static final int CONFERENCE_CONTACT_TYPE = 12;
    /**EMPTY*/
    public static final int EMPTY_TYPE = 1;
    /**好友类型*/
    public static final int FRIEND_TYPE = 4;
	
	/**
	 * Defaults to 0; no constructor here sets it.
	 */
	public int departType = 0;// 部门类型
	public int type;// 条目类型
	public String title;// 标题
	public int iconResid;// 图标
	public String subtitle;// 副标题
	public int departid=0;
	/**
	 * Row of EMPTY_TYPE with no title or icon.
	 */
	public static NewContactItem genertEmpty(){
	    NewContactItem item = new NewContactItem();
	    item.type = EMPTY_TYPE;
	    return item;
	}
	/**
	 * Row of TITLE_TIME whose title stays null for the caller to fill.
	 */
	public static NewContactItem genertTitle(){
	    NewContactItem item = new NewContactItem();
	    item.type = TITLE_TIME;
	    return item;
	}

	public NewContactItem() {
	}
	
	public ChatContactBean mChatContact;//聊天联系人
	public Contact mConferenceContact;//会议联系人
	
	/**
	 * contact must not be null since its name is read at once; the title is taken now, so a later
	 * rename does not reach this row.
	 */
	public NewContactItem(ChatContactBean contact) {
		this.type = CHATCONTACT_TYPE;
		this.mChatContact = contact;
		this.title = contact.getContactName();
	}
	/**
	 * Same rule as above: contact must be non-null, and the name is read once.
	 */
	public NewContactItem(Contact contact) {
		this.type = CONFERENCE_CONTACT_TYPE;
		this.mConferenceContact = contact;
		this.title = mConferenceContact.getName();
	}
	
	/**
	 * Generic row with a department id; the four-argument form below leaves departid at 0.
	 */
	public NewContactItem(int type, int departid, int iconResid, String title, String subtitle) {
		super();
		this.type = type;
		this.iconResid = iconResid;
		this.subtitle = subtitle;
		this.title = title;
		this.departid = departid;
	}

	public NewContactItem(int type, int iconResid, String title, String subtitle) {
		super();
		this.type = type;
		this.iconResid = iconResid;
		this.subtitle = subtitle;
		this.title = title;
	}
}
