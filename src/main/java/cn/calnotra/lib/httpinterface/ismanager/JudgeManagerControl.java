/*
 * Asks the server whether the current user is a manager. It works through static flags shared by
 * every caller. getRequestIsManagerOutAct sends one request only when none is in flight, none has
 * succeeded yet, the IM layer is online and a token exists. On success, the answer is stored in
 * GlobalVarData, posted as a ManagerEvent and broadcast. Failures post message 1 to the caller's
 * Handler after 3000 ms, so the Handler must call this method again to retry.
 * stopRequestIsManagerOutAct aborts any request and resets every flag, which is the only way to
 * allow a fresh check after success.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import android.os.Handler;

import cn.calnotra.activitys.event.ManagerEvent;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.TextUtil;

import de.greenrobot.event.EventBus;

public class JudgeManagerControl extends BaseControl {

	// 服务端返回的管理员标识
	public static final String CODE_manager = "1";

	/**
	 * Caps retries after a failed parse. The counter goes 1, 2, 3 and each of those schedules a
	 * retry, so the fourth failure stops retrying.
	 */
	private static final int Max_count = 3;

	// 请求间隔
	public static final int TIME_REQUEST_JUDGE = 3000;

	// 进行网络请求中
	private static boolean isGeting = false;
	// 成功
	public static boolean isSuccessOpt = false;
	
	public static Ajax ajax = null;

	private static int tokenUnaviableCount = 0;// 重复获取次数

	public JudgeManagerControl(ActivityProxy activityImpl) {
		super(activityImpl);
	}

	/**
	 * 清空判断管理人员的标准位
	 */
	public static void stopRequestIsManagerOutAct() {
		// Aborting first keeps a late reply from setting isSuccessOpt again after the reset.
		if(ajax != null)
			ajax.abort();
		ajax = null;
		isGeting = false;
		isSuccessOpt = false;
		tokenUnaviableCount = 0;
	}

	/**
	 * 在线时请求判断当前用户是否是管理员，请求中或已成功时不再重复请求
	 * 
	 * @return 是否在线
	 */
	public static synchronized boolean getRequestIsManagerOutAct(final Handler handler) {
		// Dropping any queued message 1 means a direct call replaces a pending retry instead of
		// adding a second one.
		handler.removeMessages(1);
		boolean result = false;
		if (!isGeting && !isSuccessOpt && AotImCom.getInstance().isOnLine()) {
			isGeting = true;
			final JudgeManagerParser judge_parser = new JudgeManagerParser();
			final OnSuccessListener success = new OnSuccessListener() {
				@Override
				public void onSuccess(Object data, Response response) {
					if (judge_parser.isSuccess()) {

						JudgeManagerResponseModel judge_model = (JudgeManagerResponseModel) data;
						if (judge_model.isManager.equals(CODE_manager)) {
							GlobalVarData.getInstance().isManager = true;
							EventBus.getDefault().post(new ManagerEvent(true));
						} else {
							GlobalVarData.getInstance().isManager = false;
							EventBus.getDefault().post(new ManagerEvent(false));
						}
						AotImCallReceiverHandle.sendBroadcast(45);

						// isGeting stays true after success. Together with isSuccessOpt, this
						// blocks further requests until stopRequestIsManagerOutAct is called.
						isSuccessOpt = true;

					} else {
						tokenUnaviableCount++;
						isGeting = false;
						isSuccessOpt = false;
						// Only parse failures count toward the cap.
						if (tokenUnaviableCount <= Max_count) {
							handler.sendEmptyMessageDelayed(1, TIME_REQUEST_JUDGE);
						}
					}

				}
			};

			final OnErrorListener error = new OnErrorListener() {
				@Override
				public void onError(Ajax ajax, Response response) {
					isSuccessOpt = false;
					isGeting = false;
					// Network errors do not touch tokenUnaviableCount, so they keep rescheduling
					// every 3000 ms with no limit.
					handler.sendEmptyMessageDelayed(1, TIME_REQUEST_JUDGE);
				}
			};
			
			String token = AotImCom.getInstance().getToken();
			// With an empty token, the flag is cleared and no retry is scheduled, so the method
			// returns false even while online.
			if(TextUtil.isEmpty(token)){
				isGeting = false;
			}else{

				Ajax ajax = AjaxUtil.get(SimbaApplication.mContext, Config.getOtherDomain(SimbaApplication.mContext));
				ajax.setData("type", "judgeManager");
				ajax.setData("token", token);
				ajax.setOnSuccessListener(success);
				ajax.setOnErrorListener(error);
				ajax.setParser(judge_parser);
				ajax.send();
				// Kept in the static field so stopRequestIsManagerOutAct can abort it.
				JudgeManagerControl.ajax = ajax;
				result = true;
			}
		} else if (AotImCom.getInstance().isOnLine()) {
			result = true;
		}
		return result;
	}
}
