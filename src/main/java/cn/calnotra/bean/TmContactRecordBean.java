package cn.calnotra.bean;

/**
 * 电话会议最近联系人 (t_tm_tmcontactrecord)
 */
public class TmContactRecordBean {
	public String name;// 名字
	public String phoneNumber;// 电话号码，主键
	public long sysTime;// 加入会议的时间

	public TmContactRecordBean() {
	}
}
