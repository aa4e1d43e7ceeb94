/*
 * Small helpers for the conference screens: a toast wrapper and a formatter for millisecond
 * timestamps.
 */
package cn.calnotra.lib;

import android.content.Context;

import cn.calnotra.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 电话会议界面用的小工具
 */
public class ToolUtil {

	public static void toast(Context context, String text) {
		ToastUtils.display(context, text);
	}

	/**
	 * 毫秒时间转为“2015年06月01日 09:30”，空时返回空串
	 */
	public static String getChinaDate1(Long time) {
		if (time == null || time.longValue() <= 0) {
			return "";
		}
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
		// uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		return sdf.format(new Date(time.longValue()));
	}
}
