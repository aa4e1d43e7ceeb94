/*
 * Starts the Umeng update check and forwards its result to EventBus subscribers as a
 * VersionUpdateEvent. updateVersion limits how often it runs with a static flag plus a timestamp
 * kept in shared preferences.
 */
package cn.calnotra.util;

import android.content.Context;

import cn.calnotra.activitys.event.VersionUpdateEvent;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

public class ClientVersionUpdateHelper {
	private static boolean isUpdate;
	public static final String UPDATE_TIME = "update_time";
	
	public static void initUpdate(){
		isUpdate = false;
	}
	
	public static void updateVersion(Context context) {
		long lastTime = SharePrefs.getLong(context, UPDATE_TIME, 0L);
		// Runs on the first call after initUpdate, or when more than 10 seconds (10*1000 ms) have
		// passed since the saved time; once isUpdate is set, a call 4 seconds after the last check
		// is skipped.
		if(!isUpdate || ((System.currentTimeMillis() - lastTime) > 10*1000)){
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		
				@Override
				public void onUpdateReturned(int status, UpdateResponse info) {
					EventBus.getDefault().post(new VersionUpdateEvent(status, info));
				}
			});
			UmengUpdateAgent.forceUpdate(context);
			isUpdate = true;
			SharePrefs.setLong(context, UPDATE_TIME, System.currentTimeMillis());
		}
	}
	
	public static void forceUpdateVersion(Context context){
		if (NetWorkUtils.isWifiNetWork(context))
		{
			UmengUpdateAgent.forceUpdate(context);
		} else {
			UmengUpdateAgent.forceUpdate(context);
		}
		
	}
}
