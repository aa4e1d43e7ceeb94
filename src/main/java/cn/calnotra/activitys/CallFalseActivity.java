/*
 * Shows the options offered after a call fails. It reads a name and number from a bundle extra and
 * looks the number up in the user cache. Depending on the result, it shows either a Simba-number
 * row or a phone-number row. initData must run before initComponent, because the row choice
 * depends on isSimbaNumber, which initData sets. The buttons redial, place a system phone call,
 * open the contact's profile, or open a bottom "more" dialog.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.CallFalseMoreDialog;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaVoipUtils;

public class CallFalseActivity extends SimbaBaseActivity 
{
	/**
	 * Intent extra key for the bundle that carries NAME_name and NAME_phonenum.
	 */
	public static final String NAME_bundle = "bundle";
	public static final String NAME_name = "name";
	public static final String NAME_phonenum = "phonenum";
	Button btn_reCall;
	Button btn_callGSM;
	Button btn_sendSimbaMsg;
	Button btn_toSimbaUserInfo;
	Button btn_cancel;
	Button btn_moreMenu;
	
	String name;
	String phonenum;
	/**
	 * Stays true when the intent has no bundle, in which case the Simba-number row is shown with
	 * null name and number.
	 */
	boolean isSimbaNumber = true;
	
	/**
	 * Set only when the number is a Simba number and the cache has an entry for it; the profile
	 * button does nothing while this is null.
	 */
	UserInfoBean bean = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callfalse);
		initData();
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent()
	{
		btn_cancel = (Button) findViewById(R.id.callfalse_btn_cancel);
		btn_moreMenu = (Button) findViewById(R.id.callfalse_btn_moreMenu);
		btn_reCall = (Button) findViewById(R.id.callfalse_btn_recall);
		btn_callGSM = (Button) findViewById(R.id.callfalse_btn_callGSM);
		btn_sendSimbaMsg = (Button) findViewById(R.id.callfalse_btn_sendSimbaMsg);
		btn_toSimbaUserInfo = (Button) findViewById(R.id.callfalse_btn_toSimbaUserInfo);
		if(isSimbaNumber == true)
		{
			findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.GONE);
			findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.VISIBLE);
		}else
		{
			findViewById(R.id.callfalse_ll_phonenum).setVisibility(View.VISIBLE);
			findViewById(R.id.callfalse_ll_simbanum).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent()
	{
		btn_callGSM.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
				
				SimbaVoipUtils.startSystemCall(phonenum, CallFalseActivity.this);
			}
		});
		
		btn_sendSimbaMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
			}
		});
		
		btn_toSimbaUserInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
				if(bean !=null)
				{
					// Opening the profile also closes this screen, so back does not return to the
					// failed-call options.
					ActivityUtil.toUserInfoActivity(CallFalseActivity.this, bean.userid);
					finish();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		btn_moreMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
				new CallFalseMoreDialog(CallFalseActivity.this, Gravity.BOTTOM, name, phonenum).show();
			}
		});
		
		btn_reCall.setOnClickListener(new View.OnClickListener()
		{
			@Override 
			public void onClick(View v)
			{
				// The call is started first, then this screen is closed.
				SimbaVoipUtils.startCall(name, phonenum, CallFalseActivity.this);
				onBackPressed();
			}
		});
	}

	@Override
	protected void initComponentValue()
	{
		TextView tv_name = (TextView) findViewById(R.id.callfalse_tv_name);
		tv_name.setText(name);
		TextView tv_phonenum = (TextView) findViewById(R.id.callfalse_tv_phonenum);
		tv_phonenum.setText(phonenum);
	}

	private void initData()
	{
		Bundle bundle = getIntent().getBundleExtra(NAME_bundle);
		if(bundle !=null)
		{
			name = bundle.getString(NAME_name);
			phonenum = bundle.getString(NAME_phonenum);
			// For Simba numbers, the number string is parsed as an integer id and used for the
			// user-info lookup.
			isSimbaNumber  = UserCacheManager.getInstance().isSimbaNumber(phonenum);
			if(isSimbaNumber  == true)
			{
				bean = UserCacheManager.getInstance().getUserInfoBySimbaid(Integer.valueOf(phonenum));
			}
		}
	}

}
