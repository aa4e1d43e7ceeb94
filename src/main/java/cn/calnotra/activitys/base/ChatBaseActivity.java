/*
 * Drives a chat screen: it works out which conversation to show from the launching Intent, then
 * wires up the message list, the text input, a four-tab smiley picker, a bottom function panel and
 * the header buttons. onCreate inflates the layout and runs initComponent, initEvent and
 * initContact in that order, so view fields exist before listeners attach and before initAdapter
 * needs the list. The chosen contact is held in currentContact and copied into the CurrentChatData
 * singleton, which is set again on resume and cleared on finish, on destroy and by the back
 * button. mJumpType records how the screen was reached and decides where finish and the back
 * button lead.
 */
package cn.calnotra.activitys.base;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activity.R;
import cn.calnotra.adapter.FunctionsAdapter;
import cn.calnotra.adapter.MessageAdapter;
import cn.calnotra.adapter.SmlieysAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.Smiley;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SmileyPickerUtility;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.view.MyEditText;
import cn.calnotra.view.ResizeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ChatBaseActivity extends SimbaBaseActivity
{
	/**
	 * Intent extra key; a nonzero SENDMSG extra together with a zero module value makes
	 * initContact mark the screen as SPOND_JUMP_TYPE.
	 */
	public final static String MODULE="module";
	 public final static int NONE_JUMP_TYPE=0;
	 public final static int NOTIFICATION_JUMP_TYPE=1;
	 public final static int SPOND_JUMP_TYPE=2;
	 /**
	  * Starts as NONE_JUMP_TYPE. initContact sets NOTIFICATION_JUMP_TYPE when the contact came
	  * from a stored or queued message, or SPOND_JUMP_TYPE from the extras, and finish and
	  * mOnClickListener branch on it.
	  */
	 protected int mJumpType=NONE_JUMP_TYPE;
	protected PullToRefreshListView mPullToRefreshListView;
	protected MessageAdapter mAdapter;
	protected CheckBox mSmileyCheck,mLionRb,mCatRb,mRadishRb;
	protected LinearLayout mSmileyLayout,mContentLayout;
	protected ImageView mStatusImg;
	protected ViewGroup mLeftLayout;
	protected Button mSendBtn;
	protected ImageView mSelectImg,mSmileyImg,mHeadRightImg;
	protected InputMethodManager imm;
	protected MyEditText mContentEdit;
	protected boolean initChatMsg=true;
	protected ChatContactBean currentContact;
	protected FrameLayout mNormalSmileyLayout,mLionSmileyLayout,mCatSmileyLayout,mRadishSmileyLayout;
	protected FrameLayout mBottomFuntionLayout;
	protected ViewFlow mNormalViewflow,mLionViewflow,mCatViewflow,mRadishViewflow;
	protected CircleFlowIndicator mNormalCfi,mLionCfi,mCatCfi,mRadishCfi;
	/**
	 * Each picker tab has its own ViewFlow, page indicator and adapter. Each adapter is built with
	 * a set number: normal 0, lion 1, radish 2, cat 3. The same numbers appear in the smiley click
	 * listener's analytics switch.
	 */
	protected SmlieysAdapter mNormalAdapter,mLionAdapter,mCatAdapter,mRadishAdapter;
	private TextView mTitleText;
	/**
	 * Half the width in pixels of the tab underline image, set in initBottomTabImageView; moving
	 * the underline one tab shifts it by 2 * offset.
	 */
	private int offset = 0;
	private int bmpW;
	protected ImageView mAudioImg;
	protected ImageView mImageView;

	/**
	 * Tab position of the underline: 0 normal, 1 cat, 2 lion, 3 radish. onPageSelected uses it as
	 * the start point of the next slide and then overwrites it.
	 */
	public int currentIndex = 0;
	public static final String SENDMSG = "sendMsg";
	public static final String SENDTEXT = "sendText";
	protected Button mTalkBtn;
	protected FrameLayout mBottomContainLayout;

	protected ResizeLayout mResizeLayout;
	protected FunctionsAdapter mFunctionsAdapter;
	protected ViewFlow mFunctionViewflow;
	protected CircleFlowIndicator mFunctionCfi;
	protected ImageView mHeaderCallImg;
	/**
	 * Order matters: initEvent attaches listeners to views found by initComponent, and initContact
	 * ends in initAdapter, which needs mPullToRefreshListView.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initComponent();
		initEvent();
		initContact(getIntent());
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		mSmileyCheck=((CheckBox)findViewById(R.id.chat_rb_tab_smiley_normal));
		mCatRb=(CheckBox)findViewById(R.id.chat_rb_tab_smiley_cat);
		mLionRb=(CheckBox)findViewById(R.id.chat_rb_tab_smiley_lion);
		mRadishRb=(CheckBox)findViewById(R.id.chat_rb_tab_smiley_radish);
		mNormalSmileyLayout=(FrameLayout)findViewById(R.id.chat_framelayout_normal);
		mLionSmileyLayout=(FrameLayout)findViewById(R.id.chat_framelayout_lion);
		mCatSmileyLayout=(FrameLayout)findViewById(R.id.chat_framelayout_cat);
		mRadishSmileyLayout=(FrameLayout)findViewById(R.id.chat_framelayout_radish);
		mLeftLayout=(ViewGroup)findViewById(R.id.header_layout_left);
		mSendBtn=((Button)findViewById(R.id.chat_btn_send));
		mHeadRightImg=(ImageView)findViewById(R.id.header_btn_right);
		mSelectImg=((ImageView)findViewById(R.id.chat_img_select));

		mSmileyImg=((ImageView)findViewById(R.id.chat_img_smiley));
		mStatusImg=((ImageView)findViewById(R.id.header_img_status));
		mContentEdit=((MyEditText)findViewById(R.id.chat_edittext_content));

		mSmileyLayout=((LinearLayout)findViewById(R.id.chat_layout_smiley));
		mPullToRefreshListView=((PullToRefreshListView)findViewById(R.id.chat_list));
		mTitleText=((TextView)findViewById(R.id.header_text_title));
		mResizeLayout=((ResizeLayout)findViewById(R.id.chat_layout_contain));
		mAudioImg=((ImageView)findViewById(R.id.chat_btn_switch_audio));

		imm = (InputMethodManager)mContentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE); 
		mCatCfi=(CircleFlowIndicator)findViewById(R.id.chat_viewflowindic_cat);
		mCatViewflow=(ViewFlow)findViewById(R.id.chat_viewflow_cat);
		mNormalCfi=(CircleFlowIndicator)findViewById(R.id.chat_viewflowindic_normal);
		mNormalViewflow=(ViewFlow)findViewById(R.id.chat_viewflow_normal);
		mRadishCfi=(CircleFlowIndicator)findViewById(R.id.chat_viewflowindic_radish);
		mRadishViewflow=(ViewFlow)findViewById(R.id.chat_viewflow_radish);
		mLionCfi=(CircleFlowIndicator)findViewById(R.id.chat_viewflowindic_lion);
		mLionViewflow=(ViewFlow)findViewById(R.id.chat_viewflow_lion);
		mNormalAdapter=new SmlieysAdapter(this, 0);
		mNormalViewflow.setAdapter(mNormalAdapter);
		mNormalViewflow.setFlowIndicator(mNormalCfi);

		mCatAdapter=new SmlieysAdapter(this, 3);
		mCatViewflow.setAdapter(mCatAdapter);
		mCatViewflow.setFlowIndicator(mCatCfi);
		mLionAdapter=new SmlieysAdapter(this, 1);
		mLionViewflow.setAdapter(mLionAdapter);
		mLionViewflow.setFlowIndicator(mLionCfi);
		mRadishAdapter=new SmlieysAdapter(this, 2);
		mRadishViewflow.setAdapter(mRadishAdapter);
		mRadishViewflow.setFlowIndicator(mRadishCfi);
		// The normal tab starts checked to match currentIndex 0 and the underline's starting
		// position.
		mSmileyCheck.setChecked(true);

		mBottomContainLayout = (FrameLayout)findViewById(R.id.chat_layout_bottom_contain);
		mTalkBtn = (Button)findViewById(R.id.chat_btn_talk);
		mContentLayout = ((LinearLayout)findViewById(R.id.chat_layout_content));
		mFunctionCfi=(CircleFlowIndicator)findViewById(R.id.chatbottom_viewflowindic_function);
		mFunctionViewflow = (ViewFlow)findViewById(R.id.chatbottom_function_viewflow);
		mFunctionViewflow.setFlowIndicator(mFunctionCfi);
		mBottomFuntionLayout= (FrameLayout)findViewById(R.id.chat_layout_fun);
		mHeaderCallImg = (ImageView) findViewById(R.id.header_btn_call);
		// Must run after mTalkBtn is looked up, because setTalkBtn writes straight into it.
		setTalkBtn(getString(R.string.hold_down_the_speech));

		// The underline sizing reads the screen width and the image's layout params, so it runs
		// once the layout is inflated.
		initBottomTabImageView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The singleton is cleared in finish, onDestroy and the back button, so it is set again on
		// each resume. A null contact, as left by initContact when no message was found, closes
		// the screen instead of filling the views.
		CurrentChatData.getInstance().setCurrentChatContact(currentContact);

		if (currentContact == null)
		{
			finish();
		}
		else
		{
			initComponentValue();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		CurrentChatData.getInstance().clear();
	}

	@Override
	public void finish()
	{

		// When the screen was opened from a notification, the main activity is started before this
		// screen closes.
		if(mJumpType==NOTIFICATION_JUMP_TYPE){
			ActivityUtil.toMainActivity(this);
		}
		CurrentChatData.getInstance().clear();
		super.finish();
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		setUserContactName(true);
	}

	@Override
	public void userStatusChange(int userid)
	{
		setUserContactName(false);
	}

	/**
	 * For a one-to-one chat (type 1), shows the call button. If the cached status is online, it
	 * also shows the title with 30 dp of right padding and a status icon; otherwise it shows the
	 * title without padding and hides the icon. For other types, the call button becomes INVISIBLE
	 * and keeps its space. The title is rewritten only when updateTitle is true, so
	 * userStatusChange, which passes false, leaves the title alone.
	 */
	public void setUserContactName(boolean updateTitle)
	{
		if (currentContact != null && currentContact.type == 1)
		{
			AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(currentContact.sessionId);
			mHeaderCallImg.setVisibility(View.VISIBLE);
			if (status != null && status.isOnLine())
			{

				mTitleText.setPadding(0, 0, CommonUtil.Dp2Px(this, 30), 0);
				mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
				mStatusImg.setVisibility(View.VISIBLE);
				// LoginType 2 picks the iOS icon and 4 the Android icon. Any other value picks a
				// PC icon by Status: 0 online, 1 busy, 2 leave. A Status outside 0 to 2 leaves
				// whatever image was set before.
				switch (status.LoginType)
				{
				default:
					switch (status.Status)
					{
					case 0:
						mStatusImg.setImageResource(R.drawable.status_pc_online);
						break;
					case 1:
						mStatusImg.setImageResource(R.drawable.status_pc_busy);
						break;
					case 2:
						mStatusImg.setImageResource(R.drawable.status_pc_leave);
						break;
					}

					break;
				case 2:
					if (status.isOnLine())
					{
						mStatusImg.setImageResource(R.drawable.status_ios_online);
					}
					break;
				case 4:
					if (status.isOnLine())
					{
						mStatusImg.setImageResource(R.drawable.status_android_online);
					}
					break;
				}

			}
			else
			{
				mTitleText.setPadding(0, 0, 0, 0);
				mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
				mStatusImg.setVisibility(View.GONE);
			}
		}
		else
		{
			mHeaderCallImg.setVisibility(View.INVISIBLE);
			if(updateTitle)
			{
				if(currentContact!=null)
				{
					mTitleText.setText(TextUtil.getFliteStr(currentContact.getContactName()));
					mTitleText.setPadding(0, 0, 0, 0);
				}
			}
			mStatusImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Types 1 to 4 show the info button and any other type hides it while keeping its layout
	 * space; a null contact leaves the button unchanged.
	 */
	protected void showRightBtn()
	{
		if(currentContact!=null)
		{
			switch (currentContact.type)
			{
			case 1:
			case 2:
			case 3:
				mHeadRightImg.setVisibility(View.VISIBLE);
				break;
			case 4:
				mHeadRightImg.setVisibility(View.VISIBLE);
				break;
			default:
				mHeadRightImg.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	protected void hideKeyBoard()
	{
		// Without a window token the edit is not attached to a window, so there is no keyboard to
		// hide and the call is skipped.
		if (mContentEdit.getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
		}
	}
	protected void showKeyBoard()
	{
		if (mContentEdit.getWindowToken() != null)
		{
			// toggleSoftInput flips the current keyboard state, so this opens the keyboard only
			// when it is closed at the time of the call.
			imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			mContentEdit.requestFocus();
		}
	}

	protected Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 closes the function and smiley panels and jumps to the last row; 2
			// calls the onStartRecordAudio hook; 10 scrolls to the end after layout; 100 refreshes
			// the list.
			switch (msg.what) {
			case 0:
				mBottomFuntionLayout.setVisibility(View.GONE);
				mSmileyLayout.setVisibility(View.GONE);
				mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
				break;
			case 2:
				onStartRecordAudio();
				break;
			case 10:
				toEndPosition();
				break;
			case 100:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private void toEndPosition()
	{
		// Posting defers the jump until the list has handled pending layout. mAdapter is checked
		// inside the runnable because the runnable runs later.
		mPullToRefreshListView.getRefreshableView().post(new Runnable()
		{
			public void run() {
				if(mAdapter!=null)
					mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
			}
		});
	}
	/**
	 * Empty hook run for handler message 2; subclasses override it to start recording.
	 */
	protected void onStartRecordAudio()
	{
		
	}
	/**
	 * 根据新的Intent重新加载当前会话对象
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// The same instance is reused for the new Intent. initContact replaces currentContact, but
		// initAdapter keeps the existing adapter.
		initContact(intent);
	}

	protected void hideSpeakLayout(){
		// Acts only when hold-to-talk mode is showing: it swaps back to the text field and resets
		// the audio toggle icon.
		if(mTalkBtn.getVisibility()==View.VISIBLE){
			mTalkBtn.setVisibility(View.GONE);
			mContentEdit.setVisibility(View.VISIBLE);
			mAudioImg.setImageResource(R.drawable.icon_audio_bg);
		}
	}
	protected void hideBottomLayout(){

		mBottomFuntionLayout.setVisibility(View.GONE);
	}
	/**
	 * All four tab boxes are unchecked first and the chosen one is checked again. This leaves
	 * exactly one checked, even when a tap on the already checked box had just unchecked it.
	 */
	public View.OnClickListener rbOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mSmileyCheck.setChecked(false);
			mCatRb.setChecked(false);
			mLionRb.setChecked(false);
			mRadishRb.setChecked(false);
			switch (v.getId())
			{
			case R.id.chat_layout_tab_smiley_normal:
			case R.id.chat_rb_tab_smiley_normal:
				mSmileyCheck.setChecked(true);
				mNormalSmileyLayout.setVisibility(View.VISIBLE);
				mCatSmileyLayout.setVisibility(View.GONE);
				mLionSmileyLayout.setVisibility(View.GONE);
				mRadishSmileyLayout.setVisibility(View.GONE);
				// The argument is the tab position, not the adapter set number: cat is position 1
				// here, while its adapter uses 3.
				onPageSelected(0);
				break;
			case R.id.chat_layout_tab_smiley_cat:
			case R.id.chat_rb_tab_smiley_cat:
				mCatRb.setChecked(true);
				mNormalSmileyLayout.setVisibility(View.GONE);
				mCatSmileyLayout.setVisibility(View.VISIBLE);
				mLionSmileyLayout.setVisibility(View.GONE);
				mRadishSmileyLayout.setVisibility(View.GONE);
				onPageSelected(1);
				break;
			case R.id.chat_layout_tab_smiley_lion:
			case R.id.chat_rb_tab_smiley_lion:
				mLionRb.setChecked(true);
				mNormalSmileyLayout.setVisibility(View.GONE);
				mCatSmileyLayout.setVisibility(View.GONE);
				mLionSmileyLayout.setVisibility(View.VISIBLE);
				mRadishSmileyLayout.setVisibility(View.GONE);
				onPageSelected(2);
				break;
			case R.id.chat_layout_tab_smiley_radish:
			case R.id.chat_rb_tab_smiley_radish:
				mRadishRb.setChecked(true);
				mNormalSmileyLayout.setVisibility(View.GONE);
				mCatSmileyLayout.setVisibility(View.GONE);
				mLionSmileyLayout.setVisibility(View.GONE);
				mRadishSmileyLayout.setVisibility(View.VISIBLE);
				onPageSelected(3);
				break;
			case R.id.header_btn_call:
				// A call starts only for a one-to-one chat whose user is in the cache; the user's
				// simbaid is passed as a string.
				if (currentContact != null && currentContact.type == 1)
				{
					UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.getSessionId());
					if(user!=null){
						UmenUtil.onEvent_chat_clickTop_call(getActivity());
						OptToMainServiceTool._call(currentContact.getContactName(), user.simbaid + "");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据type区分名字来源 加载当前会话对象
	 * @param intent
	 */
	 protected void initContact(Intent intent)
	 {
		 // contacttype selects how the contact is built: 1 user, 2 and 3 from groupid, 4 from
		 // departid. 0 means the contact must come from a message.
		 int type = intent.getIntExtra("contacttype", 0);
		 int send= intent.getIntExtra(SENDMSG, 0);
		 int module=intent.getIntExtra(MODULE, 0);
		 if(send!=0&&module==0){
			 mJumpType=SPOND_JUMP_TYPE;
		 }
		 if (type != 0)
		 {
			 ChatContactBean contact = new ChatContactBean();
			 int id;
			 String name;
			 switch (type)
			 {
			 case 1:
				 id = intent.getIntExtra("userid", 0);
				 UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(id);
				 // The cached nickname is used only when the cached record's id matches the
				 // requested one; otherwise the name falls back to an empty string.
				 if (user != null && id == user.userid)
				 {
					 contact.contactName = user.getUnitNickName();
				 }
				 else
				 {
					 contact.contactName = "";
				 }

				 contact.sessionId = id;
				 break;
			 case 2:
				 id = intent.getIntExtra("groupid", 0);
				 contact.sessionId = id;
				 name = intent.getStringExtra("contactname");
				 contact.contactName = name;
				 break;
			 case 3:
				 id = intent.getIntExtra("groupid", 0);
				 contact.sessionId = id;
				 name = intent.getStringExtra("contactname");
				 contact.contactName = name;
				 break;
			 case 4:
				 // Type 4 is the only case that also reads ccUserid; as in cases 2 and 3, the name
				 // comes straight from the contactname extra.
				 id = intent.getIntExtra("departid", 0);
				 contact.sessionId = id;
				 contact.ccuserid = intent.getIntExtra("ccUserid", 0);
				 name = intent.getStringExtra("contactname");
				 contact.contactName = name;
				 break;
			 }
			 // A nonzero type outside 1 to 4 still yields a contact that has only its type set,
			 // with sessionId left at 0.
			 contact.type = type;

			 currentContact = contact;
			 CurrentChatData.getInstance().setCurrentChatContact(contact);
		 }
		 else
		 {
			 // Message path: look up the message by msgid in the chat record DAO, then fall back
			 // to MsgQueue, then to the DAO once more. The contact is taken from whichever message
			 // is found.
			 String msgid = intent.getStringExtra("msgid");
			 SimbaChatMessage msg = null;

			 if(!TextUtil.isEmpty(msgid)){
				 msg = DaoFactory.getInstance().getChatRecordDao().searchByMsgid(msgid);
			 }
			 if(msg == null){
				 msg = MsgQueue.getInstance().getMessage();
				 if(msg == null){
					 msg = DaoFactory.getInstance().getChatRecordDao().searchByMsgid(msgid);
				 }
			 }
			 /* 如果取不到内容那么就不做其他处理  可能引起崩溃 这里直接返回主页面 */
			 if(msg == null){
				 // Returns before initAdapter and leaves currentContact as it was; on a first
				 // launch it is still null, so onResume finishes the screen.
				 NotificationMsg.getInstance().cancelChatNotify();
				 PackUtils.jumpActivity(this, this.getApplication().getApplicationContext().getPackageName());
				 return ;
			 }
			 currentContact = msg.getContact();
			 CurrentChatData.getInstance().setCurrentChatContact(currentContact);
			 NotificationMsg.getInstance().cancelChatNotify();
			 // Marks the screen as notification-launched, so finish and the back arrow go to the
			 // main activity.
			 mJumpType=NOTIFICATION_JUMP_TYPE;
		 }
		 initAdapter(); 
	 }
	 /**
	  * 设置按住说话按钮的图标和文字
	  * @param text
	  */
	public void setTalkBtn(String text){
		
		// The first character is a placeholder that the ImageSpan below covers with the speak
		// icon; the button text follows after the second character.
		SpannableString ss = new SpannableString("1　"+text);  
		Drawable d = SimbaApplication.mContext.getResources().getDrawable(R.drawable.icon_speak_normal);  
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); //设置边界    

		// ImageSpan draws the drawable at its bounds, which is why they are set to the intrinsic
		// size just before.
		ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BOTTOM); 
		ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTalkBtn.setText(ss);
	}
	/**
	 * 加载数据列表
	 */
	protected void initAdapter()
	{
		if (currentContact != null)
		{
			// The adapter is created only once; later calls reuse it, so its message type stays
			// the one from the first contact.
			if(mAdapter==null){
				mAdapter = new MessageAdapter(this,currentContact.type);
				mPullToRefreshListView.setAdapter(mAdapter);
			}
		}
		else
		{
			// No contact could be resolved, so the screen closes.
			finish();
		}
	}


	private void applyScrollListener()
	{
		// Universal Image Loader pauses image loading while the list scrolls by touch (true), but
		// not while it flings (false).
		mPullToRefreshListView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}

	protected void initEvent()
	{
		super.initEvent();
		applyScrollListener();
		//聊天页面输入框的点击事件
		mContentEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the input closes the bottom container and, through the true argument,
				// brings the keyboard back.
				hideBottomContainLayout(true);
			}
		});
		findViewById(R.id.chat_layout_tab_smiley_normal).setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_cat).setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_lion).setOnClickListener(rbOnClickListener);
		findViewById(R.id.chat_layout_tab_smiley_radish).setOnClickListener(rbOnClickListener);
		mSmileyCheck.setOnClickListener(rbOnClickListener);
		mLionRb.setOnClickListener(rbOnClickListener);
		mCatRb.setOnClickListener(rbOnClickListener);
		mRadishRb.setOnClickListener(rbOnClickListener);
		mHeaderCallImg.setOnClickListener(rbOnClickListener);
		// The header's left area uses the jump-type-aware handler mOnClickListener rather than a
		// plain back action.
		mLeftLayout.setOnClickListener(mOnClickListener);
		mHeadRightImg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ChatContactBean contact = currentContact;
				if (contact != null)
				{
					// 判断是否点击 聊天界面右上角的图标 打开详细信息界面
					switch (contact.type)
					{
					case 1:
						UmenUtil.onEvent_chat_to_contactInfo(getActivity());
						ActivityUtil.toUserInfoActivity(ChatBaseActivity.this, contact.sessionId);
						break;
					case 2:
						ActivityUtil.toGroupInfoActivity(ChatBaseActivity.this, contact.sessionId);
						break;
					case 3:
						ActivityUtil.toDiscussionActivity(ChatBaseActivity.this, contact.sessionId);
						break;
					case 4:
						ActivityUtil.toDepartInfoActivity(ChatBaseActivity.this, contact.sessionId, contact.getContactName());
						break;
					default:
						break;
					}
				}

			}
		});
		mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener()
		{
			@Override
			public void OnResize(int w, int h, int oldw, int oldh)
			{
				// A smaller width plus height means the layout shrank, typically as the keyboard
				// opens. For example, 1080x1700 to 1080x1000 gives 2080 < 2780, so this branch
				// runs.
				if ((w + h) < (oldw + oldh))
				{
					//监听到软键盘弹起隐藏底部布局 并且 将listview滚动到底部
					currentMode=mPullToRefreshListView.getCurrentMode();
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					hideBottomContainLayout(true);
					mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
					mPullToRefreshListView.setMode(currentMode);
				}
				else
				{
					if(currentMode!=null){
						mPullToRefreshListView.setMode(currentMode);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		//获取点击表情时，取出存储的表情 其后添加表情至输入框当前光标位置
		SmlieysAdapter.OnSmileyItemClickListener mOnSmileyItemClickListener=new SmlieysAdapter.OnSmileyItemClickListener() {

			@Override
			public void onItemClick(Smiley smiley) {
				if(smiley==null)
					return;
				try {
					switch (smiley.type) {
					case 0: UmenUtil.onEvent_emoji_sys(getActivity());break;
					case 1: UmenUtil.onEvent_emoji_lion(getActivity());break;
					case 2: UmenUtil.onEvent_emoji_trumip(getActivity());break;
					case 3: UmenUtil.onEvent_emoji_cat(getActivity());break;
					}
					int id = smiley.getId();
					int rId=smiley.getRid();
					// The smiley is inserted at the cursor position read here, and the edit's
					// whole text is replaced with the helper's result.
					int index=mContentEdit.getSelectionStart();
					Editable editable=mContentEdit.getText();
					SpannableString smileyStr=Smileyhelper.getInstance().getSpannableString(id,rId, index,editable);
					mContentEdit.setText(smileyStr);
					//设置光标的位置 移动到插入的表情之后
					mContentEdit.setSelection((index+("&<img>"+id+"<img>&").length()));
					mContentEdit.requestFocus();
				} catch (Exception e) {
				}
			}

			//模拟删除键 
			@Override
			public void onDelete() {
				// The down and up events go straight to the edit's key handlers, so the edit
				// deletes as it would for a DEL key press, without going through the soft
				// keyboard.
				int keyCodeDelte = KeyEvent.KEYCODE_DEL;
				KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,keyCodeDelte);
				KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,keyCodeDelte);
				mContentEdit.onKeyDown(keyCodeDelte,keyEventDown);
				mContentEdit.onKeyUp(keyCodeDelte,keyEventUp);
			}
		};
		mNormalAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
		mCatAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
		mLionAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
		mRadishAdapter.setOnSmileyItemClickListener(mOnSmileyItemClickListener);
		mContentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any text shows the send button in place of the audio toggle; empty text swaps
				// them back and resets the toggle icon.
				if (s != null && s.length() != 0)
				{

					mSendBtn.setVisibility(View.VISIBLE);
					mAudioImg.setVisibility(View.GONE);

				}
				else
				{
					mSendBtn.setVisibility(View.GONE);
					mAudioImg.setVisibility(View.VISIBLE);
					mAudioImg.setImageResource(R.drawable.icon_audio_bg);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// 普通列表的滚动监听
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only when scrolling stops at the top row while a refresh is already running is
				// setRefreshing called again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					int first = mPullToRefreshListView.getRefreshableView().getFirstVisiblePosition();
					if (first == 0 && mPullToRefreshListView.isRefreshing())
					{
						mPullToRefreshListView.setRefreshing();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		//输入框的焦点监听事件
		mContentEdit
		.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Gaining focus hides all three bottom panels so that only the keyboard is shown.
				if (hasFocus)
				{
					mBottomContainLayout
					.setVisibility(View.GONE);
					mBottomFuntionLayout
					.setVisibility(View.GONE);
					mSmileyLayout.setVisibility(
							View.GONE);
				}
			}
		});
	}

	/**
	 * The header back arrow. The notification case resets mJumpType to NONE before finish, so
	 * finish does not start the main activity a second time. SPOND just finishes, and any other
	 * case goes through onBackPressed. The typed draft is then saved under the contact's toString
	 * key, and the singleton's contact is cleared.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mJumpType==NOTIFICATION_JUMP_TYPE){
				mJumpType=NONE_JUMP_TYPE;
				ActivityUtil.toMainActivity(ChatBaseActivity.this);
				finish();
			}
			else if(mJumpType==SPOND_JUMP_TYPE){
				finish();
			}
			else{
				onBackPressed();
			}  
			if(currentContact!=null)
				SharePrefs.set(ChatBaseActivity.this, currentContact.toString(), mContentEdit.getText().toString());
			CurrentChatData.getInstance().clearCurrentChatContact();
		}
	};
	/**
	 * Pull mode saved by the resize listener before it disables pulling; null until the first
	 * shrink.
	 */
	PullToRefreshBase.Mode currentMode = null;


	@Override
	public void quitGroup(int gid)
	{
		super.quitGroup(gid);
		// Leaves the chat only when CurrentChatData's validateClearContact returns true for the
		// quit group id and the open contact.
		if (CurrentChatData.getInstance().validateClearContact(gid, currentContact))
		{
			this.onBackPressed();
		}
	}

	/**
	 * The underline image is sized to a quarter of the screen width, and offset to half of that.
	 * For example, a 1080 px screen gives width 270 and offset 135, so the image is shifted 135 px
	 * to start centered under the first tab.
	 */
	private void initBottomTabImageView()
	{
		mImageView = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		bmpW = mImageView.getLayoutParams().width;
		if (mImageView.getLayoutParams() != null)
		{
			mImageView.getLayoutParams().width = screenW / 4;
			mImageView.setLayoutParams(mImageView.getLayoutParams());
			bmpW = screenW / 4;
		}
		offset = (bmpW) / 2;
		//移动到正中间
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mImageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void onPageSelected(int arg0)
	{
		// Slides from 2 * offset * currentIndex to 2 * offset * arg0, taking 150 ms per tab
		// crossed. With offset 135, going from tab 0 to 3 moves from 0 to 810 px over 450 ms.
		// setFillAfter keeps the image at the end point.
		Animation animation = new TranslateAnimation(2 * offset * currentIndex, 2 * offset * arg0, 0, 0);
		int duration = 150 * Math.abs((arg0 - currentIndex));
		currentIndex = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(duration);
		mImageView.startAnimation(animation);
	}

	/**
	 * Applies only when the message's contact equals the open contact. The list is searched from
	 * its end for the first entry with the same id, and that entry receives the new send status.
	 * Any exception or error is caught, and the list is refreshed afterwards regardless.
	 */
	@Override
	public void sendMsgFail(SimbaChatMessage m)
	{
		try
		{
			if (m != null)
			{
				ChatContactBean c = m.getContact();
				List<SimbaChatMessage> list = mAdapter.getList();
				if (c != null && currentContact != null && c.equals(currentContact) && list != null)
				{
					for (int i = list.size() - 1; i >= 0; i--)
					{
						SimbaChatMessage model = list.get(i);
						if (model.id != null && model.id.equals(m.id))
						{
							model.mMsgSendStatus = m.mMsgSendStatus;
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception | Error eo){
			
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void sendMsgSuccee(SimbaChatMessage m)
	{
		// Success takes the same path, because both outcomes only copy mMsgSendStatus onto the
		// matching list entry.
		sendMsgFail(m);
	}

	private void lockContainerHeight(int paramInt)
	{
	}
	public void unlockContainerHeightDelayed()
	{
	}
	protected void showBottomContainLayout(boolean isShowAnim)
	{
		// The keyboard is hidden first, so the bottom panel takes its place instead of appearing
		// over it.
		hideKeyBoard();
		mBottomContainLayout.setVisibility(View.VISIBLE);
		lockContainerHeight(SmileyPickerUtility.getAppContentHeight(this));
	}
	protected void hideBottomContainLayout(boolean isShowAnim)
	{
		// Does nothing unless the container is shown. With isShowAnim true, the keyboard is also
		// reopened; both branches post unlockContainerHeightDelayed 10 ms later and hide both
		// inner panels.
		if(mBottomContainLayout.isShown())
		{
			if(isShowAnim)
			{
				mBottomContainLayout.setVisibility(View.GONE);
				SmileyPickerUtility.showKeyBoard(mContentEdit);
				mContentLayout.postDelayed(new Runnable()
				{
					public void run()
					{
						unlockContainerHeightDelayed();
					}
				}, 10L);
			}
			else
			{
				mBottomContainLayout.setVisibility(View.GONE);
				mContentLayout.postDelayed(new Runnable()
				{
					public void run()
					{
						unlockContainerHeightDelayed();
					}
				}, 10L);
			}
			mBottomFuntionLayout.setVisibility(View.GONE);
			mSmileyLayout.setVisibility(View.GONE);
		}
	}

	private final LayoutTransition transitioner = new LayoutTransition();
	/**
	 * Sets slide animators on LayoutTransition slots 2 and 3 (APPEARING and DISAPPEARING). Views
	 * slide in from the screen height to the keyboard height and out the reverse way, using each
	 * slot's own duration.
	 */
	private void setupAnimations(LayoutTransition transition)
	{
		int mPickerHeight=SmileyPickerUtility.getKeyboardHeight(this);
		ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", new float[]{
			SmileyPickerUtility.getScreenHeight(this), mPickerHeight}).setDuration(transition.getDuration(
					2));
		transition.setAnimator(2, animIn);
		ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", new float[]{
			mPickerHeight, SmileyPickerUtility.getScreenHeight(this)}).setDuration(
					transition.getDuration(3));
		transition.setAnimator(3, animOut);
	}

}
