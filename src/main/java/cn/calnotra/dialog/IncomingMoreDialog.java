/*
 * Shows a menu of five preset reply buttons plus cancel for an incoming caller. The constructor
 * stores the placement and the number. onCreate inflates the layout, then positions and animates
 * the window from mOp, then finds the buttons and sets this class as their shared click handler,
 * so initComponent must run before initEvent. A tap on a preset sends its caption as a message to
 * the stored number, closes the dialog and then notifies the optional OnSendImListener.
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
import cn.calnotra.receiver.IPCdataReceiverHandle;

public class IncomingMoreDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = "IncomingMoreDialog";
    
    private Context mContext;
    private Button cancelBtn;
    private Button btn_1,btn_2,btn_3,btn_4,btn_5;
    
    /**
     * A Gravity constant chosen by the caller. It only decides which screen edge the window sits
     * on and which animation it uses.
     */
    private int mOp;
    OnSendImListener onSendImListener;
    
    String name;
    String simbaNum;
	public IncomingMoreDialog(Context context,int op, String name, String phonenum) {
		super(context);
		this.mContext = context;
		this.mOp = op;
		
		this.name = name;
		this.simbaNum = phonenum;
	}
	

    public void setOnSendImListener(OnSendImListener onSendImListener) {
        this.onSendImListener = onSendImListener;
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.dialog_incoming_moremenu);
        
        Window window = getWindow();
        // Each side pairs a gravity with the matching slide-in animation style. Any value other
        // than TOP, LEFT or RIGHT, for example Gravity.CENTER, ends in the bottom case.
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
        
        // The dialog spans the full screen width at its content height and is drawn at 95%
        // opacity. It darkens what lies behind it by 0.8 once FLAG_DIM_BEHIND is added below.
        WindowManager.LayoutParams lp = window.getAttributes(); 
        lp.alpha = 0.95f; 
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        
        initComponent();
        initEvent();
    }  
    
    private void initComponent(){
    	cancelBtn = (Button)findViewById(R.id.dialog_incoming_btn_cancel);
    	
        btn_1 = (Button)findViewById(R.id.dialog_incoming_btn_1);
        btn_2 = (Button)findViewById(R.id.dialog_incoming_btn_2);
        btn_3 = (Button)findViewById(R.id.dialog_incoming_btn_3);
        btn_4 = (Button)findViewById(R.id.dialog_incoming_btn_4);
        btn_5 = (Button)findViewById(R.id.dialog_incoming_btn_5);
    }
    private void initEvent(){
        cancelBtn.setOnClickListener(this);
        
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// All five preset buttons share one case, and cancel only closes the dialog. Clicks on any
		// other view do nothing, so the dialog stays open.
		switch (v.getId()) {
		case R.id.dialog_incoming_btn_cancel:
			dismiss();
			break;
		case R.id.dialog_incoming_btn_1:
	    case R.id.dialog_incoming_btn_2:
		case R.id.dialog_incoming_btn_3:
	    case R.id.dialog_incoming_btn_4:
		case R.id.dialog_incoming_btn_5:
			// the button's caption is sent as a quick reply message
			Button btn = (Button) v;

			String content = (String) btn.getText();
			
			// The message goes to the number given to the constructor. The listener is told
			// afterwards, but it is not given the sent text.
			IPCdataReceiverHandle.siphone_sendMsg(simbaNum, content);
			dismiss();
			if(onSendImListener != null){
                onSendImListener.onSendIm("");
            }
			break;
		default:
			break;

		}
	}
	
	/**
	 * Callback set through setOnSendImListener. It is optional, and when it is null the step after
	 * a send is skipped.
	 */
	public interface OnSendImListener{
        public void onSendIm(String msg);
    }
}
