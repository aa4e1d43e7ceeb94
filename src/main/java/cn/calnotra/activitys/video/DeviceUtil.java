/*
 * Static checks of the running SDK level against three fixed API levels; each returns true on that
 * level or any later one.
 */
package cn.calnotra.activitys.video;

import android.os.Build;

/**
 * 系统版本判断（录制视频时按版本选用摄像头接口）
 */
public class DeviceUtil {

	/**
	 * Android 2.3（API 9）及以上：多摄像头、Camera.open(int)
	 */
	public static boolean hasGingerBread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Android 2.3.3（API 10）及以上
	 */
	public static boolean hasGingerBreadMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * Android 3.0（API 11）及以上
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
