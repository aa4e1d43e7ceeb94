/*
 * Hides the soft keyboard of a view's window through UIUtils and does nothing for a null view.
 */
package cn.calnotra.util;

import android.view.View;

/**
 * 软键盘
 */
public class KeyBoardUtil {

	/**
	 * 隐藏 view 所在窗口的软键盘
	 */
	public static void hideSoftInput(View view) {
		if (view != null) {
			UIUtils.closeBoard(view.getContext(), view);
		}
	}
}
