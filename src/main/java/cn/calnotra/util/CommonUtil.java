/*
 * Static helpers for the call and contact screens: date and duration text, dp conversion, click
 * throttling, number format checks, phone book name lookup, phone type labels and call record
 * sorting. The methods are independent of each other; the only shared state is the last accepted
 * click time used by isFastDoubleClick.
 */
package cn.calnotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.TypedValue;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.database.SystemContactDBHelper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具：时间格式、通话时长、号码标签、短信等
 */
public class CommonUtil {

	/** 两次点击的最小间隔 */
	private static final long DOUBLE_CLICK_TIME = 500;

	private static long lastClickTime = 0;

	/**
	 * Bitmap 转为 PNG 字节（微信分享的缩略图）
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// A null bitmap yields an empty array rather than null.
		if (bmp == null) {
			return new byte[0];
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled only after compress has read it; a caller passing true must not
		// use it afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * dp 转为像素
	 */
	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to nearest, e.g. 3dp at density 1.5
		// gives 4.5 + 0.5 = 5 px instead of 4.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	private static String format(String pattern, long time) {
		// A new formatter per call means no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * "HH:mm"
	 */
	public static String getFormatTime(long time) {
		return format("HH:mm", time);
	}

	/**
	 * "yyyy-MM-dd"
	 */
	public static String getFormatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * "yyyy年MM月dd日"
	 */
	public static String getChinaDateOnly(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/**
	 * 通话记录的完整时间 "yyyy-MM-dd HH:mm"
	 */
	public static String parseLongTimeToFormat(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * 通话记录列表的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd"，更早 "yyyy-MM-dd"
	 */
	public static String parseDate(long time) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			// Days are compared only within the same calendar year, so a time from 31 Dec viewed
			// on 1 Jan falls to the "yyyy-MM-dd" branch, and a time on a later day gives a
			// negative value and falls to "MM-dd".
			int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return format("HH:mm", time);
			} else if (days == 1) {
				return "昨天 " + format("HH:mm", time);
			}
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 通话中的计时（秒）："mm:ss"，满一小时为 "HH:mm:ss"
	 */
	public static String formatCallingTimeStr(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 3725 seconds gives h=1, m=2, s=5, shown as "01:02:05"; 65 seconds gives
		// "01:05"; a negative input becomes "00:00".
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	/**
	 * 通话时长（秒，通话记录里存的就是秒）转为 "1小时2分3秒"，只写不为0的部分；不足1秒时返回空串
	 */
	public static String formatLongToTimeStr(long seconds) {
		if (seconds <= 0) {
			return "";
		}
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		// Zero parts are skipped, e.g. 3605 gives h=1, m=0, s=5 and so "1小时5秒".
		if (h > 0) {
			sb.append(h).append("小时");
		}
		if (m > 0) {
			sb.append(m).append("分");
		}
		if (s > 0) {
			sb.append(s).append("秒");
		}
		return sb.toString();
	}

	/**
	 * 防止连续点击：与上次点击间隔不足 500 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// A negative interval, as when the clock moves backwards, counts as a new click.
		// lastClickTime moves only on accepted clicks: taps 300 and 600 ms after an accepted click
		// are rejected and accepted respectively, because both are measured from the accepted one.
		if (interval >= 0 && interval < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 是否为 simba 号的格式（8位数字），不管本地是否有这个用户
	 */
	public static boolean isWeizhiSimbaNumber(String number) {
		if (number == null) {
			return false;
		}
		// Surrounding whitespace is trimmed first, so " 12345678 " counts as valid.
		String num = number.trim();
		return num.length() == 8 && num.matches("[0-9]{8}");
	}

	/**
	 * 从手机通讯录按号码查姓名，查不到时返回号码本身
	 */
	public static String getContactNameFromPhoneBook(Context context, String number) {
		if (TextUtil.isEmpty(number)) {
			return "";
		}
		String name = null;
		try {
			// Any exception from the lookup is swallowed, and the number itself is returned.
			name = SystemContactDBHelper.searchContactNameByNumber(number);
		} catch (Exception e) {
			// 没有通讯录权限
			e.printStackTrace();
		}
		return TextUtil.isEmpty(name) ? number : name;
	}

	/**
	 * 通讯录号码类型的名称，自定义类型返回它的标签
	 */
	public static String getNumberLabelByType(int type, String label) {
		switch (type) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
			return TextUtil.isEmpty(label) ? "电话" : label;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			return "手机";
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			return "住宅";
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			return "单位";
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			return "单位传真";
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			return "住宅传真";
		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
			return "寻呼机";
		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
			return "总机";
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
			return "单位手机";
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
			return "其他";
		default:
			// Unknown types are treated like custom ones: the stored label if any, otherwise "电话".
			return TextUtil.isEmpty(label) ? "电话" : label;
		}
	}

	/**
	 * 发短信（打开系统短信界面）
	 */
	public static void sendSMS(Context context, String msg, String number) {
		SimbaVoipUtils.sendSMS(context, msg, number);
	}

	/**
	 * 通话记录按时间从新到旧排序
	 */
	public static void sortList(List<CallRecordBean> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<CallRecordBean>() {
			@Override
			public int compare(CallRecordBean lhs, CallRecordBean rhs) {
				// Equal times compare as 0, and Collections.sort is stable, so records with the
				// same time keep their incoming order.
				if (lhs.system_time == rhs.system_time) {
					return 0;
				}
				return lhs.system_time > rhs.system_time ? -1 : 1;
			}
		});
	}
}
