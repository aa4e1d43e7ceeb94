package cn.calnotra.db.dao;

import cn.calnotra.bean.SimbaChatMessage;

import java.util.List;

/**
 * 聊天记录 (t_chatrecord)
 * 
 * A conversation is named by sessionid, ccuserid and contact type (chattype), as in
 * t_contactrecord. Its messages run oldest first, by time and then by order.
 */
public interface SimbaChatMessageDao
{
	/**
	 * Saves the message, replacing a stored one with the same id.
	 */
	void insert(SimbaChatMessage msg);

	/**
	 * Rewrites the stored message with the same id.
	 */
	void updateMsg(SimbaChatMessage msg);

	void delete(String msgid);

	/**
	 * 删除会话的全部聊天记录
	 */
	void delete(int sessionid, int contactType);

	/**
	 * @return true when the delete ran
	 */
	boolean deleteAllChatRecords();

	/**
	 * @return length messages of the conversation from position start, oldest first
	 */
	List<SimbaChatMessage> search(int sessionid, int ccuserid, int contactType, int start, int length);

	/**
	 * @return the message of the conversation with this content and time, or null when none
	 */
	SimbaChatMessage search(int sessionid, int ccuserid, int contactType, String content, long time);

	/**
	 * @return the message, or null when none has this id
	 */
	SimbaChatMessage searchByMsgid(String msgid);

	/**
	 * @return the number of messages of the conversation
	 */
	int searchCount(int sessionid, int ccuserid, int contactType);

	/**
	 * @return the number of messages of the conversation, for finding its last one
	 */
	int searchCountByLast(int sessionid, int ccuserid, int contactType);

	/**
	 * Same as search(sessionid, ccuserid, contactType, start, length).
	 */
	List<SimbaChatMessage> searchLastMsg(int sessionid, int ccuserid, int contactType, int start, int length);

	/**
	 * @return the newest message of the conversation, or null when it has none
	 */
	SimbaChatMessage searchLastSingleMsg(int sessionid, int ccuserid, int contactType);

	/**
	 * @return the content (the image address) of every message of that type in the
	 *         conversation, oldest first; empty when none
	 */
	String[] searchImageUrlMsgType(int sessionid, int ccuserid, int contactType, int msgType);

	/**
	 * 将会话中未显示的消息标记为已显示（未播放的语音除外）
	 */
	void updateMsgIsShow(int sessionid, int ccuserid, int contactType);

	/**
	 * @return the messages not yet shown (isshow 0), oldest first; voice messages are left out,
	 *         as they keep 0 until played even in a chat that was shown
	 */
	List<SimbaChatMessage> searchUnshown();

	/**
	 * 将所有状态为 oldStatus 的消息改为 newStatus
	 */
	void updateMsgSendStatus(int oldStatus, int newStatus);

	/**
	 * 将所有状态为 oldStatus 的图片消息改为 newStatus
	 */
	void updateImageMsgSendStatus(int oldStatus, int newStatus);
}
