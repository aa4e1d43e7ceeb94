/*
 * Bottom-docked action sheet for a file, with forward, delete and open-chat buttons plus cancel.
 * The type given to the constructor chooses which rows appear. onCreate sets the layout and window
 * style, then initComponent hides rows and adjusts backgrounds for the type, and initEvent routes
 * all four buttons to onClick. onClick passes the choice to the OperationListener set through
 * setOperationListener, if there is one, and then dismisses.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;

/**
 * 自定义对话框
 */
public class FileOperationDialog extends AlertDialog implements
		View.OnClickListener {
	private static final String TAG = ExitDialog.class.getSimpleName();
	/**
	 * Values for the constructor's type. STATUS_TYPE4 and any unknown value take the default
	 * branch, which leaves every row visible.
	 */
	public final static int STATUS_TYPE1= 0x1;
	public final static int STATUS_TYPE2= 0x2;
	public final static int STATUS_TYPE3= 0x3;
	public final static int STATUS_TYPE4= 0x4;
	
	private Context mContext;
	private Button cancelBtn, transpondBtn,removeBtn,openChatBtn;
	private int mType;
	/**
	 * Set to Gravity.BOTTOM in the constructor, so onCreate places the sheet at the bottom with
	 * mystyle_bottom.
	 */
	private int mGravity ;
	private OperationListener mListener;

	public FileOperationDialog(Context context, int type) {
		super(context);
		mContext = context;
		mGravity = Gravity.BOTTOM;
		mType = type;
	}
	
	/**
	 * Can be set any time before a click. With no listener, every button only dismisses.
	 */
	public void setOperationListener(OperationListener listener){
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fileoperation);
		Window window = getWindow();
		if (mGravity == Gravity.TOP) {
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		} else if(mGravity == Gravity.LEFT){
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		}else if(mGravity == Gravity.RIGHT){
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		}else{
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗
		initComponent();
		initEvent();
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		transpondBtn = (Button) findViewById(R.id.dialog_btn_transpond);
		removeBtn  =(Button) findViewById(R.id.dialog_btn_remove);
		openChatBtn  =(Button) findViewById(R.id.dialog_btn_chat);
		
		ViewGroup openChatLayout = (ViewGroup)findViewById(R.id.dialog_layout_chat);
		ViewGroup removeLayout = (ViewGroup)findViewById(R.id.dialog_layout_remove);
		
		// Html.fromHtml shows the "(本地)" suffix in red.
		removeBtn.setText(Html.fromHtml("删除 <font color=\"#ff0000\">(本地)</font>"));
		
		// Type 1 hides the chat and remove rows, leaving forward with the single-item background.
		// Type 2 hides only chat and gives remove the bottom background. Type 3 hides the remove
		// row.
		switch(mType){
		case STATUS_TYPE1:
			openChatLayout.setVisibility(View.GONE);
			removeLayout.setVisibility(View.GONE);
			transpondBtn.setBackgroundResource(R.drawable.x_itemone_bg);
			break;
		case STATUS_TYPE2:
			openChatLayout.setVisibility(View.GONE);
			removeBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
			break;
		case STATUS_TYPE3:
			removeLayout.setVisibility(View.GONE);
			removeBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
			break;
		default:
			break;
		}
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		removeBtn.setOnClickListener(this);
		transpondBtn.setOnClickListener(this);
		openChatBtn.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		case R.id.dialog_btn_transpond:
			if(mListener!=null)mListener.transpondFile();
			break;
		case R.id.dialog_btn_remove:
			if(mListener!=null)mListener.deleteFile();
			break;
		case R.id.dialog_btn_chat:
			if(mListener!=null)mListener.openChat();
			break;
		default:
			break;
		}
		// Runs after every branch, so the listener is called first and then the sheet closes.
		// Cancel reaches dismiss twice.
		dismiss();
	}
	
	/**
	 * Receives the three actions. Which of them can be triggered depends on the rows left visible
	 * for the type.
	 */
	public static interface OperationListener{
		void transpondFile();
		void deleteFile();
		void openChat();
	}


}
