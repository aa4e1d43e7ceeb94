package cn.calnotra.db.dao;

import cn.calnotra.bean.LocationMsgBodyBean;

/**
 * 位置消息的经纬度 (t_location)
 */
public interface LocationDao
{
	/**
	 * Saves the location under its message id, replacing an earlier one.
	 */
	void insert(LocationMsgBodyBean location);

	/**
	 * @return the location of the message, or a blank one (0, 0) when none is stored
	 */
	LocationMsgBodyBean search(String id);
}
