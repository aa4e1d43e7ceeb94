/*
 * A slide-in menu dialog offering, for one phone number and name, to send an SMS or open the
 * matching contact's detail screen. The constructor only stores its arguments; onCreate then
 * inflates the layout, places and animates the window according to op, and wires the three buttons
 * to onClick, in that order.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;

public class CallFalseMoreDialog extends AlertDialog implements View.OnClickListener
{
	private static final String TAG = CallFalseMoreDialog.class.getSimpleName();
	private Button cancelBtn;
	private Button btn_toSMS;
	private Button btn_toContact;
	private Context mContext;
	/**
	 * Compared by exact equality with Gravity constants in onCreate; any other value, including a
	 * combination such as TOP with LEFT, puts the dialog at the bottom.
	 */
	private int mOp;
	String name = null;
	String phonenum = null;
	public CallFalseMoreDialog(Context context, final int op,String name,String phonenum)
	{
		super(context);
		this.mContext = context;
		this.mOp = op;
		this.name = name;
		this.phonenum = phonenum;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponent, whose findViewById calls would otherwise
		// return null.
		setContentView(R.layout.dialog_callfalse_moremenu);
		Window window = getWindow();
		
		if (mOp == Gravity.TOP) 
		{
			window.setGravity(Gravity.TOP);

			window.setWindowAnimations(R.style.mystyle_top);
		}
		else if (mOp == Gravity.LEFT) 
		{
			window.setGravity(Gravity.LEFT);

			window.setWindowAnimations(R.style.mystyle_left);
		}
		else if (mOp == Gravity.RIGHT) 
		{
			window.setGravity(Gravity.RIGHT);
			
			window.setWindowAnimations(R.style.mystyle_right);
		}
		else
		{
			window.setGravity(Gravity.BOTTOM);
			
			window.setWindowAnimations(R.style.mystyle_bottom);
		}

		// These settings ask for a full-width window as tall as its content, slightly transparent,
		// with the screen behind dimmed to 0.8 through FLAG_DIM_BEHIND.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f;// 透明度
		lp.dimAmount = 0.8f;// 黑暗度
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		initComponent();
		// Listeners attach to the fields initComponent fills, so it must run first.
		initEvent();
	}
	
	private void initComponent()
	{
		cancelBtn = (Button)findViewById(R.id.dialog_btn_cancel);
		btn_toContact = (Button) findViewById(R.id.dialog_btn_toContact);
		btn_toSMS = (Button) findViewById(R.id.dialog_btn_toSMS);
	}

	private void initEvent()
	{
		cancelBtn.setOnClickListener(this);	
		btn_toSMS.setOnClickListener(this);
		btn_toContact.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		    
		    case R.id.dialog_btn_toSMS:
		    	 // Starts the SMS path with an empty body; unlike cancel, this branch and the
		    	 // contact branch leave the dialog showing.
		    	 CommonUtil.sendSMS(mContext, "",phonenum);
		 		 break;
		 		 
		 	case R.id.dialog_btn_toContact:
				try {
					int id = SystemContactDBHelper.searchContactIdByNumberAndName(phonenum,name,mContext);
					String str_id = "";
					// The lookup yields 0 when no contact matches, which becomes an empty id
					// string, e.g. id 57 passes "57" and 0 passes ""; any exception from the
					// lookup or the navigation is discarded silently.
					if(id != 0){
						str_id = id + "";
					}
					ActivityUtil.toContactDeatailActivity(mContext, "", "", phonenum, str_id);
				} catch (Exception e) {
				}
				break;
		 		 
			case R.id.dialog_btn_cancel:
				CallFalseMoreDialog.this.dismiss();
				break;
			default:
				break;
		}
	}

}
