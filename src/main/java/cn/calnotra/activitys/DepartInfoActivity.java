/*
 * Shows a department's info page: its name, a system icon, switches for message prompts and for
 * marking it a common department, and rows that open shared space or roaming messages or clear the
 * chat record. onCreate binds views in initComponent, reads the department name and id from the
 * intent in initData, and sets the switch states in initCompoentValue. Only then does initEvent
 * register this activity as the switches' listener, so the initial setChecked calls happen before
 * it is registered. Switch changes are written straight through to DepartBean and
 * CommonDepartManager.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.ClearContactRecordEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.CommonDepartManager;
import cn.calnotra.manager.NewContactItemManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class DepartInfoActivity extends SimbaHeaderActivity implements CompoundButton.OnCheckedChangeListener
{
	protected PullToRefreshScrollView mPullToRefreshListView;

	/**
	 * Intent extra keys read by initData; a missing DEPARTID yields 0.
	 */
	public static final String DEPARTNAME = "departname";
	public static final String DEPARTID = "departid";

	/**
	 * Must run after initData, since every value set here depends on mDepartName and mDepartid.
	 */
	protected void initCompoentValue()
	{
		super.initComponentValue();

		mDepartNameText.setText(TextUtil.getFliteStr(mDepartName));

		SimbaImageLoader.displayDepartSystemIcon(mDepartImg);

		mTitleText.setText(R.string.departinfo);

		boolean promtflag = DepartBean.isPromtMsg(mDepartid);
		mMsgPromptBtn.setChecked(promtflag);

		// The company-wide department can never be marked common, so its switch is forced off and
		// disabled. Any other department shows the stored common flag for the current user.
		if (DepartCacheManager.getInstance().getCompanyDepartId() == mDepartid)
		{
			mCommonBtn.setChecked(false);
			mCommonBtn.setEnabled(false);
		}
		else
		{
			boolean isCommon = CommonDepartManager.getInstance().isCommonDepart(mDepartid, GlobalVarData.getInstance().getCurrentUserId());
			if (isCommon)
				mCommonBtn.setChecked(true);
			else
				mCommonBtn.setChecked(false);
		}

		boolean hasDepartUser = OrganizationManager.getInstance().hasDepartUser(mDepartid, true);
		// When hasDepartUser returns false, both the roaming-message row and its button are
		// disabled.
		if (!hasDepartUser)
		{
			mRoamingMessageLayout.setEnabled(false);
			findViewById(R.id.departinfo_btn_roamingmsg).setEnabled(false);
		}
	}

	protected String mDepartName;

	protected int mDepartid;

	protected TextView mDepartNameText;

	protected View mRoamingMessageLayout;
	protected View mOfflineFileLayout;
	protected View mSharedSpaceLayout;
	protected ImageView mDepartImg;
	protected SwitchButton mMsgPromptBtn;
	protected SwitchButton mCommonBtn;

	protected void initData(Intent intent)
	{
		mDepartName = intent.getStringExtra(DEPARTNAME);
		mDepartid = intent.getIntExtra(DEPARTID, 0);
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		mDepartNameText = (TextView) findViewById(R.id.departinfo_text_departname);

		mRoamingMessageLayout = findViewById(R.id.departinfo_layout_roamingmessage);
		mOfflineFileLayout = findViewById(R.id.departinfo_layout_offlinefile);
		mSharedSpaceLayout = findViewById(R.id.departinfo_layout_sharedspace);
		mDepartImg = (ImageView) findViewById(R.id.departinfo_image_face);

		mMsgPromptBtn = (SwitchButton) findViewById(R.id.departinfo_checkbox_msgprompt);
		mCommonBtn = (SwitchButton) findViewById(R.id.departinfo_checkbox_common);

		mPullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.departinfo_scrollview);
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
	}

	/**
	 * While refresh is true, tapping the prompt row shows a please-wait toast instead of flipping
	 * the switch.
	 */
	private final AtomicBoolean refresh = new AtomicBoolean(false);

	/**
	 * One listener serves the clickable rows and dispatches on view id; an id without a case is
	 * ignored.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			switch (id)
			{
			case R.id.departinfo_layout_sharedspace:
				ActivityUtil.toShareSpaceActitivty(DepartInfoActivity.this, mDepartid);
				break;

			case R.id.departinfo_layout_roamingmessage:
				ActivityUtil.toGroupRoamingMessageActivity(DepartInfoActivity.this, mDepartid);
				break;

			case R.id.departinfo_layout_msgprompt:
				if (!refresh.get())
					mMsgPromptBtn.setChecked(!mMsgPromptBtn.isChecked());
				else
				{
					ToastUtils.display(DepartInfoActivity.this, R.string.please_wait);
				}
				break;
			case R.id.departinfo_layout_clear_msgreocrd:
				clearDbChatRecord();
				break;

			}
		}
	};

	// 清除数据库中聊天记录
	protected void clearDbChatRecord()
	{
		// Nothing is deleted until the user confirms in the alert dialog.
		SimbaAlertDialog dialog = new SimbaAlertDialog(this, getString(R.string.clear_msg_record), new SimbaAlertDialog.ClearBtnOnClickListener()
		{

			@Override
			public void onClick()
			{
				// The same session id and type 4 are used for the database delete and for the
				// contact bean, so the clean-ups below target one conversation.
				DaoFactory.getInstance().getChatRecordDao().delete(mDepartid, 4);

				ChatContactBean contact = new ChatContactBean();
				contact.sessionId = mDepartid;
				contact.type = 4;
				boolean hasDepartUser = OrganizationManager.getInstance().hasDepartUser(mDepartid, true);
				// When hasDepartUser is false, ccuserid is set to the current user before the bean
				// is broadcast and removed.
				if (!hasDepartUser)
				{
					contact.ccuserid = GlobalVarData.getInstance().getCurrentUserId();
				}

				// The clear event is posted first. The contact is then dropped from the contact
				// data and the last-message cache, and a centred confirmation toast is shown.
				EventBus.getDefault().post(ClearContactRecordEvent.createEvent(contact));
				ChatContactData.getInstance().removeContact(contact);
				LastMsgCacheManager.getInstance().clear(contact);
				NewDataToast.makeText(DepartInfoActivity.this, getString(R.string.clear_msg_record_success), false, 60, Gravity.CENTER).show();
			}
		});
		dialog.show();
	}

	protected Dialog mDialog;
	/**
	 * Any message sent to this handler just dismisses mDialog, if one is set.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mDialog != null)
			{
				mDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_departinfo);

		initComponent();
		initData(getIntent());
		initCompoentValue();
		initEvent();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		if (id == R.id.departinfo_checkbox_msgprompt)
		{
			// The prompt flag is stored from the switch's current checked state.
			DepartBean.setPromptMsg(mDepartid, mMsgPromptBtn.isChecked());
		}
		else if (id == R.id.departinfo_checkbox_common)
		{
			if (isChecked)
			{
				boolean flag = CommonDepartManager.getInstance().addMakeCommon(mDepartid, GlobalVarData.getInstance().getCurrentUserId());
				if (!flag)
				{
					// A failed add only shows a toast; the switch stays checked.
					ToastUtils.display(this, R.string.add_department_of_common_used_fail);
				}
			}
			else
			{
				CommonDepartManager.getInstance().removeMakeCommon(mDepartid, GlobalVarData.getInstance().getCurrentUserId());
			}
			// Contacts are re-initialised after either branch, including after a failed add.
			NewContactItemManager.getInstance().initContacts();
		}

	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		// Listeners are attached only after initCompoentValue has set the switch states.
		mRoamingMessageLayout.setOnClickListener(mClickListener);
		mOfflineFileLayout.setOnClickListener(mClickListener);
		mSharedSpaceLayout.setOnClickListener(mClickListener);
		mMsgPromptBtn.setOnCheckedChangeListener(this);
		mCommonBtn.setOnCheckedChangeListener(this);

		findViewById(R.id.departinfo_layout_clear_msgreocrd).setOnClickListener(mClickListener);
	}

}
