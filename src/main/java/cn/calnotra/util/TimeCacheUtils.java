/*
 * Measures how long work on a ChatContactBean takes. startTime stores the current millis under a
 * new soft reference to the bean. printTime prints the elapsed millis, and endTime prints them and
 * then drops the entry.
 */
package cn.calnotra.util;

import cn.calnotra.bean.ChatContactBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 时间统计工具类
 * 
 *
 */
public class TimeCacheUtils {
	
	/**
	 * The map is shared by every caller. Calling startTime twice for one bean adds a second entry,
	 * and findRef then returns whichever entry the HashMap iterates to first.
	 */
	public static HashMap<SoftReference,Long> mCache = new HashMap<SoftReference, Long>();
	
	/**
	 * 开始计时
	 */
	public static void startTime(ChatContactBean bean){
		if (bean != null ) {
			SoftReference softRef = new SoftReference(bean);
			
			mCache.put(softRef, System.currentTimeMillis());
		}
		
	}
	
	/**
	 * 打印时间
	 */
	public static void printTime(ChatContactBean bean){
		if (bean != null ) {
			SoftReference softRef = findRef(bean);
			
			if(softRef != null){
				long startTime = mCache.get(softRef);
				
				System.out.println("获取同步消息时间耗时[printTime]：["+bean.toString()+"]," + (System.currentTimeMillis()-startTime));
			}
		}
	}
	/**
	 * 获取时间
	 */
	public static void endTime(ChatContactBean bean){
		if (bean != null ) {
			SoftReference softRef = findRef(bean);
			
			if(softRef != null){
				long startTime = mCache.get(softRef);
				
				System.out.println("获取同步消息时间耗时[endTime]：["+bean.toString()+"]," + (System.currentTimeMillis()-startTime));
				
				mCache.remove(softRef);
			}
		}
		
	}

	// SoftReference has identity equality, so look up the key by its referent
	private static SoftReference findRef(ChatContactBean bean){
		// Matches by identity (==), not equals. A reference whose bean has been reclaimed returns
		// null from get and can no longer be matched.
		for (SoftReference ref : mCache.keySet()) {
			if (ref != null && ref.get() == bean) {
				return ref;
			}
		}
		return null;
	}
	
}
