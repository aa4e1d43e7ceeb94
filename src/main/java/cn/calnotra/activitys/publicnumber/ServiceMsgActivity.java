/*
 * Shows a paged list of service messages of one type, fetched from a server, with pull-to-refresh
 * loading the next page. onCreate sets up the views, reads the message type from the intent, shows
 * a loading view and, 400 ms later, the handler sends the first request. Each successful response
 * increments currentPage, turns the server list into header and message rows for the adapter, and
 * disables pulling once the last page is in. The right header button marks every message of the
 * type read on the server, then clears the local unread count and posts a refresh event.
 */
package cn.calnotra.activitys.publicnumber;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.RefreshChatContactEvent;
import cn.calnotra.adapter.ServiceMsgAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.ServiceMsgBean;
import cn.calnotra.com.PushMessageCom;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListControl;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListParser;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListResponseModel;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ServiceMsgActivity extends SimbaHeaderActivity implements PullToRefreshBase.OnRefreshListener{

	public static final String NAME_TYPE = "MSGTYPE";
	public static final String FROM_NOTICE = "notice";
	
	private PullToRefreshListView mListView; 
	ServiceMsgAdapter adapter;
	ServiceMsgListControl serviceMsgListControl;
	ServiceMsgListParser serviceMsgListParser;
	ServiceMsgListResponseModel serviceMsgListResponseModel;
	/**
	 * Message type, used as request filter, title and MsgQueue key.
	 */
	String msgType = "";
	private String defaultType = "OA";
	/**
	 * currentPage counts pages loaded so far, and each request asks for currentPage + 1; totalPage
	 * is replaced by each successful response.
	 */
	private int totalPage = 1;
	private int currentPage = 0;
	private Dialog mDialog;
	private boolean fromNotice = false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicemsg);
        initComponent();
        initData();
        initEvent();
		ViewChooseTool.showLoadingView(this, null);
		// The first request runs after a 400 ms delay; the message code 1 is not inspected by the
		// handler.
		handler.sendEmptyMessageDelayed(1, 400);
		
		NotificationMsg.getInstance().cancelPushNotify();
    }
    
    @Override
	protected void onLeftBtnClick() {
		// When opened from a notification, back goes to the main activity and finishes this one
		// instead of a plain back.
		if( fromNotice ) {
			ActivityUtil.toMainActivity( this );
			finish();
		} else {
			super.onBackPressed();
		}
	}
    
    /**
     * Any message reaching this handler starts a request, whatever its code.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			requestData();
		}
	};
    
    @Override
	protected void initComponent() {
		super.initComponent();
		mListView = (PullToRefreshListView) findViewById(R.id.serviceactivity_lv);
		mListView.getRefreshableView().setSelector(R.drawable.selector);
	}
    
    public void initData(){
    	msgType = getIntent().getStringExtra(NAME_TYPE);
    	fromNotice = getIntent().getBooleanExtra(FROM_NOTICE, false);
    	
    	// Only a missing extra falls back to "OA"; an empty string is kept.
    	if(msgType == null){
    		msgType = defaultType;
    	}
    	setTitle(msgType);
    	adapter = new ServiceMsgAdapter(this);
		mListView.setAdapter(adapter);
    }
    
    
    @Override
    protected void onRightBtnClick() {
    	super.onRightBtnClick();
    	//标记为已读
    	setAllMsgRead();
    }
    
    /**
     * The "已读" button is shown only while MsgQueue holds unread pushes for this type. Otherwise
     * only the button is hidden, and an empty type leaves it unchanged.
     */
    protected void showRightBtn(){
    	if (!TextUtil.isEmpty(msgType)) {
    		if( MsgQueue.getInstance().getPushMsgCount( msgType ) > 0 ) {
    			mRightLayout.setVisibility(View.VISIBLE);
    	    	mRightBtn.setVisibility(View.VISIBLE);
    	    	mRightBtn.setText("已读");
    		} else {
    			mRightBtn.setVisibility(View.GONE);
    		}
		}
    }

    
    @Override
	public void onRefresh(PullToRefreshBase refreshView) {
		requestData();
	}
    
    @Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}
    
    private void requestData() {
			// A new control and parser are made per request, page size 20. onSuccess reads the
			// serviceMsgListParser field, so it must belong to the latest request.
			serviceMsgListControl = new ServiceMsgListControl(this);
			serviceMsgListParser = new ServiceMsgListParser();
			serviceMsgListControl.getRequestMsg(currentPage + 1, 20, 0, msgType, serviceMsgListParser,
					this, this);
	}
    
    @Override
    public void onSuccess(Object data, Response response) {
		// The refresh indicator is ended first, so it stops even when the parser reports failure.
		onRefreshcomplete();
		if (serviceMsgListParser.isSuccess()) {
			serviceMsgListResponseModel = (ServiceMsgListResponseModel) data;
			totalPage = serviceMsgListResponseModel.totalPage;
			currentPage++;
			// Example: with totalPage 3, the third success makes currentPage 3, so pulling is
			// disabled.
			if (currentPage >= totalPage) {
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			
			List< ServiceMsgBean > receiveList = new ArrayList< ServiceMsgBean >();
			List< MbMsgInfo > list = serviceMsgListResponseModel.mbMsgInfoList;
			// Inserting at index 0 reverses the order and puts a send-time header before each
			// message: server list [A, B] becomes [headerB, B, headerA, A].
			for( int i = 0; i < list.size(); i ++ )
			{
				MbMsgInfo mbMsgInfo = list.get(i);
				receiveList.add( 0, new ServiceMsgBean( mbMsgInfo ));
				receiveList.add( 0, new ServiceMsgBean( null, mbMsgInfo.getSendTime(  )) );
			}
			
			adapter.addList(receiveList);
			adapter.notifyDataSetChanged();
			ViewChooseTool.showContainerView(getActivity(), null);
			// The first page jumps to the bottom to show the newest messages; later pages jump to
			// the top.
			if( currentPage > 1 ) // 刷新加载,反向跳转
				mListView.getRefreshableView().setSelection( 0 );
			else
				mListView.getRefreshableView().setSelection( adapter.getCount( ) ); // 显示底部消息
			showRightBtn();
		}else{
			// A failure after the first page keeps the rows already shown.
			if (currentPage == 0) {
				ViewChooseTool.showErrorView(this, response.getAjax());
			}
		}
	}
    
    @Override
	public void onError(Ajax ajax, Response response) {

		// A first-page error replaces the content with the error view without ending the refresh;
		// later errors only end the refresh.
		if (currentPage == 0) {
			ViewChooseTool.showErrorView(this, ajax);
		} else {
			onRefreshcomplete();
		}
	}
	
	private void onRefreshcomplete() {
		mListView.onRefreshComplete();
	}
	
	/**
	 * Clearing the field after dismissing makes repeated calls harmless.
	 */
	protected void dismissDialog(){
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * 标记为已读
	 */
	public void setAllMsgRead() {
		mDialog = new LoadingProgressDialogBuilder(this);
		PushMessageCom.setAllReadMessageByType( msgType, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// On success the local count is cleared first, so showRightBtn then hides the
				// button. On failure only the dialog closes and the count stays.
				MsgQueue.getInstance().clearPushMsg( msgType );
				EventBus.getDefault().post(
						RefreshChatContactEvent.createEvent());
				adapter.setAllMsgReadStatus();
				showRightBtn();
				dismissDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissDialog();
			}
		});
	}
	
	public void onEventMainThread(EventConstant.PushMessageEvent event) {
		// Only UNREAD_FREFRESH redraws the list; other push events are ignored.
		if (event != null && event == EventConstant.PushMessageEvent.UNREAD_FREFRESH) {
			adapter.notifyDataSetChanged();
		}
		
	}
}
