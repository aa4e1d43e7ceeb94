/*
 * Starts an Umeng update check at most once per process unless the last recorded check is over ten
 * seconds old, and forwards the result to EventBus subscribers as a VersionUpdateEvent.
 */
package cn.calnotra.util;

import android.content.Context;

import cn.calnotra.activitys.event.VersionUpdateEvent;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

public class VersionUpdateHelper
{
    private  static  boolean isUpdate = false;
    public static final String UPDATE_TIME="update_time";
    
    public static void initUpdate(){
        isUpdate = false;
    }
    
	public static void updateVersion(Context context)
	{
	    long updateTime = SharePrefs.getLong(context, UPDATE_TIME, 0);
	    // Runs when no check happened since initUpdate or process start, or when over 10,000 ms
	    // passed since the stored time; the default 0 makes the time test pass on first use.
	    if(!isUpdate || ( System.currentTimeMillis()-updateTime>10*1000)){
    		UmengUpdateAgent.setUpdateAutoPopup(true);
    		UmengUpdateAgent.setUpdateOnlyWifi(false);
    		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					EventBus.getDefault().post(new VersionUpdateEvent(updateStatus,updateInfo));
				}
    			
				
    		});
    		UmengUpdateAgent.forceUpdate(context);
    		isUpdate = true;
    		// Recording the time after starting the check opens the ten-second window for the next
    		// call.
    		SharePrefs.setLong(context, UPDATE_TIME, System.currentTimeMillis());
	    }
	}
	
	/**
	 * 强制更新
	 */
	public static void forceUpdateVersion(Context context)
	{
	    // Both branches call forceUpdate, so the network type does not change what happens.
	    if(NetWorkUtils.isWifiNetWork(context))
	    {
	        UmengUpdateAgent.forceUpdate(context);
	    }
	    else
	    {
	        UmengUpdateAgent.forceUpdate(context);
	    }
	}
}
