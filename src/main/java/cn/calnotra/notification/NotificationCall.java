/*
 * Shows and cancels status-bar notifications for an active call, an incoming call and a missed
 * call, each under the same tag with its own id, so later posts replace and cancels remove only
 * that entry. A single instance takes the application context and the app_name title when the
 * class loads, so SimbaApplication.mContext must already be set. toggleNotification reads the
 * SIPhone line state to choose between the call notification and cancelling it. A helper checks
 * whether the app's own process is in the foreground.
 */
package cn.calnotra.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.SimbaVoipUtils;

import com.mitatec.SIPhone;

import java.util.List;

public class NotificationCall {
	private static final String TAG = "NotificationCall";
	private Context context ;
	
	/**
	 * Replaced with the app_name string on first construction and used as the title of all three
	 * notification types.
	 */
	public static String ContentTitle = "Simba";
	private static NotificationCall instance = new NotificationCall();
	
	/**
	 * The tag and id pairs that the show methods post and the cancel methods remove.
	 */
	private static final int id_call = 12;
	private static final int id_incoming = 13;
	private static final int id_missPhone = 11;
	
	public static NotificationCall getInstance(){
		if(instance == null){
			instance = new NotificationCall();
		}
		return instance;
	}
	
	private NotificationCall(){
		context = SimbaApplication.mContext;
		ContentTitle = SimbaApplication.mContext.getString(R.string.app_name);
	}

	/**
	 *通知栏通话中的提示
	 */
	public void toggleNotification(){
			// Both dialing out and talking get the same ongoing-call notification; any other line
			// state removes it.
			if(SIPhone.getInstanceOpt().getCurrentLineState().isCallouting()){//呼出
				this.showNotification_rl();
				
			}else if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking()){//通话中
				this.showNotification_rl();
			}else {
				this.cancelNotificationCall();
			}
	}
	
	public void showNotification_rl() {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The builds in the three show methods differ only in flags, target intent and id; the
		// missed-call one lacks the ongoing flag, so the user can dismiss it.
		Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentText = "点击返回通话界面";

		Intent notificationIntent = SimbaVoipUtils.getCallingActIntentForNoti();
		// Chooses the video call screen instead of the voice one when SIPhone reports video mode
		// for argument 1.
		if(SIPhone.getInstanceOpt().isVideoMode(1)){
			notificationIntent = SimbaVoipUtils.getVideoActIntentForNoti();
		}
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
		// instead of keeping old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, ContentTitle, contentText, contentIntent);
		mNotificationManager.notify(TAG, id_call, notification);
	}
	
	public void showNotification_incoming() {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentText = "点击返回通话界面";

		Intent notificationIntent = SimbaVoipUtils.getIncomingActIntentForNoti();
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, ContentTitle, contentText, contentIntent);
		mNotificationManager.notify(TAG, id_incoming, notification);
	}
	
	public void showNotification_missPhone(CharSequence contentText) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		Intent notificationIntent = new Intent(context, DialActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, ContentTitle, contentText, contentIntent);
		mNotificationManager.notify(TAG, id_missPhone, notification);
	}

	
	public void cancelNotificationCall(){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(TAG, id_call);
	}
	
	public void cancelNotificationIncoming(){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(TAG, id_incoming);
	}
	
	public void cancelNotificationMiss(){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(TAG, id_missPhone);
	}
	
	/**
	 * Static so it can run without the singleton; a null context falls back to the application
	 * context. It removes the call and missed-call entries.
	 */
	public static void canelAll(Context context){
		if(context == null)
			context = SimbaApplication.mContext;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(TAG, id_call);
		mNotificationManager.cancel(TAG, id_missPhone);
	}
	
	/**
	 * 程序是在前台还是在后台
	 * @return true：在前台
	 */
	public boolean isAppOnBackground() {
		// Scans running processes for one named as this package whose importance is
		// IMPORTANCE_FOREGROUND; a null process list or package name, or no match, gives false.
		boolean isAppOnForeground = false;
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		String packageName = context.getPackageName();
		if ((appProcesses != null) && (packageName != null)) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isAppOnForeground = true;
					break;
				}
			}
		}
		return isAppOnForeground;
	}
	
}
