/*
 * Checks TimeUtils' time labels against strings built with SimpleDateFormat from the same Date.
 * This keeps the expectations tied to the local clock and time zone rather than to fixed text. The
 * helpers place dates at fixed distances before today's midnight, so each case falls on a known
 * day.
 */
package cn.calnotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** 会话列表、聊天和文件列表的时间显示规则 */
public class TimeUtilsTest {

	/**
	 * Today's midnight minus the given hours. 1 gives 23:00 yesterday, 25 gives 23:00 the day
	 * before, and 72 gives midnight three days back.
	 */
	private static Date beforeMidnight(int hours) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.HOUR_OF_DAY, -hours);
		return cal.getTime();
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	@Test
	public void parseDatePicksTodayYesterdayBeforeYesterdayOrDate() {
		Date now = new Date();
		// For today, TYPE_ONE shows only the time, while TYPE_DEFAULT adds "今天".
		assertEquals(format("HH:mm", now), TimeUtils.parseDate(now, TimeUtils.TYPE_ONE));
		assertEquals(format("今天 HH:mm", now), TimeUtils.parseDate(now, TimeUtils.TYPE_DEFAULT));

		Date yesterday = beforeMidnight(1);
		assertEquals(format("昨天 HH:mm", yesterday), TimeUtils.parseDate(yesterday, TimeUtils.TYPE_ONE));

		Date beforeYesterday = beforeMidnight(25);
		assertEquals(format("前天 HH:mm", beforeYesterday), TimeUtils.parseDate(beforeYesterday, TimeUtils.TYPE_DEFAULT));

		Date older = beforeMidnight(72);
		assertEquals(format("M月d日", older), TimeUtils.getLastTime(older));
		assertEquals(format("yy-MM-dd", older), TimeUtils.parseDate(older, TimeUtils.TYPE_SHARESPACE));
		assertEquals(format("MM月dd日 HH:mm", older), TimeUtils.parseDate(older, TimeUtils.TYPE_DEFAULT));
	}

	@Test
	public void parseDateOfNullIsEmpty() {
		assertEquals("", TimeUtils.parseDate(null, TimeUtils.TYPE_ONE));
	}

	@Test
	public void timeShownOnlyAfterMoreThanThreeMinutes() {
		// The boundary is strict. A gap of exactly 180000 ms shows no time, 180001 ms shows it,
		// and a null earlier date always shows it.
		Date pre = new Date(1000000L);
		assertFalse(TimeUtils.comparent(pre, new Date(pre.getTime() + 3 * 60 * 1000)));
		assertTrue(TimeUtils.comparent(pre, new Date(pre.getTime() + 3 * 60 * 1000 + 1)));
		assertTrue(TimeUtils.comparent(null, pre));
	}
}
