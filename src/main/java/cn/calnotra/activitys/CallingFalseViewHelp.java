/*
 * Fills in and wires the failed-call screen of the CallingActivity given to the constructor,
 * reading its name, phoneNum and contactId and finding its views by id. initUI runs initData, then
 * initComponent, then initEvent. initData sets the isSimbaNumber and isUnknowSimba flags and the
 * bean, and initComponent uses the flags to pick which number panel to show. The click handlers
 * read bean and the activity's fields at tap time, leading to a system call, a chat, a profile, a
 * more-options dialog, a redial or an add-friend screen.
 */
package cn.calnotra.activitys;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.CallFalseMoreDialog;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;

public class CallingFalseViewHelp
{
	CallingActivity callingActivity;

	public CallingFalseViewHelp(CallingActivity callingActivity)
	{
		this.callingActivity = callingActivity;
	}

	ImageView iv_head;
	TextView tv_falseStr;
	Button btn_cancel, btn_callGSM;
	View btn_reCall, btn_moreMenu, btn_toAddFriend, btn_sendSimbaMsg, btn_toSimbaUserInfo;

	public void initUI()
	{
		initData();
		initComponent();
		initEvent();
	}

	private void initComponent()
	{
		iv_head = (ImageView) callingActivity.findViewById(R.id.callfalse_iv_head);
		String phoneNum = callingActivity.phoneNum;
		// phoneNum is parsed as an integer to look up a cached user; if parsing fails the
		// exception is swallowed and simbaNum stays 0.
		int simbaNum = 0;
		try
		{
			simbaNum = Integer.valueOf(phoneNum);
		}
		catch (Exception e)
		{
		}
		
		// A nonzero userId loads the avatar by user id. Otherwise, and only when contactId is
		// positive, the contact photo is tried first and then a text drawable built from the name.
		int userId = UserCacheManager.getInstance().getUserIdBySimbaId(simbaNum);
		if(userId != 0)
		{
			SimbaImageLoader.displayUnGrayImage(iv_head, userId);
		}
		else
		{
			if(callingActivity.contactId>0)
			{
				Bitmap b = TmCommonCache.getBitmapByPhotoId(callingActivity.contactId, callingActivity);
				if(b!=null)
				{
					iv_head.setImageBitmap(b);
				}
				else
				{
					SimbaImageLoader.displayTextDrawable(iv_head, callingActivity.name, SimbaApplication.headerOptions);
				}
			}
		}
		tv_falseStr = (TextView) callingActivity.findViewById(R.id.callfalse_tv_falseStr);

		btn_cancel = (Button) callingActivity.findViewById(R.id.callfalse_btn_cancel);
		btn_moreMenu = callingActivity.findViewById(R.id.callfalse_btn_moreMenu);
		btn_reCall = callingActivity.findViewById(R.id.callfalse_btn_recall);
		btn_callGSM = (Button) callingActivity.findViewById(R.id.callfalse_btn_callGSM);
		btn_sendSimbaMsg = callingActivity.findViewById(R.id.callfalse_btn_sendSimbaMsg);
		btn_toSimbaUserInfo = callingActivity.findViewById(R.id.callfalse_btn_toSimbaUserInfo);
		btn_toAddFriend = callingActivity.findViewById(R.id.callfalse_btn_addFriend);

		// Exactly one of the three panels becomes visible: the simba panel when isSimbaNumber
		// holds, else the unknown panel when isUnknowSimba holds, else the phone-number panel.
		if (isSimbaNumber == true)
		{
			callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
			callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.VISIBLE);
			callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.GONE);
		}
		else
		{
			if (isUnknowSimba == false)
			{
				callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.VISIBLE);
				callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.GONE);
			}
			else
			{
				callingActivity.findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
				callingActivity.findViewById(R.id.callfalse_ll_unknowSimba).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * These fields are written by initData and read by initComponent and the click handlers, so
	 * initData has to run first; until then isSimbaNumber defaults to true.
	 */
	boolean isUnknowSimba = false;
	boolean isSimbaNumber = true;
	UserInfoBean bean = null;

	private void initData()
	{
		String name = callingActivity.name;
		String phonenum = callingActivity.phoneNum;

		isUnknowSimba = CommonUtil.isWeizhiSimbaNumber(phonenum);
		isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(phonenum);
		// The user bean is fetched only for a simba number; for any other number bean stays null.
		if (isSimbaNumber)
		{
			bean = UserCacheManager.getInstance().getUserInfoBySimbaid(Integer.valueOf(phonenum));
		}

		TextView tv_name = (TextView) callingActivity.findViewById(R.id.callfalse_tv_name);
		tv_name.setText(name);

		TextView tv_phonenum = (TextView) callingActivity.findViewById(R.id.callfalse_tv_phonenum);
		tv_phonenum.setText(phonenum);

		// When the name is just the number itself, the number line is hidden with INVISIBLE, so it
		// keeps its layout space instead of repeating the name.
		if (phonenum.equals(name))
		{
			tv_phonenum.setVisibility(View.INVISIBLE);
		}
	}

	protected void initEvent()
	{
		btn_callGSM.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SimbaVoipUtils.startSystemCall(callingActivity.phoneNum, callingActivity);
			}
		});

		btn_sendSimbaMsg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				OpenChatActivityUtil.openChatActivityByUser(bean.userid, callingActivity);
				// The calling screen is finished after the chat opens, so it is not left on the
				// back stack.
				callingActivity.finish();
			}
		});

		btn_toSimbaUserInfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The profile screen opens only when a cached user bean exists; otherwise the tap
				// does nothing.
				if (bean != null)
				{
					ActivityUtil.toContactDeatailActivity(callingActivity, "simba", bean.displayName, ""+bean.simbaid, "");
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel goes through the activity's onBackPressed, just like the back key.
				callingActivity.onBackPressed();
			}
		});

		btn_moreMenu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new CallFalseMoreDialog(callingActivity, Gravity.BOTTOM, callingActivity.name, callingActivity.phoneNum).show();
			}
		});

		btn_reCall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callingActivity.reCall();
			}
		});
		
		btn_toAddFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtil.toAddFriendActivity(callingActivity, callingActivity.phoneNum);
			}
		});
	}
}
