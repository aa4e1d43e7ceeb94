/*
 * Base for contact-picking fragments that holds what a host sets before display: the shared
 * selection set, a contact type number, a multi-select flag and a single-click listener.
 * Subclasses read these protected fields. onEventMainThread does nothing here, so subclasses that
 * show selections override it to redraw.
 */
package cn.calnotra.selectmember.fragment;

import cn.calnotra.activitys.fragment.SupportBaseFragment;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;

public abstract class SupportSelectFragment extends SupportBaseFragment
{

	protected AdapterSelectSet<SelectMemberItem> mSelectSet;
	/**类型*/
	protected int showContactType = 0;
	/**是否启用多选状态*/
	protected boolean isCheckModule = false;
	
	protected SingleClickListener mSingleClickListener;
	
	/**
	 * 设置类型
	 * @param type
	 */
	public void setContactType(int type){this.showContactType = type;}
	/**
	 * 设置多选状态
	 * @param isCheckModule
	 */
	public void setIsCheckModule(boolean isCheckModule){this.isCheckModule = isCheckModule;}
	
	/**
	 * 设置适配器数据集
	 * 
	 * @param selectSet 适配器数据集
	 */
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		mSelectSet = selectSet;
	}
	
	public void setSingleClickListener(SingleClickListener singleClickListener)
	{
		this.mSingleClickListener = singleClickListener;
	}
	
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
	{
		
	}
	
}
