/*
 * Shows a bottom menu for a phone number taken from some text, with options to dial it, call it
 * through the app's service, send it an SMS or copy it. The constructor keeps the raw text for
 * display and a dial-ready copy. onCreate then sets up the window and views, fills the label and
 * wires clicks, in that order. Every click, including cancel, ends by closing the dialog.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.SimbaVoipUtils;

public class NumberOperationDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = "NumberOperationDialog";
	
	private Context mContext;
	private Button mSimbaIpCallBtn, mPhoneCallBtn, mSendSmsMsgBtn,mCopyBtn, cancelBtn;
	private TextView mContentText;
	/**
	 * Never changed, so the window always takes the bottom gravity and animation.
	 */
	private int mOp = Gravity.BOTTOM;
	/**
	 * content is the text as given and is what the label shows. number is the value every action
	 * uses.
	 */
	private String number,content;
	private Dialog dialog;
	
	public NumberOperationDialog(Context context,String content) {
		super(context);
		
		this.mContext = context;
		this.content = content;
		// strip dashes and spaces so the number can be dialed
		if(content != null && !"".equals(content)){
			number = content.replaceAll("-", "");
			number = number.replaceAll(" ", "");
		}else{
			number = content;
		}
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.dialog_number);  
         
        initComponent();
        initComponentValue();
        initEvent();
    }  
	
	private void initComponentValue(){
		// The label is the raw text followed by a string resource, so dashes and spaces still
		// show.
		mContentText.setText(content + mContext.getString(R.string.could_is_simbaid));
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
        
        WindowManager.LayoutParams lp = window.getAttributes(); 
        lp.alpha = 0.95f; 
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        
    	cancelBtn = (Button)findViewById(R.id.dialog_btn_cancel);
    	mSendSmsMsgBtn = (Button)findViewById(R.id.dialog_btn_send_smsmsg);
    	mPhoneCallBtn = (Button)findViewById(R.id.dialog_btn_phonecall);
    	mContentText = (TextView)findViewById(R.id.dialog_btn_content);
    	mSimbaIpCallBtn = (Button)findViewById(R.id.dialog_btn_simbaipcall);
    	mCopyBtn = (Button)findViewById(R.id.dialog_btn_copy);
    }
    private void initEvent(){
        cancelBtn.setOnClickListener(this);
        
        mPhoneCallBtn.setOnClickListener(this);
        mSendSmsMsgBtn.setOnClickListener(this);
        mSimbaIpCallBtn.setOnClickListener(this);
        mCopyBtn.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
        // Only the system call checks number for null before using it.
        case R.id.dialog_btn_phonecall:
        	if (number != null) 
                SimbaVoipUtils.startSystemCall_main(number, mContext);
        	break;
        case R.id.dialog_btn_simbaipcall:
        	OptToMainServiceTool._call("", number);
        	break;
        case R.id.dialog_btn_send_smsmsg:
        	SimbaVoipUtils.sendSMS(mContext, "", number);
        	break;
        case R.id.dialog_btn_copy:
        	// Copies the stripped number, not the original text, through the text clipboard
        	// service.
        	ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        	cmb.setText(number);
        	break;
        default:
			break;
        }
		dismiss();
		
	}
	
	
}
