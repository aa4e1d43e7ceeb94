/*
 * Keeps each user's do-not-disturb settings: an on/off switch plus a begin and end time of day,
 * each stored in SharePrefs under a key prefixed with the current user id. A lazily built
 * singleton loads them once a user is present, and clear lets the next getInstance load them
 * again. Whenever the times change, initModule sorts the window into same-day (mode 1) or crossing
 * midnight (mode 2). validateNoDisturbing then compares the current local hour and minute against
 * that window.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

import java.util.Calendar;
import java.util.Date;

public class NoDisturbingUtil {
	
	public static final String BEGINTIMEHOUR = "beginTimeHour";
	
	public static final String BEGINTIMEMINUTE = "beginTimeMinute";
	
	public static final String ENDTIMEHOUR = "endTimeHour";
	
	public static final String ENDTIMEMINUTE = "endTimeMinute";
	
	public static final String NODISTURBINGSWITCH = "noDisturbingSwitch";
	
	public static final int DEFAULTBEGINTIMEHOUR = 20;
	
	public static final int DEFAULTBEGINTIMEMINUTE = 0;
	
	public static final int DEFAULTENDTIMEHOUR = 8;
	
	public static final int DEFAULTENDTIMEMINUTE = 0;
	
	public static final boolean DEFAULTNODISTURBINGSWITCH = false;
	
	/**
	 * Shared instance, created by getInstance without any locking.
	 */
	private static NoDisturbingUtil instance;
	
	//是否已初始化，避免重复调用初始化方法
	private static boolean isInit = false;
	
	//开始时间(时)
	private int beginTimeHour;
	
	//开始时间(分)
	private int beginTimeMinute;
	
	//结束时间(时)
	private int endTimeHour;
	
	//结束时间(分)
	private int endTimeMinute;
	
	//模式(同一天从最早时间(时+分)到最近时间(时+分)——模式1，最早时间(时+分)超过最近时间(时+分)——模式2)
	private int module;
	
	//总开关
	private boolean noDisturbingSwitch = false;
	
	private NoDisturbingUtil(){
		
	}
	
	public static NoDisturbingUtil getInstance(){
		if(instance==null){
			instance = new NoDisturbingUtil();
		}
		
		// Loading waits for a logged-in user because every key contains the user id; until then
		// the fields keep zero and false, and a later call tries again.
		if(!isInit&&!GlobalVarData.getInstance().isEmptyUser()){
			instance.init();
			isInit = true;
		}
		
		return instance;
	}
	
	/**
	 * 清掉初始化参数
	 * */
	public void clear(){
		// Resets only the flag and the times; the next getInstance with a user present loads
		// everything again from SharePrefs.
		isInit = false;
		beginTimeHour = 0;
		beginTimeMinute = 0;
		endTimeHour = 0;
		endTimeMinute = 0;
	}
	
	public void init(){
		if(!GlobalVarData.getInstance().isEmptyUser()){
			// Keys look like "<userId>_noDisturbingSwitch"; the defaults give a 20:00 to 08:00
			// window with the switch off.
			noDisturbingSwitch = SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+NODISTURBINGSWITCH, DEFAULTNODISTURBINGSWITCH);

			beginTimeHour=SharePrefs.getInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEHOUR, DEFAULTBEGINTIMEHOUR);
			
			beginTimeMinute=SharePrefs.getInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEMINUTE, DEFAULTBEGINTIMEMINUTE);
			
			endTimeHour=SharePrefs.getInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEHOUR, DEFAULTENDTIMEHOUR);
			
			endTimeMinute=SharePrefs.getInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEMINUTE, DEFAULTENDTIMEMINUTE);
			
			// The mode must be recomputed from the freshly loaded times, or validateNoDisturbing
			// would use the mode of the earlier values.
			initModule();
		}
	}
	
	public void setNoDisturbingSwitch(boolean noDisturbingSwitch) {
		// Storage is written only on a change, so setting the same value again does nothing.
		if(this.noDisturbingSwitch!=noDisturbingSwitch){
			this.noDisturbingSwitch = noDisturbingSwitch;
			SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+NODISTURBINGSWITCH, noDisturbingSwitch);
		}
	}
	
	public boolean isNoDisturbingSwitch() {
		return noDisturbingSwitch;
	}
	
	/**
	 * Sets both ends of the window; each inner setter already recomputes the mode, so this last
	 * call repeats it.
	 */
	public void setBeginTime(int beginTimeHour, int beginTimeMinute, int endTimeHour, int endTimeMinute) {
		setBeginTime(beginTimeHour,beginTimeMinute);
		setEndTime(endTimeHour,endTimeMinute);
		initModule();
	}
	
	public void setBeginTime(int beginTimeHour, int beginTimeMinute) {
		this.beginTimeHour = beginTimeHour;
		this.beginTimeMinute = beginTimeMinute;
		SharePrefs.setInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEHOUR, beginTimeHour);
		SharePrefs.setInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEMINUTE, beginTimeMinute);
		initModule();
	}
	
	public void setEndTime(int endTimeHour, int endTimeMinute) {
		this.endTimeHour = endTimeHour;
		this.endTimeMinute = endTimeMinute;
		SharePrefs.setInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEHOUR, endTimeHour);
		SharePrefs.setInt(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEMINUTE, endTimeMinute);
		initModule();
	}
	
	private void initModule() {
		// Example: 09:00-17:00 gives mode 1, 20:00-08:00 gives mode 2, and equal times such as
		// 08:00-08:00 count as mode 1.
		if(beginTimeHour<endTimeHour||(beginTimeHour==endTimeHour&&beginTimeMinute<=endTimeMinute)){
			//当前不打扰时间按照正向取值，如连续的一天某个时间段
			module = 1;
		}else{
			//当前不打扰时间按照逆向取值，如一天内00:00-17:00，23:00-24:00
			module = 2;
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean validateNoDisturbing(){
		// Stays false whenever the switch is off.
		boolean dis = false;
		if(noDisturbingSwitch){
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			// The Date getters give the hour and minute in the device's default time zone.
			int currentHour = date.getHours();
			int currentMinute = date.getMinutes();
			// Mode 1 matches from begin through end inclusive; for 09:00-17:00 it matches 12:00
			// and 17:00 but not 17:01.
			if(module==1){
				//模式1
				if((currentHour>beginTimeHour||(currentHour==beginTimeHour&&currentMinute>=beginTimeMinute))&&
				   (currentHour<endTimeHour||(currentHour==endTimeHour&&currentMinute<=endTimeMinute))){
					dis = true;
				}

			}else{
				//模式2
				if((currentHour<beginTimeHour||(currentHour==beginTimeHour&&currentMinute<=beginTimeMinute))&&
					(currentHour<endTimeHour||(currentHour==endTimeHour&&currentMinute<=endTimeMinute))){
					dis = true;
				}
				
				// Evening part: at or after begin and after end, so 22:00 passes for 20:00-08:00,
				// while 12:00 fails both checks and gives false.
				if((currentHour>beginTimeHour||(currentHour==beginTimeHour&&currentMinute>=beginTimeMinute))&&
					(currentHour>endTimeHour||(currentHour==endTimeHour&&currentMinute>=endTimeMinute))){
					dis = true;
				}
			}
		}
		
		return dis;
	}

	public int getBeginTimeHour() {
		return beginTimeHour;
	}

	public int getBeginTimeMinute() {
		return beginTimeMinute;
	}

	public int getEndTimeHour() {
		return endTimeHour;
	}

	public int getEndTimeMinute() {
		return endTimeMinute;
	}

	
}
