/*
 * Stores and reads the default soft-keyboard height in shared preferences through the application
 * context.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;

public class SettingUtility {
	private SettingUtility() {
	}
	
	private static final String BLACK_MAGIC = "black_magic";
	private static final String FIRSTSTART = "firststart";
	
	private static final String CLICK_TO_TOP_TIP = "click_to_top_tip";
	private static final String LAST_FOUND_WEIBO_ACCOUNT_LINK = "last_found_weibo_account_link";
	
	public static void setDefaultSoftKeyBoardHeight(int height){
		SharePrefs.setInt(SimbaApplication.mContext, "default_softkeyboard_height", height);
	}
	
	public static int getDefaultSoftKeyBoardHeight(){
		// Until a height is stored, this returns 230 dp converted to pixels for the device's
		// screen density.
		return SharePrefs.getInt(SimbaApplication.mContext, "default_softkeyboard_height", UIUtils.dp2px(SimbaApplication.mContext, 230));
	}
}
