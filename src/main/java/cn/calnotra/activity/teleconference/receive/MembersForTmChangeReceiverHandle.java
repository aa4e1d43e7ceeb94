/*
 * Carries two kinds of in-app notice about teleconference members over one broadcast action: a
 * plain refresh signal, and an invite that carries a name and a phone number. The static send
 * methods build an intent with the action, limit it to the app's package and stamp it with a
 * per-process random token. An instance registered with registerReceive checks that token and
 * passes the event to its MembersChangeHandle: onchange for a refresh, onInviteNew for an invite.
 * registerReceive must run before events are expected, and cancelRegisterReceive clears the
 * context, so a second cancel does nothing.
 */
package cn.calnotra.activity.teleconference.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.Contact;

/**
 * 会议成员变化的时候广播，具有两个功能
 * (1)所有成员变化，刷新成员Adapter
 * (2)邀请新成员时传递名字和号码
 */
public class MembersForTmChangeReceiverHandle extends BroadcastReceiver
{
	private static final String ACTION = "MembersForTmChangeReceiverHandle";
	/**是否为邀请新成员的广播字段**/
	private static final String NAME_isforInviteNew = "isforInviteNew";
	private static final String NAME_name = "name";
	private static final String NAME_phonenumber = "phonenumber";
	private static final String NAME_token = "token";
	/**本进程内发送广播的标识**/
	private static final String TOKEN = UUID.randomUUID().toString();
	
	Context ctx = null;
	MembersChangeHandle voipRegistHandle = null;	
	
	public MembersForTmChangeReceiverHandle(Context context, MembersChangeHandle handler)
	{
		this.ctx = context;
		voipRegistHandle = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent == null) return;
		// The token is generated once, when the class loads, so only intents stamped by
		// prepareIntent in this same process get through; any other intent for this action is
		// dropped silently.
		if(!TOKEN.equals(intent.getStringExtra(NAME_token))) return;
		boolean isforInviteNew = intent.getBooleanExtra(NAME_isforInviteNew, false);
		// The invite flag defaults to false, so an intent from sendBroad, which never sets it,
		// takes the refresh path.
		if(isforInviteNew == false)
		{
			//刷新列表
			handleState();
		}
		else
		{
			//邀请新成员
			String name = intent.getStringExtra(NAME_name);
			String phoneNumber = intent.getStringExtra(NAME_phonenumber);
			voipRegistHandle.onInviteNew(name, phoneNumber);
		}
	}

	private void handleState()
	{
		voipRegistHandle.onchange();

	}
	
	private static void prepareIntent(Context ctx, Intent i)
	{
		// With a null caller context it falls back to the application context, so the package name
		// is always available for setPackage.
		Context c = (ctx != null) ? ctx : SimbaApplication.mContext;
		i.setPackage(c.getPackageName());
		i.putExtra(NAME_token, TOKEN);
	}
	
	/**
	 * 注册
	 */
	public void registerReceive()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		if(ctx != null)
		{			
			ctx.registerReceiver(this, filter);
		}
	}
	
	/**
	 * 取消注册
	 */
	public void cancelRegisterReceive()
	{
		if(ctx != null)
		{
			ctx.unregisterReceiver(this);
			// Nulling the context makes a repeated call a no-op, and it also stops registerReceive
			// from registering this instance again.
			ctx = null;
		}
	}
	
	/**
	 * 发送广播，触发接受改变方法
	 * @param ctx
	 */
	public static void sendBroad(Context ctx)
	{
		
		Intent i = new Intent();
		i.setAction(ACTION);
		prepareIntent(ctx, i);
		if(ctx != null)
		{
			ctx.sendBroadcast(i);
		}
		else
		{
			SimbaApplication.mContext.sendBroadcast(i);
		}
	}
	
	/**
	 * 发送邀请新成员的广播
	 * @param info
	 */
	public static void sendBroadForInviteNew(Context ctx, Contact info)
	{
		
		Intent i = new Intent();
		i.setAction(ACTION);
		i.putExtra(NAME_isforInviteNew, true);
		i.putExtra(NAME_name, info.getName());
		i.putExtra(NAME_phonenumber, info.getPhoneNum());
		prepareIntent(ctx, i);
		if(ctx != null)
		{
			ctx.sendBroadcast(i);
		}
		else
		{
			SimbaApplication.mContext.sendBroadcast(i);
		}
	}
	
	
	
	/**
	 * 会议成员变化的时候的广播接受接口
	 */
	public static interface MembersChangeHandle
	{
		void onchange();
		/**邀请新成员的处理**/
		public void onInviteNew(String name, String phoneNumber);
	}
	
}
