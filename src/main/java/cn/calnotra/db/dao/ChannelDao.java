/*
 * Declares bulk insert, full delete and full listing of channels.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.Channel;

import java.util.List;

/**
 * 频道 (t_channel)
 */
public interface ChannelDao
{
	void inserts(List<Channel> lst_bean);

	void delete();

	List<Channel> search();
}
