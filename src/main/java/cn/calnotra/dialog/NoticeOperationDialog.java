/*
 * Offers the actions for one notice in a menu at the bottom of the screen: reply, mark as unread
 * and delete, each shown only when the notice's flags allow it. onCreate calls initComponent, then
 * initComponentValue, then initEvent; the later two use the views that initComponent finds. Any
 * click closes the menu, and delete first asks for confirmation. Delete and mark-unread each send
 * a request through NoticeCom. Its callback updates the local database and caches, and shows a
 * result toast.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;

import com.cn.task.GenericTask;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeOperationDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = "NoticeOperationDialog";
	
	private Context mContext;
	private Button mReplyBtn, mUnreadBtn, mRemoveBtn, cancelBtn;
	private GenericTask unReadTask, removeTask;
	private int mNoticeid;
	private NoticeBean mNotice;
	/**
	 * Fixed at BOTTOM and never changed, so initComponent always takes the bottom gravity and
	 * animation.
	 */
	private int mOp = Gravity.BOTTOM;
	private Dialog dialog;
	private View lineView1, lineView2;
	
	/**
	 * The notice must not be null, since its noticeId is read here. The id is kept separately for
	 * the reply screen.
	 */
	public NoticeOperationDialog(Context context,NoticeBean notice) {
		super(context);
		
		this.mContext = context;
		this.mNoticeid = notice.noticeId;
		mNotice = notice;
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.dialog_notice);  
         
        initComponent();
        initComponentValue();
        initEvent();
    }  
	
	/**
	 * Remove is shown exactly when isCanDelete() is true. Unread is shown for every read notice
	 * and hidden for every unread one. Reply is shown for a read notice that can be replied to and
	 * has no reply yet. For an unread notice it is shown when isCanReply() and isReply() are both
	 * true. Backgrounds follow the visible stack: top, middle and bottom pieces, or x_itemone_bg
	 * for a lone button. lineView1 separates unread from reply, and lineView2 sits above remove.
	 */
	private void initComponentValue(){
		if(mNotice == null){
			return;
		}
		if(mNotice.isRead()){
			if(mNotice.isCanReply() && !mNotice.isReply()){
				
				// Example: a read notice that can be replied to, has no reply and can be deleted
				// shows unread, reply and remove in that order, with both divider lines.
				if(mNotice.isCanDelete()){
					
					mRemoveBtn.setVisibility(View.VISIBLE);
					mUnreadBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setVisibility(View.VISIBLE);
					mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
					mReplyBtn.setBackgroundResource(R.drawable.x_itemmiddle_bg);
					mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
					lineView1.setVisibility(View.VISIBLE);
					lineView2.setVisibility(View.VISIBLE);
				}else{
					
					mRemoveBtn.setVisibility(View.GONE);
					mUnreadBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setVisibility(View.VISIBLE);
					
					mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
					mReplyBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
					
					lineView1.setVisibility(View.VISIBLE);
					lineView2.setVisibility(View.GONE);
				}
			}
			else {
				if(mNotice.isCanDelete()){
					
					mRemoveBtn.setVisibility(View.VISIBLE);
					mUnreadBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setVisibility(View.GONE);

					mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
					mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);

					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.VISIBLE);
				}else{
					
					mRemoveBtn.setVisibility(View.GONE);
					mUnreadBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setVisibility(View.GONE);

					mUnreadBtn.setBackgroundResource(R.drawable.x_itemone_bg);
					
					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
				}
			}
		}else{
			if(mNotice.isCanReply() && mNotice.isReply()){
				if(mNotice.isCanDelete()){
					
					mRemoveBtn.setVisibility(View.VISIBLE);
					mUnreadBtn.setVisibility(View.GONE);
					mReplyBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
					mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
					
					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.VISIBLE);
				}else{
					
					mRemoveBtn.setVisibility(View.GONE);
					mUnreadBtn.setVisibility(View.GONE);
					mReplyBtn.setVisibility(View.VISIBLE);
					mReplyBtn.setBackgroundResource(R.drawable.x_itemone_bg);
					
					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
				}
			}else {
				if(mNotice.isCanDelete()){
					
					mRemoveBtn.setVisibility(View.VISIBLE);
					mUnreadBtn.setVisibility(View.GONE);
					mReplyBtn.setVisibility(View.GONE);
					mRemoveBtn.setBackgroundResource(R.drawable.x_itemone_bg);

					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
				}else{
					
					// No action is offered here, only cancel remains, and no background is
					// changed.
					mRemoveBtn.setVisibility(View.GONE);
					mUnreadBtn.setVisibility(View.GONE);
					mReplyBtn.setVisibility(View.GONE);

					lineView1.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
				}
			}
		}
		
	}
    
    private void initComponent(){
    	Window window = getWindow();
        if(mOp == Gravity.TOP){
        	window.setGravity(Gravity.TOP);  
        	window.setWindowAnimations(R.style.mystyle_top);
        	
        }else if(mOp == Gravity.LEFT){
        	window.setGravity(Gravity.LEFT);
        	window.setWindowAnimations(R.style.mystyle_left);
        	
        }else if(mOp == Gravity.RIGHT){
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(R.style.mystyle_right);
            
        }else{
        	window.setGravity(Gravity.BOTTOM);  
        	window.setWindowAnimations(R.style.mystyle_bottom);
        }
        
        // Same window setup as the other menus: full width, content height, 95% opacity and a 0.8
        // dim behind once FLAG_DIM_BEHIND is added.
        WindowManager.LayoutParams lp = window.getAttributes(); 
        lp.alpha = 0.95f; 
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        
    	// Views can only be found after setContentView in onCreate. initComponentValue and
    	// initEvent both rely on these fields being set.
    	cancelBtn = (Button)findViewById(R.id.dialog_btn_cancel);
    	mReplyBtn = (Button)findViewById(R.id.dialog_btn_reply);
    	mUnreadBtn = (Button)findViewById(R.id.dialog_btn_unread);
    	mRemoveBtn = (Button)findViewById(R.id.dialog_btn_remove);

    	lineView1 = findViewById(R.id.dialog_line1);
    	lineView2 = findViewById(R.id.dialog_line2);
    }
    private void initEvent(){
        cancelBtn.setOnClickListener(this);
        
        mUnreadBtn.setOnClickListener(this);
        mReplyBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		
		// Cancel has no case of its own and reaches dismiss through the default branch, like every
		// other click.
		switch (v.getId()) {
        case R.id.dialog_btn_remove:
        	deleteNotice();
        	break;
        case R.id.dialog_btn_unread:
        	setNoticeUnRead();
        	break;
        case R.id.dialog_btn_reply:
        	// Only the notice id is passed on, and the reply screen is opened from mContext.
        	ActivityUtil.toNoticeReplyActivity(mContext, mNoticeid);
        	break;
        default:
			break;
        }
		dismiss();
		
	}
	/**
	 * Only shows a confirmation. The network request in removeNotice starts only when the clear
	 * button of that confirmation is pressed.
	 */
	protected void deleteNotice() {
		
		//确认是否删除通知的对话框
		dialog = new SimbaAlertDialog(mContext,
				mContext.getString(R.string.remove_notice),
				new SimbaAlertDialog.ClearBtnOnClickListener() {

					@Override
					public void onClick() {
						removeNotice();
					}
				});
		dialog.show();
	}

	/**
	 * Does nothing when mNotice is null. The response is parsed as JSON with a code field. Only
	 * 200 counts as success; any other code shows the server's describe text instead.
	 */
	private void removeNotice() {
		if(mNotice != null)
			NoticeCom.deleteNotice(mNotice.noticeId, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					if(mNotice!=null){
						try{
							JSONObject json = new JSONObject(responseString);
							if (json != null) {
								int code = JsonObjecthelper.getInt(json, "code");
								String describe = JsonObjecthelper.getString(json, "describe");
								if (code == 200) {
									// On success the notice is removed locally in this order:
									// database row, the last-message cache entry for a contact of
									// type 6, the notice cache and the NoticeData list. Then a
									// toast is shown and mContext gets a back press, which needs
									// mContext to be an Activity for the cast to succeed.
									DaoFactory.getInstance().getNoticeDao().delete(mNotice.noticeId);
									ChatContactBean cb = new ChatContactBean();
									cb.type = 6;
									LastMsgCacheManager.getInstance().clear(cb);
									NoticeCacheManager.getInstance().clear(mNotice.noticeId);
									NoticeData.getInstance().remove(mNotice);
									ToastUtils.display(mContext, mContext.getString(R.string.remove_success));
									//关闭activity
									((Activity)mContext).onBackPressed();
								}else{
									ToastUtils.display(mContext, describe);
								}
							}
						} catch (JSONException e) {
							// A body that is not valid JSON is reported as a removal failure, the
							// same as a network failure.
							ToastUtils.display(mContext, mContext.getString(R.string.remove_fail));
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtils.display(mContext, mContext.getString(R.string.remove_fail));
				}
			});
	}
	
	/**
	 * Does nothing when mNotice is null. Here a response code of either 200 or 0 counts as
	 * success, and anything else shows the failure toast.
	 */
	public void setNoticeUnRead(){
		if(mNotice != null)
			NoticeCom.setUnReadNotice(mNotice.noticeId, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					SimbaLog.i(TAG, responseString);
					if(mNotice!=null){
						try{
							JSONObject json = new JSONObject(responseString);
							if (json != null) {
								int code = JsonObjecthelper.getInt(json, "code");
								if (code == 200 || code == 0) {
									// isRead is cleared to 0 and the notice is written back with
									// insert. isLoad is reset before the same object goes into
									// NoticeCacheManager, so the cached entry carries both
									// changes.
									mNotice.isRead = 0;
									DaoFactory.getInstance().getNoticeDao().insert(mNotice);
									mNotice.isLoad = false;
									NoticeCacheManager.getInstance().put(mNotice);
									NewDataToast.makeText(mContext, mContext.getString(R.string.set_success),
											false, 60, Gravity.BOTTOM).show();
								}else{
									NewDataToast.makeText(mContext, mContext.getString(R.string.set_fail),
											false, 60, Gravity.BOTTOM).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							NewDataToast.makeText(mContext, mContext.getString(R.string.set_fail),
									false, 60, Gravity.BOTTOM).show();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					NewDataToast.makeText(mContext, mContext.getString(R.string.set_fail),
							false, 60, Gravity.BOTTOM).show();
				}
			});
	}

	
}
