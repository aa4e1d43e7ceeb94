/*
 * Plain data holder for one call record: date, time, numbers and call state, optional contact-book
 * details such as title, face and nickname, plus where the record came from and how long the call
 * lasted.
 */
package cn.calnotra.bean;

public class CallRecordBean
{
	public String date;
	public String time;
	public String number_type;
	public String call_type;
	public String phone_number;
	public String number_addr;
	public String call_state;
	public String call_chanel;
	public int id;
	
	//通讯录参数
	public String title; //标题
	public String face;  //头像
	public String remark; //备注
	public String user_id; //用户id
	public String nickname; //昵称
	public long system_time;
	
	public static final String IN = "in";
	public static final String OUT = "out";
	public static final String MISS = "miss";
	
	public static final int SOURCE_SIMBA = 0 ;  // 来源 = 本应用
	
	public static final int SOURCE_PHONE = 1 ;  // 来源 = 系统电话本
	
	public boolean isVideoCall = false ;  // 是否视频通话
	
	public long call_time = 0;  // 通话时间（毫秒）
	
	/**
	 * Defaults to SOURCE_SIMBA, so a record counts as coming from this app unless it is set to
	 * SOURCE_PHONE.
	 */
	public int source  =  SOURCE_SIMBA ;  // 来源 = 本应用
	
	public int _ID = 0 ;
	
	public int raw_contact_id = 0 ;
}
