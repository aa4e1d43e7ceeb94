package cn.calnotra.db.dao;

import cn.calnotra.bean.TmContactRecordBean;

import java.util.List;

/**
 * 电话会议最近联系人 (t_tm_tmcontactrecord)
 */
public interface TmContactRecordDao
{
	/**
	 * Saves the contact, replacing a stored one with the same number.
	 */
	void insert(TmContactRecordBean record);

	/**
	 * @return every contact, most recent first
	 */
	List<TmContactRecordBean> searchAll();
}
