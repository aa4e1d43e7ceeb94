package cn.calnotra.selectmember.adapter;

import android.widget.BaseAdapter;

import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.util.AdapterSelectSet;

/**
 * 选择成员适配器基类
 * 
 * Holds what every picker list shares: the multi-select flag, the shared selection set and the
 * single-click callback used when the list is not in multi-select mode.
 */
public abstract class SupportAdapter extends BaseAdapter {

	/** 是否启用多选状态 */
	protected boolean isCheckModule = false;

	/** 共享的已选集合，各个列表使用同一个 */
	protected AdapterSelectSet<SelectMemberItem> mSelectSet;

	protected SingleClickListener mSingleClickListener;

	/**
	 * Rows bind their listeners when first inflated, so this must be set before the list shows.
	 */
	public void setIsCheckModule(boolean isCheckModule) {
		this.isCheckModule = isCheckModule;
	}

	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		this.mSelectSet = selectSet;
	}

	public void setSingleClickListener(SingleClickListener singleClickListener) {
		this.mSingleClickListener = singleClickListener;
	}
}
