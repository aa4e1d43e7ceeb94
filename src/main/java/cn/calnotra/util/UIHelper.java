/*
 * Gathers app-wide session and UI helpers. exit tears down services, caches, the IM session, open
 * activities and notifications, then kills the process. autoLogin runs a background login or
 * reconnect task. A set of checks on process, service and lock-screen state decides whether to
 * post a message notification. The TextView helpers colour the first match of a search string.
 * Shared state is the auto-login guard, the time of the last online check, and a highlight span
 * built once from a resource colour.
 */
package cn.calnotra.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.AotImService;
import cn.calnotra.service.OptToMainServiceTool;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UIHelper {
	private static final String TAG = "UIHelper";
	
	/**
	 * Built when the class loads, so SimbaApplication.mContext must already be set by then. The
	 * highlight helpers that take no span argument reuse it.
	 */
	private static ForegroundColorSpan bcs = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.phone_filter));
	
	
	/**
	 * 退出
	 */
	public static void exit() {
		//服务，数据库，缓存等
		OptToMainServiceTool._exit();
		CacheUtil.clearAll();
		CallRecordCacheManager.clearCache();
		TmCurrentState.getInstance().clearAll();
		GlobalVarData.getInstance().clearMoney();
		LocalAllContactsCache.clearCache();
		SimbaDatabase.close();
		
		// With auto-login turned off, a later autoLogin task skips its work, because it checks
		// this flag first.
		SharePrefs.setAutoLogin(SimbaApplication.mContext, false);
		SimbaApplication.mContext.stopService(new Intent(SimbaApplication.mContext.getApplicationContext(), AotImService.class));
		//im
		AotImCom.getInstance().logout();
		AotImCom.getInstance().initAotImSvc();
		ImLoginStatusManager.getInstance().clearInitConfigStatus();
		//activity
		StackManager.clear();
		//cancel notification

		NotificationCall.canelAll(SimbaApplication.mContext.getApplicationContext());
		//cancel async msgs
		NotificationMsg.getInstance().cancelNotifyAll();

		// The analytics agent is told before the process dies. killProcess comes last because
		// nothing after it runs.
		MobclickAgent.onKillProcess(SimbaApplication.mContext);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Set before the task is queued and cleared in its finally block; autoLogin schedules nothing
	 * while the flag is set.
	 */
	static AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Time of the last online check. A new check is skipped when the previous one was less than
	 * 10,000 ms ago.
	 */
	private static long preTime = 0l;
	/**
	 * 自动登录
	 */
	public static void autoLogin(){
		SimbaLog.i(TAG, "autoLogin");
		if(!isRunning.get()){
			isRunning.set(true);
			SimbaApplication.simbaThreadpool.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(SharePrefs.getAutoLogin(SimbaApplication.mContext)){
							//设置当前用户空值，区分自动登录和正常业务中的账户验证操作
							if(GlobalVarData.getInstance().isEmptyUser()|| GlobalVarData.getInstance().mAccount==null){
								
								// When no user is in memory, this restores the account with the
								// latest login time, marks the session as auto-started with a
								// timestamp, and logs in. If no account is found, nothing happens.
								AccountBean mAccount = AccountManager.searchByLastLonginTime();
								if(mAccount != null){
									GlobalVarData.getInstance().initCurrentUser(mAccount);
									
									GlobalVarData.getInstance().isAutoServerStart = true; //记录自动登录的标识
									GlobalVarData.getInstance().time = TimeUtils.getMsgTime(Calendar.getInstance().getTime()); //记录自动登录的时间
									AotImCom.getInstance().login(mAccount.username, mAccount.password);
								}
							}else{
								// A user is already loaded. The task tries to reconnect only when
								// there is network, 10,000 ms have passed since the last check,
								// and IM is neither online nor logging in.
								// OptToMainServiceTool._init runs after each such check either
								// way.
								if(NetWorkUtils.isAvailable(SimbaApplication.mContext) && System.currentTimeMillis()-preTime>=10*1000){
		
								preTime = System.currentTimeMillis();
								
								SimbaLog.v(TAG, "send isonline cmd:"+AotImCom.getInstance().isOnLine()); //检测服务和结果
									if(!AotImCom.getInstance().isOnLine()&&!ImLoginStatusManager.getInstance().isLoginIng()){
										// With init config done and login status 15, the task
										// sends loginStatus(0). Otherwise it logs in again with
										// the stored credentials, if an account is held.
										if(ImLoginStatusManager.getInstance().IsInitConfigSuccee()&&ImLoginStatusManager.getInstance().getLoginStatus()==15){
											AotImCom.getInstance().loginStatus(0);
										}else if(GlobalVarData.getInstance().mAccount!=null){
											AotImCom.getInstance().login(GlobalVarData.getInstance().mAccount.username, GlobalVarData.getInstance().mAccount.password);
										}
									}
									OptToMainServiceTool._init();
								}
							}
						}
					}finally{
						// Clearing the flag in finally lets the next autoLogin call schedule again
						// even if this task threw.
						isRunning.set(false);
					}
				
				
				}
			});
		}
		
	}
	/**
	 * 是否存在前台程序
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) { 
	    // True only when a process named exactly as the package is at IMPORTANCE_FOREGROUND; a
	    // null process list gives false.
	    ActivityManager activityManager = (ActivityManager) context.getApplicationContext() .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getApplicationContext().getPackageName();
	    boolean isOnForeground = false;
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager .getRunningAppProcesses();
	    if (appProcesses == null) {
		         return false;
		     }else{
		    	 for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {   
		    		 if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {   
		    		     isOnForeground = true;   
		    		     break;   
		    		 }
		    	 }
		     }
	    return isOnForeground;
	}
	
	/**
	 * 是否存后台运行
	 * @param context
	 * @return
	 */
	public static boolean isBackgroundRunning(Context mContext) {
		String processName = mContext.getPackageName();
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (activityManager == null)
			return isRunning;

		List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		// Checks only the first process whose name starts with the package name, so suffixed
		// process names also match. The result is true when that process is neither foreground nor
		// visible, or when the keyguard restricts input.
		for (ActivityManager.RunningAppProcessInfo process : processList) {              
			if (process.processName.startsWith(processName)) {          
				boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();

				if (isBackground || isLockedState) {
					isRunning = true;
				}
				break;
			}
		}
		return isRunning;
	}
	
	public static void showBackgroundNotification(){

		// The notification is posted only when isBackgroundRunning is false. That happens when the
		// matched process is foreground or visible and input is not locked, or when no process
		// matched.
		boolean isBackgroundRunning = UIHelper.isBackgroundRunning(SimbaApplication.mContext);		
		if(!isBackgroundRunning){
			NotificationMsg.getInstance().notification();
		}
	}
	
	
	public static boolean isServiceRunning(Context mContext) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
		= activityManager.getRunningServices(30);
		if (serviceList.size()<= 0) {
			return false;
		}
		for (int i = 0; i<serviceList.size(); i++) {

			if (serviceList.get(i).service.getClassName().equals
					(AotImService.class.getName()) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Highlights only the first case-sensitive occurrence of searchstr. Example: str abcabc with
	 * searchstr bc puts the span over indexes 1 to 3. A null or empty searchstr shows str as is,
	 * and a null str shows empty text.
	 */
	public static void setFilterStr(TextView t,String searchstr, String str, ForegroundColorSpan cs){
		if (t == null) {
			return;
		}
		if (searchstr == null || "".equals(searchstr)) {
			t.setText(str);
		} else {
			String s = str;
			SpannableStringBuilder style=new SpannableStringBuilder(s == null ? "" : s);
			if (s != null) {
				int start = s.indexOf(searchstr);
				if (start != -1) {
					style.setSpan(cs, start, start+searchstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					t.setText(style);
				} else {
					t.setText(s);
				}
			} else {
				t.setText("");
			}
		}
	}
	
	public static void setFilterStr(TextView t,String searchstr, String str){
		if (t == null) {
			return;
		}
		if (searchstr == null || "".equals(searchstr)) {
			t.setText(str);
		} else {
			String s = str;
			SpannableStringBuilder style=new SpannableStringBuilder(s == null ? "" : s);
			if (s != null) {
				int start = s.indexOf(searchstr);
				if (start != -1) {
					style.setSpan(bcs, start, start+searchstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					t.setText(style);
				} else {
					t.setText(s);
				}
			} else {
				t.setText("");
			}
		}
	}
	
	public static void setFilterStrForNameNum(TextView t,String searchstr, String str, String originalStr){
		if (t == null) {
			return;
		}
		if (searchstr == null || "".equals(searchstr)) {
			t.setText(str);
		} else {
			// The match is found in originalStr but the span is laid on str, so str must reach at
			// least the match end. With no match, originalStr is shown rather than str.
			String s = originalStr;
			SpannableStringBuilder style=new SpannableStringBuilder(str == null ? "" : str);
			if (s != null) {
				int start = s.indexOf(searchstr);
				if (start != -1) {
					style.setSpan(bcs, start, start+searchstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					t.setText(style);
				} else {
					t.setText(s);
				}
			} else {
				t.setText("");
			}
		}
	}
}
