/*
 * Shows a paged, pull-to-refresh list of past conferences from which members can be picked, with
 * picks recorded in a shared selection set. onCreateView finds the list, builds the adapter and
 * requests page one. getPageData asks pageControl for page currentPage+1, and the reply comes back
 * to onSuccess or onError under AJAX_FLAG_page. Each successful page advances currentPage,
 * recomputes totalPage and sets the list to pull-down only or to both directions. Pull-down resets
 * the counters and drops any pending request so the next page replaces the list, while pull-up
 * appends the next page.
 */
package cn.calnotra.selectmember.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListControl;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListModel;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListParse;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.activity.teleconference.history.FooterViewTool;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.cache.PullRefreshTimeCache;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.selectmember.adapter.SelectHistoryMemberAdapter;
import cn.calnotra.util.AdapterSelectSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人：历史记录联系人界面
 */
public class SelectHistoryMemberFragment extends BaseFragment implements FooterViewTool.OnMoreClick, PullToRefreshBase.OnRefreshListener2
{
	/*************Fragment UI*************/
	View viewFragment;
	/**
	 * Found in initView; it must exist before initDataByAdapterType attaches the adapter to it.
	 */
	PullToRefreshListView lv;
	/**
	 * Null until onCreateView builds it, so setAdapterSelectSet, refreshListData and the event
	 * handler check it first.
	 */
	SelectHistoryMemberAdapter adapter;
	/**
	 * May be set before the view exists; initDataByAdapterType then hands it to the new adapter.
	 */
	private AdapterSelectSet<SelectMemberItem> mSelectSet;
	
	
	/*************普通数据*************/
	PageHistoryConfListControl pageControl;
	/**
	 * Holds the most recent successful page reply and is replaced on each success.
	 */
	PageHistoryConfListModel pageModel;
	/**
	 * A new parser is made for every request in getPageData, so isSuccess and getErrCode in
	 * onSuccess describe the latest reply.
	 */
	PageHistoryConfListParse pageParse;
	/**
	 * Request id compared with response.getId() in both callbacks; replies with other ids are
	 * ignored.
	 */
	public final int AJAX_FLAG_page = 11;
	/**
	 * True while a pull-down is in progress; a second pull-down is ignored, and the full-screen
	 * progress view is not shown for it.
	 */
	boolean isRefresh = false;
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();			//当前页的历史记录
	
	
	/**
	 * Number of pages loaded since creation or the last pull-down; at 0 a failure shows the error
	 * view because nothing is on screen yet.
	 */
	private int currentPage = 0;																//当前页
	private int totalPage = 0; 																		//总页数
	/**
	 * Sent with every request and used to turn the server's total into totalPage.
	 */
	private int pageSize = 10; 																		//每页显示的条数
	/**
	 * Kept so a pull-down can cancel the request still in flight.
	 */
	Ajax ajax = null;
	
	
	/**
	 * 设置适配器数据集
	 * 
	 * @param selectSet 适配器数据集
	 */
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet)
	{
		mSelectSet = selectSet;
		
		// Before onCreateView the adapter does not exist yet; initDataByAdapterType passes
		// mSelectSet to it when it is built.
		if(adapter != null)
		{
			adapter.setAdapterSelectSet(mSelectSet);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Made on attach so it is ready when onCreateView sends the first request.
		pageControl = new PageHistoryConfListControl(baseFragmentActivity);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initView must run before initData, because initData attaches the adapter to the list
		// that initView looks up and then sends the first request.
		viewFragment = inflater.inflate(R.layout.tm_frag_history, container, false);
		
		/****初始化UI组件 + 初始化控件事件****/
		this.initView();
		this.initEvent();
		
		/* 1：更新历史记录 */
		this.initData();
		
		
		return viewFragment;
	}
	
	@Override
	public void onError(Ajax ajax, Response response)
	{
		switch (response.getId())
		{
			// After a failed page request the error view is shown only if no page is loaded;
			// loaded items stay and only the refresh spinner stops.
			case AJAX_FLAG_page:
				//除去刷下
				if (currentPage==0)
				{
					//展示错误码
					ViewChooseTool.showOneView(viewFragment, 1, ajax);
				}
				
				onRefreshCompleteAndUpdateTime();
				break;	
		}
	}
	
	/**
	 * 加载
	 */
	@Override
	public void onSuccess(Object result, Response response)
	{
		switch (response.getId())
		{
			case AJAX_FLAG_page:
				// The spinner stops and isRefresh clears before parsing, whatever the result.
				onRefreshCompleteAndUpdateTime();
				
				//解析数据
				if (pageParse.isSuccess())
				{
					// Example: total 25 with pageSize 10 gives totalPage 3; after the third
					// success currentPage is 3, so only pull-down is allowed.
					pageModel = (PageHistoryConfListModel) result;
					/**每页历史记录集合*/
					lst_conferenceInfo =  pageModel.getConferences();
					
					// 当前页+1
					currentPage++;
					
					/*****总记录数******/
					int total = pageModel.getTotal();
					
					//设置总页数
					totalPage = getTotalPage(pageSize, total);
					
					
					//已到最后一页时只允许下拉刷新
					if (currentPage>=totalPage)
					{
						//指定刷新方案
						lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else {
						//指定刷新方案
						lv.setMode(PullToRefreshBase.Mode.BOTH);
					}
					
					//当前页，如果下拉刷新
					if (currentPage==1)
					{
						//回归下拉刷新
						isRefresh = false;
					
						// currentPage is 1 only for the first page after creation or a pull-down
						// reset, so the list is replaced; later pages are appended.
						adapter.setListConferenceInfo(lst_conferenceInfo);
						
						
					}else {
						//添加到集合
						adapter.addListConferenceInfo(lst_conferenceInfo);
					}
					
					
				}else {
					// Code 301 and any code other than 472 show the error view only when nothing
					// is loaded, and their break skips showing the content block.
					if (pageParse.getErrCode() == 301)
					{
						//除去刷下
						if (currentPage==0)
						{
							//展示错误码
							ViewChooseTool.showOneView(viewFragment, 1, ajax);
						}
						break;
					}else if (pageParse.getErrCode() == 472) {
						// Code 472 hides the list, shows the no-record text and falls through to
						// show the content block.
						lv.setVisibility(View.GONE);
						viewFragment.findViewById(R.id.historyFragment_tv_noRecord).setVisibility(View.VISIBLE);
					}else {
						//除去刷下
						if (currentPage==0)
						{
							//展示错误码
							ViewChooseTool.showOneView(viewFragment, 1, ajax);
						}
						break;
					}
					
				}
				
				//显示内容块
				ViewChooseTool.showOneView(viewFragment, 2, null);
				
				
				break;
	
		}
	}
	
	
	
	/**
	 * 取得最大页数
	 * 
	 * @param pageSize 每页大小
	 * @param total 记录总数
	 * @return 总页数
	 */
	private int getTotalPage(int pageSize, int total)
	{
		// Ceiling division with a minimum of 1: total 0 or 10 gives 1, and 25 gives 25/10 = 2 plus
		// 1 for the remainder 5, so 3.
		int i_page =0;
		
		//总记录小于每页数目时
		if(total <= pageSize)
		{
			i_page = 1;
		}
		else
		{// 总记录大于每页数目时
		
			i_page = total / pageSize;
			
			// 使用求模运算符判断是否有余数
			int remain_count = total % pageSize;
			
			if (remain_count > 0)
			{
				i_page ++; // 如果有余数总页数加1
			}
			
		}
		
		return i_page;

		
	}

	
	/****************组件(Ui组件)初始化****************/	
	@Override
	public void initView()
	{	
		//加载查询所有的下拉刷新列表view
		lv = (PullToRefreshListView) viewFragment.findViewById(R.id.historyFragment_lv);
		
		//设置刷新滚动的监听器
		lv.setOnRefreshListener(this);

	}

	@Override
	public void initEvent()
	{

	}

	/****************数据初始化****************/	
	@Override
	public void initData()
	{
		//初始化采用哪一种界面样式的适配器
		this.initDataByAdapterType();

	}

	/**
	 * 选中历史成员后通知改变选中视图
	 * @param event
	 */
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
	{
		// Redraws only while the fragment is visible, so selection marks follow the shared set.
		if(event != null && !this.isHidden() && adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化适配器并加载第一页数据
	 */
	private void initDataByAdapterType()
	{
			// The new adapter starts with the current lst_conferenceInfo before page one is
			// requested.
			adapter = new SelectHistoryMemberAdapter(getActivity());
			adapter.setAdapterSelectSet(mSelectSet);
		
			//设置适配器
			lv.setAdapter(adapter);
			//初始化并加载适配器数据
			adapter.setListConferenceInfo(lst_conferenceInfo);
			
			this.getPageData();
	}

	/**********************************************实现FooterViewTool OnMoreClick的相关方法**********************************************/
	@Override
	public void getPageData()
	{
		// Requests the page after the last one loaded; the progress view covers the screen only
		// for a first page that is not part of a pull-down.
		int page = currentPage + 1;
		
		if (page == 1 && !isRefresh)
		{
			//显示进度view
			ViewChooseTool.showOneView(viewFragment, 0, null);
			
		}
		
		// A fresh parser per request keeps one reply's status from leaking into the next.
		pageParse = new PageHistoryConfListParse();
		
		// Page number and size are sent as strings, and this fragment receives both callbacks.
		ajax = pageControl.getData(page+"",pageSize+"",pageParse,this,this,AJAX_FLAG_page);
	}

	@Override
	public void refreshListData()
	{

		// Redraws without reloading and does nothing before the adapter exists.
		if(this.adapter != null)
		{
			this.adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void resetListData()
	{
	}
	
	/*******************************************实现OnRefreshListener2的相关方法***********************************************/


	
	/**下拉刷新的回调方法*/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView)
	{
		//判断是不是处于刷新状态
		if (!isRefresh)
		{
			//取消
			if (ajax!=null)
			{
				// The pending request is stopped and dropped before paging restarts at page one.
				ajax.cancel();
				ajax.abort();
				ajax = null;
			}
			//刷新前，归零
			currentPage = 0;
			totalPage = 0;
			//变成刷新状态
			isRefresh = true;
			
			//然后请求
			this.getPageData();
		}
	}
	
	/**上拉刷新的回调方法*/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView)
	{
		// Pull-up is offered only while currentPage is below totalPage, as set in onSuccess.
		this.getPageData();
	}

	/***下拉或者上拉获取数据回调时，处理*******/
	private void onRefreshCompleteAndUpdateTime()
	{
		// Called from both callbacks, so the spinner stops and a new pull-down is allowed after
		// success or failure.
		lv.onRefreshComplete();
		isRefresh = false;
		
		// The reply can arrive after the fragment has detached, so the update time is stored only
		// while an activity exists.
		Activity context = getActivity();
		if(context != null)
		{
			PullRefreshTimeCache.getInstance().setLastUpdateTime(context.getApplicationContext(), System.currentTimeMillis(), lv);
		}
		
	}
	
}
