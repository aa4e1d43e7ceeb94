package cn.calnotra.db.dao;

/**
 * 会话消息key区间 (t_chat_msg_key_interval)
 * 
 * DaoFactory only declares a field of this type; no implementation or caller exists.
 */
public interface ChatMsgKeyIntervalDao
{
}
