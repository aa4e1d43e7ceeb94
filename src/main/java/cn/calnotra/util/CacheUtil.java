package cn.calnotra.util;

import cn.calnotra.cache.PushMsgSetReadCache;
import cn.calnotra.cache.UssdDataSendCache;

/**
 * 清除缓存；重新登录后，需要清除的缓存
 */
public class CacheUtil {
	/**
	 * 清除所有缓存
	 */
	public static void clearAll(){
		//发送简讯缓存
		UssdDataSendCache.getInstance().clear();
		//已读缓存
		PushMsgSetReadCache.getInstance().clear();
	}
	
}
