package cn.calnotra.db.dao.impl;

import cn.calnotra.db.dao.VoipCallRecordDao;

/**
 * DAO for t_voipcallrecord. Nothing reads or writes the table yet, so it has no methods.
 */
public class VoipCallRecordDaoImpl extends BaseDao implements VoipCallRecordDao {
}
