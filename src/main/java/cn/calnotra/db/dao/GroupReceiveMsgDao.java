package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupReceiveMsgBean;

/**
 * 群消息接收设置 (t_groupreceivemsg)
 */
public interface GroupReceiveMsgDao
{
	/**
	 * @return the setting of the group, or null when none is stored
	 */
	GroupReceiveMsgBean search(int gid);

	/**
	 * Saves the setting, replacing the group's earlier one.
	 */
	void insert(GroupReceiveMsgBean groupReceiveMsg);
}
