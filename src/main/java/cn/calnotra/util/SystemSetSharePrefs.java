/*
 * Reads and writes the silence and vibrate switches for each user. Each key is the current user
 * name, an underscore and the setting name, so user u1 gets u1_silence and u1_vibrate. Both
 * switches read as true until a value is stored.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

/**
 * 系统设置sns=》sharePares
 * 
 *
 */
public class SystemSetSharePrefs {
	public static final String SILENCE = "silence";//静音
	public static final String VIBRATE = "vibrate";//震动
	
	public static void setSilence(boolean newState) {
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+SILENCE, newState);
	}

	public static boolean isSilence() {
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+SILENCE, true);
	}
	
	public static void setVibrate(boolean newState) {
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+VIBRATE, newState);
	}
	
	public static boolean isVibrate() {
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+VIBRATE, true);
	}
}
