/*
 * Runs the full-screen video call on the current SIP line, starting, answering or resuming it. It
 * decides which from the line state and the "call_from" extra. Layout work goes through a
 * VideoCallViewHelp, and the local camera goes through _capture; both are rebuilt by resetAllView
 * on creation and again on every configuration change. A CallReceiverHandle is registered in
 * onCreate and calls back into the handle/on methods below. Every ending (local hangup, line
 * released, failed callout) goes through handleCallOver, which releases the receiver, camera and
 * renderer before finishing. While a call is live and not hung up here, leaving the screen raises
 * a notification and PhoneFloatView, and onResume removes both.
 */
package cn.calnotra.activitys.sip;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.IncomingActivity;
import cn.calnotra.dialog.VideoCallDialog;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.view.PhoneFloatView;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneLineState;
import com.mitatec.SiphoneOperater;
import com.mitatec.VideoCapture;

public class VideoActivity extends  Activity implements CallReceiverHandle.CallStateBackHandle, VideoCallDialog.OnVideoSetListener
{
	private final String tag = "VideoActivity";
	
	private CallReceiverHandle callReceiverHandle;

	VideoCapture _capture = null;

	int _display_w;

	int _display_h;

	boolean isMyHangup = false;

	String name = "";

	String phoneNum = "";

	String mFrom = "";

	public static final String NAME_FROM = "call_from";

	public static final String VALUE_NOTI = "noti";

	public static final String VALUE_CALL = "call";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before resetAllView calls setContentView,
		// because the platform rejects requestWindowFeature once content is set.
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//如果当前视频处于横屏的话，则处理界面
		if(SIPhone.getInstanceOpt().getCurrentLineState().isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Kept so onBackPressed can tell whether the screen was opened from the notification
		// (VALUE_NOTI).
		mFrom = getIntent().getStringExtra(NAME_FROM);
		resetAllView();
		// The receiver is registered before startWork, so connect, release and failure events
		// caused by invite or answer reach this activity.
		callReceiverHandle = new CallReceiverHandle(this);
		callReceiverHandle.setCallHandle(this);
		callReceiverHandle.registerReceive();
		startWork();
		SimbaLog.d(tag, "onCreate " + this);
	}

	
	/**
	 * Rebuilds the whole screen: fresh layout, fresh VideoCallViewHelp, current display size,
	 * listeners, preview size and a new VideoCapture bound to the new preview surface. The capture
	 * is created here but opened only in onResume or processLayoutChange. Because it replaces
	 * _capture and viewHelp, callers must close the old ones first, as processLayoutChange does.
	 */
	private void resetAllView()
	{
		setContentView(R.layout.activity_videocall);

		viewHelp = new VideoCallViewHelp();
		initConfig();
		initComponent();
		initComponentValue();
		//仅处理已经接通后的视频转屏
		if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking())
			viewHelp.btn_changeOri.setVisibility(View.VISIBLE);
		initEvent();
		reSizeSfV();

