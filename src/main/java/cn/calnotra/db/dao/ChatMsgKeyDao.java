/*
 * Declares storing chat message keys and reading them back, singly by session, user and contact
 * type, or all for one contact type.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.ChatMsgKeyBean;

import java.util.List;

/**
 * 会话消息key (t_chat_msg_key)
 */
public interface ChatMsgKeyDao
{
	void insert(ChatMsgKeyBean chatMsgKeyBean);

	ChatMsgKeyBean search(int sessionid, int ccuserid, int contactType);

	List<ChatMsgKeyBean> searchAll(int contactType);
}
