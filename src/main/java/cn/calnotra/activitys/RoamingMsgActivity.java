/*
 * Shows the stored roaming message history of one user or one group in a pull-to-refresh list,
 * with a search panel over the same history. Two query helpers share the target and page size but
 * keep their own paging: messageQueryHelper feeds the main list through mListener, and
 * messageQueryContentHelper feeds the search list through mSearchListener. Each pull on the main
 * list records its direction and the top visible row, the callback then adds rows at the head or
 * foot and re-selects that row, and setPageEnableStatus decides which pulls remain allowed.
 * Tapping a search hit stores its messageId, empties the main list and forces a pull-down, which
 * loads the history around that message and puts the screen in SEARCH mode. In that mode the back
 * key and the left button reopen the search panel instead of leaving.
 */
package cn.calnotra.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.adapter.RoamingMessageAdapter;
import cn.calnotra.adapter.RoamingSearchMessageAdapter;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.com.RoamingMessageQueryHelper;
import cn.calnotra.com.RoamingMessageQueryHelper.SearchRoamingMessageListener;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder.ItemListener;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder.StringItem;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.calnotra.view.SearchBarWidgetStyle3.OnSearchListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * <p>漫游消息</p>
 *
 */
public class RoamingMsgActivity extends SimbaHeaderActivity implements View.OnClickListener{
	
	public final String TAG = "RoaminMessageActivity";
	private PullToRefreshListView mListView;
	private RoamingMessageAdapter mAdapter;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyCauseText;
	private ImageView mEmptyImg;

	/**
	 * Keys of the Intent extras read in initData; the caller supplies the type and the id that
	 * matches it.
	 */
	public static final String TYPE = "type"; //类型,0的话为simba用户，1的话为群组
	public static final String SIMBAID = "simbaid"; //类型为0的话所需要传递的simbaID
	public static final String GROUPID = "gid"; //类型为1的话所需要传递的GID
	
	/**
	 * Starts as 1, but initData replaces it with the extra, which defaults to 0 (user) when the
	 * extra is absent.
	 */
	private int mType = 1; // 类型 == 1表示群组
	private int mSimbaid = 0; // 简吧Id 
	private int mGid = 0; // 群组Id 
	
	private final int PAGESIZE = 10; //分页大小
	
	/**
	 * Holds ROAMING or SEARCH and is changed only by setTitleText; SEARCH means the main list was
	 * reloaded around a search hit.
	 */
	private String currentType = "";  //当前显示类型
	/**
	 * Pages the main list and reports each page to mListener.
	 */
	private RoamingMessageQueryHelper messageQueryHelper = new RoamingMessageQueryHelper();
	private final String ROAMING = "ROAMING";
	private final String SEARCH = "SEARCH";
	private static final int PULL_START = 1; //下拉刷新
	private static final int PULL_END = 2; //上拉刷新
	/**
	 * Direction of the pending main-list load, read by mListener to choose between prepending and
	 * appending; 0 until the first pull.
	 */
	private int currentPull = 0;
	/**
	 * Row that was at the top before a load, so the list can be scrolled back to it once new rows
	 * are inserted above it.
	 */
	private RoamingMessageBean currentFirstVisibleBean;
	
	
	
