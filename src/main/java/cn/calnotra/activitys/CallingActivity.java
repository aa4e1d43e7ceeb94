/*
 * Runs the screen for one VoIP call, from placing or answering it to hanging up or failing.
 * onCreate and onNewIntent register a CallReceiverHandle, whose callbacks (this class implements
 * CallStateBackHandle) push line events back into the views. Both also place an outgoing call or
 * answer an incoming one, but only while the current line is neither talking nor calling out. Call
 * state lives on SIPhone's current line state and SiphoneOperater's speaker flag, so initViewState
 * can redraw the buttons from it on each resume. A failed call leaves a cache state on the line
 * that switches the screen to a failure panel, from which reCall retries.
 */
package cn.calnotra.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.PhoneFloatView;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneCacheState;
import com.mitatec.SIPhoneLineState;
import com.mitatec.SiphoneOperater;
import com.skyfishjy.library.RippleBackground;

/**
 * 通话界面（拨打或被叫后的独立界面）
 *
 */
public class CallingActivity extends SimbaBaseActivity implements View.OnClickListener,CallReceiverHandle.CallStateBackHandle{
	
	/**
	 * 从DialActivity发起时传入的value
	 */
	public final static String CALLPHONE = "DialActivity";
	private Context ctx;
	private View view_control , view_dial, view_callfalse ; 
	private View keyLayout;
	private Button mMuteBtn, mSpeakerBtn, mHoldBtn;
	private TextView mSystemcallBtn;
	private View mHhangupBtn;
	private TextView mNameText;
	private TextView mCallStateText;
	private TextView tv_phonenum;
	private ImageView iv_callSignal;
	private ImageView iv_head;
	private boolean isSpeaker = false;//是否开启扬声器
	/**
	 * Value of the NAME_FROM extra; it is compared with CALLPHONE, IncomingActivity's class name
	 * and VALUE_FROM_NOTI, and is null when the extra is absent.
	 */
	private String mFrom = "";
	private LinearLayout mLeftBack;
	/**
	 * Replaced on every initValue call and unregistered in onDestroy.
	 */
	private CallReceiverHandle callReceiverHandle;
	/**
	 * Read from the line state, or from the line's cache state after a failed call; saved under
	 * "phoneNum" in onSaveInstanceState.
	 */
	public  String phoneNum  ;  //号码
	public  String name  ;  //联系人
	/**
	 * Set only when the number matches a row in the system contacts; used to load that contact's
	 * photo.
	 */
	public long contactId = 0 ;
	
	/**
	 * <br>intent中表示来源界面的key
	 */
	public static final String NAME_FROM = "whichActivity" ; 
	/**
	 * <br>from notification, the value of NAME_FROM
	 */
	public static final String VALUE_FROM_NOTI = "notifivation" ;
	/**
	 * true,is now need call false ui -- after one call wrong , the activity will to be call false
	 */
	boolean isShowCallFalseUI = false; 
	/**
	 * 是否点的挂断按钮
	 */
	boolean isMyHangup = false;
	/**
	 * 是否是从后台过来的call
	 */
	boolean isTobackStageCall = false;
	/**
	 * 是否需要显示悬浮view
	 */
	boolean isNeedShowPhoneView = true;
	
