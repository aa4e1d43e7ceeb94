/*
 * Declares storage of chat contacts. Single contacts are addressed by session id, contact user id
 * and type together, lists are filtered by contact type, and getSetTopCount returns a count.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.ChatContactBean;

import java.util.List;

/**
 * 聊天联系人 (t_contactrecord)
 */
public interface ChatContactDao
{
	void insert(ChatContactBean chatContact);

	List<ChatContactBean> searchContact();

	List<ChatContactBean> searchChatContact();

	void deleteAllContact();

	void deleteContact(ChatContactBean contact);

	void deleteContact(int sessionid, int ccuserid, int type);

	ChatContactBean searchContact(int sessionid, int ccuserid, int type);

	List<ChatContactBean> searchContactByContactType(int contactType);

	int getSetTopCount();
}
