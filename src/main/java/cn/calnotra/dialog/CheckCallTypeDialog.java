/*
 * A dialog letting the user call one number either through OptToMainServiceTool._call or as a
 * system call via SimbaVoipUtils. Construction stores the arguments; onCreate sets the layout,
 * positions and animates the window from op, then finds and wires the buttons, and every click
 * ends by dismissing the dialog.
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
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.SimbaVoipUtils;

public class CheckCallTypeDialog extends AlertDialog implements View.OnClickListener
{
	private static final String TAG = CheckCallTypeDialog.class.getSimpleName();
	private Button cancelBtn;
	private Button btn_phonecall;
	private Button btn_simbacall;
	private Context mContext;
	/**
	 * Matched exactly against Gravity.TOP, LEFT and RIGHT; anything else, e.g. 0, shows the dialog
	 * at the bottom with the bottom animation.
	 */
	private int mOp;
	String name = null;
	String phonenum = null;
	public CheckCallTypeDialog(Context context, final int op,String name,String phonenum)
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
		setContentView(R.layout.dialog_check_calltype);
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

		// Full width, content height, 0.95 opacity and a 0.8 dim behind, the same window setup as
		// the other menu dialogs here.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f;// 透明度
		lp.dimAmount = 0.8f;// 黑暗度
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// setContentView has already run, so the lookups find the buttons, and initEvent needs
		// those buttons to be set.
		initComponent();
		initEvent();
	}
	
	private void initComponent()
	{
		cancelBtn = (Button)findViewById(R.id.dialog_btn_cancel);
		btn_phonecall = (Button) findViewById(R.id.dialog_btn_phonecall);
		btn_simbacall = (Button) findViewById(R.id.dialog_btn_simbacall);
	}

	private void initEvent()
	{
		cancelBtn.setOnClickListener(this);	
		btn_simbacall.setOnClickListener(this);
		btn_phonecall.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		    
		    case R.id.dialog_btn_simbacall:
		    	// This path passes both name and number, while the system-call path below needs
		    	// only the number and the context.
		    	OptToMainServiceTool._call(name, phonenum);
		 		 break;
		 		 
		 	case R.id.dialog_btn_phonecall:
		 		SimbaVoipUtils.startSystemCall_main(phonenum, mContext);
		 		break;
		 		 
		 	// Cancel has no action of its own; it falls into default and reaches the shared
		 	// dismiss below.
		 	case R.id.dialog_btn_cancel:
			default:
				break;
		}
		// Runs after every branch, so the dialog closes once a call is started or cancelled.
		CheckCallTypeDialog.this.dismiss();
	}

}
