/*
 * External storage counts as usable only in the mounted state, and an exception counts as
 * unusable.
 */
package cn.calnotra.util;

import android.os.Environment;

/**
 * SD卡
 */
public class SdCardUtils {

	/**
	 * SD卡是否可用（已挂载且可写）
	 */
	public static boolean isSdCardExist() {
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return false;
		}
	}
}
