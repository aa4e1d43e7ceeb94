/*
 * Keeps the last known send status per message id and notifies a one-shot listener. put(msgid,
 * status) records the status. If a listener is registered, it posts a call to the main thread:
 * onSuccee for status 0, onFail for any other, then the listener is removed. get returns -1 for an
 * empty or unknown id.
 */
package cn.calnotra.cache;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于缓存入库成功后的消息状态，用于在界面上设置扎叹号
 */
public class MessageSendStatusCache 
{
	private static MessageSendStatusCache instance = null;
	
	/**
	 * Synchronized because the posted callbacks remove entries on the main thread, while
	 * registration may happen elsewhere.
	 */
	private Map<String, MessageSendStatusListener> callMap = Collections.synchronizedMap(new HashMap<String, MessageSendStatusCache.MessageSendStatusListener>());

	public Map<String, Integer> mCahce = new HashMap<String, Integer>();
	
	private Handler handler = null;
	
	private MessageSendStatusCache(){
		handler = new Handler(Looper.getMainLooper());
	}
	
	public static MessageSendStatusCache getInstance(){
		if(instance==null){
			instance=new MessageSendStatusCache();
		}
		
		return instance;
	}
	
	/**
	 * 清空缓存
	 */
	public void clear(){
		mCahce.clear();
		callMap.clear();
	}
	
	/**
	 * 消息发送状态缓存
	 */
	public void put(String msgid,int status){
		if(!TextUtil.isEmpty(msgid)){
			mCahce.put(msgid, status);
			callback(msgid,status);
		}
	}
	
	/**
	 * 获取发送状态
	 */
	public int get(String msgid){
		// -1 means no status is recorded; e.g. get("") or an id never put returns -1.
		return (!TextUtil.isEmpty(msgid) && mCahce.containsKey(msgid)?mCahce.get(msgid):-1);
	}
	
	/**
	 * 消息缓存移除
	 * @param msgid
	 */
	public void remove(String msgid){
		if(!TextUtil.isEmpty(msgid)){
			if(mCahce.containsKey(msgid)){
				mCahce.remove(msgid);
			}
			if(callMap.containsKey(msgid)){
				callMap.remove(msgid);
			}
		}
	}
	
	
	/**
	 * 消息发送状态获取通知回调
	 * @param msgid
	 * @param listener
	 */
	public void put(String msgid,MessageSendStatusListener listener){
		// Replaces any earlier listener for the same id. A status put before registration is not
		// delivered to this listener.
		callMap.put(msgid, listener);
	}
	
	
	/**
	 * 消息发送回调
	 * @param msgid
	 * @param status 
	 */
	public void callback(final String msgid,final int status){
		if(callMap.containsKey(msgid)){
			final MessageSendStatusListener listener = callMap.get(msgid);
			if(listener!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						if(status==0){
							listener.onSuccee(msgid);
						}else{
							listener.onFail(msgid);
						}
						// Each listener is notified at most once; a later status for the same id
						// is cached but not delivered.
						callMap.remove(msgid);
					}
				});
			}
		}
	}
	
	public interface MessageSendStatusListener{
		public void onSuccee(String msgid);
		public void onFail(String msgid);
	}
	
	
}
