/*
 * Package and process helpers built on PackageManager and ActivityManager. They check whether this
 * app or another package is installed or on top, launch other apps or restart this one, and read
 * the version name and permission grants. Most helpers use the context passed in, while
 * hasPackageName, hasPermission and the foreground check use the app-wide
 * SimbaApplication.mContext. inRunningForeground runs its check on a new thread and shares the
 * result through GlobalVarData, the default SharedPreferences and backRungingForegroundTime.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;

import java.util.List;

public class PackUtils
{
	public static boolean isTopActivity(Context context)
	{
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) yields at most the top task; the result is true only when that task's
		// top activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0)
		{
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断应用是否已经安装
	 * 
	 * @param packagename
	 *            应用包名
	 * @return
	 */
	public static boolean hasPackageName(String packagename)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = SimbaApplication.mContext.getPackageManager().getPackageInfo(packagename, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An uninstalled package throws NameNotFoundException, which maps to false.
			packageInfo = null;
		}
		if (packageInfo == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * 
	 * 
	 * @param context
	 * @param packagename
	 * @param classname
	 * @param param
	 */
	public static boolean jumpPackage(final Context context, final String packagename, final String classname, final String param)
	{
		boolean suc = false;
		// The returned value shows only whether the package is installed; the launch runs later on
		// the UI thread, and any failure there is swallowed.
		boolean installed = hasPackageName(packagename);
		if(installed){
			// The context must be an Activity, because runOnUiThread is reached through a cast.
			suc = true;
			((Activity) context).runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Intent intent = new Intent();
						intent.setAction("Android.intent.action.MAIN");
						// Targets an explicit component in the other package and hands it the
						// string under the "param" extra.
						intent.setClassName(packagename, classname);
						intent.putExtra("param", param);
						context.startActivity(intent);
					}
					catch (Exception e)
					{
					}
					catch (Error e)
					{
					}
				}
			});
		}
		return suc;
	}
	
	/**
	 * 启动应用
	 * @param packageName
	 */
	public static void jumpActivity(Context context, String packageName){
		// Null when the package is missing or has no launcher activity; in that case nothing
		// starts.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		try {
			// The returned info is not used; a missing package only prints a stack trace.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(intent != null){
			context.startActivity(intent);
		}
	}

	/**
	 * 重启程序
	 * 
	 * @param context
	 */
	public static void resetProgram(Context context)
	{
		if (context != null)
		{
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// CLEAR_TOP finishes the activities above an existing instance of the launch activity,
			// bringing the app back to its entry screen.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	/**
	 * 获取当前版本 name
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context context)
	{
		// Stays an empty string when the context is null or the package lookup fails.
		String version = "";
		if (context == null)
		{
			return version;
		}
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try
		{
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前用户界面代表的activity
	 * 
	 * @param activity
	 * @return
	 */
	public static String getTopActivity(Activity activity)
	{
		String topActivity = null;
		if (activity != null)
		{
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

			if (runningTaskInfos != null)
			{
				ComponentName f = runningTaskInfos.get(0).topActivity;
				// Returns the ComponentName's string form, or null when no activity is given.
				topActivity = f.toString();
			}
		}
		return topActivity;
	}

	public static boolean hasPermission(String permissionStr)
	{
		boolean hasPermission = false;
		try
		{
			PackageManager pm = SimbaApplication.mContext.getPackageManager();
			// checkPermission reports whether this package holds the permission; any exception
			// leaves the result false.
			int check = pm.checkPermission(permissionStr, SimbaApplication.mContext.getPackageName());
			if (check == PackageManager.PERMISSION_GRANTED)
			{ // 有权限
				hasPermission = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return hasPermission;
	}

	/**
	 * Time in milliseconds of the last check that found the app not in the foreground; it stays 0
	 * until then.
	 */
	public static long backRungingForegroundTime = 0;
	
	/** 当前运行在前台(true) or 后台(false) */
	public static void inRunningForeground()
	{
		try {
			// The one-second sleep blocks the calling thread before the check thread starts.
			Thread.sleep(1000);
			new Thread()
			{
				public void run()
				{
					// isBackRun receives the foreground result, so it is true while the app is in
					// the foreground.
					GlobalVarData.getInstance().isBackRun = isRunningForeground(SimbaApplication.mContext);
					if(!GlobalVarData.getInstance().isBackRun){
						// When the app is not in the foreground, the IM service is switched to
						// runtime mode 1 and the time is recorded.
						AotImCom.getInstance().getAotImSvc().SetRuntimeMode(AotImCom.getInstance().getAotImSvc().imSvc, 1L);
						backRungingForegroundTime = System.currentTimeMillis();
					}
					
					SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(SimbaApplication.mContext);
					SharedPreferences.Editor share = sharepre.edit();
					// The same value is stored under "isCurrentRunningForeground"; commit writes
					// it synchronously on this worker thread.
					share.putBoolean("isCurrentRunningForeground", GlobalVarData.getInstance().isBackRun);
					share.commit();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isRunningForeground(Context context)
	{
		String packageName = getPackageName(context);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The name of the process that this object is associated with.
			if ((appProcess.processName.equals(packageName)) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
			{
				return true;
			}
		}
		return false;
	}

	private static String getPackageName(Context context)
	{
		String packageName = context.getPackageName();
		return packageName;
	}
}
