/*
 * Tracks which items of a list adapter are selected, plus a second list of items already chosen
 * and locked. add, remove and toggle refuse locked items, and add caps the selection at max
 * entries, 400 unless setMaxSelectCount changes it. contains reports an item as one of three
 * status codes, which setCheckBoxStatus turns into a CheckBox's checked and enabled state.
 */
package cn.calnotra.util;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <PRE>
 * 	ListView的Adapter 选中项状态管理辅助类
 * <PRE>
 *
 */
public class AdapterSelectSet<T>
{
	public static final int NONE_SELECTED_STATUS=0;
	public static final int SELECTED_STATUS=1;
	public static final int SELECTED_DISABLE_STATUS=2;
	/**
	 * Selected items in insertion order; add checks contains first, so an item appears at most
	 * once.
	 */
	private ArrayList<T> mSelectSet = null;
	private int MAX_COUNT=400;//最大选择个数
	private int max = MAX_COUNT;
	private ArrayList<T> mDisableSelectSet = null;
	
	public AdapterSelectSet()
	{
		mSelectSet=new ArrayList<T>();
		mDisableSelectSet=new ArrayList<T>();
	}
	/**
	 * 设置已经选择过的集合
	 * @param selected
	 */
	public void setDisableSelectSet(ArrayList<T> selected)
	{
		// Stores the caller's list itself; null is allowed, as every use of this field tests for
		// null first.
		this.mDisableSelectSet=selected;
	}
	/**
	 * 增加已经选择的
	 * @param selected
	 */
	public void addDisableSelectSet(T selected)
	{
		if(mDisableSelectSet==null)
			mDisableSelectSet=new ArrayList<T>();
		mDisableSelectSet.add(selected);
	}
	public boolean isDisableItem(T userinfo)
	{
		if(mDisableSelectSet!=null)
			return mDisableSelectSet.contains(userinfo);
		return false;
	}
	public Iterator<T> getSelectQuenue()
	{
		return mSelectSet.iterator();
	}
	
	public void setMaxSelectCount(int max)
	{
		// Only gates later add calls; a selection already larger than the new limit is kept.
		this.max=max;
	}
	public  ArrayList<T> getSelectList()
	{
		// Returns the live list, so changes made by the caller alter the selection.
		return mSelectSet;
	}
	public T[] getSelects(T[] array)
	{
		return mSelectSet.toArray(array);
	}
	/**
	 * 添加选择项，将自动处理重复
	 * @param user
	 * @return
	 */
	public boolean add(T user)
	{
		// The limit is tested first, so at the cap even an already selected item returns false.
		if(max>mSelectSet.size())
		{
			if(mDisableSelectSet!=null&&mDisableSelectSet.contains(user))
			{//已经选择的
				return false;
			}
			if(mSelectSet!=null&&!mSelectSet.contains(user))
				mSelectSet.add(user);
			// Also true when the item was already selected, since no second copy is added.
			return true;
		}
		return false;
	}
	/**
	 * 删除选中项
	 * @param user
	 * @return
	 */
	public boolean remove(T user)
	{
		if(mDisableSelectSet!=null&&mDisableSelectSet.contains(user))
		{//已经选择的
			return false;
		}
		if(mSelectSet.contains(user))
		{
			mSelectSet.remove(user);
			return true;
		}
		return false;
	}
	/**
	 * 删除指定位置的元素
	 * @param index
	 */
	public void removeIndex(int index)
	{
		if(mSelectSet.size()>index)
			mSelectSet.remove(index);
	}
	/**
	 * 清除所有选择
	 */
	public void clear()
	{
		mSelectSet.clear();
	}
	/**
	 * 获取选择的元素个数
	 * @return
	 */
	public int getSize()
	{
		return mSelectSet.size();
	}
	/**
	 * 切换选择状态<br/>
	 * 如果有已经选择的对象，将进行过滤
	 * @param user
	 * @return true 选中；false 取消选中
	 */
	public boolean toggle(T user)
	{
		if(mDisableSelectSet!=null&&mDisableSelectSet.contains(user))
		{//已经选择的
			return false;
		}
		// Passes on add's or remove's result, so a successful deselect also returns true; false
		// means the item is locked or the selection is full.
		if(!mSelectSet.contains(user))
		{
			return add(user);
		}else
		{
			return remove(user);
		}
	}
	/**
	 * 判断对象是否被选中
	 * @param user
	 * @return
	 */
	public boolean hasSelect(T user)
	{
		if(user!=null&&mSelectSet.contains(user))
			return true;
		return false;
	}
	public static void setCheckBoxStatus(CheckBox checkbox,int status)
	{
		 switch (status) {
		  	case NONE_SELECTED_STATUS:
		  		checkbox.setChecked(false);
		  		checkbox.setEnabled(true);
				break;
		  	case SELECTED_STATUS:
				checkbox.setChecked(true);
				checkbox.setEnabled(true);
				break;
		  	case SELECTED_DISABLE_STATUS:
		  		checkbox.setChecked(true);
				checkbox.setEnabled(false);
				break;
			// Unknown codes leave the CheckBox as it is.
			default:
				break;
		 }
	}
	public int contains(T user)
	{
		int status=NONE_SELECTED_STATUS;
		if(null!=user)
		{
			if(mDisableSelectSet!=null&&mDisableSelectSet.contains(user))
			{
				status =SELECTED_DISABLE_STATUS;
			}else if(mSelectSet!=null&&mSelectSet.contains(user))
			{
				status =SELECTED_STATUS;
			}
		}
		 return status;
	}
	
	
}
