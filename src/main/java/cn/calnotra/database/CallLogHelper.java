/*
 * Records a finished call as a CallRecordBean stamped with the current time. Non-video calls are
 * saved through the call record DAO, and once the record cache has finished loading, the record is
 * also put at the front of its in-memory lists and listeners are told through a broadcast and an
 * EventBus event. Every accepted record, video or not, is passed to CallRecordManager.
 */
package cn.calnotra.database;

import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.receiver.CallReceiverHandle;

import com.mitatec.observer.CallRecordManager;

import de.greenrobot.event.EventBus;

public class CallLogHelper {

	public static Object lock = new Object();


	public static void saveCallRecord(String number, String nickName, long duration, String type, boolean isVideoCall) {
		// A null or empty number records nothing and notifies no one.
		if(number == null || number.length() < 1)
			return;

		CallRecordBean bean = new CallRecordBean();
		bean.phone_number = number;
		bean.nickname = nickName;
		bean.system_time = System.currentTimeMillis();
		bean.call_time = duration;
		bean.call_type = type;
		bean.isVideoCall = isVideoCall;
		
		// video calls are not stored locally, only passed to the record manager
		if(!isVideoCall){
			DaoFactory.getInstance().getCallRecordDao().insert(bean);
			// While the cache is still loading, the in-memory lists are left alone and no refresh
			// is sent.
			if(CallRecordCacheManager.getInstance().isLoadCallRecordComplete()){
				// Index 0 keeps the newest call first in the list.
				CallRecordCacheManager.getInstance().getAllList().add(0, bean);
				if("miss".equals(bean.call_type)){
					CallRecordCacheManager.getInstance().getMissList().add(0, bean);
				}
				CallReceiverHandle.sendBroad_handleRefreshCallRecord();
				EventBus.getDefault().post(EventConstant.EventPhoneDB.CALLS_RECORD_CHANGE);
			}
		}
		CallRecordManager.getInstance().update(bean);
	}

}