	/**
	 * initComponent must run before initValue and initIntentData, since both write into the views
	 * it looks up. The window flags wake the screen, show it over the lock screen and keep it on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_calling);
		initComponent();
		initValue();
		initIntentData(getIntent(),savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				// 在锁屏界面显示
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				// 保持屏幕常亮
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Re-registers the receiver and re-reads the new intent, then calls onResume so the floating
	 * view, notification and buttons match the line again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initValue();
		initIntentData(intent,null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				// 在锁屏界面显示
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				// 保持屏幕常亮
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onResume();
	}
	
	/**
	 * The screen is now in front, so the floating call view and the call notification are removed
	 * before the buttons are redrawn from line state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PhoneFloatView.destroyView();
		NotificationCall.getInstance().cancelNotificationCall();
		if(SiphoneOperater.isSpeankMode()){
			SiphoneOperater.setIsSpeakMode(true);
		}
		NotificationCall.getInstance().cancelNotificationCall();
		initViewState();
	}
	
	/**
	 * The floating view is shown only while the call is live, the user did not press hang up, and
	 * onIncomingRing has not cleared isNeedShowPhoneView.
	 */
	@Override
	protected void onStop() {
		if(isNeedShowPhoneView){
			if (!isMyHangup &&(SIPhone.getInstanceOpt().getCurrentLineState().isTalking() || SIPhone.getInstanceOpt().getCurrentLineState().isCallouting())) {
				PhoneFloatView.createView();
			}	
		}
		super.onStop();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("phoneNum", phoneNum);
    	outState.putString("name",  name);
    }
	
