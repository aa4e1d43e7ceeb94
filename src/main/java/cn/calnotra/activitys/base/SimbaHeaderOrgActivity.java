package cn.calnotra.activitys.base;

import cn.calnotra.activity.R;

/**
 * 组织管理页面的带头部Base Activity
 * 
 * Same header handling as SimbaHeaderActivity. The status bar colour comes from
 * getSystemBarResid, which the organisation screens may override.
 */
public class SimbaHeaderOrgActivity extends SimbaHeaderActivity {

	/**
	 * 状态栏颜色，默认与头部颜色一致
	 */
	@Override
	protected int getSystemBarResid() {
		return R.color.header_bg;
	}

}
