/*
 * Long-running service that keeps the IM side alive. In the main process, onCreate registers for
 * EventBus, requests the IM config, starts and binds VoipService, schedules a repeating heart
 * alarm, registers call, IPC and screen-on/connectivity receivers, and tries automatic login. In
 * processes whose names end with the listed suffixes, it tears down instead. EventBeanSiphone
 * events reach VoipService through the bound Messenger. Of the callbacks, authFail and heart act,
 * and onDestroy undoes setup guarded by isBinding, initSuccee and isReceiverRegistered.
 */
package cn.calnotra.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;

import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.receiver.IPCdataReceiverHandle;
import cn.calnotra.util.LogcatHelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIHelper;

import de.greenrobot.event.EventBus;

/**
 * 服务类
 */
public class AotImService extends Service implements
		AotImCallReceiverHandle.AotImCallStateBackHandle
{

	private final static String TAG = "AotImServer";
	
	/**
	 * Heart interval in seconds; startHeart multiplies it by 1000, so the alarm repeats every
	 * 40000 ms.
	 */
	public final static int mHeartTime = 40;
	
	/**
	 * Keeps the call and IPC receivers from being registered twice and tells onDestroy whether to
	 * unregister them.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Set only at the end of the main-process branch of onCreate; when false, onDestroy skips
	 * receiver, alarm and foreground teardown.
	 */
	private boolean initSuccee = false;
	/**
	 * Non-null only while VoipService is connected; mConnection sets and clears it.
	 */
	private Messenger messenger = null;
	/**
	 * True between onServiceConnected and onServiceDisconnected; it decides whether events are
	 * forwarded or the binding is retried.
	 */
	private boolean isBinding = false;
	
	/** 监听手机开启广播 */
	private ScreenOnReceiver mReceiver;
	
	private AotImCallReceiverHandle mAotImCallReceiverHandle;
	private IPCdataReceiverHandle ipcDataReceiverHandle;
	
	public AotImService()
	{

	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// No binding is offered; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, START_STICKY, startId);

	}
	

	@Override
	public void onStart(Intent intent, int startId)
	{
		SimbaLog.v(TAG, "onStart:" + startId);
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		String procseeName = getCurProcessName(this);
		
		// In a process whose name ends with one of these suffixes only onDestroy runs, so
		// initSuccee stays false and the full teardown is skipped.
		if(procseeName != null && (procseeName.endsWith("siphone") || procseeName.endsWith("DownloadingService") || procseeName.endsWith("extand")))
		{
			onDestroy();
		}
		else
		{
			EventBus.getDefault().register(this);
			
			SimbaLog.v(TAG, "send getconfig before service onCreate");
			ImLoginStatusManager.getInstance().setInitConfigStatus(1);
			
			AotImCom.getInstance().getConfig();
			
			// Starting as well as binding keeps VoipService running on its own, independent of
			// this binding.
			VoipService.startService(this);
			this.bindSipService();
			this.startHeart();
			this.registReceiver();
			
			//IM掉线之前登录状态，自动登录
			UIHelper.autoLogin();
			
			//开始写入日志文件
			if(SimbaLog.enableWriteLogFile)
			{
				LogcatHelper.getInstance(this).start();
			}
			
			initSuccee = true;
		}
		
		
	}
	/**
	 * 获取当前的进程
	 * @param context
	 * @return
	 */
	private String getCurProcessName(Context context){
		// Finds this process's name by matching its pid among running app processes, returning
		// null when none matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess :mActivityManager.getRunningAppProcesses()){
			if (appProcess.pid == pid){
				return appProcess.processName;
			}
		}
		return null;
	}
	
	private void bindSipService()
	{
		Intent service = new Intent(this, VoipService.class);
		// The connection result arrives later in mConnection; isBinding stays false until then.
		bindService(service, mConnection, BIND_AUTO_CREATE);
	}
	
	private void unBindSipService()
	{
		unbindService(mConnection);
	}
	
	
	/**注册接收器*/
	public void registReceiver()
	{
		// Only the first call creates and registers the call and IPC receivers; the system
		// receiver below is registered on every call.
		if(!isReceiverRegistered)
		{
			isReceiverRegistered = true;
			
			mAotImCallReceiverHandle = new AotImCallReceiverHandle();
			mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
			mAotImCallReceiverHandle.registerReceive(this);
			
			ipcDataReceiverHandle = new IPCdataReceiverHandle(this);
			ipcDataReceiverHandle.registerReceive(); 
		}
		
		//注册系统广播
		this.registerSystemReceiver();

	}
	
	
	/** 发起心跳 */
	public void startHeart()
	{
		Intent intent = new Intent();
		intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
		intent.putExtra("state", 10000);
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, and the first trigger is
		// the current time, so the first heart fires at once.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 每mHeartTime秒一次心跳
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
				(mHeartTime) * 1000, sender);
	}

	/** 取消心跳 */
	public void unRegistHeart()
	{
		Intent intent = new Intent();
		intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
		intent.putExtra("state", 10000);
		// Built exactly as in startHeart (same action, request code 0); PendingIntent matching
		// ignores extras, so cancel finds the repeating alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		alarm.cancel(sender);
	}

	@Override
	public void onDestroy()
	{
		// Unbinding is attempted only after a connection was made.
		if(isBinding)
		{
			this.unBindSipService();
			VoipService.delete(this);
		}
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
		// Receivers, alarm and foreground state are torn down only when onCreate completed its
		// main branch.
		if(this.initSuccee)
		{
			SimbaLog.v(TAG, "AotImServer onDestroy");
			
			if(isReceiverRegistered)
			{
				isReceiverRegistered = false;
				mAotImCallReceiverHandle.unRegisterReceive(this);
				if(ipcDataReceiverHandle != null)
				{
					ipcDataReceiverHandle.cancelRegisterReceive();
				}
				
			}
			
			this.unRegistHeart();
			this.unRegister();
			//取消通知栏
			stopForeground(true);
			
		}
	}
	
	public void onEventMainThread(EventBeanSiphone event){
		
		// Before the connection exists, the service is started and bound again, and this event is
		// not forwarded.
		if(!isBinding)
		{
				VoipService.startService(this);
				bindSipService();
		}
		else
		{
			SimbaLog.d(TAG, "onEventMainThread EventBeanSiphone" + event.what_willToSiphone); 
			// Relays the event over the bound Messenger to VoipService.
			IPCsiphoneTool.main_onHandle(messenger, event);
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			messenger = new Messenger(service);
			isBinding = true;
		}

		public void onServiceDisconnected(ComponentName className)
		{
			messenger = null;
			isBinding = false;
		}
	};

	class ScreenOnReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// On screen-on or connectivity change, an available network triggers automatic login;
			// without one, login status 4 is reported only if a user is set and no login is in
			// progress.
			if (intent != null)
			{
				String action = intent.getAction();

				if (TextUtil.isEmpty(action))
				{
					return;
				}

				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
						|| action.equals(Intent.ACTION_SCREEN_ON))
				{

					if (NetWorkUtils.isAvailable(AotImService.this))
					{
						// 自动登录
						UIHelper.autoLogin();
					}
					else
					{
						if (!GlobalVarData.getInstance().isEmptyUser()
								&& !ImLoginStatusManager.getInstance()
										.isLoginIng())
						{
							AotImCom.getInstance().loginStatus(4);
						}
					}
					
				}
			}
		}
	}

	/** 注册系统信息 */
	public void registerSystemReceiver()
	{
		if (mReceiver == null)
		{
			mReceiver = new ScreenOnReceiver();
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Priority 1000 places this receiver early when the broadcast is delivered in order.
		filter.setPriority(1000);

		// Runs on every registReceiver call with the same receiver object.
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * 取消注册监听手机开启广播
	 */
	public void unRegister(){
		// Only unregisters once registerSystemReceiver has created the receiver.
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	/** 有消息发来 */
	@Override
	public void receiveChatMsg()
	{

	}

	/** 登录成功 */
	@Override
	public void loginSuccee()
	{

	}

	/** 登录失败 */
	@Override
	public void loginFail()
	{

	}

	/** 加载公司信息成功 */
	@Override
	public void loadCompanySuccee()
	{

	}

	/** 加载公司信息失败 */
	@Override
	public void loadCompanyFail()
	{

	}

	/** 刷新好友组成功 */
	@Override
	public void refreshFriendGroup()
	{
		
	}

	/** 刷新好友组失败 */
	@Override
	public void refreshFriendGroupFail()
	{

	}

	/** 刷新用户信息 */
	@Override
	public void refreshUserData()
	{
		
	}

	/** 刷新用户信息失败 */
	@Override
	public void refreshUserDataFail()
	{
		
	}

	/** 刷新群组成员 */
	@Override
	public void refreshGroupMember()
	{

	}

	/** 刷新群组成员失败 */
	@Override
	public void refreshGroupMemberFail()
	{

	}

	/** 好友的状态发生变化 */
	@Override
	public void userStatusChange(int userid)
	{

	}

	/** 被踢出 */
	@Override
	public void forceOut()
	{

	}

	/** 获取配置文件失败 */
	@Override
	public void configFail()
	{
	}

	/** 认证失败 */
	@Override
	public void authFail()
	{
		// Any exception or error in this sequence is swallowed.
		try
		{
			// Only when automatic login was on does an auth failure clear the activity stack, set
			// the account's remeberPwd to 2, turn automatic login off and open LoginActivity with
			// param 2.
			boolean boo_remMobileLogin = SharePrefs.getAutoLogin(AotImService.this);
			if (boo_remMobileLogin)
			{
				//清除栈
				StackManager.clear();
				
				AccountBean account = GlobalVarData.getInstance().getAccount();
				if (account != null)
				{
					account.remeberPwd = 2;
					account.save();
				}

				SharePrefs.setAutoLogin(AotImService.this, false);
				Intent intent = new Intent(AotImService.this,
						LoginActivity.class);
				// A new task flag is required to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("param", 2);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{

		}
		catch (Error r)
		{

		}

	}

	@Override
	public void refreshUserInfoFail(int userkey)
	{

	}

	@Override
	public void refreshUserInfo(int userid, int userkey)
	{

	}

	/** 创建临时讨论组成功 */
	@Override
	public void createDiscussionSuccee(int gid, int oid)
	{

	}

	/** 创建临时讨论组失败 */
	@Override
	public void createDiscussionFail()
	{

	}

	/** 接收系统消息 */
	@Override
	public void receiveSysMsg()
	{

	}

	/** 添加好友 */
	@Override
	public void addFriend(int userid)
	{

	}

	/** 删除好友 */
	@Override
	public void deleteFriend(int userid)
	{

	}

	/** 加载公司信息开始 */
	@Override
	public void loadCompanyStart()
	{

	}

	/** 加载公司信息结束 */
	@Override
	public void loadCompanyFinish()
	{

	}

	/** 创建组成功 */
	@Override
	public void createGroupSuccee(int gid, int oid)
	{

	}

	/** 创建组失败 */
	@Override
	public void createGroupFail()
	{

	}

	/** 删除组成功 */
	@Override
	public void deleteFriendGroupSuccee(int fguid)
	{

	}

	/** 删除组失败 */
	@Override
	public void deleteFriendGroupFail()
	{

	}

	/** 退出组 */
	@Override
	public void quitGroup(int gid)
	{

	}

	/** 心跳 */
	@Override
	public void heart()
	{

		//去掉消息通知
		if(MsgQueue.getInstance().getCount() == 0
				&& GlobalVarData.getInstance().isCurrentUserEmpty()){
			
			// Notifications are cleared only when the message queue is empty and no current user
			// is set.
			NotificationMsg.getInstance().cancelNotifyAll();
		}
		
		// Each heart callback retries automatic login while the network is available.
		if(NetWorkUtils.isAvailable(this)){
			//自动登录
			UIHelper.autoLogin();
		}
	}

	/**
	 * 无新组织架构信息，不需要提示更新
	 */
	@Override
	public void noNewOrgVersion()
	{

	}


	/**
	 * 登录断开
	 */
	@Override
	public void loginDisconnect() {
		
	}

	/**
	 * 客户端有新的版本
	 */
	@Override
	public void clientVersionUpdate()
	{
		
	}

	@Override
	public void refreshGroupInfoFail()
	{

	}

	@Override
	public void refreshGroupInfo()
	{

	}

}
