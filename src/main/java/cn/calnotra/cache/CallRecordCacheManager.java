/*
 * Caches the app's call records. initCallRecordData starts at most one background load on the
 * shared thread pool: it reads stored records from the DAO, adds the system call log when
 * permission allows, sorts the result and copies missed calls into missList. Two flags tell
 * callers whether a load is running or finished, and an EventBus event announces completion.
 * clearCache stops a running load, empties every list and drops the singleton, so the next
 * getInstance starts from nothing.
 */
package cn.calnotra.cache;

import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName CallRecordCacheManager
 * @Description 通话记录缓存管理类
 * 
 */
public class CallRecordCacheManager {
	
	private static CallRecordCacheManager callRecordCacheManager = null;
	
	private boolean isLoadingCallRecord = false;
	private boolean isLoadCallRecordComplete = false;
	private List<CallRecordBean> allList;
	private List<CallRecordBean> list_phoneCallRecord = new ArrayList<CallRecordBean>();
	private List<CallRecordBean> missList = new ArrayList<CallRecordBean>();
	
	// 停止循环标识
	private boolean isOver = false;
	// state 0:正在加载 1：开始加载 2：加载完成
	public static final int DATA_COMPLETE = 2;
	public Map<String,String> map_NumberToName = new HashMap<String, String>();  //本地联系人
	
	/**
	 * The method is synchronized, so concurrent first calls share one instance; after clearCache a
	 * new instance is built here.
	 */
	public static synchronized CallRecordCacheManager getInstance() {
		if (callRecordCacheManager == null) {
			callRecordCacheManager = new CallRecordCacheManager();
		}
		return callRecordCacheManager;
	}
	
	public static void clearCache()
	{
		if(callRecordCacheManager != null)
		{
			// This makes a load loop that is still running return before it sets the completion
			// flag or posts its event.
			callRecordCacheManager.isOver = true;
			callRecordCacheManager.isLoadingCallRecord = false;
			callRecordCacheManager.isLoadCallRecordComplete = false;
			callRecordCacheManager.map_NumberToName.clear();
			if (callRecordCacheManager.list_phoneCallRecord != null) {
				callRecordCacheManager.list_phoneCallRecord.clear();
			}
			if (callRecordCacheManager.missList != null) {
				callRecordCacheManager.missList.clear();
			}
			if (callRecordCacheManager.allList != null) {
				callRecordCacheManager.allList.clear();
			}
			callRecordCacheManager = null;
		}
	}
	
	public List<CallRecordBean> getMissList() { return missList;} 
	
	public List<CallRecordBean> getAllList() { return allList;} 
	
	public boolean isLoadingCallRecord() {return isLoadingCallRecord;}

	public boolean isLoadCallRecordComplete() {return isLoadCallRecordComplete;}

	public void setLoadCallRecordComplete(boolean isCmp) { isLoadCallRecordComplete = isCmp; }
	
	/**
	 * * @Description：初始化通话記錄  
	 */
	public int initCallRecordData() {
		// Returns 0 while a load is running, DATA_COMPLETE (2) when the lists are ready, and 1
		// when this call has just started a new load.
		int result = 1;
		if (isLoadingCallRecord) {
			result = 0;
		} else if(isLoadCallRecordComplete()) {
			result = DATA_COMPLETE;
		} else {
			// The flag is set before the task is submitted, so a second call made in the meantime
			// gets 0 and does not start another load.
			isLoadingCallRecord = true;
			SimbaApplication.simbaThreadpool.execute(new Runnable() {
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					// 获得所有的通话记录数据
					allList = DaoFactory.getInstance().getCallRecordDao().searchAll();
					
					//查询系统记录
					if(PermissionUtil.checkCallLogPermission(SimbaApplication.mContext, false))
					{
						// System call-log entries are merged only when the permission check
						// passes; otherwise allList holds only the app's own records.
						list_phoneCallRecord = SystemContactDBHelper.searchPhoneCallRecordAll(SimbaApplication.mContext);
						allList.addAll(list_phoneCallRecord);	//将系统记录加入通话记录中
					}
					// Sorting comes before the filter, so missList keeps the same order as
					// allList.
					CommonUtil.sortList(allList);	//把通话记录进行排序
					for(CallRecordBean bean : allList)
					{
						if(isOver) return;
						if(bean.call_type.equals("miss")){
							missList.add(bean); //未接来电
						}
					}
					// The flags change only after missList is filled, so a caller that sees the
					// completion flag gets full lists.
					isLoadingCallRecord = false;
					isLoadCallRecordComplete = true;
					EventBus.getDefault().post(EventConstant.EventPhoneDB.CALLS_RECORD_CHANGE);
					System.out.println("通话记录加载时间 ："+(System.currentTimeMillis() - time));
				}
			});
		}
		return result;
	}

}
