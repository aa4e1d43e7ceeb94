/*
 * Shows a pull-to-refresh, paged list of offline files and lets the user download, forward or
 * return the selected ones. Files come from the company source, or from one contact once
 * initDataAndEvent receives a non-empty id. Each constructor inflates the layout, binds views,
 * posts the first load and wires listeners; that load runs refreshData, whose request reports back
 * through onSuccess or onError on this object. onSuccess appends each page to mlist_offlineFiles,
 * records the current and total page counts and switches between the list and the no-data panel.
 * Selection changes flow through setBtnStatus, which enables the actions, updates the count label
 * and notifies fileOperationListener.
 */
package cn.calnotra.activitys.offlinefile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.cache.PullRefreshTimeCache;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.SimpleFileLoadStatusListener;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesBean;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileControl;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileParser;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileResponeModel;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileControl;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileParser;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 云盘布局，即离线文件布局
 */
public class CloudLayout extends FrameLayout implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, OnSuccessListener, OnErrorListener{

    protected ViewGroup mSendFileLayout; 
    
    protected PullToRefreshListView mOfflinefilesLayout;
    protected LinearLayout mNodataLayout;
    
    protected LinearLayout mOperatorLayout; //操作面板 + 界面状态改变 
    protected View mDownLoadLayout,mTranSpondLayout; //下载 转发布局 + 界面状态改变
   
    protected TextView mSelectedNumText,mSendFilesBtn,mDownLoadText,mTranSpondText;
    protected View lineView;
    
    protected OfflineFileAdapter mAdapter = null;
    protected List<ImOfflineFilesBean> mlist_offlineFiles = new ArrayList<ImOfflineFilesBean>(); //所有文件列表
    
    //公共变量 
    protected Context mContext;
    /**
     * Index of the last page received; -1 means nothing is loaded yet, so the next request asks
     * for page 0 and a failure shows the error panel instead of keeping a list.
     */
    int mCurrentPage = -1;
    /**
     * Page count reported by the last response; compared with mCurrentPage to decide whether
     * pull-up paging is offered.
     */
    int totalPage = 0;
    /**
     * Display mode passed to the adapter; mode 2 aborts any running request in setEditModle, and
     * mode 3 keeps showPanel from toggling the operator and no-data panels.
     */
    protected int mCurrentMode = 2;
    /**
     * Chooses the contact source over the company source for every request and every response
     * cast; set only by initDataAndEvent and never cleared.
     */
    boolean isFriendOfflineFiles = false;
    
    //动态请求
    CompanyOffLineFileControl offlineFileControl;
    CompanyOffLineFileParser parser;
    CompanyOffLineFileResponeModel offlinefileModel;
    
    FriendOffLineFileControl friendOffLineFileControl;//联系人离线文件Control 
    FriendOffLineFileParser friendOffLineFileParser;; //联系人离线文件Parser
    FriendOffLineFileResponeModel friendOffLineFileModel;//联系人离线文件Model
    
    /**
     * Contact id sent with contact-source requests.
     */
    String simba = "";
    
    /**
     * Request in flight, kept so setEditModle(2) can abort it; cleared in onSuccess.
     */
    Ajax ajax = null;
    
    /**
     * Loading dialog created for the first load; dismissDialog closes it after either callback.
     */
    protected Dialog pDialog = null;
    
    protected ActivityProxy mActivityproxy;
    
    FileOperationListener fileOperationListener;
    
    /**
     * Returns 0 for an empty list, 1 when every item is selected and 2 otherwise; e.g. with 5
     * items, 5 selected gives 1, while 0 or 3 selected gives 2.
     */
    public int getSelectStatus(){
    	return mAdapter.getCount() == 0 ? 0 : (mAdapter.getCount() == mAdapter.getSelectedSize() ? 1 : 2); 
    }
    
    public void setFileOperationListener(FileOperationListener fileOperationListener){
    	this.fileOperationListener = fileOperationListener; 
    }
    
