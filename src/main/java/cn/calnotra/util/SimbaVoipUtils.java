/*
 * Static helpers for the app's SIP calling. startCall checks the number, the network, SIP
 * registration and the SIPhone singleton's LINE_CALL state, in that order, before it opens
 * CallingActivity or VideoActivity. The rest of the class builds intents that reopen call screens
 * from notifications, dials through the system phone app or opens the SMS composer, stores the
 * VoIP domain, proxy and STUN settings in SharePrefs, and turns SIP status codes into display
 * labels. Everything is static and reads the shared SIPhone line state, so no instance or call
 * order is needed.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.IncomingActivity;
import cn.calnotra.activitys.sip.VideoActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UssdDataSendCache;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.service.VoipService;

import com.mitatec.SIPhone;
import com.mitatec.SIPhoneLineState;
import com.mitatec.SiphoneOperater;

public class SimbaVoipUtils {
	
	private static final String TAG = "SimbaTool";

	/**
	 * 启动音视频通话界面
	 * 
	 * @param name
	 * @param phoneNum
	 * @param context
	 */
	public static void startCall(String name, String phoneNum, Context context) {
		startCall(name, phoneNum, context, false);
	}
	
	public static void startVideoCall(String name, String phoneNum, Context context) {
		startCall(name, phoneNum, context, true);
	}

	

	/**
	 * Guards run in a fixed order and each one returns early: invalid number, no network, not
	 * registered, line still busy while releasing, call already talking, call already dialing out,
	 * line busy. Only after all of them pass is LINE_CALL reset and a screen started. Because the
	 * talking and dialing-out checks come before the busy check, an active call reopens its own
	 * screen instead of showing the busy toast.
	 */
	private static void startCall(String name, String phoneNum, Context context, boolean isVideo) {
		/**
		 * 进入音视频通话界面
		 */
		if (RegexUtils.removeNonNumber(phoneNum) == null || RegexUtils.removeNonNumber(phoneNum).length() < 1)
		{
			// Reached when stripping non-digits leaves null or nothing, e.g. "abc". This is only a
			// gate: the raw phoneNum, not the stripped one, is stored on the line later.
			ToastUtils.display(context,R.string.note_for_noNumber);
			
			return;
		}
		
		if(!NetWorkUtils.isAvailable(context))
		{
			ToastUtils.display(context,"请检查网络连接");
			return;
		}
		
		// Reads the registration flag that the SIPhone singleton holds; no registration is
		// attempted here.
		if(!SIPhone.getInstanceOpt().isRegSuccess)
		{
			ToastUtils.display(context,"语音电话注册失败");

			return;
		}
		
		// While the line is still releasing (busy), no new call is started. If it is no longer
		// busy, the stale flag is cleared and the call goes on.
		if(SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].isLineReleasing()){
			if(SIPhone.getInstanceOpt().isBusyLine(SIPhone.getInstanceOpt().LINE_CALL)) {
				ToastUtils.display(context,SIPhone.getInstanceOpt().LINE_CALL+"线路忙");

				return;
			} else {
				SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setLineReleasing(false);
			}
		}
		
		// The screen to reopen is chosen by the line's current video mode, not by isVideo. A video
		// request during an active voice call therefore reopens CallingActivity.
		if(SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].isTalking())
		{
			//启动当前通话界面
			ToastUtils.display(context,"正在通话中");
			if(SIPhone.getInstanceOpt().isVideoMode(SIPhone.getInstanceOpt().LINE_CALL)) {
				SimbaVoipUtils.goToVideoActivity(context);
			} else {
				SimbaVoipUtils.goToCallingActivity(context);
			}
			return;
		}
		
		if(SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].isCallouting())
		{
			//启动当前通话界面
			if(SIPhone.getInstanceOpt().isVideoMode(SIPhone.getInstanceOpt().LINE_CALL)) {
				SimbaVoipUtils.goToVideoActivity(context);
			} else {
				SimbaVoipUtils.goToCallingActivity(context);
			}
			return;
		}
		
		if(SIPhone.getInstanceOpt().isBusyLine(SIPhone.getInstanceOpt().LINE_CALL))
		{
			ToastUtils.display(context,SIPhone.getInstanceOpt().LINE_CALL+"线路忙请稍后再试");
			return;
		}
		
		// clearAllState must run before the two setters, or it would wipe the number and name just
		// stored; it also drops leftovers from the previous call.
		SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].clearAllState();
		SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setCurrentPhoneNum(phoneNum);
		SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setCurrentPhoneUserName(name);
		
		// checkName only overwrites the name set above when that name is empty.
		checkName(name, phoneNum);
		
		// NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance. Voice calls start with speaker mode off, while the video
		// path turns it on.
		if(!isVideo) {
			Intent intent = new Intent(context,CallingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("whichActivity", "DialActivity");
	        SiphoneOperater.setIsSpeakMode(false);
			context.startActivity(intent);
		} 
        else {
        	goToVideoActivityFromCall(context);
        }
	}
	
	/**
	 * Also reached from startCall for video. The call_from extra "call" marks a new outgoing call,
	 * unlike the "noti" value used by getVideoActIntentForNoti.
	 */
	public static void goToVideoActivityFromCall(Context context) {
		Intent intent = new Intent(context,VideoActivity.class);
		intent.putExtra("call_from", "call");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SiphoneOperater.setIsSpeakMode(true);
		context.startActivity(intent);
	}
	
	/**
	 * Fills in a display name in three tiers. An 8-character number that UserCacheManager
	 * recognises takes the cached user name. Otherwise the system contacts are searched, and if
	 * nothing is found the number itself becomes the label. For example, an unsaved 11-digit
	 * number is shown as those digits.
	 */
	private static void checkName(String name, String phoneNum) {
		/**
		 * 没有传过来name，则根据号码查找名称
		 */
		if(TextUtil.isEmpty(name)) {
			if(phoneNum.length() == 8&& UserCacheManager.getInstance().isSimbaNumber(phoneNum)) {
				String userName = UserCacheManager.getInstance().getUserNameBySimbaId(phoneNum);
				SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setCurrentPhoneUserName(userName);
			} else {
				String contactName = SystemContactDBHelper.searchContactNameByNumber(phoneNum);
				if(TextUtil.isEmpty(contactName)) {
					SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setCurrentPhoneUserName(phoneNum);
				} else {
					SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().LINE_CALL].setCurrentPhoneUserName(contactName);
				}
			}
		}
	}
	
	/**
	 * A null context does nothing. Unlike startCall, there is no CLEAR_TOP and no extras, so an
	 * existing screen is brought back as it is.
	 */
	public static void goToCallingActivity(Context context) {
		if(context != null)
        {
        	Intent intent = new Intent (context,CallingActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	context.startActivity(intent);
        }
	}
	
	public static void goToVideoActivity(Context context) {
		if(context != null)
        {
        	Intent intent = new Intent (context,VideoActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
        }
	}
	
	/**
	 * Uses the application context, so the intent can be built without an Activity. ACTION_MAIN
	 * with the LAUNCHER category matches how the app is launched from the home screen.
	 */
	public static Intent getCallingActIntentForNoti() {
			Intent notificationIntent = new Intent(SimbaApplication.mContext, CallingActivity.class);
			notificationIntent.putExtra("whichActivity", "notifivation");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			return notificationIntent;
	}
	
	public static Intent getVideoActIntentForNoti() {
		Intent notificationIntent = new Intent(SimbaApplication.mContext, VideoActivity.class);
		notificationIntent.putExtra("call_from", "noti");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return notificationIntent;
	}
	
	/**
	 * Unlike the other two notification intents, this one sets no action or category and uses
	 * BROUGHT_TO_FRONT.
	 */
	public static Intent getIncomingActIntentForNoti() {
		Intent notificationIntent = new Intent(SimbaApplication.mContext, IncomingActivity.class);
		notificationIntent.putExtra("FROM", "NOTI");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return notificationIntent;
	}
	
	/**
	 * 使用系统电话拨打号码
	 * 
	 * @param phoneNum
	 *            电话号码
	 * @param ctx
	 *            上下文
	 */
	public static void startSystemCall(String phoneNum,Context ctx){
		// On a device with no phone radio nothing happens at all. Otherwise the USSD with the
		// current user info is sent first, then the system dialer places the call through
		// ACTION_CALL.
		if (!isTabletDevice(ctx))
		{
			/**
			 * 非平板设备，则发送USSD
			 */
			UssdDataSendCache.getInstance().sendUssd(phoneNum, 1, VoipService.getCurrentUserInfo());
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * 使用系统电话拨打号码，通过OptToMainServiceTool发送USSD
	 * 
	 * @param phoneNum
	 *            电话号码
	 * @param ctx
	 *            上下文
	 */
	public static void startSystemCall_main(String phoneNum,Context ctx){
		// Same flow as startSystemCall, but the USSD goes through OptToMainServiceTool and no user
		// info is passed.
		if (!isTabletDevice(ctx))
		{
			/**
			 * 非平板设备，则发送USSD
			 */
			OptToMainServiceTool._sendUssd(phoneNum, 1);
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * 发短信 函数
	 * 
	 * @param context
	 * @param msg
	 * @param number
	 */
	public static void sendSMS(Context context, String msg, String number) {
		// 创建URI
		try {
			// ACTION_SENDTO only opens a composer with the body prefilled; nothing is sent here.
			// Any Exception or Error, such as no app handling smsto:, is swallowed, so the caller
			// gets no signal of failure.
			Uri uri = Uri.parse("smsto:" + number);

			// 创建Intent
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

			// 设置短信内容
			intent.putExtra("sms_body", msg);

			// 启动
			context.startActivity(intent);
		} catch (Exception e) {
			
		} catch (Error e) {
			
		}
	}
	
	/** is a TabletDevice */
	private static boolean isTabletDevice(Context ctx)  
	{  
	    // A device counts as a tablet only when it reports no phone type; screen size is not
	    // considered.
	    TelephonyManager telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);  
	  
	    int type = telephony.getPhoneType();  
	    if (type == TelephonyManager.PHONE_TYPE_NONE)  
	    {  
	        return true;  
	    }  
	    else  
	    {  
	        return false;  
	    }  
	}
	
	/**
	 * The setters and getters below share the keys "voip_domain", "voip_proxy" and "stun". Each
	 * getter returns its built-in default while the key is unset.
	 */
	public static void setDomain(String domain) {
		SharePrefs.set(SimbaApplication.mContext, "voip_domain", domain);
	}
	
	public static String getVoipDomain() {
		return SharePrefs.get(SimbaApplication.mContext, "voip_domain","tel.voipserver.example");
	}
	
	public static void setVoipProxy(String proxy) {
		SharePrefs.set(SimbaApplication.mContext, "voip_proxy", proxy);
	}
	
	public static String getVoipProxy() {
		return SharePrefs.get(SimbaApplication.mContext, "voip_proxy","203.0.113.10");
	}
	
	public static String getStun() {
		return SharePrefs.get(SimbaApplication.mContext, "stun","");
	}
	
	public static void setStun(String stun) {
		SharePrefs.set(SimbaApplication.mContext, "stun",stun);
	}
	
	/**
	 * The mapping is inverted: level 0 shows singal_6 and level 5 shows singal_1. Any other value
	 * leaves the current image unchanged.
	 */
	public static void setSiphoneQuality(ImageView iv, int lever) {

		switch (lever) {
			case 0:
				iv.setImageResource(R.drawable.i_common_singal_6);
				break;
			case 1:
				iv.setImageResource(R.drawable.i_common_singal_5);
				break;
			case 2:
				iv.setImageResource(R.drawable.i_common_singal_4);
				break;
			case 3:
				iv.setImageResource(R.drawable.i_common_singal_3);
				break;
			case 4:
				iv.setImageResource(R.drawable.i_common_singal_2);
				break;
			case 5:
				iv.setImageResource(R.drawable.i_common_singal_1);
				break;
		}
	}
	
	/**
	 * The code is always prefixed to the label, e.g. 2 gives "2用户名密码错误". Unlisted codes, such as
	 * 3, fall back to the code followed by "空".
	 */
	public static String getResReasonName(int reason){
		String str="空";
		switch (reason) {
		case 0:
			str="无";
			break;
		case 1:
			str="无响应";
			break;
		case 2:
			str="用户名密码错误";
			break;
		case 4:
			str="号码不存在";
			break;
		}
		return reason+str;
	}
	
	/**
	 * Same format as getResReasonName, but with a different code set: 2 is not listed here, so it
	 * yields "2空".
	 */
	public static String getCallReasonName(int reason){
		String str="空";
		switch (reason) {
		case 0:
			str="无";
			break;
		case 1:
			str="无响应";
			break;
		case 3:
			str="对方不在线";
			break;
		case 4:
			str="号码不存在";
			break;
		case 5:
			str="未接听";
			break;
		case 6:
			str="对方忙";
			break;
		}
		return reason+str;
	}
	
	/**
	 * Known codes give only the label inside the parentheses, without the number. Any other code
	 * shows the number itself, e.g. 9 gives "呼叫失败(9)".
	 */
	public static String getCallFalseReason(int callFalseReason){
		String str="呼叫失败(";
		String str2=")";
		String reason;
		switch (callFalseReason) {
		case 3:
			reason="对方不在线";
			break;
		case 4:
			reason="号码不存在";
			break;
		case 5:
			reason="连接超时";
			break;
		case 6:
			reason="对方正在通话中";
			break;
		case 7:
			reason="余额不足";
			break;
		default:
			reason=""+callFalseReason;
			break;
		}
		return str+reason+str2;
	}
	
	/**
	 * Covers codes 0 to 4. Anything else becomes the code followed by "空".
	 */
	public static String getResStateName(int state){
		String str="空";
		switch (state) {
		case 0:
			str="注册未开始";
			break;
		case 1:
			str="注册中";
			break;
		case 2:
			str="注册成功";
			break;
		case 3:
			str="已经清理反注册成功";
			break;
		case 4:
			str="注册失败";
			break;
		}
		return state+str;
	}
	

	/**
	 * Covers codes 0 to 18, using the same code-plus-label format and the same "空" fallback as the
	 * other name helpers.
	 */
	public static String getCallStateName(int state){
		String str="空";
		switch (state) {
		case 0:
			str="无";
			break;
		case 1:
			str="收到新的来电";
			break;
		case 2:
			str="呼出中";
			break;
		case 3:
			str="对方处理中100";
			break;
		case 4:
			str="对方震铃中180";
			break;
		case 5:
			str="对方震铃中183有媒体";
			break;
		case 6:
			str="接通（信令接通）";
			break;
		case 7:
			str="媒体流接通，通话建立";
			break;
		case 8:
			str="尝试呼叫保持中";
			break;
		case 9:
			str="成功保持对方";
			break;
		case 10:
			str="尝试恢复通话";
			break;
		case 11:
			str="被转接";
			break;
		case 12:
			str="出错通话未建立";
			break;
		case 13:
			str="呼叫结束";
			break;
		case 14:
			str="被对方保持";
			break;
		case 15:
			str="对端更新媒体信息";
			break;
		case 16:
			str="收到早起媒体";
			break;
		case 17:
			str="尝试更新媒体信息";
			break;
		case 18:
			str="呼叫结束，相关资源已释放";
			break;
			
		}
		return state+str;
	}
}
