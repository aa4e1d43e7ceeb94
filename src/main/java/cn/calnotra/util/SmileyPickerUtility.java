/*
 * Height helpers for the chat input area: screen height, content height, and a soft keyboard
 * height. The keyboard height is measured from the window's visible frame and stored through
 * SettingUtility, so later calls can use it while the keyboard is hidden. showKeyBoard focuses a
 * view and asks the input method to show.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 聊天界面表情面板与软键盘的高度计算
 */
public class SmileyPickerUtility {

	/**
	 * 屏幕高度
	 */
	public static int getScreenHeight(Activity activity) {
		return UIUtils.getScreenHeight(activity);
	}

	/**
	 * 状态栏高度
	 */
	private static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// When the visible frame's top is 0, the system status_bar_height dimension is used
		// instead, or 0 if that dimension does not exist.
		if (frame.top > 0) {
			return frame.top;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 应用内容区域的高度（屏幕高度减去状态栏）
	 */
	public static int getAppContentHeight(Activity activity) {
		return getScreenHeight(activity) - getStatusBarHeight(activity);
	}

	/**
	 * 软键盘高度：键盘弹出时由可见区域算出并保存，否则用保存的值（默认 230dp）
	 */
	public static int getKeyboardHeight(Activity activity) {
		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int screenHeight = getScreenHeight(activity);
		int height = screenHeight - r.bottom;
		// 可见区域比屏幕矮得较多时认为键盘弹出
		if (r.bottom > 0 && height > screenHeight / 5) {
			SettingUtility.setDefaultSoftKeyBoardHeight(height);
			return height;
		}
		return SettingUtility.getDefaultSoftKeyBoardHeight();
	}

	/**
	 * 弹出软键盘
	 */
	public static void showKeyBoard(final View view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
