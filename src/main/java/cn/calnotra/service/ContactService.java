/*
 * Keeps the contacts cache and the call-record cache in step with the system providers while this
 * service runs. onCreate registers one content observer on the contacts provider and one on the
 * call-log provider, and onDestroy unregisters both. When a provider reports a change, its
 * observer checks the matching permission and, if it is granted, marks that cache as not loaded
 * and starts a reload. The service cannot be bound, because onBind returns null.
 */
package cn.calnotra.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.util.PermissionUtil;

import java.util.Timer;

public class ContactService extends Service
{

	/**
	 * The no-argument Handler uses the looper of the thread that builds the service, which is the
	 * main thread, so both observers get their callbacks there.
	 */
	private final Handler mHandler = new Handler();

	private ContactObserver mContactObserver;
	private CallLogsContactObserver mCallLogsContactObserver;

	@Override
	public void onCreate()
	{

		mContactObserver = new ContactObserver();
		mCallLogsContactObserver = new CallLogsContactObserver();
		// notifyForDescendants is true, so changes under child URIs of the contacts URI also reach
		// the observer.
		SimbaApplication.mContext.getContentResolver()
		.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, mContactObserver);
		SimbaApplication.mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogsContactObserver);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	private final class ContactObserver extends ContentObserver
	{

		public ContactObserver()
		{
			super(mHandler);
		}

		/**
		 * The work is in the two-argument overload, which the framework calls on API 16 and later,
		 * so this one is left empty.
		 */
		@Override
		public void onChange(boolean selfChange)
		{
			
		}

		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			synchronized (this)
			{
				if(PermissionUtil.checkContactPermission(ContactService.this.getApplicationContext(), false)){
					// The finished flag is cleared before the reload starts, so the cache reports
					// itself unfinished while it loads again.
					LocalAllContactsCache.getInstance().isLoadFinish = false;
					LocalAllContactsCache.getInstance().startLoadData();
				}
			}
		}
	}//ContactObserver end
	
	private final class CallLogsContactObserver extends ContentObserver{

    	public CallLogsContactObserver()
        {
            super(mHandler);
        }
    	
    	private boolean inwaitstate = false;
    	private Timer updateTimer;
		@Override
		public void onChange(boolean selfChange) {
		}

    	@Override
		public void onChange(boolean selfChange, Uri uri) {
			synchronized (this)
			{
				if (PermissionUtil.checkCallLogPermission(SimbaApplication.mContext, false)) {
					// Same pattern as the contacts observer: the cache is marked incomplete first,
					// then its data is reloaded.
					CallRecordCacheManager.getInstance().setLoadCallRecordComplete(false);
			     	CallRecordCacheManager.getInstance().initCallRecordData();
				}
			}
		}
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	
	@Override
	public void onDestroy()
	{
		// Both observers must be removed here, or the content resolver would keep calling them
		// after the service is gone.
		SimbaApplication.mContext.getContentResolver().unregisterContentObserver(mContactObserver);
		SimbaApplication.mContext.getContentResolver().unregisterContentObserver(mCallLogsContactObserver);
		super.onDestroy();
	}
}
