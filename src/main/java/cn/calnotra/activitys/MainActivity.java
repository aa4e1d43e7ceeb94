/*
 * Hosts the app's main tab screen. It swaps one of several tab fragments into R.id.content, reacts
 * to back and menu keys, and keeps a request to JudgeManagerControl running, retrying it through
 * the handler while the network is up. Tabs are chosen from the string resource
 * main_bottom_tag_ordre at first start, from the CHILDID intent extra, and by direct
 * switchFragment calls. Each tab fragment is added once under its id as the tag, then only hidden
 * or shown, and it is found again by that tag after a restore. A static helper, also used by other
 * screens, sends the user to the login screen when the integer event 4097 arrives.
 */
package cn.calnotra.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.BaseFragmentActivity;
import cn.calnotra.activitys.event.VersionUpdateEvent;
import cn.calnotra.activitys.fragment.main.AppFragment;
import cn.calnotra.activitys.fragment.main.DiscoverFragment;
import cn.calnotra.activitys.fragment.main.H5Fragment;
import cn.calnotra.activitys.fragment.main.MessageFragment;
import cn.calnotra.activitys.fragment.main.NewContactFragment;
import cn.calnotra.adapter.OrganizationAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.dialog.ExitDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.httpinterface.ismanager.JudgeManagerControl;
import cn.calnotra.receiver.ConnectivityReceiverHandle;
import cn.calnotra.receiver.VoipRegistReceiverHandle;
import cn.calnotra.util.ClientVersionUpdateHelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseFragmentActivity implements VoipRegistReceiverHandle.VoipRegistStateBackHandle,ConnectivityReceiverHandle.ConnectivityCallBackHandle
{
	public static final String TAG = "MainActivity";
	
	private VoipRegistReceiverHandle voipRegistReceive;
	
	public static final String CHILDID="chldid";

	public static final int DIALOG_FRAGMENT_ID=1;
	public static final int DISCOVER_FRAGMENT_ID=2;
	public static final int UNIT_FRAGMENT_ID=3;
	public static final int CONTACT_FRAGMENT_ID=4;
	public static final int APP_FRAGMENT_ID=5;
	public static final int ABOUT_FRAGMENT_ID=6;
	public static final int MAINTABID=7;
	public static final int H5_FRAGMENT_ID=9;
	
	private MessageFragment mDialogFragment;

	private NewContactFragment mNewContactFragment;
	
	private DiscoverFragment mDiscoverFragment;
	
	private AppFragment mAppFragment;
	private H5Fragment mH5Fragment;
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	/**
	 * For any of the tab ids, switchFragment sets this to MAINTABID and stores the tab itself in
	 * mPreFragmentId, which is the field the back key checks to see which tab is showing.
	 */
	public int mCurreentFragmentId;
	
	public int mPreFragmentId=-1;

	/**
	 * Created and registered in initComponent during onCreate and unregistered in onDestroy, so it
	 * is non-null between the two.
	 */
	ConnectivityReceiverHandle conReceiveHandle =null;
	
	private static final int VERSION_CODE = 3;
	
	public static final int MessageWhatCode = 1;
	
	/**
	 * Message 1 re-runs the manager request after a failed start, and message 3 is posted 300 ms
	 * after onRestart to do the return-to-foreground work.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MessageWhatCode:
				startGetIsManager();
				break;
			// Only runs when the "isCurrentRunningForeground" preference is false (false is also
			// the default when the key is unset); it checks for a client update and sets the IM
			// runtime mode to 0.
			case 3:
				boolean isCurrentRunningForeground = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isCurrentRunningForeground", false);
				if(!isCurrentRunningForeground){
					ClientVersionUpdateHelper.updateVersion(MainActivity.this);
					AotImCom.getInstance().getAotImSvc().SetRuntimeMode(AotImCom.getInstance().getAotImSvc().imSvc , 0);
					// The user data is refetched only when a background timestamp was recorded and
					// more than 300000 ms (5 minutes) have passed, e.g. a timestamp at T followed
					// by a return at T+400000. The timestamp is reset only while online, so when
					// offline the refetch is tried again on the next restart.
					if(PackUtils.backRungingForegroundTime!=0&&(System.currentTimeMillis()-PackUtils.backRungingForegroundTime)>5*60*1000) {
						if(AotImCom.getInstance().isOnLine()){
							PackUtils.backRungingForegroundTime=0;
							AotImCom.getInstance().getUserData();
						}
					}
				}
				break;
		}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setSystemBar();
		setContentView(R.layout.activity_main);
		
		// The fragment manager must be set before initStatus, which uses it to find or add
		// fragments.
		mFragmentManager= getSupportFragmentManager();
		initStatus(savedInstanceState);
		initComponent();

		// The stop call comes before startGetIsManager, so this activity's request is begun by the
		// start call that follows.
		JudgeManagerControl.stopRequestIsManagerOutAct();
		startGetIsManager();
		initEvent();
		// Runs after initStatus, so a non-zero CHILDID extra replaces the tab that initStatus
		// chose from the resource order.
		initFragment(getIntent());

		CallRecordCacheManager.getInstance().initCallRecordData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.sendEmptyMessageDelayed(3, 300);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PackUtils.inRunningForeground();
	}
	
	/**
	 * Maps the sort number to a tab id. 1 and 2 both give the message tab, 3 gives the unit tab, 4
	 * the app tab, 5 discover and 6 H5, and any other number falls back to the message tab.
	 */
	protected int getFirstFragmentId(){
		int sortNo=getFirstFragmentSortNo();
		int fragmentid=DIALOG_FRAGMENT_ID;
		switch(sortNo){	
			case 1:
				fragmentid=DIALOG_FRAGMENT_ID;
				break;
			case 2:
				fragmentid= DIALOG_FRAGMENT_ID;
				break;
			case 3:
				fragmentid= UNIT_FRAGMENT_ID;
				break;
			case 4:
				fragmentid= APP_FRAGMENT_ID;
				break;
			case 5:
				fragmentid= DISCOVER_FRAGMENT_ID;
				break;
			case 6:
				fragmentid=H5_FRAGMENT_ID;
				break;
		}	
		return fragmentid;
	}
	
	protected int getFirstFragmentSortNo()
	{
		// If the resource is empty, the order "1|3|4|5" is used instead.
		String order=SimbaApplication.mContext.getResources().getString(R.string.main_bottom_tag_ordre);
		//如果没有取到则默认
		if(TextUtil.isEmpty(order)){
			order="1|3|4|5";
		}
		//1|3|4|5
		String[] array=order.split("|");

		// Returns the first non-empty piece whose RegexUtils.getInt value is non-zero, and returns
		// 1 if no piece gives one.
		if(array!=null&&array.length>0){
			for(String tag:array){
				if(!TextUtil.isEmpty(tag)){
					int number=RegexUtils.getInt(tag);
					if(number!=0){
						return number;
					}
				}
			}
		}
		return 1;
	}
	
	/**
	 * Called from both onCreate and onRestoreInstanceState. A null bundle means a fresh start, so
	 * the first tab is switched in normally.
	 */
	protected void initStatus(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			switchFragment(getFirstFragmentId());
		} else {
			// On restore, the fields are rebound to fragments the manager recreated, using the
			// same string-of-id tags that switchFragment adds them under.
			mAppFragment = (AppFragment) mFragmentManager
					.findFragmentByTag(String.valueOf(APP_FRAGMENT_ID));
			mH5Fragment = (H5Fragment) mFragmentManager
					.findFragmentByTag(String.valueOf(H5_FRAGMENT_ID));

			mDialogFragment = (MessageFragment) mFragmentManager
					.findFragmentByTag(String.valueOf(DIALOG_FRAGMENT_ID));

			mNewContactFragment = (NewContactFragment) mFragmentManager
					.findFragmentByTag(String.valueOf(UNIT_FRAGMENT_ID));

			mDiscoverFragment = (DiscoverFragment) mFragmentManager
					.findFragmentByTag(String.valueOf(DISCOVER_FRAGMENT_ID));

			// Marks the tab host as current and records a previous tab before firstInitFragment
			// replaces the content with a new instance of the first tab.
			mCurreentFragmentId = MAINTABID;

			mPreFragmentId = CONTACT_FRAGMENT_ID;
			firstInitFragment();
		}
	}
	
	/**
	 * Unlike switchFragment, this uses replace, so whatever fragment is in R.id.content is swapped
	 * out for a new instance; the literal tags equal the matching id constants.
	 */
	protected void firstInitFragment(){
		mFragmentTransaction = mFragmentManager.beginTransaction();
		hideFragments(mFragmentTransaction);
		switch(getFirstFragmentId()){
		   case DISCOVER_FRAGMENT_ID:
               mDiscoverFragment = new DiscoverFragment();
               mFragmentTransaction.replace(R.id.content,
                       mDiscoverFragment, String.valueOf(2));
               mFragmentTransaction.show(mDiscoverFragment);
               break;
		   case H5_FRAGMENT_ID:
               mH5Fragment = new H5Fragment();
               mFragmentTransaction.replace(R.id.content,
                       mH5Fragment, String.valueOf(9));
               mFragmentTransaction.show(mH5Fragment);
               break;	
		   case DIALOG_FRAGMENT_ID:
			   mDialogFragment = new MessageFragment();
			   mFragmentTransaction.replace(R.id.content,
					   mDialogFragment, String.valueOf(1));
			   mFragmentTransaction.show(mDialogFragment);
			   break;
		   case CONTACT_FRAGMENT_ID:
               mNewContactFragment = new NewContactFragment();
               mFragmentTransaction.replace(R.id.content,
                       mNewContactFragment, String.valueOf(4));
               mFragmentTransaction.show(mNewContactFragment);
               break;
		   case APP_FRAGMENT_ID:			 
			   mAppFragment = new AppFragment();
			   mFragmentTransaction.replace(R.id.content,
					   mAppFragment, String.valueOf(5));

			   mFragmentTransaction.show(mAppFragment);
			   break;
		}
		// commitAllowingStateLoss lets the commit run even after the state is saved, for example
		// during the restore path, without throwing.
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Returns true when there is no network. With a network, it returns the result of starting the
	 * request.
	 */
	public boolean startGetIsManager()
	{
		// without a network there is nothing to request, so this counts as success
		boolean optIsSuccess=true;
		if(NetWorkUtils.isAvailable(this))
		{
			optIsSuccess=JudgeManagerControl.getRequestIsManagerOutAct(handler);
			if(!optIsSuccess)
			{
				// A start that fails is retried every 3000 ms through message 1 until it succeeds,
				// or until onNetIsUnaviable or onDestroy removes the pending message.
				handler.sendEmptyMessageDelayed(MessageWhatCode, 3000);
			}
		}
		return optIsSuccess;
	}

	@Override
	protected void onDestroy() 
	{
		// Calls onDestroy by hand on the app and H5 fragments only while they are still added. Any
		// exception is printed so that the cleanup below still runs.
		try{
			if (mAppFragment != null && mAppFragment.isAdded()) {
				mAppFragment.onDestroy();
				mAppFragment = null;
			}
			if (mH5Fragment != null && mH5Fragment.isAdded()) {
				mH5Fragment.onDestroy();
				mH5Fragment = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Drops a pending retry so the handler does not restart the request after the activity is
		// gone.
		handler.removeMessages(MessageWhatCode);
		JudgeManagerControl.stopRequestIsManagerOutAct();
		
		conReceiveHandle.cancelRegisterReceive();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// One VoIP registration handle is created lazily and reused. It is registered on each
		// resume and cancelled on each pause, so registration state is only reported while this
		// screen is in the foreground.
		if(voipRegistReceive==null)
		{
			voipRegistReceive=new VoipRegistReceiverHandle(this,this);
		}
		voipRegistReceive.registerReceive();
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
		 if (voipRegistReceive!=null)
		{
			voipRegistReceive.cancelRegisterReceive();
		}
	}
	
	public void initFragment(Intent intent){
		if(intent==null)
			return;
		// A missing extra reads as 0, which leaves the current tab unchanged.
		int childId=intent.getIntExtra(CHILDID,0);
		if(childId!=0)
			switchFragment(childId);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initStatus(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		initFragment(intent);
	}

	@Override
	public void initComponent() 
	{
		super.initComponent();
		OrganizationAdapter.module = 0;
		// The activity is both the context and the callback for connectivity changes, which arrive
		// in onNetIsAviable and onNetIsUnaviable.
		conReceiveHandle=new ConnectivityReceiverHandle(this);
		conReceiveHandle.setConnectivityCallBackHandle(this);
		conReceiveHandle.registerReceive();
	}

	@Override
	public void initEvent() 
	{
		super.initEvent();
	}

	/**
	 * Time of the last "press again to exit" toast. 0 makes the first back press always show the
	 * toast.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;
		// Back returns true in every branch, so the default back handling, which would finish the
		// activity, never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 会话页面下点击back按钮，删除搜索条
			if(mPreFragmentId==DIALOG_FRAGMENT_ID&&mDialogFragment!=null&&mDialogFragment.isSearching())
			{
				mDialogFragment.cancelSearchBar();
			}
			else if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), R.string.press_it_again_will_exit_interface, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				moveTaskToBack(true);
			}
			b = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key opens the exit dialog at the bottom of the screen and consumes the
			// event.
			new ExitDialog(this, Gravity.BOTTOM).show();
			b = true;
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	//初始化Fragment
	public void switchFragment(int fragmentid)
	{
		//设置上一级fragmentid
		switch(fragmentid)
		{
			case H5_FRAGMENT_ID:
			case CONTACT_FRAGMENT_ID:
			case DIALOG_FRAGMENT_ID:
			case DISCOVER_FRAGMENT_ID:
			case UNIT_FRAGMENT_ID:
			case APP_FRAGMENT_ID:
				// Tab ids keep the host id MAINTABID as current and remember the tab in
				// mPreFragmentId. Any other id becomes the current id itself.
				mCurreentFragmentId=MAINTABID;
				mPreFragmentId=fragmentid;
				break;
			default:
				mCurreentFragmentId=fragmentid;
				break;
		}
		// Every known fragment is hidden first, so at most the one added or shown below is visible
		// after the commit.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		hideFragments(mFragmentTransaction);
		switch (fragmentid) 
		{
			case DIALOG_FRAGMENT_ID:
				if ((mDialogFragment == null) || !mDialogFragment.isAdded())
				{
					mDialogFragment = MessageFragment.newInstance();
					// A fragment is created and added under its id as the tag only when it is
					// missing or not attached. Otherwise the existing instance is shown, which
					// keeps its state.
					mFragmentTransaction.add(R.id.content, mDialogFragment, "" + fragmentid);
				}
				else
				{
					mFragmentTransaction.show(mDialogFragment);
				}
				break;
			// CONTACT_FRAGMENT_ID adds and shows nothing, so this transaction only hides the other
			// fragments.
			case CONTACT_FRAGMENT_ID:
				break;	
			case DISCOVER_FRAGMENT_ID:
				if ((mDiscoverFragment == null) || !mDiscoverFragment.isAdded()) {
					mDiscoverFragment = DiscoverFragment.newInstance();
					mFragmentTransaction.add(R.id.content, mDiscoverFragment, "" + fragmentid);
				} else {
					mFragmentTransaction.show(mDiscoverFragment);
				}
				break;
			case H5_FRAGMENT_ID:
				if ((mH5Fragment == null) || !mH5Fragment.isAdded()) {
					mH5Fragment = H5Fragment.newInstance();
					mFragmentTransaction.add(R.id.content, mH5Fragment, "" + fragmentid);
				} else {
					mFragmentTransaction.show(mH5Fragment);
				}
				break;
			case UNIT_FRAGMENT_ID:
				if((mNewContactFragment==null)||!mNewContactFragment.isAdded()){
					mNewContactFragment=new NewContactFragment();
					mFragmentTransaction.add(R.id.content,mNewContactFragment,""+fragmentid);
				}else{
					mFragmentTransaction.show(mNewContactFragment);
				}
				break;
			//开放平台
			case APP_FRAGMENT_ID :
				if (mAppFragment == null || !mAppFragment.isAdded()) {
					mAppFragment = AppFragment.newInstance();
					mFragmentTransaction.add(R.id.content, mAppFragment, "" + fragmentid);

				}else {

					mFragmentTransaction.show(mAppFragment);

				}
				break;
			default:
				// Ids that are not tabs record the unit tab as the previous one, and may add a new
				// contact fragment under the unknown id as its tag.
				mPreFragmentId=UNIT_FRAGMENT_ID;
				if((mNewContactFragment==null)||mNewContactFragment.isAdded()){
					mNewContactFragment=new NewContactFragment();
					mFragmentTransaction.add(R.id.content,mNewContactFragment,""+fragmentid);
				}
				
		}	
		mFragmentTransaction.commitAllowingStateLoss();

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Refreshes component values every time the activity starts.
		initComponentValue();
	}
	
	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
	}
	
	@Override
	public void handleRegistState(int registState) 
	{	
		// State 4 shows the failure toast; every other state shows the success toast.
		if(registState==4)
		{
			Toast.makeText(this, R.string.voice_register_failure, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, R.string.voice_register_successfully, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void hideFragments(FragmentTransaction transaction) 
	{
		if (transaction != null) 
		{
			if(mNewContactFragment!=null)
			{
				transaction.hide(mNewContactFragment);
			}
			if(mAppFragment != null) {
				transaction.hide(mAppFragment);
			}
			if (mH5Fragment != null) {
				transaction.hide(mH5Fragment);
			}
			if (mDialogFragment != null) 
			{
				transaction.hide(mDialogFragment);
			}
			if (mDiscoverFragment != null)
			{
				transaction.hide(mDiscoverFragment);
			}
	 
		}
	}
	
	@Override
	public void clientVersionUpdate() {
		ClientVersionUpdateHelper.updateVersion(this);
	}

	@Override
	public void onNetIsAviable() {
		// The request is restarted on reconnect only if it has not already succeeded, according to
		// JudgeManagerControl.isSuccessOpt.
		if(!JudgeManagerControl.isSuccessOpt) {
			startGetIsManager();
		}
	}

	@Override
	public void onNetIsUnaviable() {
		// Losing the network cancels both the pending retry and the request in progress.
		// onNetIsAviable starts them again.
		handler.removeMessages(MessageWhatCode);
		JudgeManagerControl.stopRequestIsManagerOutAct();
	}

	@Override
	public void onEventMainThread(Integer event) {
		if (event == null) {
			return;
		}
		// Only 4097 is handled; other integers posted on the bus are ignored here.
		switch (event.intValue()) {
			// the user has to log in again
			case 4097:
				toLoginForUpdate(this);
				break;
		}
	}

	/** 最近一个因 4097 去登录页的界面 */
	private static WeakReference<Activity> toLoginFrom;

	/** 被要求重新登录（4097）时离开当前界面；启动页、引导页和正在离开的登录页也由它处理 */
	public static void toLoginForUpdate(Activity activity) {
		// EventBus hands a post to its subscribers in the order they registered: while the screen
		// that went last is still registered (the splash or login screen leaving for this one), it
		// had this post first and has started the login screen, so this one only leaves.
		Activity from = toLoginFrom == null ? null : toLoginFrom.get();
		if (from != null && EventBus.getDefault().isRegistered(from)) {
			activity.finish();
			return;
		}
		// Held weakly, so this static field does not keep a finished screen in memory.
		toLoginFrom = new WeakReference<Activity>(activity);
		AccountBean mAccountBean = GlobalVarData.getInstance().getAccount();
		if (mAccountBean != null) {
			// Sets remeberPwd to 2 on the stored account and saves it, then clears the money data
			// before the login screen is opened with param 4.
			mAccountBean.remeberPwd = 2;
			mAccountBean.save();
		}
		GlobalVarData.getInstance().clearMoney();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("param", 4);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public void onEventMainThread(VersionUpdateEvent versionUpdateEvent) {
		if (versionUpdateEvent == null) {
			return;
		}
		// Only status 0 is acted on, showing the Umeng update dialog for the response carried by
		// the event; other statuses are ignored.
		switch (versionUpdateEvent.updateStatus) {
			case 0: // 有更新
				UmengUpdateAgent.showUpdateDialog(this, versionUpdateEvent.mUpdateResponse);
				break;
		}
	}


}
