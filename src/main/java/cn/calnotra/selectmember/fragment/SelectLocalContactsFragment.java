/*
 * Shows the phone's contacts in an alphabetical list with a letter bar for quick jumps, marking
 * entries that are in the shared selection set. Contacts come from the LocalAllContactsCache
 * singleton. initData shows progress while the cache is loading, builds the adapter at once if
 * loading has finished, or starts loading when contact permission is granted. A CONTACT_CHANGE
 * event rebuilds the adapter from allContactSplits and shows the content view, while selection
 * toggles only trigger a redraw.
 */
package cn.calnotra.selectmember.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activitys.fragment.BaseSelectContactFragment;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.selectmember.adapter.SelectLocalContactsAdapter;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.PermissionUtil;

/**
 * 会议新增参会人员:手机联系人界面
 */
public class SelectLocalContactsFragment extends BaseSelectContactFragment
{
	/*************UI********************/
	View viewfrag;
	ListView lv;
	QuickAlphabeticBar bar;
	TextView fast_position;
	
	/*************数据********************/
	SelectLocalContactsAdapter adapter = null;
	
	
	/**
	 * Takes the selection set at construction; the public no-argument constructor is the one
	 * Android can use to recreate the fragment, and then the set comes through
	 * setAdapterSelectSet.
	 */
	@SuppressLint("ValidFragment")
	public SelectLocalContactsFragment(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		this();
		this.mSelectSet = selectSet;
	}
	
	/**
	 * 设置适配器数据集
	 * 
	 * @param selectSet 适配器数据集
	 */
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		mSelectSet = selectSet;
		
		// The adapter is null until the cache has data, and setAdapter then passes mSelectSet
		// itself.
		if(adapter != null)
		{
			adapter.setAdapterSelectSet(mSelectSet);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		viewfrag = inflater.inflate(R.layout.tm_include_localcontacts, container, false);

		// Views must be found before initData, which may call setAdapter and use lv and bar at
		// once.
		this.initComponent(viewfrag);
		initEvent();
		// If the cache is neither loading nor finished and permission is refused, initData shows
		// nothing and starts no load.
		initData();
		return viewfrag;
	}

	/****************组件(Ui组件)初始化****************/	
	@Override
	protected void initComponent(View view)
	{
		super.initComponent(view);
		
		//手机联系人条目
		lv = (ListView) viewfrag.findViewById(R.id.fragLocalcontacts_lv);
		//快速查询条
		bar = (QuickAlphabeticBar) viewfrag.findViewById(R.id.fast_scroller);
		//显示当前浏览位置
		fast_position = (TextView) viewfrag.findViewById(R.id.fast_position);
	}
	
	
	/****************数据初始化****************/	
	public void initData()
	{
    	//初始化数据
	    if (LocalAllContactsCache.getInstance().isLoadingData)
		{
			//显示进度条
    		ViewChooseTool.showOneView(viewfrag, 0, null);
			
		}else if (LocalAllContactsCache.getInstance().isLoadFinish) {
			//如果完成了，直接显示
			setAdapter();
		}else if (!LocalAllContactsCache.getInstance().isLoadingData && PermissionUtil.checkContactPermission(getActivity(), true)) {
			
			//页面没在数据状态，去初始化
			LocalAllContactsCache.getInstance().startLoadData();
			
			//显示进度条
    		ViewChooseTool.showOneView(viewfrag, 0, null);
		}
	}
	
	@Override
	public void initEvent()
	{
		super.initEvent();
		
	}

	private void setAdapter()
	{
		// setAdapter can run from an event after the fragment has detached, so it does nothing
		// without an activity.
		if(getActivity() != null)
		{
    		// Every call builds a new adapter over the cache's current list, which is how a
    		// contact change reaches the screen.
    		adapter = new SelectLocalContactsAdapter(getActivity(), LocalAllContactsCache.allContactSplits,bar);
    		adapter.setAdapterSelectSet(mSelectSet);
			
			lv.setAdapter(adapter);
			// The letter bar gets the position label and the list so a letter can move the list;
			// it is made visible only here.
			bar.initFastposition(fast_position);
			bar.setListView(lv); 
			bar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 通讯录改变
	 * @param type
	 */
	public void onEventMainThread(EventConstant.EventPhoneDB type)
	{
		// Other phone database events are ignored.
		if (type == EventConstant.EventPhoneDB.CONTACT_CHANGE)
		{
			setAdapter();
			// Swaps the progress view shown by initData for the content.
			ViewChooseTool.showOneView(viewfrag, 2, null);
		}
	}
	
	/**
	 * 选中联系人后通知改变选中视图
	 * @param event
	 */
	@Override
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
	{
		// Redraws only the visible fragment so selection marks stay in step.
		if(!this.isHidden() && adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	public SelectLocalContactsFragment()
	{
		
	}
}
