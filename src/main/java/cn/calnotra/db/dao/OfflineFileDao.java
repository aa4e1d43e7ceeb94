package cn.calnotra.db.dao;

import cn.calnotra.bean.OfflineFileBean;

/**
 * 离线文件消息 (t_offlinefile)
 */
public interface OfflineFileDao
{
	/**
	 * Saves the file under its message id, replacing an earlier one.
	 */
	void insert(OfflineFileBean offlineFile);

	/**
	 * @return the file of the message, or null when none is stored
	 */
	OfflineFileBean search(String msgid);
}
