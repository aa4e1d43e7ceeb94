/*
 * An AlertDialog offering cancel, exit and logout, placed at the screen edge named by the op
 * passed in. onCreate sets the layout, positions and styles the window, then runs initComponent
 * before initEvent, because the listeners need the buttons that were looked up. Exit turns off
 * auto-login for the stored account and calls UIHelper.exit. Logout clears caches and account
 * state, starts LoginActivity, finishes the host activity and resets IM, notification and database
 * state. Logout casts the context to Activity, so the dialog must be created with an Activity.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.view.MyFloatView;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.CacheUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.UIHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ExitDialog extends AlertDialog implements View.OnClickListener {
	private Context mContext;
	@SuppressWarnings("unused")
	private static final String TAG = ExitDialog.class.getSimpleName();
	private Button logoutBtn, cancelBtn, exitBtn;
	/**
	 * Compared against Gravity constants: TOP, LEFT and RIGHT match directly, and any other value
	 * uses the bottom placement.
	 */
	private int mOp;

	public ExitDialog(Context context, int op) {
		super(context);
		mContext = context;
		mOp = op;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		Window window = getWindow();
		// For example, Gravity.LEFT docks the dialog left with mystyle_left, while 0 falls to the
		// bottom branch with mystyle_bottom.
		if (mOp == Gravity.TOP) {
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		} else if(mOp == Gravity.LEFT){
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		}else if(mOp == Gravity.RIGHT){
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		}else{
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}
		// Full width and content height, slightly translucent (0.95), with a strong dim (0.8)
		// behind it.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗
		// The buttons can only be found after setContentView above, and their listeners only after
		// they are found.
		initComponent();
		initEvent();
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		exitBtn = (Button) findViewById(R.id.dialog_btn_exit);
		logoutBtn = (Button) findViewById(R.id.dialog_btn_logout);
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	/**
	 * 退出
	 */
	private void exit() {
		dismiss();
		// getAccount is checked for null, then the mAccount field is used directly. autoLogin is
		// set to 0 and saved.
		if (GlobalVarData.getInstance().getAccount() != null){
			GlobalVarData.getInstance().mAccount.autoLogin = 0;
			GlobalVarData.getInstance().mAccount.save();

		}
		UIHelper.exit();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		case R.id.dialog_btn_exit:
			exit();
			break;
		case R.id.dialog_btn_logout:
			logout();
			break;
		default:
			break;
		}

	}
	private void logout() {
		// An exception at any step skips every later step without notice.
		try {
			CacheUtil.clearAll(); //先清理缓存
			CallRecordCacheManager.clearCache();
			MyFloatView.destroyView();;//关闭悬浮窗
			SharePrefs.setAutoLogin(mContext, false);
			
			//将账号表设为非自动登录，账号类设为空
			if (GlobalVarData.getInstance().getAccount() != null){
				GlobalVarData.getInstance().mAccount.autoLogin = 0;
				GlobalVarData.getInstance().mAccount.save();
				GlobalVarData.getInstance().mAccount = null;
			}
			
			
			GlobalVarData.getInstance().setCurrentUser(null);
			
			dismiss();
			Class<?> activityClass = LoginActivity.class;
			
			Intent intent = new Intent(mContext, activityClass);
			// The intent asks to clear the task and carries a logout extra that LoginActivity can
			// read.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("logout", true);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
			StackManager.clear();
			
			//更新消息发送状态
			DaoFactory.getInstance().getChatRecordDao().updateMsgSendStatus(2, 0);
			
			//清除图片缓存
			ImageLoader.getInstance().clearMemoryCache(); 
			
			//退出im登录
			AotImCom.getInstance().logout();
			OptToMainServiceTool._logout();
			
			//清空钱包数
			GlobalVarData.getInstance().clearMoney();
		
			TmCurrentState.getInstance().clearAll();
			
			// The database is closed only after the chat-record update above, which goes through
			// the DAO.
			SimbaDatabase.close();
		
			NotificationMsg.getInstance().cancelNotifyAll();
			// The IM service is initialised again right after logout, so it is ready for the next
			// login.
			AotImCom.getInstance().initAotImSvc();
			ImLoginStatusManager.getInstance().clearInitConfigStatus();
		} catch (Exception e) {
			//退出过程中的错误均忽略
		}
		
	}

}
