package cn.calnotra.db.dao;

import cn.calnotra.bean.PushMessageBean;

/**
 * 推送消息 (t_pushmessage)
 */
public interface PushMessageDao
{
	/**
	 * @param msgType 消息类型名称，即推送会话的名字
	 * @return the newest message of that type, or null when none is stored
	 */
	PushMessageBean searchLastMsg(String msgType);
}
