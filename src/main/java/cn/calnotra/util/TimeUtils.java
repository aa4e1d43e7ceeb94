/*
 * Turns timestamps into display strings for chats, recent lists and file lists. parseDate is the
 * core: it picks four formatters by type, then places the time in one of four buckets by how far
 * before now it lies, measured from local midnight. The buckets are today, yesterday, the day
 * before, and older. The other methods wrap single formatters or offer small helpers: a
 * three-minute gap test for showing a time, a same-day test, and a lenient string-to-millis parse.
 * All formatters are static instances shared by every caller.
 */
package cn.calnotra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	private final static String TAG = "TimeUtils";
	
	public static final int TYPE_DEFAULT = 0;//默认
	public static final int TYPE_ONE = 1;
	public static final int TYPE_SHARESPACE = 2;
	public static final int TYPE_OFFLINEFILE = 3;
	/**
	 * Seconds in one day (60*60*24 = 86400); parseDate multiplies this by 1000 to get
	 * milliseconds.
	 */
	private static final long DATETIME = 60 * 60 * 24;
	private static final SimpleDateFormat todayRecentSdf = new SimpleDateFormat("今天 HH:mm");
	private static final SimpleDateFormat yesterdayRecentSdf = new SimpleDateFormat("昨天 HH:mm");
	private static final SimpleDateFormat beforeYesterDayRecentSdf = new SimpleDateFormat("前天 HH:mm");
	private static final SimpleDateFormat dateChatSdf = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat yesterdayChatSdf = new SimpleDateFormat("昨天 HH:mm");
	private static final SimpleDateFormat beforeYesterDayChatSdf = new SimpleDateFormat("前天 HH:mm");
	private static final SimpleDateFormat otherRecentSdf = new SimpleDateFormat("MM月dd日 HH:mm");
	private static final SimpleDateFormat otherFileSdf = new SimpleDateFormat("yy-MM-dd");
	private static final SimpleDateFormat otherChatSdf = new SimpleDateFormat("M月d日");
	
	private static final  SimpleDateFormat monthformat = new SimpleDateFormat("MM-dd");
	
	
	/**
	 * 得到当前时间
	 * 
	 * @return
	 */
	public static Date getNowTime() {
		Calendar calendar = Calendar.getInstance();
		Date nowDate = calendar.getTime();
		return nowDate;
	}

	/**
	 * 通过时间戳得到日期
	 */
	public static Date getDate(long time){
		// On any exception while building the Date, the current time is returned instead.
		Date date = null;
		 try { 
			 date= new Date(time);
		 } catch (Exception e) { 
			 date = Calendar.getInstance().getTime();
		 }
		 return date;
	}
	
	public static SimpleDateFormat getChatSdf(){
		return otherChatSdf;
	}

	/**
	 * 得到msg的发送时间（不显示秒）
	 * 
	 * @param date
	 * @return
	 */
	public static String getMsgTime(Date date) {
		if (date == null) {
			return "";
		}
		return otherRecentSdf.format(date);
	}
	
	/**
	 * 得到文件列表的时间（年月日）
	 * 
	 * @param time
	 * @return
	 */
	public static String getyymmddTime(long time) {
		Date date = getDate(time);
		return otherFileSdf.format(date);
	}
	
	/**
	 * 得到发送时间（不显示秒）直接返回当前时间
	 * 
	 * @return
	 */
	public static String getNowTimeStr() {
		return getMsgTime(getNowTime());
	}
	
	public static String getMsgHourFormatStr(Date date, int type) {
		// TYPE_DEFAULT uses the pattern labelled as today, and every other type gets bare HH:mm.
		// The yesterday and day-before methods below split the same way.
		if (type == TYPE_DEFAULT) {
			return todayRecentSdf.format(date);
		} else {
			return dateChatSdf.format(date);
		}		
	}
	
	public static String getMsgYesterdayFormatStr(Date date, int type) {
		if (type == TYPE_DEFAULT) {
			return yesterdayRecentSdf.format(date);
		} else {
			return yesterdayChatSdf.format(date);
		}		
	}
	
	public static String getMsgBeforeYesterdayFormatStr(Date date, int type) {
		if (type == TYPE_DEFAULT) {
			return beforeYesterDayRecentSdf.format(date);
		} else {
			return beforeYesterDayChatSdf.format(date);
		}		
	}
	
	public static String getMsgMonthHourFormatStr(Date date) {
		return monthformat.format(date);
		
	}

	/**
	 * Returns 1 only when date falls on today's local calendar day, compared as yyyy-MM-dd
	 * strings. It returns 0 otherwise, yesterday included.
	 */
	public static int isTodayOrYesterDay(Date date){
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String todaystr = format.format(today);
		String datestr = format.format(date);
		if(todaystr.equals(datestr))
		return 1;
		return 0;
	}

	/**
	 * 得到date
	 */
	public static String parseDate(Date createTime,int type){
		SimpleDateFormat datesdf1 = null;
		SimpleDateFormat datesdf2 = null;
		SimpleDateFormat datesdf3 = null;
		SimpleDateFormat datesdf4 = null;
		// TYPE_ONE and any unknown type use the chat formats. TYPE_SHARESPACE and TYPE_OFFLINEFILE
		// use the labelled recent formats but switch to yy-MM-dd for times older than the day
		// before yesterday.
		switch (type) {
		case TYPE_DEFAULT:
			datesdf1 = todayRecentSdf;
			datesdf2 = yesterdayRecentSdf;
			datesdf3 = beforeYesterDayRecentSdf;
			datesdf4 = otherRecentSdf;
			break;
		case TYPE_ONE:
			datesdf1 = dateChatSdf;
			datesdf2 = yesterdayChatSdf;
			datesdf3 = beforeYesterDayChatSdf;
			datesdf4 = otherChatSdf;
			break;
		case TYPE_SHARESPACE:
			datesdf1 = todayRecentSdf;
			datesdf2 = yesterdayRecentSdf;
			datesdf3 = beforeYesterDayRecentSdf;
			datesdf4 = otherFileSdf;
			break;
			case TYPE_OFFLINEFILE:
			datesdf1 = todayRecentSdf;
			datesdf2 = yesterdayRecentSdf;
			datesdf3 = beforeYesterDayRecentSdf;
			datesdf4 = otherFileSdf;
			break;
		default:
			datesdf1 = dateChatSdf;
			datesdf2 = yesterdayChatSdf;
			datesdf3 = beforeYesterDayChatSdf;
			datesdf4 = otherChatSdf;
			break;
		}
		String dateCreate = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(createTime);
			long dt_create = cal.getTimeInMillis();
			Calendar cal_now = Calendar.getInstance();
			// Milliseconds since local midnight. Example at 10:30:00: (10*3600+30*60)*1000 =
			// 37,800,000. A time 5,400,000 ms back (09:00) is under that, so it counts as today. A
			// time 45,000,000 ms back (22:00 the evening before) is past that but under
			// 37,800,000+86,400,000, so it counts as yesterday. A time later than now gives a
			// negative gap and counts as today.
			long dt_today = (cal_now.get(Calendar.HOUR_OF_DAY) * 3600+cal_now.get(Calendar.MINUTE)*60+cal_now.get(Calendar.SECOND))*1000;
			long dt_now = cal_now.getTimeInMillis();
			if(dt_now-dt_create<dt_today){
				dateCreate = datesdf1.format(createTime);
			}else if(dt_now-dt_create<dt_today+DATETIME*1000){
				dateCreate = datesdf2.format(createTime);
			}else if(dt_now-dt_create<dt_today+DATETIME*2*1000){
				dateCreate = datesdf3.format(createTime);
			}else{
				dateCreate = datesdf4.format(createTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dateCreate = "";
		}
		return dateCreate;
	}
	

	/**
	 * 比较时间，大于3分钟才显示
	 * 
	 * @param preDate
	 *            前时间
	 * @param tdDate
	 *            后时间
	 * @return
	 */
	public static boolean comparent(Date preDate, Date tdDate) {
		boolean showTime = true;
		if (preDate != null && tdDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(preDate);
			long dt_pre = cal.getTimeInMillis();
			cal.setTime(tdDate);
			long dt_td = cal.getTimeInMillis();
			// A gap of three minutes (180,000 ms) or less hides the time, and so does a tdDate
			// earlier than preDate. A null on either side keeps the time shown.
			if (dt_td - dt_pre <= 3 * 60 * 1000) {
				showTime = false;
			}
		}
		return showTime;
	}
	
	/**
	 * 得到聊天格式的时间
	 * 
	 * @return
	 */
	public static String getLastTime(Date date) {
		// The 1 is TYPE_ONE, so this uses the chat formats.
		return parseDate(date, 1);
	}
	
	
    public static long getTime(String dateStr){
    	long lReturn = 0L;
    	
		try {
			// Dashes become slashes so that a year-month-day string is in a form Date.parse reads.
			// Any exception or error, including one from a null dateStr, leaves the result at 0.
			lReturn =  Date.parse(dateStr.replaceAll("-", "/"));
		} catch (Exception e) {
		}catch (Error e) {
		}
		return lReturn;
	
	}
	
}