	/**
	 * Same target as messageQueryHelper but holds the search text and its own page state.
	 */
	private RoamingMessageQueryHelper messageQueryContentHelper = new RoamingMessageQueryHelper();
	private RoamingSearchMessageAdapter searchAdapter; //展示结果适配器
	
	
	private LinearLayout ll_search; //搜索部分
	private SearchBarWidgetStyle3 mSearchBar; //搜索组件
	private PullToRefreshListView lv_search_contain; //搜索内容
	private TextView tv_search_empty; //没有搜索结果的文本描述
	private String currentSearch = ""; //当前搜索内容
	/**
	 * -1 means no located message; set by searchItemClick and used once by the next pull-down.
	 */
	private int messageId = -1; //当前定位的消息Id
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roamingmessage);
		// Helpers must be initialised before initEvent, whose setRefreshing starts the first
		// query, and views must exist before listeners are attached.
		initData(getIntent());
		initComponent();
		initEvent();
		setTitleText(ROAMING);
	}
	
	
	
	
	protected void initData(Intent intent) {
		if(intent != null){
			// A missing type extra reads as 0, so the target is treated as a user.
			mType = intent.getIntExtra(TYPE, 0);
			mSimbaid = intent.getIntExtra(SIMBAID, 0);
			mGid = intent.getIntExtra(GROUPID, 0);
			if(mSimbaid == 0 && mGid == 0){
				onBackPressed();
			}
			
			// Only type 0 uses the user id; any other value selects the group id. Both helpers get
			// the same target and page size, each with its own listener.
			if(mType == 0){
				messageQueryHelper.initUser(mSimbaid, "", PAGESIZE, mListener);	
				messageQueryContentHelper.initUser(mSimbaid, "", PAGESIZE, mSearchListener);
			}else{
				messageQueryHelper.initGroupid(mGid, "", PAGESIZE, mListener);
				messageQueryContentHelper.initGroupid(mGid, "", PAGESIZE, mSearchListener);
			}
		}
	}
	
	
	
	
	@Override
	protected void initComponent() {
		
		super.initComponent();
		
		mListView = (PullToRefreshListView) findViewById(R.id.roamingmessage_list);
		mListView.getRefreshableView().setCacheColorHint(0x00000000);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setSelector(R.drawable.selector);
		mListView.getRefreshableView().setDividerHeight(0);
		// Starting in PULL_FROM_START lets the setRefreshing in initEvent run the first load
		// through onPullDownToRefresh.
		mListView.setMode(Mode.PULL_FROM_START);
		mAdapter = new RoamingMessageAdapter(RoamingMsgActivity.this);
		mListView.setAdapter(mAdapter);
		mEmptyLayout = (LinearLayout) findViewById(R.id.roamingmessage_layout_empty);
		mEmptyCauseText = (TextView) findViewById(R.id.roamingmessage_text_empty_cause);
		mEmptyImg = (ImageView) findViewById(R.id.roamingmessage_img_empty);
		
		
		mTitleText.setText(R.string.roamingmessage);
		// The right header button opens the search panel through onRightBtnClick.
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("搜索");
		
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search); //搜索容器
		lv_search_contain = (PullToRefreshListView)findViewById(R.id.search_listview); //搜索结果展示
		lv_search_contain.getRefreshableView().setCacheColorHint(0x00000000);
		lv_search_contain.getRefreshableView().setDivider(null);
		lv_search_contain.getRefreshableView().setSelector(R.drawable.selector);
		lv_search_contain.getRefreshableView().setDividerHeight(0);
		lv_search_contain.setMode(Mode.PULL_FROM_START);
		searchAdapter = new RoamingSearchMessageAdapter(RoamingMsgActivity.this);
		lv_search_contain.setAdapter(searchAdapter);
		tv_search_empty = (TextView) findViewById(R.id.search_text_emptyresult); //空结果
		mSearchBar = (SearchBarWidgetStyle3) findViewById(R.id.search_bar); //搜索按钮
		mSearchBar.setSearchBarState(2);
		mSearchBar.setToggleCancelBtnStatusEnable(true);
		mSearchBar.setEditHit("搜索:漫游记录");
	}

	
	
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// The listener is attached before setRefreshing, because that call fires
		// onPullDownToRefresh for the initial load.
		mListView.setOnRefreshListener(roamRefreashListener);
		//初始化加载
		mListView.setRefreshing();
		
		
		lv_search_contain.setOnRefreshListener(roamSearchRefreashListener); //分页搜索事件
		
		// Tapping the empty area of the search panel cancels the search bar and hides the
		// keyboard.
		findViewById(R.id.search_layout_empty).setOnClickListener(this);
		mSearchBar.setOnSearchListener2(searchClickListener); //搜索事件
		
		lv_search_contain.setOnItemClickListener(searchItemClick); //搜索结果条目点击
	}
	
	
	
	
	
	
	//设置分页
	protected void setPageEnableStatus() {
		Mode newMode = Mode.DISABLED;
		RoamingMessageBean bottomItem = null;
		RoamingMessageBean headerItem = null;
		boolean canPre = false;
		boolean canAfter = false;
		// An empty adapter leaves both ends null, which enables only pull-down so the user can
		// retry.
		if(mAdapter.getCount() == 0){
			headerItem = null;
		}else{
			headerItem = mAdapter.getItem(0);
		}
		
		if(mAdapter.getCount() == 0){
			bottomItem = null;
		}else{
			bottomItem = mAdapter.getItem(mAdapter.getCount()-1);
		}
		
		// Pull-up is allowed while the helper says the bottom row's page is not the last, e.g.
		// rows from pages 1–2 of 5.
		if(bottomItem != null && !messageQueryHelper.isLastPage(bottomItem.currentPage)){ 
			newMode = Mode.PULL_FROM_END;
			canAfter = true;
		}
		
		// Pull-down is allowed while the top row's page is not the first; this overrides the mode
		// set above. With rows from pages 3–5 of 5, only pull-down is enabled.
		if(headerItem == null || !messageQueryHelper.isFirstPage(headerItem.currentPage)){
			newMode = Mode.PULL_FROM_START;
			canPre = true;
		}
		
		// When both directions are open, e.g. rows from pages 2–3 of 5, the list allows pulls from
		// both ends.
		if(canPre && canAfter){
			newMode = Mode.BOTH;
		}
		
		mListView.setMode(newMode);
	}	
	
	
	
	
	
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////搜索方法
	////////////////////////////////////////////////////////////////////////////////////
	//显示搜索布局
	private boolean ShowSearchLayout(){
		// Returns true only when the panel was not visible before; the bar state is reset each
		// time the panel is shown.
		boolean flag = false;
        if(ll_search.getVisibility()!=View.VISIBLE){
                ll_search.setVisibility(View.VISIBLE); //显示搜索布局
                mSearchBar.setSearchBarState(2);
                flag = true;
        }
        return flag;
	}
	
	
	
	
	
	
	//隐藏搜索布局
	private boolean HideSearchLayout(){
		// Returns true only when the panel was not already GONE.
		boolean flag = false;
		if(ll_search.getVisibility() != View.GONE){
			ll_search.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}
	
	
	
	@Override
	protected void onRightBtnClick() {
		System.out.println("点击了右键");
		ShowSearchLayout();
	}
	
	@Override
	protected void onLeftBtnClick() {
		// In SEARCH mode the left button reopens the search panel and restores the normal title,
		// keeping the located rows in the main list.
		if(currentType.equals(SEARCH)){
			ShowSearchLayout();
			setTitleText(ROAMING);
		}else{
			super.onLeftBtnClick();
		}
	}
	/**
	 * 设置当前标题
	 * @param type
	 */
	public void setTitleText(String type){
		// Any other string leaves both the title and currentType unchanged.
		if(type.equals(ROAMING)){
			mTitleText.setText("漫游消息");
			currentType = ROAMING;
		}else if(type.equals(SEARCH)){
			mTitleText.setText("搜索漫游消息");
			currentType = SEARCH;
		}
	}
	////////////////////////////////////////////搜索方法结束
	
	
	
	
	
	
	
	
	//下拉刷新事件
	private OnRefreshListener2<ListView> roamRefreashListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			currentPull = PULL_START;
			
			ListView lv = refreshView.getRefreshableView();
			int firstVisibleItemIndex = lv.getFirstVisiblePosition();
			// Saved before the query so mListener can re-select this row after rows are prepended.
			currentFirstVisibleBean = mAdapter.getItem(firstVisibleItemIndex);
			
			// A located message takes priority and is cleared so that later pulls page normally.
			// Otherwise go back one page when past page 1, or start over from the beginning.
			if(messageId != -1){  //针对漫游记录中搜索到的消息
				messageQueryHelper.queryId(messageId);
				messageId = -1;
			}else if(messageQueryHelper.getCurrentPage() > 1){
				messageQueryHelper.toPrePage();
			}else{
				messageQueryHelper.startSearch();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			currentPull = PULL_END;
			
			// Any exception while reading the row is swallowed, which keeps the bean from the
			// previous pull; the next page is requested regardless.
			try{
				ListView lv = refreshView.getRefreshableView();
				int firstVisibleItemIndex = lv.getFirstVisiblePosition();
				currentFirstVisibleBean = mAdapter.getItem(firstVisibleItemIndex + 1);	

			}catch(Exception e){}
			
			messageQueryHelper.toNextPage();
		}
	};
	
	
	
	
	
	
	
	// 请求数据回调接口
	private SearchRoamingMessageListener mListener = new SearchRoamingMessageListener() {
		
		@Override
		public void startSearch() {
		}
		
		@Override
		public void searchSuccee(ArrayList<RoamingMessageBean> list) {
			System.out.println("RoaminMessageActivity: 搜索成功");
			
			if(list != null && !list.isEmpty()){
				// Pull-down results go before the existing rows and pull-up results after them.
				if(currentPull == PULL_START){
					mAdapter.addHeadList(list);
				}else if(currentPull == PULL_END){
					mAdapter.addFootList(list);
				}
				
				mAdapter.notifyDataSetChanged();
				
				// Keeps the view steady: if 10 rows are prepended and the saved row was at index
				// 0, it is now at index 10 and becomes the selection.
				int index = mAdapter.getIndex(currentFirstVisibleBean); //item所在的索引
				mListView.getRefreshableView().setSelection(index);
			}
			// Runs even for an empty page, so the refresh indicator stops and the pull modes are
			// recomputed from the current first and last rows.
			dataComplete(true, null);
			
			setPageEnableStatus();
		}
		
		@Override
		public void searchFailure(int code, String describe) {
			// A failure keeps the rows already loaded; the empty layout appears only if nothing
			// has loaded.
			dataComplete(false, describe);
			setPageEnableStatus();
		}
	};
	
	
	
	
	
	/**
	 * The empty layout is shown only when the helper reports no pages and no rows are loaded (the
	 * page count is not read again after a message is located). A missing network is
	 * checked first and overrides any server message. On success with no pages, only the image is
	 * changed.
	 */
	private void dataComplete(boolean isSuccess, String describe){
		//当无数据时，需要进行操作
		if(messageQueryHelper.getTotalPage() > 0 || mAdapter.getCount() > 0){
			mEmptyLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			mEmptyLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			if(!NetWorkUtils.isAvailable(RoamingMsgActivity.this)){
				mEmptyImg.setImageResource(R.drawable.tm_i_icon_error);
				findViewById(R.id.roamingmessage_text_empty_title).setVisibility(View.GONE);
				mEmptyCauseText.setText("暂无网络连接");
			}else{
				mEmptyImg.setImageResource(R.drawable.icon_empty_record);
				if(!isSuccess){
					findViewById(R.id.roamingmessage_text_empty_title).setVisibility(View.VISIBLE);
					if(!TextUtil.isEmpty(describe)){
						mEmptyCauseText.setText(describe);
					}else{
						// Falls back to a fixed failure message when the server gave no
						// description.
						mEmptyCauseText.setText(R.string.roaming_message_for_failure);
					}
				}
			}
		}
		
		//刷新完成后，通知停止
		mListView.onRefreshComplete();
		
	}
	
	
	
	
	
	@Override
	public void onClick(View arg0) {
		// Only the empty area of the search panel is handled here.
		switch (arg0.getId()) {
		case R.id.search_layout_empty:
			//点击外层空白，默认将当前搜索栏恢复，并且隐藏键盘
			mSearchBar.cancel();
			mSearchBar.hideInputStatus();
			break;
		}
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an active search bar and panel. In SEARCH mode it reopens the panel,
		// and only otherwise does the default back behaviour run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSearchBar.isSearching()){
				HideSearchLayout();
				setTitleText(ROAMING);
				return true;
			}else if(currentType.equals(SEARCH)){
				ShowSearchLayout();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Builds an action dialog titled with the sender's name; a null message shows nothing. Type 0
	 * (text) offers copy and forward, type 1 (image) offers forward, and other types get a dialog
	 * with no items.
	 */
	public void displayFunDialog(final RoamingMessageBean msg){
		if(msg != null){
			StringArrayDailogBuilder mDialog = new StringArrayDailogBuilder(this);
			mDialog.withTitle(msg.mSendName);
			mDialog.isCancelable(true);
			mDialog.isCancelableOnTouchOutside(true);
			switch (msg.msgType) {
			case 0: //文本
				mDialog.withItems(new StringItem("复制", new ItemListener() {
					@Override
					public void onClick() {
						 ClipboardManager cmb = (ClipboardManager) RoamingMsgActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
	                     // Copies the content after passing it through the smiley filter, not the
	                     // raw stored text.
	                     cmb.setText(Smileyhelper.getInstance().filterSmileyText(msg.mContent));
	                     ToastUtils.display(RoamingMsgActivity.this, "复制成功");
					}
				}));
				mDialog.withItems(new StringItem("转发", new ItemListener() {
					@Override
					public void onClick() {
						 Intent intent = new Intent();
						 intent.setClass(RoamingMsgActivity.this, ForwardActivity.class);
						 intent.setType("text");
						 intent.putExtra("msg", msg.mContent);
						 startActivity(intent);
					}
				}));
				break;
			case 1: //图片
				mDialog.withItems(new StringItem("转发", new ItemListener() {
					@Override
					public void onClick() {
						 Intent intent = new Intent();
						 intent.setClass(RoamingMsgActivity.this, ForwardActivity.class);
						 intent.setType("image");
						 intent.putExtra("msg", msg.mContent);
						 startActivity(intent);
					}
				}));
				// 当图片已经下载好，需要进行显示保存功能
				File file = ImageLoader.getInstance().getDiskCache().get(msg.mContent);
				if(file != null && file.exists()){
					mDialog.withItems(new StringItem("保存", new ItemListener() {
						@Override
						public void onClick() {
							if(msg.mContent != null){
								// The cache entry is looked up again on click, since it may no
								// longer be there.
								File file = ImageLoader.getInstance().getDiskCache().get(msg.mContent);
								// 判断是否是本地文件，如果是，直接copy
								if (file != null && file.exists()) {
									try {
										// The file name is taken from the last "/" onward; content
										// without a slash gets the current time in milliseconds
										// plus ".png".
										int index = msg.mContent.lastIndexOf("/");
										String name = System.currentTimeMillis() + ".png";
										if(index != -1){
											name = msg.mContent.substring(index);
										}
										// Removes .nomedia from the image folder, because
										// Android's media scanner skips folders that contain it;
										// scanMediaFile then makes the copy visible to gallery
										// apps.
										File nomediaFile = new File(FileHelper.getCurrentUserFilePath("image"), ".nomedia");
										if(nomediaFile != null && nomediaFile.exists()){
											nomediaFile.delete();
										}
										File newFile = new File(FileHelper.getCurrentUserFilePath("image"), name);
										FileUtils.copyFile(
												file,
												newFile);
										ToastUtils.display(RoamingMsgActivity.this, "图片保存成功:" + newFile.getPath());
										FileUtils.scanMediaFile(newFile);
									} catch (IOException e) {
										e.printStackTrace();
										ToastUtils.display(RoamingMsgActivity.this, "图片保存失败");
										return;
									}
								}
							}
						}
					}));
				}
				break;
			default:
				break;
			}
			mDialog.show();
		}
	}
	
	
	//点击搜索结果的搜索栏
	private AdapterView.OnItemClickListener searchItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HideSearchLayout();
			// Reads through the parent's adapter, so the position is resolved by the adapter the
			// list actually uses.
			RoamingMessageBean currentBean = (RoamingMessageBean) parent.getAdapter().getItem(position);
			messageId = currentBean.messageId;
			//清空当前列表，然后从定位的消息重新加载
			mAdapter.clearData();
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.setRefreshing();
			
			setTitleText(SEARCH);
		}
	};
	
	
	
	
	
	//搜索事件监听
	private OnSearchListener searchClickListener = new OnSearchListener() {
		
		@Override
		public void onSearchChange(String search) {
 			 System.out.println("搜索 ： " + search);
 			 
 			// Ignores null or unchanged text. currentSearch keeps the raw text and the helper gets
 			// the trimmed text, so "hi " after " hi" starts a new search for "hi".
 			if(search != null && !currentSearch.equals(search)){
	 			currentSearch = search;
	 			
	 			String s1 = search.trim();
	 			if(s1.length() > 0){
	 				// Clears the previous results before the refresh below, which runs
	 				// roamSearchRefreashListener's pull-down and starts the query.
	 				searchReset();
		 			showListView_Search();
		 			messageQueryContentHelper.setSearchContent(s1);//这里出传递trim的
		 			lv_search_contain.setRefreshing();
	 			}else{
	 				// Whitespace-only text hides both the result list and the empty-result text.
	 				showHalfTranslate_Search();
	 			}
	 			 
 			}
		}
		
		@Override
		public void onSearchCancel() {
			
			// Clearing currentSearch lets the same text start a search again later.
			currentSearch = "";
			searchAdapter.clearData();
			HideSearchLayout();
			
		}
		
		@Override
		public void prepareSearch() {
			// Shows the earlier results again if there are any when the bar is reopened.
			if (searchAdapter.getCount() > 0)
            {
                showListView_Search();
            }
            else
            {
            	showHalfTranslate_Search();
            }
		}
	};
	
	
	
	private void showListView_Search(){
		lv_search_contain.setVisibility(View.VISIBLE);
		tv_search_empty.setVisibility(View.GONE);
	}
	
	
	/**
	 * Neither the list nor the empty-result text is visible.
	 */
	private void showHalfTranslate_Search(){
		lv_search_contain.setVisibility(View.GONE);
		tv_search_empty.setVisibility(View.GONE);
	}
	private void showEmptyResult_Search(){
		lv_search_contain.setVisibility(View.GONE);
		tv_search_empty.setVisibility(View.VISIBLE);
	}
	
	
	//搜索重置
	private void searchReset(){
		
		messageQueryContentHelper.reset();
		// The listener is attached again right after reset, before the next query runs.
		messageQueryContentHelper.setmSearchListener(mSearchListener);
		searchAdapter.clearData();
		searchAdapter.notifyDataSetChanged();
		lv_search_contain.onRefreshComplete();
		lv_search_contain.setMode(Mode.PULL_FROM_START);
	}
	
	
	
	//搜索结果分页刷新
	private OnRefreshListener2<ListView> roamSearchRefreashListener = new OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts the search; searchReset sets this mode before each new query.
			messageQueryContentHelper.startSearch();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			ListView lv = refreshView.getRefreshableView();
			int firstVisibleItemIndex = lv.getFirstVisiblePosition();
			currentFirstVisibleBean_Search = (RoamingMessageBean) refreshView.getRefreshableView().getAdapter().getItem(firstVisibleItemIndex);
			
			// Pull-up moves with toPrePage, and setSearchPageEnableStatus allows it only while the
			// bottom row's page is not the first.
			messageQueryContentHelper.toPrePage();
		}
	};
	
	//搜索结果处理类
	private SearchRoamingMessageListener mSearchListener = new SearchRoamingMessageListener() {
		
		@Override
		public void startSearch() {
			
		}
		
		@Override
		public void searchSuccee(ArrayList<RoamingMessageBean> list) {
			//时间排序
			Collections.sort(list,new ComparatorRoamSearch());
			dataComplete_Search(true, null);
			
			if(list != null && !list.isEmpty()){
				searchAdapter.addFootList(list);
				// Passes the raw, untrimmed text to the adapter.
				searchAdapter.setSearchContent(currentSearch);
				searchAdapter.notifyDataSetChanged();
				int index = searchAdapter.getIndex(currentFirstVisibleBean_Search); //item所在的索引
				// Selects the row after the saved top row, e.g. a saved row at index 3 gives
				// setSelection(4).
				lv_search_contain.getRefreshableView().setSelection(index+1);
			}
			
			setSearchPageEnableStatus();
		}
		
		@Override
		public void searchFailure(int code, String describe) {
			dataComplete_Search(false, describe);
			setSearchPageEnableStatus();
		}
	};
	
	
	/**
	 * Top visible search row saved on pull-up and read when the next page arrives.
	 */
	private RoamingMessageBean currentFirstVisibleBean_Search;
	
	
	
	private void dataComplete_Search(boolean isSuccess, String describe){
		// Empty-result text is chosen from the helper's page count, not from the rows in the
		// adapter.
		if(messageQueryContentHelper.getTotalPage() <= 0){
			showEmptyResult_Search();
		}else{
			showListView_Search();
		}
		
		lv_search_contain.onRefreshComplete();
		
	}
	
	
	
	public class ComparatorRoamSearch implements Comparator<RoamingMessageBean>{

		@Override
		public int compare(RoamingMessageBean beanPre, RoamingMessageBean beanNext) {
			// Sorts in descending order of mTime: times 200 and 100 give -1, so 200 comes first;
			// equal times keep their relative order.
			if (beanPre.mTime > beanNext.mTime) { 
			  return -1; 
			} else if (beanPre.mTime < beanNext.mTime) {
			  return 1; 
			} else { 
			  return 0; 
			} 
		}
		
		
	}
	
	
	
	//设置分页
	protected void setSearchPageEnableStatus() {
		// Only pull-up or no pull is possible here; pull-down is not re-enabled after a page
		// loads.
		Mode newMode = Mode.DISABLED;
		RoamingMessageBean bottomItem = null;
		if(searchAdapter.getCount() == 0){
			bottomItem = null;
		}else{
			bottomItem = searchAdapter.getItem(searchAdapter.getCount()-1);
		}
		
		if(bottomItem != null && !messageQueryContentHelper.isFirstPage(bottomItem.currentPage)){
			newMode = Mode.PULL_FROM_END;
		}
		lv_search_contain.setMode(newMode);
	}
	
	
}
