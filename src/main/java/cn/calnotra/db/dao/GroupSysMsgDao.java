package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupSysMsg;

/**
 * 群系统消息 (t_groupsysmsg)
 */
public interface GroupSysMsgDao
{
	/**
	 * Saves the message, replacing a stored one with the same id.
	 */
	void insert(GroupSysMsg gsm);

	/**
	 * @return the message, or a blank one (groupid 0) when none has this id
	 */
	GroupSysMsg search(String id);

	/**
	 * @return the message matching all five values, or a blank one (groupid 0) when none does
	 */
	GroupSysMsg search(int adminUserId, int groupid, int type, long time, int result);
}
