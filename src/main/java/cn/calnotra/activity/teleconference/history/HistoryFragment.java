/*
 * Paged, pull-to-refresh list of past conferences. getPageData asks PageHistoryConfListControl for
 * page currentPage+1. onSuccess advances currentPage, computes totalPage, sets the pull modes, and
 * either replaces or extends the adapter's data. A pull-down cancels the pending request, resets
 * paging and starts again at page 1; a pull-up fetches the next page. startMeeting posts a
 * create-conference request behind a progress layer. Replies are routed by the AJAX_FLAG ids.
 */
package cn.calnotra.activity.teleconference.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceControl;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParse;
import cn.calnotra.activity.teleconference.api.createconference.CreateResultModel;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListControl;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListModel;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListParse;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.cache.PullRefreshTimeCache;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.Contact;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements FooterViewTool.OnMoreClick,PullToRefreshBase.OnRefreshListener2{
	public static final int ADAPTER_TYPE_3 = 3;// 历史会议
	String tag = "HistoryFragment";
	PullToRefreshListView lv;
	View viewFragment;

	PageHistoryConfListControl pageControl;
	PageHistoryConfListModel pageModel;
	PageHistoryConfListParse pageParse;
	
	/**
	 * Response id for page requests, matched against response.getId() in both callbacks.
	 */
	public final int AJAX_FLAG_page = 11;
	HistoryMeetingAdapter adapter3;
	/**
	 * True while a pull-down refresh is pending. It suppresses the first-load view and blocks a
	 * second pull-down.
	 */
	boolean isRefresh =false;
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();
	/**
	 * Number of pages loaded so far; 0 means no page has arrived yet.
	 */
	private int currentPage = 0;// 当前显示page
	private int totalPage = 0;
	private int pageSize = 10;// 默认的page大小
	private List<Contact> list_bean = new ArrayList<Contact>();
	
	CreateConferenceParse createParse;
	CreateConferenceControl createControl;
	CreateResultModel createModel;
	public final int AJAX_FLAG_start = 12;
	/**
	 * Latest page request, kept so a pull-down can cancel it and the error view can send it again.
	 */
	Ajax ajax = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must follow super.onAttach, which sets baseFragmentActivity.
		pageControl =  new PageHistoryConfListControl(baseFragmentActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When the view is recreated the cached view is reused: it is detached from its old parent
		// and initialisation is skipped, so no data is fetched again.
		if (viewFragment != null) {
			ViewGroup parent = (ViewGroup) viewFragment.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		} else {
			viewFragment = inflater.inflate(R.layout.tm_frag_history, container,
					false);
			initView();
			initEvent();
			initData();
		}
		return viewFragment;
	}
	
	@Override
	public void onError(Ajax mAjax, Response response) {
		switch (response.getId()) {
		case AJAX_FLAG_page:
			// Only when no page has loaded is the error view shown with the failed request; later
			// pages keep the list as it is.
			if (currentPage == 0) {
				ViewChooseTool.showOneView(viewFragment, 1, mAjax);
			}
			onRefreshCompleteAndUpdateTime();
			break;
		case AJAX_FLAG_start:
			baseFragmentActivity.getHelper().closeProgressLayer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object obj, Response response) {
		switch (response.getId()) {
		case AJAX_FLAG_page:
			onRefreshCompleteAndUpdateTime();
			if (pageParse.isSuccess()) {
				pageModel = (PageHistoryConfListModel) obj;
				lst_conferenceInfo = pageModel.getConferences();
				// Example: total 25, pageSize 10 gives totalPage 3. After the third page,
				// currentPage 3 >= 3, so only pull-down stays enabled.
				currentPage++;
				int total = pageModel.getTotal();
				totalPage = getTotalPage(pageSize, total);
				if ((currentPage) >= totalPage) {// 没有更多页时只允许下拉刷新
					lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					lv.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Page 1, whether a first load or a refresh, replaces the list; later pages
				// append.
				if (currentPage == 1) {
					isRefresh = false;
					adapter3.setListConferenceInfo(lst_conferenceInfo);
					
				} else {
					adapter3.addListConferenceInfo(lst_conferenceInfo);
				}
			} else {
				// Error code 301 and any code other than 472 return early; the error view appears
				// only when no page has loaded.
				if (pageParse.getErrCode() == 301) {
					if (currentPage == 0) {
						ViewChooseTool.showOneView(viewFragment, 1, ajax);
					}
					return;
				}
				// 472 hides the whole list and shows the no-record text even when pages are
				// already loaded, then falls through to view 2.
				if (pageParse.getErrCode() == 472) {
					//暂无历史会议（或者下一页没有会议了。。。。）
					lv.setVisibility(View.GONE);
					viewFragment.findViewById(R.id.historyFragment_tv_noRecord).setVisibility(View.VISIBLE);
				}else{
					if (currentPage == 0) {
						ViewChooseTool.showOneView(viewFragment, 1, ajax);
					}
					return;
				}
			}
			ViewChooseTool.showOneView(viewFragment, 2, null);
			break;
		case AJAX_FLAG_start:
			// The progress layer is closed on success and error alike. Error code 301 shows no
			// toast; other errors toast the parser's message.
			baseFragmentActivity.getHelper().closeProgressLayer();
			if (createParse.isSuccess()) {
				createModel = (CreateResultModel) obj;
				ToolUtil.toast(getActivity(), "发起会议成功");
			}else{
				if (createParse.getErrCode() == 301) {
					return;
				}
				ToolUtil.toast(getActivity(), createParse.getErrMsg());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 总页次
	 * @param pageSize
	 * @param total
	 * @return
	 */
	private int getTotalPage(int pageSize, int total) {
		// Rounds up and never returns less than 1: total 0 gives 1, 20 gives 2, 25 gives 3.
		// pageSize must be positive once total exceeds it, or the division throws.
		int i_page = 1;
		if (total <= pageSize) {
			i_page = 1;
		} else {
			i_page = total / pageSize;
			int remain_count = total % pageSize;
			if (remain_count > 0) {
				i_page++;
			}
		}
		return i_page;
	}

	@Override
	public void initView() {
		lv = (PullToRefreshListView) viewFragment.findViewById(R.id.historyFragment_lv);
		lv.setOnRefreshListener(this);
	}

	@Override
	public void initData() {
		initDataByAdapterType();
	}
	
	private void initDataByAdapterType() {
		// The adapter gets the inner ListView of the pull-to-refresh wrapper. The initial empty
		// list is set first, and then the first page is requested.
		adapter3 = new HistoryMeetingAdapter(this,true);
		lv.setAdapter(adapter3);
		adapter3.setListView(lv.getRefreshableView());
		adapter3.setListConferenceInfo(lst_conferenceInfo);
		getPageData();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void getPageData() {
		// Page numbers are 1-based and sent as strings.
		int page = currentPage + 1;
		if (page == 1) {// 首次加载
			// The first-load view is skipped during a pull-down, which shows its own header.
			if (!isRefresh) {
				ViewChooseTool.showOneView(viewFragment, 0, null);
			}
			
		}
		pageParse = new PageHistoryConfListParse();
		ajax = pageControl.getData(page + "", pageSize + "", pageParse,this, this,AJAX_FLAG_page);
	}
	
	public void startMeeting(CreateConferenceParams datas) {
		// Shown here and closed in both callbacks. The control is created on first use and reused
		// after that.
		baseFragmentActivity.getHelper().showProgressLayer();
		createParse = new CreateConferenceParse();
		if (createControl == null) {
			createControl = new CreateConferenceControl(baseFragmentActivity);
		}
		createControl.postData(datas, AJAX_FLAG_start, createParse, this, this);
	}
	
	public List<Contact> getList_beanChecked() {
		return list_bean;
	}

	@Override
	public void refreshListData() {
		if (adapter3 != null) {
			adapter3.notifyDataSetChanged();
		}
	}

	@Override
	public void resetListData() {}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Ignored while a refresh is pending. The in-flight request is cancelled and paging reset,
		// so the new request starts at page 1.
		if (!isRefresh) {
			if (ajax != null) {
				ajax.cancel();
				ajax.abort();
				ajax = null;
			}
			currentPage = 0;
			totalPage = 0;
			isRefresh = true;
			getPageData();
		}
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Only reachable in BOTH mode, which onSuccess sets while pages remain.
		getPageData();
	}
	
	private void onRefreshCompleteAndUpdateTime() {
		lv.onRefreshComplete();
		isRefresh = false;
		// The activity can be null if the reply arrives after the fragment detaches, so the time
		// update is skipped then.
		Activity activity = getActivity();
		if (activity != null) {
			PullRefreshTimeCache.getInstance().setLastUpdateTime(
					activity.getApplicationContext(),
					System.currentTimeMillis(), lv);
		}
	}
}
