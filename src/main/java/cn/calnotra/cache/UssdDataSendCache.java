/*
 * Queues USSD report records and posts them one at a time from a background ThreadControl thread.
 * The public sendUssd builds a JsonDataBean from the call and the current user, and the private
 * overload drops duplicates and starts a worker if none is sending. The worker reads the head of
 * the list, posts it with UssdControl.postDataSych, and the listener removes the head on success
 * or on error. clear cancels the request, drops the singleton, stops the thread and marks the list
 * dead.
 */
package cn.calnotra.cache;

import cn.calnotra.activity.teleconference.base.ThreadControl;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.JSONListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.ussd.JsonDataBean;
import cn.calnotra.lib.httpinterface.ussd.UssdControl;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import com.mitatec.SIPhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * USSD 数据缓存，创建上报线程
 *
 */
public class UssdDataSendCache
{

	private static UssdDataSendCache mUssdDataSendCache = null;
	
	
	private ThreadControl threadRefreshStatus = null;

	private List<JsonDataBean> listData = new ArrayList<>();
	
	private boolean isSending = false;
	
	private boolean isLive = true;
	
	private UssdControl ussdControl = null;

	public static UssdDataSendCache getInstance()
	{
		if (mUssdDataSendCache == null)
			mUssdDataSendCache = new UssdDataSendCache();

		return mUssdDataSendCache;
	}

	
	/**
	 * Reports only when the formatted number has more than 10 characters; the sender is identified
	 * by the mobile number if it is longer than 8 characters, otherwise by simbaId.
	 */
	public void sendUssd(String callNumber,int type,VoipService.CurrentUserInfo currentUserInfo)
	{
		String uid = SIPhoneUtil.formatPhoneNumberForCall(callNumber);
		if(currentUserInfo != null && !TextUtil.isEmpty(uid) && uid.length() > 10) {
			JsonDataBean jsonDataBean = null;
			if(!TextUtil.isEmpty(currentUserInfo.mobile) && currentUserInfo.mobile.length() > 8) {
				jsonDataBean = new JsonDataBean(currentUserInfo.mobile, uid, type, currentUserInfo.name);
			}
			else {
				jsonDataBean = new JsonDataBean(currentUserInfo.simbaId, uid, type, currentUserInfo.name);
			}
			
			// Goes through getInstance, so after clear() a fresh instance receives the record.
			getInstance().sendUssd(jsonDataBean);
		}
	}
	
	private synchronized void sendUssd(JsonDataBean jsonDataBean) {
		// Duplicates are detected with JsonDataBean equality and dropped.
		if(!listData.contains(jsonDataBean)) {
			listData.add(jsonDataBean);
		}
		else {
			return;
		}
		
		if(isSending) {
			return;
		}
		isSending = true;
		
		threadRefreshStatus = new ThreadControl() {

			@Override
			public void run()
			{
			
				JSONListener listener = null;
				JsonDataBean data = null;
				// nextData returns the head without removing it; the listener's removeFirst on
				// success or error advances the list.
				while ((data = nextData()) != null) {

					listener = new JSONListener() {
						@Override
						public void onError(Ajax ajax, Response response){
							super.onError(ajax, response);
							try {
								UssdDataSendCache.this.removeFirst();
							} catch (IndexOutOfBoundsException e) {
							}
							SimbaLog.i("USSD", String.format("USSD发送失败"));
						}

						@Override
						public void onSuccess(JSONObject v, Response response) {
							super.onSuccess(v, response);
							if (v != null) {
								SimbaLog.i("USSD", "USSD发送成功:"+v.toString());
							}
							try {
								UssdDataSendCache.this.removeFirst();
							} catch (IndexOutOfBoundsException e) {
							}
						}

					};
					ussdControl = new UssdControl();
					ussdControl.postDataSych(data,listener);
	
					// isOver becomes true when clear() calls setOver(true).
					if (isOver()) {	
						break;
					}
				}
				isSending = false;
				return;
			}
		};
		threadRefreshStatus.start();
	}
	
	/**
	 * Returns null when the list is empty or has been cleared, and resets isSending so the next
	 * sendUssd starts a new thread.
	 */
	private synchronized JsonDataBean nextData() {
		if (isLive && listData.size() > 0) {
			return listData.get(0);
		}
		isSending = false;
		return null;
	}

	private synchronized void removeFirst() {
		listData.remove(0);
	}

	public void clear()
	{
		if(ussdControl != null) {
			ussdControl.cancelAjaxRequest();
		}
		
		mUssdDataSendCache = null;
		
		if(threadRefreshStatus != null) {
			threadRefreshStatus.setOver(true);
		}
		synchronized (this) {
			listData.clear();
			isLive = false;
		}
	}
}
