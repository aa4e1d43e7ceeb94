/*
 * Returns the screen width in pixels from the context's display metrics, or 0 when the context is
 * null.
 */
package cn.calnotra.activity.fileexplorer;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 文件、图片选择界面的工具方法
 */
public class Utils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
