/*
 * Limits pull-to-refresh to one accepted request per MIN_REFRESH_INTERVAL across the whole app,
 * and writes the "last updated" label onto a refresh view. The limit rests on one shared
 * timestamp, guarded by the singleton's lock.
 */
package cn.calnotra.cache;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的时间：显示“上次更新”时间，并限制下拉刷新的频率。
 */
public class PullRefreshTimeCache {
	
	/** 两次下拉刷新的最小间隔 */
	public static final long MIN_REFRESH_INTERVAL = 2 * 1000;
	
	private static PullRefreshTimeCache instance;
	
	/** 上次允许刷新的时刻（开机以来的毫秒数），0为从未刷新 */
	private long lastRefreshElapsed = 0;
	
	private PullRefreshTimeCache() {
	}
	
	public static synchronized PullRefreshTimeCache getInstance() {
		if (instance == null) {
			instance = new PullRefreshTimeCache();
		}
		return instance;
	}
	
	/**
	 * 是否可以刷新：距上次允许刷新不到MIN_REFRESH_INTERVAL时返回false（调用者收起下拉，不发请求），
	 * 否则记下本次刷新的时刻并返回true
	 */
	public synchronized boolean isCanRefresh() {
		// Uses time since boot, so changing the wall clock cannot shorten or stretch the interval.
		// Example: a refresh accepted at 10000 makes a pull at 11500 give 1500 < 2000, so it is
		// refused without moving the mark, while a pull at 12100 is accepted.
		long now = SystemClock.elapsedRealtime();
		if (lastRefreshElapsed != 0 && now - lastRefreshElapsed < MIN_REFRESH_INTERVAL) {
			return false;
		}
		lastRefreshElapsed = now;
		return true;
	}
	
	/**
	 * 在下拉刷新控件上显示“上次更新：时间”
	 * 
	 * @param context 用于格式化时间
	 * @param time 更新时间（毫秒）
	 * @param refreshView 下拉刷新控件，可为null
	 */
	public void setLastUpdateTime(Context context, long time, PullToRefreshBase<?> refreshView) {
		if (context == null || refreshView == null) {
			return;
		}
		String label = DateUtils.formatDateTime(context, time,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新：" + label);
	}
	
}
