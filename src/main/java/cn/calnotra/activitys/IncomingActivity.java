package cn.calnotra.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.calnotra.activitys.sip.VideoActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.IncomingMoreDialog;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.StackManager;
import cn.calnotra.view.incoming.OnIncomingControlLisener;
import cn.calnotra.view.incoming.ViewCallIncoming;
import cn.calnotra.view.incoming.ViewVideoIncoming;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneLineState;

/**
 * 来电界面接电话<br/>
 */
public class IncomingActivity extends Activity implements CallReceiverHandle.CallStateBackHandle,OnIncomingControlLisener{
	
	/**
	 * Intent extra key; when its value is VALUE_FROM_NOTI, back also opens the main screen.
	 */
	public static final String NAME_FROM="FROM";
	public static final String VALUE_FROM_NOTI="NOTI";//接电话界面是从通知栏打开的
	
	/**需要手动结束来电界面的标识，在onResume时为true则关闭来电界面。*/
	public static boolean isEndNow=false;
	/**
	 * Monitor taken by onResume while reading isEndNow.
	 */
	public static Object lock_obj=new Object();
	
    private Context mContext;
    private String in_number;
    /**
     * Stays true until finishIncoming clears it; while true, onStop posts the incoming-call
     * notification, so leaving without answering or rejecting still shows the call.
     */
    boolean isHome = true;

    CallReceiverHandle callReceiverHandle = null;
    String name = "";
    boolean isBehangup = false;//已收到对方挂断，之后的线路释放回调不再处理
    boolean isSimbaNumber=false;
    
    UserInfoBean user=null;

	ViewCallIncoming viewCallIncoming=null;
	ViewVideoIncoming viewVideoIncoming=null;
    boolean isVideoCall=false;
    
    //来电界面打开方式
    String mFrom="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //来电使用线路1
        isVideoCall=SIPhone.getInstanceOpt().isVideoMode(1);
        
        //判断通话类型
        if(!isVideoCall){
        	viewCallIncoming=new ViewCallIncoming(this);
        	setContentView(viewCallIncoming);	
		}else{
			viewVideoIncoming=new ViewVideoIncoming(this);
			setContentView(viewVideoIncoming);
		}
        
        
        initIntentData();
        StackManager.pollCallingActivity();
        this.mContext = this;
        registReceive();
        // The number is read before initValue, which needs it for the name lookup.
        SIPhoneLineState lineState = SIPhone.getInstanceOpt().lineStates[1];
        in_number =lineState.getCurrentPhoneNum();
        
        initValue();
        
        initComponentValue();
        SIPhone.getInstanceOpt().lineStates[1].setCurrentPhoneUserName(name);
        //来电界面在锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    
    /**
     * 初始化来电界面打开方式
     */
    private void initIntentData(){
    	// Null when started without the extra; onBackPressed checks for null before comparing.
    	mFrom=getIntent().getStringExtra(NAME_FROM);
    }
    
	@Override
	public void onBackPressed() {
		//从通知栏打开时返回主界面
		if(mFrom!=null&&mFrom.equals(VALUE_FROM_NOTI)){
			// Default back handling still runs afterwards and finishes this screen.
			ActivityUtil.toMainActivity(this);
		}
		super.onBackPressed();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// When the flag is set, the screen closes as soon as it becomes visible again.
		synchronized(lock_obj){
			if(isEndNow){
				finishIncoming();
			}
		}
	}

	protected void registReceive(){
        // Created and registered here and unregistered in reject and onDestroy; call-state
        // callbacks come back to this activity.
        callReceiverHandle = new CallReceiverHandle(this);
        callReceiverHandle.registerReceive();
        callReceiverHandle.setCallHandle(this);
    }

    public void initValue(){
    	
    	// For example, a number "1001" that the cache reports as simba is looked up as id 1001,
    	// and only a user with a nonzero userid supplies the name.
    	isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(in_number);
    	if(isSimbaNumber)
    	{
	    	int simbaId=Integer.valueOf(in_number);
	    	user=UserCacheManager.getInstance().getUserInfoBySimbaid(simbaId);
	    	if(user!=null&&user.userid!=0)
	    		name=user.getUnitNickName();
    	}else{
    		name=CommonUtil.getContactNameFromPhoneBook(this,in_number);
    	}
    }
    
    private void reject()
    {    	
    	// Unregisters before hangup(1) so call-state callbacks caused by this hangup are no longer
    	// delivered here.
    	callReceiverHandle.cancelRegisterReceive();
    	SIPhone.getInstanceOpt().hangup(1);
    	finishIncoming();
    }
    
    
	@Override
	protected void onDestroy() {
		// Covers exits that do not unregister themselves, such as accept and remote hangup.
		callReceiverHandle.cancelRegisterReceive();
		super.onDestroy();
	}
    

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	private void initComponentValue(){
		
		if(viewCallIncoming!=null){
			viewCallIncoming.initUIvalue(isSimbaNumber, in_number, name,user);
			viewCallIncoming.initEvent();
			viewCallIncoming.setOnUIeventListener(this);
		}
		
		if(viewVideoIncoming!=null){
			viewVideoIncoming.initValue(isSimbaNumber, in_number, name, user);
			viewVideoIncoming.initEvent();
			viewVideoIncoming.setOnIncomingControlLisener(this);
		}
		
		initEvent();
	}


