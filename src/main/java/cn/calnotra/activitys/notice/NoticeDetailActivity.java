/*
 * Shows one notice, found by its position in NoticeData's list, with its title, sender,
 * recipients, time, attachment state and HTML content loaded into the inherited browser view.
 * onCreate resolves the notice, binds the views, wires the clicks, starts SearchTask to fetch
 * fresh data, and fills the views from whatever notice is already held. When the fetch succeeds,
 * the listener fills the views again from the updated bean, which the task has also saved to the
 * database and the cache. If the server says the notice no longer exists, the task drops it from
 * the list, the database and the last-message cache, and the listener shows the server message
 * before leaving the screen. The header's right button opens NoticeOperationDialog, but only when
 * the notice allows reply, delete or has been read.
 */
package cn.calnotra.activitys.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.BaseBrowserActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.NoticeOperationDialog;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.UIHelper;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;

import java.sql.Date;

import org.json.JSONObject;

public class NoticeDetailActivity extends BaseBrowserActivity implements View.OnClickListener
{
	public static final String POSITION = "position";
	
	private RelativeLayout  mAttachmentLayout;
	private LinearLayout    expandLayout;
	private LinearLayout 	mMemoLayout;
	
	private ImageView		mAttachmentImg;
	private ImageView		mMemoAttachmentImg;
	private TextView		mAttachmentCountText;
	private TextView		mNoticeTitleText;
	private TextView		mSendUserText;
	private TextView  mReceiveUserText;
	protected RelativeLayout  mReceiveLayout;
	
	private TextView		mNoticePublishTimeText;
	protected LinearLayout mTopBarLayout;
	private TextView		mDetailText;
	private TextView		mMemoLabelText;
	private TextView		mMemoText;
	
	
	
	private GenericTask genericTask;
	
	private NoticeBean mNotice;
	
	/**
	 * Id used both for the server request and for the cache lookup in onStart. It stays 0 when the
	 * position cannot be resolved.
	 */
	private int mNoticeId;// 信息id
	protected String mHeadLeftTitle;
	
	protected View mLeftLayout;
	protected ImageView mHeadRightBtn;
	protected TextView mTitleText;
	protected ViewGroup mRightLayout;
	
	private int postion;

	/**
	 * Set once the content has been loaded with a token present, so that a later refresh does not
	 * reload the page.
	 */
	protected boolean onlyOneLoad = false;
	