		_capture = new VideoCapture(viewHelp._preview, this, _display_w, _display_h);
		SIPhone.getInstanceOpt().set_remote_video(1, 0);
		
	}
	
	/**
	 * The orientation argument is not read; any configuration change rebuilds the layout at the
	 * new display size. It then reopens the front camera and restarts remote video, and it resets
	 * the title to the unconnected text whatever the call state.
	 */
	private void processLayoutChange(int on)
	{
		SimbaLog.d(tag, "processLayoutChange ");
		if (_capture != null) {
			_capture.close();
		}
		if (_capture != null) {
			_capture.close();
			_capture = null;
		}
		viewHelp.stopRefreshRemoteVideo();
		this.resetAllView();
		{
			viewHelp.setTitle(getResources().getString(R.string.videocall_unconected));

			// Non-null here because resetAllView has just assigned a new capture.
			_capture.setIsAllScreen(false);
			_capture.open("front");
			SIPhone.getInstanceOpt().set_remote_video(1, 0);
			viewHelp.startRefreshRomoteVideo();

		}
		
	}

	/**
	 * Reached only when the activity handles the change itself instead of being recreated; the new
	 * layout is then sized from the rotated display metrics.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		SimbaLog.d(tag, "onConfigurationChanged " + newConfig.orientation);
		processLayoutChange(newConfig.orientation);
	}

	public void onBackPressed()
	{
		// When opened from the notification, the main activity is started first, and the normal
		// back handling then finishes this one.
		if (mFrom != null && mFrom.equals(VALUE_NOTI))
		{
			ActivityUtil.toMainActivity(this);
		}
		super.onBackPressed();
	}

	protected void onStart()
	{
		super.onStart();

	}

	private void initComponent()
	{
		viewHelp.initComponent(this);
	}

	private void initComponentValue()
	{
		viewHelp.initComponentValue();
	}

	private void initEvent()
	{
		// Toggles the requested orientation. Any value other than landscape, including the
		// unspecified default, switches to landscape, so the first tap always goes landscape.
		viewHelp.btn_changeOri.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view)
			{
				int ori = getRequestedOrientation();
				if(ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
				}
			}
			
		});
		viewHelp.btn_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		viewHelp.btn_changecamera.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				_capture.changeCamera();

			}
		});
		// Clears isCalloutFalse and drops any pending delayed finish so handleCallOver finishes at
		// once. isMyHangup stops onPause and onStop from raising the notification or floating
		// view. Nothing changes if hangup returns a negative value.
		viewHelp.btn_hangup.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isCalloutFalse = false;
				handler.removeMessages(0);
				int ret = SIPhone.getInstanceOpt().hangup(1);
				if(ret >= 0)
				{
					viewHelp.setTitle(getResources().getString(R.string.videocall_handuping));
					isMyHangup = true;
					handleCallOver();
				}
			}
		});

		viewHelp.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				VideoCallDialog.closeSetPanel(viewHelp.panel_set);
			}
		});

		viewHelp.btn_set.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				changParamsVisible();
			}
		});
		// A tap first hides the statistics text if it is showing. Otherwise it toggles the menu,
		// using the camera button's visibility as the menu state.
		viewHelp._renderer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (viewHelp.tv_params.getVisibility() == View.VISIBLE)
				{
					changParamsVisible();
					return;
				}
				if (viewHelp.btn_changecamera.getVisibility() == View.VISIBLE)
				{
					dismissMenu();
				}
				else
				{
					showMenu();
				}
			}
		});
		viewHelp.btn_mute.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switchMuteState(v);
			}
		});
	}

	private void changParamsVisible()
	{
		if (viewHelp.tv_params.getVisibility() == View.VISIBLE) viewHelp.tv_params.setVisibility(View.GONE);
		else
			viewHelp.tv_params.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the mic to the opposite of the line's isSoundOutMute flag. The icon mapping (mute1 for
	 * muted, mute0 for live) matches initComponentValue.
	 */
	private void switchMuteState(View v)
	{
		if (SIPhone.getInstanceOpt().getCurrentLineState().isSoundOutMute)
		{
			SIPhone.getInstanceOpt().setMicMute(1,false);
			v.setBackgroundResource(R.drawable.x_videocall_btn_mute0);
		}
		else
		{
			SIPhone.getInstanceOpt().setMicMute(1,true);
			v.setBackgroundResource(R.drawable.x_videocall_btn_mute1);
		}
	}

	private void dismissMenu()
	{
		viewHelp.dismissMenu();
	}

	private void showMenu()
	{
		viewHelp.showMenu();
	}

	private void startWork()
	{
		name = SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneUserName();
		phoneNum = SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum();
		if (!SIPhone.getInstanceOpt().getCurrentLineState().isTalking()
				&& !SIPhone.getInstanceOpt().getCurrentLineState().isCallouting() && phoneNum != null)
		{
			String whichActivity = getIntent().getStringExtra(NAME_FROM);
			if(whichActivity != null && whichActivity.equals(VALUE_CALL))
			{
				SimbaLog.v(tag,"请求呼叫");
				viewHelp.setTitle(getResources().getString(R.string.videocall_unconected));
				SIPhone.getInstanceOpt().invite(phoneNum, name, true);
			}else if(whichActivity != null && whichActivity.equals(IncomingActivity.class.getName()))
			{
				SimbaLog.v(tag,"请求接听");
				SiphoneOperater.setIsSpeakMode(true);
				// handleConnectedTimeAndStates measures the shown call duration from this field.
				SIPhone.getInstanceOpt().getCurrentLineState().talkStartTime = 0L;		
				SIPhone.getInstanceOpt().answer(1);
			}
		}
		else if (SIPhone.getInstanceOpt().getCurrentLineState().isTalking())
		{
			SimbaLog.v(tag,"请求恢复通话");
			viewHelp.setTitle(getResources().getString(R.string.videocall_conected));
			_capture.setIsAllScreen(false);
			reSizeSfV();
			viewHelp.startRefreshRomoteVideo();

		}
		else if (SIPhone.getInstanceOpt().getCurrentLineState().isCallouting())
		{
			SimbaLog.v(tag,"请求恢复呼出");
			viewHelp.setTitle(getResources().getString(R.string.videocall_unconected));
		}
		else
		{
			finish();
		}
	}

	private void reSizeSfV()
	{
		viewHelp.setDefaultPreviewSize(_display_w, _display_h);
	}

	/**
	 * Width and height follow the current orientation, so the preview size computed from them
	 * changes after rotation.
	 */
	private void initConfig()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		_display_w = dm.widthPixels;
		_display_h = dm.heightPixels;
	}

	/**
	 * Remote rendering stops and the camera is closed, but _capture is kept so onResume can reopen
	 * it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		viewHelp.onPauseRefreshRemoteVideo();
		viewHelp.stopRefreshRemoteVideo();
		if (_capture != null)
			_capture.closeNoSetBlack();
		if (!isMyHangup
				&& (SIPhone.getInstanceOpt().getCurrentLineState().isTalking() || SIPhone.getInstanceOpt()
						.getCurrentLineState().isCallouting())) {
			NotificationCall.getInstance().toggleNotification();
		}

	};

	@Override
	protected void onStop() {
		if (!isMyHangup
				&& (SIPhone.getInstanceOpt().getCurrentLineState().isTalking() || SIPhone.getInstanceOpt()
						.getCurrentLineState().isCallouting())) {
			PhoneFloatView.createView();
		}
		super.onStop();
	}

	/**
	 * Removes the floating view and notification left by onPause/onStop. If the renderer was not
	 * running and the call is live, remote refresh is restarted before the front camera is
	 * reopened.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		PhoneFloatView.destroyView();
		NotificationCall.getInstance().cancelNotificationCall();
		
		if (viewHelp._renderer != null
				&& viewHelp._renderer.isRunning())
			viewHelp._renderer.onResume();
		else {
			viewHelp._renderer.onResume();
			if (SIPhone.getInstanceOpt().getCurrentLineState().isTalking() && viewHelp._renderer != null) 
			{
				_capture.setIsAllScreen(false);
				reSizeSfV();
				viewHelp.startRefreshRomoteVideo();
				
			}
		}
		
		if (_capture != null)
			_capture.open("front");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key is swallowed; only the on-screen back button reaches
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The receiver and capture may already be null if handleCallOver ran first; the null checks
	 * cover both paths.
	 */
	@Override
	protected void onDestroy()
	{
		if (callReceiverHandle != null)
		{
			callReceiverHandle.cancelRegisterReceive();
			callReceiverHandle = null;
		}
		if (_capture != null) {
			_capture.close();
		}

		if (_capture != null) {
			_capture.close();
			_capture = null;
		}
		viewHelp.stopRefreshRemoteVideo();
		super.onDestroy();
	}

	/**
	 * Reached from the hangup button, onLineReleased and onCalloutFalse; its null checks let a
	 * repeat call skip what is already released. After a failed callout it waits 2000 ms (message
	 * 0) so the failure reason stays on the title, and the hangup button can cancel that wait and
	 * finish at once.
	 */
	private synchronized void handleCallOver()
	{

		if(callReceiverHandle != null)
		{
			callReceiverHandle.cancelRegisterReceive();
			callReceiverHandle = null;
		}
		if (_capture != null) {
			_capture.close();
			_capture = null;
		}
		viewHelp.stopRefreshRemoteVideo();
		if(isCalloutFalse)
		{
			handler.sendEmptyMessageDelayed(0, 2000);
		}else{
			finish();
		}		
	}

	/**
	 * Only message 0 is ever sent, and any message finishes the activity.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			VideoActivity.this.finish();
		};
	};

	/**
	 * Set by onCalloutFalse and cleared by the hangup button; it decides whether handleCallOver
	 * finishes now or after the delay.
	 */
	boolean isCalloutFalse = false;

	VideoCallViewHelp viewHelp = null;

	@Override
	public void handleRefreshCallRecord() 
	{
		
	}

	@Override
	public void onRefreshCallRecordComplete(int line, String userId) 
	{
		
	}

	/**
	 * Updates the title with whole seconds since talkStartTime; for example, a start 65 000 ms ago
	 * gives 65 to formatCallingTimeStr. Statistics text refreshes only while visible, and the
	 * signal icon follows get_signal_level. Nothing is updated unless the line is talking.
	 */
	@Override
	public void handleConnectedTimeAndStates(int line) 
	{
		SIPhoneLineState sphoneStatus = SIPhone.getInstanceOpt().lineStates[line];
		if (!sphoneStatus.isTalking()) return;
		
		long cur = System.currentTimeMillis();
		viewHelp.setTitle(CommonUtil.formatCallingTimeStr((cur - sphoneStatus.talkStartTime) / 1000));
		
		if (viewHelp.tv_params.getVisibility() == View.VISIBLE) 
			viewHelp.tv_params.setText(SIPhone.getInstanceOpt().get_rt_stat(line));
		
		viewHelp.iv_signal.setVisibility(View.VISIBLE);
		SimbaVoipUtils.setSiphoneQuality(viewHelp.iv_signal, SIPhone.getInstanceOpt().get_signal_level(line));
	}

	@Override
	public void handleSuccessUnHold(int line) 
	{
		
	}

	@Override
	public void handleSuccessHold(int line) 
	{
		
	}

	@Override
	public void handleBeHolded(int line) 
	{
		
	}

	@Override
	public void handleOnBeUnholdCall(int line) 
	{
		
	}

	@Override
	public void handleGetNumberAddress(int line) 
	{
		
	}
	
	@Override
	public void onLineReleased(int line, String phoneNumber) 
	{
		handleCallOver();
	}

	/**
	 * On connection the capture restarts, remote video is re-requested and rendered, and the
	 * orientation button becomes usable.
	 */
	@Override
	public void onConnected(int line, String phoneNumber)
	{
		viewHelp.setTitle(getResources().getString(R.string.videocall_conected));
		_capture.setIsAllScreen(false);
		_capture.restart();
		SIPhone.getInstanceOpt().set_remote_video(1, 0);
		viewHelp.startRefreshRomoteVideo();
		viewHelp.btn_changeOri.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBeHangup(int line, String phoneNumber) 
	{
		viewHelp.setTitle(getResources().getString(R.string.videocall_behangup));
		
	}

	@Override
	public void onCalloutRing(int line, String phoneNumber) 
	{
		//ignore
		
	}

	@Override
	public void onIncomingRing(int line, String phoneNumber)
	{
		finish();
	}

	@Override
	public void onCalloutFalse(int line, String phoneNumber)
	{
		// The flag is set before handleCallOver so the screen lingers with the reason shown
		// instead of finishing at once.
		isCalloutFalse = true;
		if (SIPhone.getInstanceOpt().getCurrentLineState().getCacheState() != null) {
			String callfalse = SIPhone.getInstanceOpt().getCurrentLineState().getCacheState()
					.getFalseReason();
			viewHelp.setTitle(callfalse);
		}
		handleCallOver();
	}

	@Override
	public void onInitMicFalse() 
	{
		
	}

	@Override
	public void onChangeResolution(int line, String newResolution) 
	{
		//启动本地摄像头
		SIPhoneLineState lineState = SIPhone.getInstanceOpt().getLineState(line);
		// The camera is restarted for the new resolution only during a live talk.
		if(lineState.isTalking())
		{
			if(_capture != null)
				_capture.restart();
		}
	}

	@Override
	public void onChangeUI(boolean isLandscrape)
	{
		// Only switches to landscape; false leaves the current orientation.
		if(isLandscrape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onShowParam(boolean isShow) 
	{
		
	}


	@Override
	public void onSelectResolution(int resolution) 
	{
		SIPhone.getInstanceOpt().set_remote_video(1, resolution);
	}
	
}