    /**
     * Views must be bound before initData and initEvent touch them, and the adapter created in
     * initComponetView is used by both.
     */
    public CloudLayout(Context context,ActivityProxy activityproxy,int modevalue) {
        super(context);
        mContext = context;
        mActivityproxy = activityproxy;
        mCurrentMode = modevalue;
        LayoutInflater.from(mContext).inflate(R.layout.layout_cloud, this,true);
        initComponetView();
        initData();
        initEvent();
    }
    
    /**
     * Used when the layout is inflated from XML; mActivityproxy stays unset here and must be
     * supplied through setmActivityproxy or setActivityProxy before the posted first load runs.
     */
    public CloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 mContext = context;
	        LayoutInflater.from(mContext).inflate(R.layout.layout_cloud, this);
	        initComponetView();
	        initData();
	        initEvent();
	}

	public void setActivityProxy(ActivityProxy activityProxy){
    	mActivityproxy = activityProxy; 
    }
    
    /**
     * 跳转到联系人离线文件
     * @param from
     * @param simba
     */
    public void initDataAndEvent(int from,String simba){
    	// The condition reduces to simba being non-null and non-empty, because from only matters
    	// when simba is null, and then the whole test fails anyway. Example: (0, "") keeps the
    	// company source. Only the flag and id are set; no request is made here.
    	if((from != 0 || simba != null) && simba != null && simba.length() >= 1){
    		this.isFriendOfflineFiles = true; 
    		this.simba = simba; 
    	}
    }
    
    /**
     * 设置当前界面是否显示为编辑，还是退出状态 
     * @param modevalue
     */
    public void setEditModle(int modevalue){
    	//退出编辑模式 终止请求 
    	if(modevalue == 2 && ajax != null)
        {
            // Only mode 2 stops the in-flight request; other modes let it finish and reach
            // onSuccess.
            ajax.abort();
            ajax = null;
        }
    	mAdapter.currentMode = modevalue;
        // The label is reset without a count; setSendFileText restores the count on the next
        // selection change.
        mSelectedNumText.setText("已选:");
        mAdapter.notifyDataSetChanged();
        this.mCurrentMode = modevalue;
    }
    
    /**
     * 设置并展示面板，主要关闭提示面板 
     */
    public void showPanel(){
    	// Mode 3 only brings the list forward and leaves the operator, line and send-file views as
    	// they were.
    	if(mCurrentMode == 3)
    	{
    		showDataUI();
    	}else
    	{
    		//无数据 只显示提示面板
            if(mAdapter.getCount() < 1){
            	 // In other modes an empty adapter hides the list and operator panel and shows the
            	 // plain no-data message.
            	 mOfflinefilesLayout.setVisibility(View.GONE);
                 mOperatorLayout.setVisibility(View.GONE);
                 lineView.setVisibility(View.GONE);
                 mNodataLayout.setVisibility(View.VISIBLE);
                 showNoDataUI(true,"");
            }else
            {
            	 showDataUI();
                 lineView.setVisibility(View.VISIBLE);
                 mOperatorLayout.setVisibility(View.VISIBLE);
                 mSendFileLayout.setVisibility(View.GONE);
            }
    	}
    }
    
    /**
     * Only redraws from the adapter's current data; no request is made.
     */
    public void onRefresh()
    {
        //内部的缓存数据 重新处理下  
        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
   
    /**
     * 初始化事件监听
     */
    protected void initEvent()
    {
        mOfflinefilesLayout.setOnRefreshListener(this);
        mDownLoadLayout.setOnClickListener(this);
        mTranSpondLayout.setOnClickListener(this);
        mSendFilesBtn.setOnClickListener(this);
        
        //点击选中
        mAdapter.setListener(new OfflineFileAdapter.OnCheckClickListener1(){
			// Each checkbox tap goes through toggleFileSelectStatus, which ignores the bean and
			// re-reads the adapter's selection via setBtnStatus.
			@Override
			public void onCheckClick(
					ImOfflineFilesBean offlineFileGetBean) {
				//处理对应选中的值 
				toggleFileSelectStatus(offlineFileGetBean);
			}
        });
        
    }
    /**
     * 更新数据
     */
    public void refreshData()
    {
    	 // Clearing the list and resetting the page to -1 is required: the request then asks for
    	 // page 0, and onSuccess, which appends rather than replaces, starts from an empty list.
    	 mlist_offlineFiles.clear();
    	 mCurrentPage = -1;
         mAdapter.notifyDataSetChanged();
    	if(isFriendOfflineFiles)
    	{
    		getNetFriendOffLineFilePageData(simba,mCurrentPage);
    	}else
    	{
    		getNetCompanyOffLineFileData(mCurrentPage);
    	}
    }
    
    /**
     * 初始化值
     */
    protected void initComponetView()
    {
        mSelectedNumText = (TextView) findViewById(R.id.layoutCloud_tv_selectSize);
        mOfflinefilesLayout = (PullToRefreshListView) findViewById(R.id.layoutCloud_plv);
        mNodataLayout = (LinearLayout)findViewById(R.id.layoutCloud_psv); 
        // The adapter is built over mlist_offlineFiles, which onSuccess later appends to and hands
        // back through resetData.
        mAdapter = new OfflineFileAdapter(mContext,mlist_offlineFiles);
        mOfflinefilesLayout.setAdapter(mAdapter); 
        // Pull-up paging stays off until a response reports more pages.
        mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
        mOfflinefilesLayout.getRefreshableView().setCacheColorHint(0x00000000);
        mOperatorLayout = (LinearLayout) findViewById(R.id.files_layoutoperator);
        mSendFileLayout = (ViewGroup) findViewById(R.id.layoutCloud_bottom_ForSendFile);
        mDownLoadLayout = findViewById(R.id.layoutCloud_layout_download);
        mTranSpondLayout = findViewById(R.id.layoutCloud_layout_transpond);
        mDownLoadText = (TextView)findViewById(R.id.layoutCloud_text_download);//添加文字颜色变化
        mTranSpondText = (TextView)findViewById(R.id.layoutCloud_text_transpond);
        mSendFilesBtn = (TextView)findViewById(R.id.layoutCloud_tv_sendFiles);//send file 
        lineView = findViewById(R.id.line);
        lineView.setVisibility(View.GONE);
        mOperatorLayout.setVisibility(View.GONE);
        mSendFileLayout.setVisibility(View.GONE);
        // fileOperationListener cannot be set yet, so this call only disables the actions and sets
        // the label.
        setBtnStatus();
    }

    /**
     * 初始化数据 开始加载
     */
    protected void initData()
    {
    	showDataUI();
    	if(mCurrentMode != 3)
    	{
    		mSendFileLayout.setVisibility(View.GONE);
            mOperatorLayout.setVisibility(View.GONE);
    	}
    	mNodataLayout.setVisibility(View.GONE);
        // Posting the load instead of calling refreshData directly delays it until the code that
        // created this view returns on the UI thread. That way initDataAndEvent and the proxy
        // setters, called right after inflation, take effect before the first request.
        handler.sendEmptyMessageDelayed(0, 1);
        setBtnStatus();
    }
    
    /**
     * Message 0 starts the first load with a new loading dialog; message 1 ends the pull indicator
     * after a throttled pull-down.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
            case 0:
                //开始加载数据
            	pDialog = new LoadingProgressDialogBuilder(mContext);
                refreshData();
                break;
            case 1:
                //刷新完成
                mOfflinefilesLayout.onRefreshComplete();
                break;
            }
        };
    };
    /**
     * 刷新结束
     */
    public void onRefreshCompleteAndUpdateTime()
    {
        mOfflinefilesLayout.onRefreshComplete();
    }
    
    
    protected void dismissDialog()
    {
        if(pDialog != null)
        {
            pDialog.dismiss();
        }
    }
    
   
    public void onSelectAllFile(){
    	mAdapter.onSelectAll(); 
    	setBtnStatus();
    }
    
    public void setBtnStatus()
    {
    	// Actions are enabled exactly when at least one file is selected.
    	if(mAdapter.getSelectedSize() > 0){
    		mDownLoadLayout.setEnabled(true);
    		mTranSpondLayout.setEnabled(true);
    		mSendFilesBtn.setEnabled(true);
    		mDownLoadText.setEnabled(true);
    		mTranSpondText.setEnabled(true);
    	}else{
    		mDownLoadLayout.setEnabled(false); 
        	mTranSpondLayout.setEnabled(false);
        	mSendFilesBtn.setEnabled(false);
        	mDownLoadText.setEnabled(false);
    		mTranSpondText.setEnabled(false);
    	}
    	setSendFileText();
    	// Every selection change, including clears and select-all, reaches the listener through
    	// here.
    	if(fileOperationListener != null)
    		fileOperationListener.fileSelect();
    }

    /**
     * 选中文件 列表状态改变
     * @param offlinefile
     */
    public void toggleFileSelectStatus(ImOfflineFilesBean offlinefile)
    {
    	setBtnStatus();
    }
    /**
     * 更新已选数量信息
     */
    public void setSendFileText(){
    	// Example: 3 selected gives "已选:3个", while none gives just "已选:".
    	StringBuilder text = new StringBuilder("已选:");
    	if(mAdapter.getSelectedSize() > 0 ){
    		text.append(mAdapter.getSelectedSize()+ "个");
    	}
    	mSelectedNumText.setText(text.toString());
    }
    
    /**
     * 清除全部选择 
     */
    public void clearAllSelectFile()
    {
    	mAdapter.clearSelected();
    	setBtnStatus();
    }
    
    @Override
    public void onClick(View v)
    {
        ImOfflineFilesBean[] array;
        int num = 0;
        switch(v.getId())
        {
        case R.id.layoutCloud_layout_download:
        	// Nothing happens when no file is selected.
        	if(mAdapter.getSelectedSize() >= 1){
        		array = mAdapter.getSelectList();
                for(final ImOfflineFilesBean offlineFile : array)
                {
                    num ++;
                    // The loader reports each file's status, and loadFile is only called when it
                    // reports the file as not started, so started or finished files are not queued
                    // again.
                    FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.getFilePath(), offlineFile.getFileName(),
                            new SimpleFileLoadStatusListener(){
                        @Override
                        public void onUnStart() {
                            FileLoader.getInstance().loadFile(offlineFile.getId(), offlineFile.getFilePath(), offlineFile.getFileName(),offlineFile.getFileSize(),SimbaApplication.offlineOptions);
                        }
                    });
                    // Stops after the 20th file only when more remain: 25 selected queues 20 and
                    // shows the toast, while exactly 20 queues all of them without it.
                    if(num >=20 && num < array.length)
                    {
                        ToastUtils.display(mContext, "限制一次最多只能下载20个文件！");
                        break;
                    }
                }
                // Selection is cleared after queuing, then the buttons and the listener are
                // updated.
                mAdapter.clearSelected();
                mAdapter.notifyDataSetChanged();
                setBtnStatus();
                if(fileOperationListener != null)
                	fileOperationListener.fileDownLoad();
        	}
            break;
        case R.id.layoutCloud_layout_transpond: //转发文件 
        	{
        		  array = mAdapter.getSelectList();
        	        if(array == null || array.length < 1)
        	        {
        	           return;
        	        }
        	        array = mAdapter.getSelectList();
        	        ArrayList<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
        	        // Files with the same path are forwarded once, and skipped duplicates do not
        	        // count toward the limit.
        	        Set<String> sets = new HashSet<String>();
        	        for(ImOfflineFilesBean offlineFile : array)
        	        {
        	        	//过滤相同文件 
        	        	if(!sets.contains(offlineFile.getFilePath())){
        	        		sets.add(offlineFile.getFilePath());
        	        		UploadFileInfo uploadFileInfo = new UploadFileInfo();
            	            uploadFileInfo.fileName = offlineFile.getFileName();
            	            uploadFileInfo.fileUrl = offlineFile.getFilePath();
            	            uploadFileInfo.requestid = offlineFile.getId()+"";
            	            uploadFileInfo.fileid = offlineFile.getId();
            	            list.add(uploadFileInfo);
            	            //分享限制
            	            if(list.size() > 8){
            	            	ToastUtils.display(mContext, "一次最多只能发送8个文件!");
            	            	break;
            	            }
        	        	}
        	        }
        	        // 跳转到转发文件页面
        	        ActivityUtil.toForwardFileActivity(mContext, list);
        	}
        	break;
        case R.id.layoutCloud_tv_sendFiles:
        	{
        		array = mAdapter.getSelectList();
        		if(array == null || array.length < 1)
                {
                   return;
                }
        		array = mAdapter.getSelectList();
        		String[] fileUrls;
        		String[] filenames;
        		String[] requestids;
        		// The arrays always have at least 8 slots; slots past the files taken stay
        		// null.
        		if(array.length > 8){
        			fileUrls = new String[array.length]; 
            		filenames = new String[array.length];
            		requestids = new String[array.length];
        		}else{
        			fileUrls = new String[8]; 
            		filenames = new String[8];
            		requestids = new String[8];
        		}
        		for(ImOfflineFilesBean offlineFile : array)
    	        {
    	            // num both indexes the arrays and counts the files taken; it is still 0 here
    	            // because only one case runs per click.
    	            fileUrls[num] = offlineFile.getFilePath();
    	            filenames[num] = offlineFile.getFileName();
    	            requestids[num] = offlineFile.getId()+"";
    	            num ++;
    	            //分享限制
    	            if(num >= 8 && num < array.length)
    	            {
    	                ToastUtils.display(mContext, "一次最多只能发送8个文件!");
    	                break;
    	            }
    	        }
    	        // Only paths and names are returned; getContext() must be an Activity or the cast
    	        // throws ClassCastException.
    	        ActivityUtil.fileCatalogActivitySetResult((Activity) getContext(), fileUrls,filenames);
        	}
            break;
        }
    }
    
    @Override
    public void onError(Ajax ajax, Response response)
    {
        // A failure with a page already shown leaves the list in place; only a failed first load
        // (page -1) replaces it with the error panel.
        onRefreshCompleteAndUpdateTime();
        //请求失败
        if(mCurrentPage == -1)
        {
            showNoDataUI(false,"获取失败");
        }
        dismissDialog();
    }
    @Override
    public void onSuccess(Object v, Response response)
    {
        // Cleared before setEditModle below, so mode 2 does not abort the request that just
        // finished.
        this.ajax = null;
        onRefreshCompleteAndUpdateTime();
        // Either parser may be left from an earlier request; the branch below casts v by
        // isFriendOfflineFiles, so v must be the model of the current source.
        if((parser != null && parser.isSuccess()) || (friendOffLineFileParser != null && friendOffLineFileParser.isSuccess()))
        {
        	//根据调用方式的区别 来执行请求！
        	if(isFriendOfflineFiles)
        	{
        		friendOffLineFileModel = (FriendOffLineFileResponeModel)v;
                mCurrentPage = friendOffLineFileModel.curpage;
                totalPage = friendOffLineFileModel.pages;
                // Pages are appended, so the list grows with each pull-up until refreshData clears
                // it.
                mlist_offlineFiles.addAll(friendOffLineFileModel.offlineFiles);
        	}else
        	{
        		offlinefileModel = (CompanyOffLineFileResponeModel)v;
                mCurrentPage = offlinefileModel.curpage;
                totalPage = offlinefileModel.pages;
                mlist_offlineFiles.addAll(offlinefileModel.offlineFiles);
        	}
            // Pull-up stays available while pages remain: with 3 pages, curpage 1 gives 2 <= 1,
            // false, and allows BOTH; curpage 2 gives 2 <= 2 and leaves only pull-down.
            if(totalPage -1 <= mCurrentPage)
                mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
            {
                mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // A response with 0 pages shows the plain no-data message.
            if(totalPage > 0)
            {
                //有数据 隐藏提示面板
                showDataUI();
            }else
            {
                //没有数据 显示提示面板
                showNoDataUI(true,"");
            }
            mAdapter.resetData(mlist_offlineFiles);
            mAdapter.notifyDataSetChanged();
            //查看状态下返回 改变布局显示
            this.setEditModle(mCurrentMode);
            showPanel();
        }else
        {
        	// As in onError, a failed response only shows the error text when no page has been
        	// loaded; a failed later page keeps the list.
        	if(mCurrentPage == -1){
            	//请求失败 显示提示面板和错误码
            	if(isFriendOfflineFiles)
            	{
            		showNoDataUI(false,friendOffLineFileParser.getErrMsg());
            	}else
            	{
            		//请求失败 显示提示面板和错误码
                	showNoDataUI(false,parser.getErrMsg());
            	}
            }
        }
        dismissDialog();
    	// The listener is notified because the list contents, and with them the select status, may
    	// have changed.
    	if(fileOperationListener != null)
    		fileOperationListener.fileSelect();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
    	// When PullRefreshTimeCache disallows a refresh, nothing is requested and message 1 closes
    	// the indicator 400 ms later.
    	if(!PullRefreshTimeCache.getInstance().isCanRefresh())
        {
            handler.sendEmptyMessageDelayed(1, 400);
            return;
        }
        //执行更新请求
        refreshData();
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
    	//获取数据 传入当前mCurrentPage 获取下一页
    	if(isFriendOfflineFiles)
    	{
    		// Passing the current page is enough because the request helpers add 1, so after page
    		// 0 the next pull asks for page 1.
    		getNetFriendOffLineFilePageData(simba,mCurrentPage);
    	}else
    	{
    		getNetCompanyOffLineFileData(mCurrentPage);
    	}
    }
    
    public void setmActivityproxy(ActivityProxy mActivityproxy)
    {
        this.mActivityproxy = mActivityproxy;
    }
    
    /**
     * 显示提示界面，并设置文字信息 
     */
    private void showNoDataUI(boolean isNullData,String des){
    	mOfflinefilesLayout.setVisibility(View.GONE);
		 //没有数据  隐藏操作面板
		mOperatorLayout.setVisibility(View.GONE);
    	lineView.setVisibility(View.GONE);
    	mSendFileLayout.setVisibility(View.GONE);
		mNodataLayout.setVisibility(View.VISIBLE);
		
		ImageView nodataImg = (ImageView)findViewById(R.id.layoutCloud_iv_nodata);
    	TextView tv_small = (TextView)findViewById(R.id.layoutCloud_tv_noteSmall);
    	// With no network, the error icon and no-connection text replace whatever isNullData and
    	// des ask for.
    	if(!NetWorkUtils.isAvailable(mContext)){
	         nodataImg.setImageResource(R.drawable.tm_i_icon_error);
	         tv_small.setText("暂无网络连接");
	    }else{
	    	nodataImg.setImageResource(R.drawable.i_cloudfile_nodata);
	    	if(isNullData)
	    	{
	    		// isNullData true shows the stock empty message from resources; false shows des,
	    		// such as the parser's error text.
	    		tv_small.setText(getResources().getString(R.string.note_for_fileNoData_small));
	    	}else
	    	{
	    		tv_small.setText(des);
	    	}
	    }
    }
    
    /**
     * 显示列表界面 
     */
    private void showDataUI(){
    	mOfflinefilesLayout.setVisibility(View.VISIBLE);
		mNodataLayout.setVisibility(View.GONE);
    }
    
    /**
     * 请求离线文件历史数据
     */
    private void getNetCompanyOffLineFileData(int currentPage){
    	// A new control and parser are made for each request, so onSuccess checks the latest
    	// result; ajax is kept for aborting. Page -1 is sent as "0".
    	offlineFileControl = new CompanyOffLineFileControl(mActivityproxy);
        parser = new CompanyOffLineFileParser();
        ajax = offlineFileControl.getRequestGetOffLineFile(""+(currentPage+1), this, this, parser);
    }
    
    /**
     * 请求联系人离线文件历史数据
     */
    private void getNetFriendOffLineFilePageData(String simba,int currentPage){
    	// Same as the company request plus the contact id; the page sent is currentPage+1 as a
    	// string.
    	friendOffLineFileControl = new FriendOffLineFileControl(mActivityproxy);
        friendOffLineFileParser = new FriendOffLineFileParser();
        ajax = friendOffLineFileControl.getRequestGetOffLineFile(simba,""+(currentPage+1), this, this, friendOffLineFileParser);
    }
}