	/**
	 * Progress dialog created by updateProgress and cleared again when loading reaches 100.
	 */
	protected Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_noticedetail);

		
		// The order matters here. initEvent needs the views found by initComponent.
		// initComponentValue runs last so that the views exist, and it shows the locally held
		// notice while SearchTask is still running.
		initData(getIntent());
		
		initComponent();
		
		initEvent();
		
		refreshNotice();
		
		initComponentValue();

	}

	protected void initData(Intent intent)
	{
		if(intent!=null)
		{
			// Position defaults to 0. The method returns early, leaving mNotice null, if the list
			// is missing or the position is past its end. For example, a list of 3 with position 3
			// returns without a notice.
			postion=intent.getIntExtra(POSITION, 0);
			
			if(NoticeData.getInstance().getNotices()==null)
			{
				return;
			}
			
			
			if(postion>=NoticeData.getInstance().getNotices().size())
			{
				
				return; 
			}
			
			
			mNotice=NoticeData.getInstance().getNotices().get(postion);
			
			if(mNotice!=null)
			{
				mNoticeId=mNotice.noticeId;
				
				
			}

			

		}
		
		
		

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	
		
		// onStart runs after onCreate, and each time the screen comes back into view, so mNotice
		// is swapped for whatever the cache holds under mNoticeId. A reply saved to the cache by
		// NoticeReplyActivity is picked up this way.
		mNotice = NoticeCacheManager.getInstance().getNoticeById(mNoticeId);
		
		
	
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		mTopBarLayout=(LinearLayout)findViewById(R.id.notice_layout_topbar);
		mNoticeTitleText = (TextView) findViewById(R.id.noticedetail_text_title);
		mSendUserText = (TextView) findViewById(R.id.noticedetail_text_sendUserName);
		mReceiveUserText = (TextView) findViewById(R.id.noticedetail_text_receiveUserName);
		mReceiveLayout =(RelativeLayout) findViewById(R.id.noticedetail_layout_receive);
		
		mNoticePublishTimeText = (TextView) findViewById(R.id.noticedetail_text_time);
		mAttachmentCountText = (TextView) findViewById(R.id.noticedetail_text_attachmentCount);
		mAttachmentLayout = (RelativeLayout) findViewById(R.id.noticedetail_layout_attachment);
		
		expandLayout = (LinearLayout) findViewById(R.id.noticedetail_layout_expand);
		mDetailText = (TextView) findViewById(R.id.noticedetail_text_detail);
		mAttachmentImg = (ImageView) findViewById(R.id.noticedetail_img_attachment);
		

		mMemoLabelText = (TextView) findViewById(R.id.noticedetail_text_label_memo);
		mMemoText = (TextView) findViewById(R.id.noticedetail_text_memo);
		
		
		mMemoLayout = (LinearLayout) findViewById(R.id.noticedetail_layout_memo);
		mMemoAttachmentImg = (ImageView) findViewById(R.id.noticedetail_img_attachment_memo);
		

		mLeftLayout = findViewById(R.id.header_layout_left);
		mLeftLayout.setVisibility(View.VISIBLE);
		
		mHeadRightBtn=(ImageView)findViewById(R.id.header_img_right);
		mHeadRightBtn.setImageResource(R.drawable.btn_more);
		
		mTitleText =(TextView)findViewById(R.id.header_text_title);
		mRightLayout = (ViewGroup) findViewById(R.id.header_layout_right);
		
		
		// The screen starts collapsed: the memo row is shown, the expanded detail block is hidden,
		// and the toggle text reads "detail". toggleDetailHide switches between these two states.
		mMemoLayout.setVisibility(View.VISIBLE);
		expandLayout.setVisibility(View.GONE);
		mDetailText.setText(R.string.detail);
		
		
		
		mTitleText.setText(R.string.noticedetail);
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setTextSize(18);
		
		mHeadRightBtn.setVisibility(View.VISIBLE);
		
	}


	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		if(mNotice!=null)
		{
			mNoticeTitleText.setText(TextUtil.getFliteStr(mNotice.title));
			// Notices of type 1 get a blue title and a hidden "more" button. INVISIBLE keeps the
			// button's space in the header, and onClick also ignores this type.
			if(mNotice.noticeType==1)
			{
				mNoticeTitleText.setTextColor(Color.BLUE);
				mHeadRightBtn.setVisibility(View.INVISIBLE);
			}else
			{
				mNoticeTitleText.setTextColor(Color.BLACK);
			}
			mSendUserText.setText(TextUtil.getFliteStr(mNotice.sendUserName));
			
			if(TextUtil.isEmpty(mNotice.getRecipient()))
			{
				mReceiveLayout.setVisibility(View.GONE);
			}else
			{
				mReceiveUserText.setText(TextUtil.getFliteStr(mNotice.getRecipient()));
				mReceiveLayout.setVisibility(View.VISIBLE);
			}
			mNoticePublishTimeText.setText(TimeUtils.getMsgTime(new Date(mNotice.publishTime)));
			
			// The page loads at most once with a token present. If no token exists yet, the flag
			// stays false, so the refill after SearchTask succeeds loads the page again.
			if(!onlyOneLoad)
			{
				if(!TextUtil.isEmpty(mNotice.getContent()))
				{
					loadUrl(mNotice.getAddTokenContent());
					
					if(!TextUtil.isEmpty(AotImCom.getInstance().getToken()))
					{
						onlyOneLoad = true;
					}
				}
			}
			
			//判断通知是否具备回复或者删除权限
			if((mNotice.isCanReply() && !mNotice.isReply()) || mNotice.isCanDelete() || mNotice.isRead())
			{
				mHeadRightBtn.setEnabled(true);
			}else
			{
				mHeadRightBtn.setEnabled(false);
			}
			
			                                                                    
			// With no attachment, the memo row is reused to show the sender and the attachment
			// icons are cleared. With an attachment, the row shows the attachment label and icon,
			// and the text fields are blanked.
			if(!mNotice.isHasAttachment())
			{
				mAttachmentCountText.setText(R.string.unreferenced_attachments);
				mMemoText.setText(TextUtil.getFliteStr(mNotice.sendUserName));
				mMemoLabelText.setText(getString(R.string.senduser).trim());
				mMemoAttachmentImg.setImageResource(0);
				mMemoAttachmentImg.setVisibility(View.GONE);
				mAttachmentImg.setImageResource(0);
				mAttachmentLayout.setVisibility(View.GONE);
			}
			else             
			{                
				mMemoLabelText.setText(R.string.attachment1);
				mMemoAttachmentImg.setVisibility(View.VISIBLE);
				mAttachmentImg.setImageResource(R.drawable.btn_attachment_small);
				mAttachmentCountText.setText("");
				mMemoText.setText("");
				mAttachmentLayout.setVisibility(View.VISIBLE);
				mMemoAttachmentImg.setImageResource(R.drawable.btn_attachment_small);
			}
		}
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		mAttachmentLayout.setOnClickListener(this);
		mDetailText.setOnClickListener(this);
		mTopBarLayout.setOnClickListener(this);
		mMemoLayout.setOnClickListener(this);
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}
	
	

	/**
	 * 向服务器请求通知内容
	 */
	private void refreshNotice()
	{
		// Without a token, no request is made. An auto-login is started only when the network is
		// up, and the notice stays as loaded locally.
		if(TextUtil.isEmpty(AotImCom.getInstance().getToken()))
		{
			if(NetWorkUtils.isAvailable(getActivity()))
			{
				UIHelper.autoLogin();
			}
			
			return;
		}
		
		// Only one fetch runs at a time. A call made while the task is running is ignored.
		if(genericTask!=null && genericTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		genericTask=new SearchTask();
		genericTask.setListener(mSearchTaskListener);
		TaskParams param=new TaskParams();
		genericTask.execute(param);
		
	}
	
	

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The left layout falls through to the left button case, so both close the activity.
		case R.id.header_layout_left:
			
		case R.id.header_btn_left:
			if (getActivity() != null) 
			{
				getActivity().finish();
			}
			break;
			
		case R.id.header_layout_right://回复
			// The dialog is opened only for notices that are not type 1 and that pass the same
			// permission test used to enable the button.
			if(mNotice != null && mNotice.noticeType != 1)
			{
				//判断通知是否可回复、可删除或已读
				if((mNotice.isCanReply() && !mNotice.isReply()) || mNotice.isCanDelete() || mNotice.isRead())
				{
					NoticeOperationDialog dialog = new NoticeOperationDialog(getActivity(), mNotice);
					dialog.show();
				}
			}
			break;
			
		case R.id.notice_layout_topbar:
		case R.id.noticedetail_text_detail:
			{
				toggleDetailHide();
			}
			break;
			
			
		}
	}
	
	public class SearchTask extends GenericTask
	{
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{

			try
			{			
				// Runs off the UI thread. "describe" is stored before the code is checked, so the
				// CANCELLED dialog can show the server's text.
				JSONObject json=NoticeCom.getNoticeInfo(mNoticeId);
				
				if(json!=null)
				{
					int code=JsonObjecthelper.getInt(json, "code");
					
					message = JsonObjecthelper.getString(json, "describe");
					
					// A code of 200 or 0 counts as success. The "receiveNotice" object is parsed
					// into the existing bean, or into a new one if none was resolved. The bean is
					// then saved to the database, marked as loaded and put in the cache.
					if (code ==200||code ==0)
					{
						if(mNotice==null)
						{
							mNotice=new NoticeBean();
						}
						mNotice.initParam(JsonObjecthelper.getJSONObject(json, "receiveNotice"));
						
						DaoFactory.getInstance().getNoticeDao().insert(mNotice);
						
						mNotice.isLoad=true;
						
						NoticeCacheManager.getInstance().put(mNotice);
						
						return TaskResult.OK;
					}else if(code ==3324 ||   //该通知不存在或已经被作者删除
							 code ==3325)
					{
						// The notice is removed only if the shared list holds it. The list entry,
						// the database row and the notice contact's last-message cache are then
						// cleared together. CANCELLED is returned either way.
						if(NoticeData.getInstance().getNotices()!=null&&mNotice!=null &&
								NoticeData.getInstance().getNotices().contains(mNotice))
						{
							NoticeData.getInstance().getNotices().remove(mNotice);
							DaoFactory.getInstance().getNoticeDao().delete(mNotice.noticeId);
							//同时清除最后一条消息缓存
							LastMsgCacheManager.getInstance().clear(ChatContactBean.getNoticeChatContact());
						}
						return TaskResult.CANCELLED;
					}
				}
			}
			catch (HttpException e)
			{
			}
			// A null response, any other code or an HttpException ends up here, and the listener
			// does nothing for FAILED.
			return TaskResult.FAILED;
		}
	 
	}
	
	public  TaskListener mSearchTaskListener = new TaskAdapter()
	{
		public void onPostExecute(GenericTask task, TaskResult result) 
		{
			// OK fills the views again from the refreshed bean. CANCELLED shows the server
			// message, and its button dismisses the dialog and backs out of the screen.
			if(TaskResult.OK == result)
			{
				initComponentValue();
			}
			else if(TaskResult.CANCELLED == result)
			{
				final SimpleDailogBuilder builder = new SimpleDailogBuilder(NoticeDetailActivity.this);
				builder.withTitle(getString(R.string.notice));
				builder.withMessageText(task.message);
				builder.withButton1Text(getString(R.string.ok))
						.setButton1Click(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(builder!=null)
						{
							builder.dismiss();
						}
						getActivity().onBackPressed();
					}
				});
				builder.show();
			}
		}
	};
	
	public void toggleDetailHide()
	{
	
		// isShown also needs every parent view to be visible. The expanded block and the memo row
		// are always set to opposite states.
		if(expandLayout.isShown())
		{
			expandLayout.setVisibility(View.GONE);
			mDetailText.setText(R.string.detail);
			mMemoLayout.setVisibility(View.VISIBLE);
		}
		else 
		{
			expandLayout.setVisibility(View.VISIBLE);
			mDetailText.setText(R.string.hide);
			mMemoLayout.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public void updateProgress(int progress)
	{
		 // A value of 100 or more dismisses and drops the dialog. Lower values create a dialog
		 // only when none exists, so repeated progress calls reuse the same one.
		 if(progress>=100)
		 {
			 if(dialog != null){
				 dialog.dismiss();
				 dialog = null;
			 }
		 }else
		 {
			 if(dialog == null){
				 dialog = new LoadingProgressDialogBuilder(NoticeDetailActivity.this);
			 }
		 }
		
	}

	/**
	 * These browser callbacks are left empty, and setNavigationBarInfo always returns false and
	 * ignores the JSON it is given.
	 */
	@Override
	public void updateHistory(String title, String url)
	{
		
	}

	@Override
	public void hideActionBar()
	{
		
	}

	@Override
	public void showActionBar()
	{
		
	}

	@Override
	public boolean setNavigationBarInfo(JSONObject json)
	{
		return false;
	}
}