	/**
	 * The old handle is unregistered first, so a second call from onNewIntent does not leave two
	 * receivers firing the same callbacks.
	 */
	public void initValue(){
		if (callReceiverHandle != null) {
			callReceiverHandle.cancelRegisterReceive();
		}
		callReceiverHandle = new CallReceiverHandle( this );
		callReceiverHandle.setCallHandle(this);
		callReceiverHandle.registerReceive();
		
		// For a live call the status text is the line's callStatus, or the default calling string
		// when that is empty.
		if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking() || SIPhone.getInstanceOpt().getCurrentLineState().isCallouting()){
			if(TextUtil.isEmpty(SIPhone.getInstanceOpt().getCurrentLineState().callStatus)){
				mCallStateText.setText(ctx.getString(R.string.calling));
			}else{
				mCallStateText.setText(SIPhone.getInstanceOpt().getCurrentLineState().callStatus);
			}
		}
	}
	
	/**
	 * savedInstanceState is not read; name and number always come from the line state, or from its
	 * cache state after a failure.
	 */
	public void initIntentData(Intent intent,Bundle savedInstanceState){
		name = SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneUserName();
		phoneNum = SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum();
		
		mFrom = intent.getStringExtra(NAME_FROM);
		// Starting or answering happens only on an idle line, so a new intent during a live call
		// just redraws the screen.
		if(!(SIPhone.getInstanceOpt().getCurrentLineState().isTalking()) && !(SIPhone.getInstanceOpt().getCurrentLineState().isCallouting())){
			if (phoneNum != null) {
				if (mFrom != null&&mFrom.equals(CALLPHONE)) {// 呼叫时
					mCallStateText.setText(ctx.getString(R.string.calling));
					startCall();
				} else if (mFrom != null && mFrom.equals(IncomingActivity.class.getName())) {
					// 被叫
					SiphoneOperater.setIsSpeakMode(false);
					// talkStartTime is reset before answering; handleConnectedTimeAndStates
					// measures elapsed time from it.
					SIPhone.getInstanceOpt().getCurrentLineState().talkStartTime = 0L;
					SIPhone.getInstanceOpt().answer(1);
				}
			}
		}
		
		// 获取状态,如果状态不为空,进行UI更新
		if (SIPhone.getInstanceOpt().getCurrentLineState().getCacheState() != null) {
			name = SIPhone.getInstanceOpt().getCurrentLineState().getCacheState().getName();
			phoneNum = SIPhone.getInstanceOpt().getCurrentLineState().getCacheState().getNumber();
			isShowCallFalseUI = true;
			showCallingUI(isShowCallFalseUI);
		} else {
			showCallingUI(false);
		}
		
		tv_phonenum.setText(TextUtil.formatPhoneNumber(phoneNum));
		mNameText.setText(name);
		
		// The number is parsed as an int to find an in-app user. A null or non-numeric number, or
		// an 11-digit mobile number (above Integer.MAX_VALUE), throws and leaves 0.
		int simbaNum = 0;
		try {
			simbaNum = Integer.valueOf(phoneNum);
		} catch (Exception e) {
			
		}
		
		// A non-zero user id means an app account, so its avatar is loaded; otherwise the exact
		// number is looked up in the system contacts.
		int userId = UserCacheManager.getInstance().getUserIdBySimbaId(simbaNum);
		if(userId != 0){
			SimbaImageLoader.displayUnGrayImage(iv_head, UserCacheManager.getInstance().getUserIdBySimbaId(simbaNum));
		} else{
			//查看手机号是不是为联系人
				Cursor cursor = SystemContactDBHelper.searchContactByNumberExactly(phoneNum);
				// With no matching row, or a contact_id of 0 or less, the head image is left as it
				// is.
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
					if(contactId > 0){
						Bitmap b = TmCommonCache.getBitmapByPhotoId(contactId, this);
						if(b != null){
							iv_head.setImageBitmap(b);
						}
						else{
							SimbaImageLoader.displayTextDrawable(iv_head, name, SimbaApplication.headerOptions);
						}
					}
				}
				
				// Closed whether or not a row was read, so the lookup never leaks the cursor.
				if (cursor != null) {
					cursor.close();
				}
		}
		
		//名称与号码相同时，隐藏号码并按号码查找用户名
		if(phoneNum != null && phoneNum.equals(name)){
			tv_phonenum.setVisibility(View.INVISIBLE);
			
			mNameText.setText(UserCacheManager.getInstance().getUserNameBySimbaId(phoneNum));
		}
		// A number location longer than one character takes over the number line, even if it was
		// hidden just above.
		if(SIPhone.getInstanceOpt().getCurrentLineState().numberAddress.length() > 1){
			tv_phonenum.setVisibility(View.VISIBLE);
			tv_phonenum.setText(SIPhone.getInstanceOpt().getCurrentLineState().numberAddress);
		}
	}
	
	/**
	 * Microphone mute is cleared on exit, so a mute set during this call does not carry over.
	 */
	@Override
	protected void onDestroy() {
		callReceiverHandle.cancelRegisterReceive();
		VoipService.getAudioManager().setMicrophoneMute(false);
		super.onDestroy();
	}
	/**
	 * A ViewStub can be inflated only once; showNumberLayout calls this only while view_dial is
	 * still null.
	 */
	private void initViewDial(){
		ViewStub viewStub = (ViewStub)findViewById(R.id.calling_viewStub_dial);
		viewStub.inflate();
		view_dial = findViewById(R.id.calling_view_dial);
		CallingDialViewHelp dialViewHelp = new CallingDialViewHelp(this,  TextUtil.formatPhoneNumber(phoneNum));
		dialViewHelp.initUI();
	}
	/**
	 * Hold stays disabled and gray until onConnected or a hold callback enables it.
	 */
	@Override
	protected void initComponent() {
		view_control = findViewById(R.id.calling_view_control);	
		view_callfalse = findViewById(R.id.calling_view_false);
		mMuteBtn  = (Button) findViewById(R.id.calling_btn_mute);
		mSpeakerBtn  = (Button) findViewById(R.id.calling_btn_speaker);
		mHoldBtn =  (Button) findViewById(R.id.calling_btn_hold);
		mLeftBack = (LinearLayout)findViewById(R.id.header_layout_left);
		mSystemcallBtn =  (TextView) findViewById(R.id.calling_btn_address_book);
		mHhangupBtn = findViewById(R.id.calling_layout_hang_up);
		keyLayout = findViewById(R.id.calling_layout_more);
		mNameText = (TextView) findViewById(R.id.calling_text_name);
		mCallStateText = (TextView) findViewById(R.id.calling_text_call_state);
		iv_callSignal = (ImageView)findViewById(R.id.calling_iv_call_signal);
		tv_phonenum = (TextView)findViewById(R.id.calling_text_phonenum);
		iv_head = (ImageView)findViewById(R.id.calling_iv_head);
		
		mHoldBtn.setEnabled(false);
		mHoldBtn.setTextColor(getResources().getColor(R.color.gray));
		
		initEvent();
	}
	/**
	 * Starts or stops the ripple animation behind the head image.
	 */
	private void setHeadSafeAnimation(boolean isOpen){
		if(isOpen){
			RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.content);
			rippleBackground.startRippleAnimation();
		}else{
			RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.content);
			rippleBackground.stopRippleAnimation();
		}
		
	}
	/**
	 * Changes only the row's background and text color; the icon and click listener stay the same,
	 * so callSystemTelephone checks its own conditions.
	 */
	private void setSystemCallBtnState(boolean enable){
		View v_syscall = findViewById(R.id.calling_ll_address_book);
		if(enable){
			v_syscall.setBackgroundResource(R.drawable.x_calling_grayblock);
			
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_systemcall);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mSystemcallBtn.setCompoundDrawables(null, drawable, null, null);
			
			mSystemcallBtn.setTextColor(getResources().getColorStateList(R.color.black));
		}else{
			v_syscall.setBackgroundResource(R.drawable.i_calling_grayblock_0);
			
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_systemcall);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mSystemcallBtn.setCompoundDrawables(null, drawable, null, null);
			
			mSystemcallBtn.setTextColor(getResources().getColorStateList(R.color.gray));
		}
	}
	/**
	 * Three cases: idle line hides the system call option and shows the key row; calling out but
	 * not talking enables it and hides the key row; talking shows the key row and sets mute and
	 * hold icons from the line flags.
	 */
	private void initViewState(){
		setHeadSafeAnimation(true);   //头像动画
		
		if(!SIPhone.getInstanceOpt().getCurrentLineState().isTalking()){
			if(!SIPhone.getInstanceOpt().getCurrentLineState().isCallout()){
			      //未拨出状态
				setSystemCallBtnState(false);
				keyLayout.setVisibility(View.VISIBLE);
			}else{
				setSystemCallBtnState(true);
				keyLayout.setVisibility(View.GONE);
			}
		}else{
			keyLayout.setVisibility(View.VISIBLE);
			
			if(SIPhone.getInstanceOpt().getCurrentLineState().isSoundOutMute){ //判断静音按钮是否为开启状态
				setMuteByBoolean(true);	
			}else{
				setMuteByBoolean(false);	
			}
			
			if(SIPhone.getInstanceOpt().getCurrentLineState().isHoldSuccess){ //判断hold按钮是否为按下状态
				setHold(true);
			}else{					
				setHold(false);
			}
		}
		
		if(SiphoneOperater.isSpeankMode()){
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_speaker_active);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mSpeakerBtn.setCompoundDrawables(null, drawable, null, null);
			mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
		}else{	
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_speaker);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mSpeakerBtn.setCompoundDrawables(null, drawable, null, null);
			mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.black));
		}
		
		//判断拨出的是不是imba,如果是，不能系统外呼
		int simbaid = RegexUtils.getInt(phoneNum);
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
		if (user != null && user.userid != 0) {
			setSystemCallBtnState(false);
		} else {
			setSystemCallBtnState(true);
		}
	}	
	/**
	 * The keypad replaces the control panel only while talking; taps at other times do nothing.
	 */
	private void showNumberLayout(){
		if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking()){
			view_control.setVisibility(View.GONE);
			if(view_dial == null) {
				long s = System.currentTimeMillis();
				initViewDial();
				System.out.println("时间="+(System.currentTimeMillis()-s)/1000);
			}
			view_dial.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Brings the control panel back and hides the keypad if it was ever inflated.
	 */
	public void showViewControl(){
		view_control.setVisibility(View.VISIBLE);
		if(view_dial !=null){
			view_dial.setVisibility(View.GONE);
		}
	}

	/**
	 * Every row routes to onClick; the hold row starts disabled along with its button.
	 */
	@Override
	protected void initEvent() {
		View.OnClickListener l = this ;
		mLeftBack.setOnClickListener(this);
		
		View v_mute = findViewById(R.id.calling_ll_mute);
		v_mute.setOnClickListener(l);
		
		View v_hold = findViewById(R.id.calling_ll_hold);
		v_hold.setOnClickListener(l);
		v_hold.setEnabled(false);
		mHoldBtn.setEnabled(false);
		
		View v_dialpad = findViewById(R.id.calling_ll_dial_pad);
		v_dialpad.setOnClickListener(l);
		
		mHhangupBtn.setOnClickListener(l);
		
		View v_syscall = findViewById(R.id.calling_ll_address_book);
		v_syscall.setOnClickListener(l);
		
		View v_speaker = findViewById(R.id.calling_ll_speaker);
		v_speaker.setOnClickListener(l);
	}

	/**
	 * 系统外呼
	 */
	private void callSystemTelephone(){
		if(SIPhone.getInstanceOpt().getCurrentLineState().isCallout()){
			int simbaid = RegexUtils.getInt(phoneNum);
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
			if (user == null || user.userid == 0) {
				DialogUtil.showCancelOrOkDialog(this, getString(R.string.using_conventional_dial_up_is_determined), new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onHangUp();
						SimbaVoipUtils.startSystemCall(phoneNum,ctx);
					}
				});
			}
		} 
	}
	/**
	 * Only enables the hold button while talking; no hold request is sent here, and the hold icon
	 * changes through the handleSuccessHold and handleSuccessUnHold callbacks.
	 */
	private void toggleHoldStatus(){
		if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking()){
			if(!SIPhone.getInstanceOpt().getCurrentLineState().isHoldSuccess){//返回hold前false							
				mHoldBtn.setEnabled(true);
			} else {
				mHoldBtn.setEnabled(true);
			}
		}
	}
	private void setMute(){
		if(VoipService.getAudioManager() != null){
			if(!SIPhone.getInstanceOpt().getCurrentLineState().isSoundOutMute){ //开启静音
				setMuteByBoolean(true);
				SIPhone.getInstanceOpt().setMicMute(1, true);
			}else{ //关闭静音
				setMuteByBoolean(false);
				SIPhone.getInstanceOpt().setMicMute(1, false);
			}
		}	
	}
	/**
	 * 设置静音按钮状态
	 * @param isSilence
	 */
	private void setMuteByBoolean(Boolean isSilence){
		if(isSilence){
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_mute_active);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mMuteBtn.setCompoundDrawables(null, drawable, null, null);
			mMuteBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
			
		}else{	
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_mute);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mMuteBtn.setCompoundDrawables(null, drawable, null, null);
			mMuteBtn.setTextColor(getResources().getColorStateList(R.color.black));
		}	
	}
	/**
	 * Reads the current speaker flag and stores its negation. The icon shows the new state, so
	 * previously off means the active icon.
	 */
	private void toggleSpeakerStatus(){
		if(VoipService.getAudioManager() != null){
			isSpeaker = SiphoneOperater.isSpeankMode();
			SiphoneOperater.setIsSpeakMode(!isSpeaker);
			
			if(!isSpeaker){
				Drawable drawable= getResources().getDrawable(R.drawable.i_calling_speaker_active);
				drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
				mSpeakerBtn.setCompoundDrawables(null, drawable, null, null);
				mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
			}else{	
				Drawable drawable= getResources().getDrawable(R.drawable.i_calling_speaker);
				drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
				mSpeakerBtn.setCompoundDrawables(null, drawable, null, null);
				mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.black));
			}
		}
	}
	
	/**
	 * 拨打电话
	 * @return
	 */
	private int startCall(){
		SIPhone.getInstanceOpt().getCurrentLineState().setCallout(true);
		
		SiphoneOperater.setIsSpeakMode(false);
		int code = SIPhone.getInstanceOpt().invite(SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum(),SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneUserName());
		if (code > 0) {
			SIPhone.getInstanceOpt().getCurrentLineState().setIsCallouting(true);
		}
		return code;
	}
	/**
	 * isMyHangup is set before hangup so onPause and onStop add no notification or floating view
	 * while finishing. A non-zero result clears it again and keeps the screen open.
	 */
	public void onHangUp() {
		isMyHangup = true;
		int opt = SIPhone.getInstanceOpt().hangup(1);
		if (opt != 0) {
			isMyHangup = false;
		}else{
			mCallStateText.setText(ctx.getString(R.string.end_call));
			finish();
		}
	}
	/**
	 * A screen opened from the notification opens the main activity first, so going back lands
	 * there.
	 */
	@Override
	public void onBackPressed() {
		if (mFrom != null && mFrom.equals(VALUE_FROM_NOTI)) {
			ActivityUtil.toMainActivity(this);
		}
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are dropped, so hang up or toggles do
		// not fire twice.
		if (CommonUtil.isFastDoubleClick()) {
			// 过滤不必要的点击事件
			return;
		}
		switch (v.getId()) {
		case R.id.header_layout_left:	
			onBackPressed();
			break;
		case R.id.calling_ll_hang_up_small:
		case R.id.calling_layout_hang_up:
			//挂断电话
			onHangUp();
			break;
		case R.id.calling_ll_dial_pad:
			showNumberLayout();
			break;
		case R.id.calling_ll_address_book:
			//系统外呼
			callSystemTelephone();
			break;
		case R.id.calling_ll_hold:
			toggleHoldStatus();
			break;
		case R.id.calling_ll_speaker:
			toggleSpeakerStatus();
			break;
		case R.id.calling_ll_mute:
			 setMute();
			break;
		default:
			break;
		}
	}
	/**
	 * Volume keys adjust STREAM_MUSIC with the system volume UI and return true to consume the
	 * event; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			VoipService.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			VoipService.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}else {
		
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isShowCallFalseUI){
			//变主动挂断
			if(SIPhone.getInstanceOpt().getCurrentLineState().getCacheState() != null){
				SIPhone.getInstanceOpt().getCurrentLineState().clearCache();
				SIPhone.getInstanceOpt().hangup(1);
				finish();
				return;
			}
		}
		
		// Otherwise a live call that the user did not end keeps a notification once the screen is
		// hidden.
		if (!isMyHangup &&(SIPhone.getInstanceOpt().getCurrentLineState().isTalking() || SIPhone.getInstanceOpt().getCurrentLineState().isCallouting())) {
			NotificationCall.getInstance().toggleNotification();
		}
	}
	@Override
	public void onRestart() {
		super.onRestart();
		
		NotificationCall.getInstance().cancelNotificationCall();
	}
	/**
	 * Active shows the green icon and text; inactive shows the plain icon with gray text.
	 */
	private void setHold(boolean isHold){
		if(isHold){
			//绿
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_hold_active);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mHoldBtn.setCompoundDrawables(null, drawable, null, null);
			mHoldBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
			
		}else{
			
			Drawable drawable= getResources().getDrawable(R.drawable.i_calling_hold);
			drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			mHoldBtn.setCompoundDrawables(null, drawable, null, null);
			mHoldBtn.setTextColor(getResources().getColorStateList(R.color.gray));
		}
	}
	@Override
	public void handleRefreshCallRecord() {
		
	}
	private void toCallFalseAct(){
		// showing call false ui
		showCallingUI(true);
	}
	
	/**
	 * 根据是否呼叫失败，加载不同的ui
	 * @param isNeedCallFalseUI
	 */
	private void showCallingUI(boolean isNeedCallFalseUI){
		if(isNeedCallFalseUI){
			if(SIPhone.getInstanceOpt().getCurrentLineState().getCacheState() != null){
				String callfalse = SIPhone.getInstanceOpt().getCurrentLineState().getCacheState().getFalseReason();
				mCallStateText.setText(callfalse);
			}
			
			CallingFalseViewHelp falseViewHelp = new CallingFalseViewHelp(this);
			falseViewHelp.initUI();
			
			view_callfalse.setVisibility(View.VISIBLE);
			view_control.setVisibility(View.GONE);
			if(view_dial != null){
				view_dial.setVisibility(View.GONE);
			}
		}else{
			view_callfalse.setVisibility(View.GONE);
			view_control.setVisibility(View.VISIBLE);
			
			if(view_dial != null){
				view_dial.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The cache reference is kept at entry and put back on failure, so the failure panel still has
	 * a number and reason for another retry.
	 */
	public void reCall(){
		SIPhoneCacheState cache =  SIPhone.getInstanceOpt().getCurrentLineState().getCacheState();
		
		// The cached number and name are copied to the current line, because startCall dials
		// whatever the line currently holds.
		SIPhone.getInstanceOpt().getCurrentLineState().setCurrentPhoneNum(SIPhone.getInstanceOpt().getCurrentLineState().getCacheState().getNumber());
		SIPhone.getInstanceOpt().getCurrentLineState().setCurrentPhoneUserName(SIPhone.getInstanceOpt().getCurrentLineState().getCacheState().getName());
		
		// A busy line short-circuits, so startCall is not tried; a negative invite code also
		// counts as busy.
		if(SIPhone.getInstanceOpt().isBusyLine(1) || startCall() < 0 ){
			ToastUtils.display(this,  "线路忙稍后再试");
			SIPhone.getInstanceOpt().getCurrentLineState().setCacheState(cache);
		}else{
			mCallStateText.setText(ctx.getString(R.string.calling));
			isShowCallFalseUI = false;
			showCallingUI(false);
			initViewState();
		}
	}
	@Override
	public void handleConnectedTimeAndStates(int line) {
		SIPhoneLineState state = SIPhone.getInstanceOpt().lineStates[line];
		if(state.isTalking()){
			long time = System.currentTimeMillis();
			mCallStateText.setText(CommonUtil.formatCallingTimeStr(((time - state.talkStartTime)/1000)));
			iv_callSignal.setVisibility(View.VISIBLE);
			SimbaVoipUtils.setSiphoneQuality(iv_callSignal,SIPhone.getInstanceOpt().get_signal_level(line));
		}
	}
	@Override
	public void handleSuccessUnHold(int line) {
		mHoldBtn.setEnabled(true);
		setHold(false);
	}
	@Override
	public void handleSuccessHold(int line) {
		setHold(true);
		mHoldBtn.setEnabled(true);
	}
	@Override
	public void handleBeHolded(int line) {
		setHold(false);
		mHoldBtn.setEnabled(false);
	}
	@Override
	public void handleOnBeUnholdCall(int line) {
		mHoldBtn.setEnabled(true);
		setHold(false);
	}
	@Override
	public void handleGetNumberAddress(int line) {
		// Shows the location text of the given line, replacing the formatted number.
		SIPhoneLineState state = SIPhone.getInstanceOpt().lineStates[line];
		tv_phonenum.setVisibility(View.VISIBLE);
		tv_phonenum.setText(state.numberAddress);
	}
	@Override
	public void onLineReleased(int line, String param) {
		if (!isShowCallFalseUI) {
			mCallStateText.setText(ctx.getString(R.string.end_call));
			finish();
		}	
	}
	
	@Override
	public void onConnected(int line, String param) {
		mHoldBtn.setEnabled(true);
		setHold(false);
		setHeadSafeAnimation(true);
		initViewState();
	}
	@Override
	public void onBeHangup(int line, String param) {
		
	}
	@Override
	public void onCalloutRing(int line, String param) {
		mCallStateText.setText(ctx.getString(R.string.ringing));
		mCallStateText.setText(ctx.getString(R.string.calling));
		iv_callSignal.setVisibility(View.GONE);
	}
	@Override
	public void onIncomingRing(int line, String param) {
		isNeedShowPhoneView = false;
		finish();
	}
	@Override
	public void onCalloutFalse(int line, String param) {
		isShowCallFalseUI = true;
		toCallFalseAct();
	}
	@Override
	public void onChangeResolution(int line, String resolu) {
		
	}
	@Override
	public void onInitMicFalse() {

	}
	@Override
	public void onChangeUI(boolean isLandscrape) {
		
	}
	@Override
	public void onRefreshCallRecordComplete(int line, String param) {
		
	}
}
