/*
 * Common base for the teleconference fragments. It keeps the host activity from onAttach and
 * leaves the view, data and event setup, the Ajax callbacks and the list-refresh hooks to
 * subclasses.
 */
package cn.calnotra.activity.teleconference.base;

import android.app.Activity;

import cn.calnotra.activity.teleconference.addmember.InterfaceRefreshFragListData;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.activitys.fragment.SupportBaseFragment;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;

public abstract class BaseFragment extends SupportBaseFragment implements
		OnErrorListener, OnSuccessListener, InterfaceRefreshFragListData {
	public SimbaBaseActivity baseFragmentActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a SimbaBaseActivity. The field
		// stays null until onAttach runs.
		baseFragmentActivity = (SimbaBaseActivity) activity;
	}

	/**
	 * 初始化VIEW
	 */
	public abstract void initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 初始化点击事件
	 */
	public abstract void initEvent();
}
