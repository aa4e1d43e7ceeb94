/*
 * Shows the app version on an about screen and runs a manual update check through
 * UmengUpdateAgent. Both the update button and a one-time menu-guide flag in shared preferences
 * call updateVersion. That method sets up the agent, registers a listener and creates a progress
 * dialog. When the check returns, the listener closes the dialog and posts a VersionUpdateEvent on
 * the default EventBus. onEventMainThread then turns the status into an update dialog or a toast.
 * onDestroy closes the dialog and clears the agent's listener.
 */
package cn.calnotra.activitys.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.VersionUpdateEvent;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

public class AboutSimbaFragment extends SimbaBaseFragment implements View.OnClickListener{
	
	/**
	 * Each newInstance call replaces this static reference with the newly created fragment.
	 */
	public static AboutSimbaFragment instance = null;
	protected TextView mVersionText;
	protected Button mUpdateBtn;
	protected Dialog mDialog;
	
	public static AboutSimbaFragment newInstance() {
		instance = new AboutSimbaFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		initComponent(view);
		initEvent();
		return view;
	}

	/**
	 * 加载sp数据
	 */
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}

	/**
	 * 加载布局文件中的组件
	 */
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mVersionText = (TextView) view.findViewById(R.id.about_text_version);
		mUpdateBtn = (Button) view.findViewById(R.id.about_btn_update);
		// Shows the text with the package version name filled in, for example "版本号:V2.1" when the
		// version name is "2.1".
		mVersionText.setText(String.format("版本号:V%s",PackUtils.getVersionName(getActivity())));
		//是否显示新版本引导动画
		if(VersionReadSharePrefsUtil.isShowMenuVersionGuid()){
			// The flag is cleared before the check runs, so the guide runs once. 4098 is posted as
			// a plain Integer event for any subscribers of that type.
			VersionReadSharePrefsUtil.setShowMenuVersionGuid(false);
			EventBus.getDefault().post(4098);
			updateVersion();
		}

	}

	/**
	 * 注册事件
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		mUpdateBtn.setOnClickListener(this);
	}

	/**
	 * 事件逻辑处理
	 */
	@Override
	public void onClick(View v) {

		updateVersion();

	}
	
	/**
	 * Auto-popup is turned off so the result reaches the listener instead of a built-in prompt.
	 * The Wi-Fi-only limit is also turned off.
	 */
	private void updateVersion(){
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.forceUpdate(getActivity());
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				dismissDialog();
				EventBus.getDefault().post(new VersionUpdateEvent(updateStatus,updateInfo));
				
			}
		});
		// The dialog is kept in mDialog so the listener and onDestroy can close it through
		// dismissDialog.
		mDialog = new ProgressDialogBuilder(getActivity(), R.color.header_bg);
	}
	
	/**
	 * EventBus calls this on the main thread. Status codes other than 0 to 3 are ignored.
	 */
	public void onEventMainThread(VersionUpdateEvent event){
		if(event != null){
			switch (event.updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(getActivity(), event.mUpdateResponse);
				break;
			case 1: // has no update
				ToastUtils.display(getActivity(), "当前已是最新版本");
				break;
			case 2: // none wifi
				ToastUtils.display(getActivity(), "没有wifi连接， 只在wifi下更新");
				break;
			case 3: // time out
				ToastUtils.display(getActivity(), "超时");
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissDialog();
		// Removing the listener means a check that returns late no longer reaches this destroyed
		// fragment.
		UmengUpdateAgent.setUpdateListener(null);
	}
	
	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