	private void initEvent() {
	}
	
	private void finishIncoming(){
		// Cleared before finish so the onStop that follows does not repost the notification
		// cancelled here.
		isHome = false;
		NotificationCall.getInstance().cancelNotificationIncoming();
		finish();
	}

    @Override
    protected void onStop() {

        if(isHome)
        {
            NotificationCall.getInstance().showNotification_incoming();
            super.onStop();
        }else
        {
            super.onStop();
        }
    }


    @Override
    public void handleConnectedTimeAndStates(int number) {

    }

    @Override
    public void handleSuccessUnHold(int number) {

    }

    @Override
    public void handleSuccessHold(int number) {

    }

    @Override
    public void handleBeHolded(int number) {

    }

    @Override
    public void handleOnBeUnholdCall(int number) {

    }

	@Override
	public void handleGetNumberAddress(int number) {
		
		SIPhoneLineState lineState = SIPhone.getInstanceOpt().lineStates[number];
		
		if(viewCallIncoming!=null){
			// Only the voice view shows the number's address; the video view ignores this
			// callback.
			viewCallIncoming.displayNumberAddress(lineState.numberAddress);
		}
		
	}

	@Override
	public void onLineReleased(int lineNumber, String reason) {
		
		// Once onBeHangup has set isBehangup, a later release is ignored, so the missed-call
		// notification and finish happen once.
		if(!isBehangup) {
			SIPhoneLineState lineState = SIPhone.getInstanceOpt().lineStates[lineNumber];
			
			// Missed-call notification is posted only for voice calls; the accept button is
			// disabled before closing.
			if (viewCallIncoming!=null&&!isVideoCall) {
				
				NotificationCall.getInstance().showNotification_missPhone(String.format("您有一个来自\"%s\"的未接来电",UserCacheManager.getInstance().getUserNameBySimbaId(in_number)));
				viewCallIncoming.setBtn_acceptEnable(false);
			}
			finishIncoming();
		}
	}

	@Override
    public void onConnected(int lineNumber, String codecName) {
        
    }

    @Override
    public void onBeHangup(int lineNumber, String streamId) {
    	
    	// Set first so the line release that may follow is skipped by onLineReleased.
    	isBehangup = true;
        SIPhoneLineState lineState = SIPhone.getInstanceOpt().lineStates[lineNumber];
        
		if (viewCallIncoming!=null&&!isVideoCall) {
			
			NotificationCall.getInstance().showNotification_missPhone(String.format("您有一个来自\"%s\"的未接来电",UserCacheManager.getInstance().getUserNameBySimbaId(in_number)));
			viewCallIncoming.setBtn_acceptEnable(false);
		}
		finishIncoming();
    }

    @Override
    public void onCalloutRing(int lineNumber, String streamId) {
        
    }

    @Override
    public void onIncomingRing(int lineNumber, String streamId) {
        
    }

	@Override
	public void onCalloutFalse(int lineNumber, String streamId) {
		
	}

	@Override
	public void onInitMicFalse() {
		
	}

	@Override
	public void onChangeResolution(int lineNumber, String streamId) {
	}

	@Override
	public void onChangeUI(boolean isFullScreen) {
		
	}

	@Override
	public void handleRefreshCallRecord() {
		
	}

	@Override
	public void onRefreshCallRecordComplete(int token, String cookie) {
		
	}

	@Override
	public boolean onClickHangup() {
		// A tap within the double-click window is dropped and reported as unhandled.
		if (CommonUtil.isFastDoubleClick()) {
			return false;
		}
		reject();
		return true;
	}

	@Override
	public boolean onClickAccept() {
		if (CommonUtil.isFastDoubleClick()) {
			return false;
		}
		Intent intent;
		// Video mode is checked again at accept time instead of using isVideoCall; each target
		// screen gets this class name under its own extra key.
		if (SIPhone.getInstanceOpt().isVideoMode(1)) {
			//跳转到视频通话中界面
			intent = new Intent(mContext, VideoActivity.class);
			intent.putExtra("call_from", IncomingActivity.class.getName());
		}else {
			//跳转到音频通话中界面
			intent = new Intent(mContext, CallingActivity.class);
			intent.putExtra("whichActivity", IncomingActivity.class.getName());
		}
		this.startActivity(intent);
		// Closes via finishIncoming so onStop posts no incoming notification.
		finishIncoming();
		return true;
	}

	@Override
	public boolean onClickSendMsg() {
		IncomingMoreDialog dialog=new IncomingMoreDialog(this, Gravity.BOTTOM, name, in_number);
		SIPhone.getInstanceOpt().endNativeIncomingRing(1);
		dialog.show();
		dialog.setOnSendImListener(new IncomingMoreDialog.OnSendImListener() {
			
			@Override
			public void onSendIm(String resultString) {
				reject();
			}
		});
		
		return false;
	}
}
