package cn.calnotra.db.dao;

/**
 * 网络电话通话记录 (t_voipcallrecord)
 * 
 * DaoFactory hands this DAO out, but no caller reads or writes the table yet.
 */
public interface VoipCallRecordDao
{
}
