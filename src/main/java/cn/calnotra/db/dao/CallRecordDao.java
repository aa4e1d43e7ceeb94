/*
 * Declares storage of call records. Records are inserted singly or in bulk, searched by call type,
 * one number, several numbers or in full, and deleted all at once, by id or by number.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.CallRecordBean;

import java.util.List;

/**
 * 通话记录 (call_record)
 */
public interface CallRecordDao
{
	void inserts(List<CallRecordBean> lst_bean);

	boolean delete();

	boolean deleteById(String id);

	boolean deleteByNumber(String number);

	void insert(CallRecordBean callRecordBean);

	List<CallRecordBean> searchByCallType(String call_type);

	List<CallRecordBean> searchByNumber(String number);

	List<CallRecordBean> searchByNumbers(List<String> lst_numbers);

	List<CallRecordBean> searchAll();
}
