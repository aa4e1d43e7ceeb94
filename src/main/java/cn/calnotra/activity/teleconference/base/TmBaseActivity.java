package cn.calnotra.activity.teleconference.base;

import cn.calnotra.activitys.base.SimbaBaseActivity;

/**
 * 电话会议页面的Base Activity
 * 
 * Subclasses build their screen through initView, initData and initEvent, and act as their own
 * ajax success and error listeners (inherited from SimbaBaseActivity), as BaseFragment does for
 * the conference fragments.
 */
public abstract class TmBaseActivity extends SimbaBaseActivity {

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
	@Override
	public abstract void initEvent();
}
