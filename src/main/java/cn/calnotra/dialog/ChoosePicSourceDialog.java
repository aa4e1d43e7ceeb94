/*
 * A dialog for a whiteboard screen that picks an image from the gallery or the camera, or clears a
 * drawing view. The constructor casts its context to Activity, and the camera branch further casts
 * it to WhiteBoardActivity, so it must be created from that activity. Results come back through
 * the activity's onActivityResult under request code 2013 for the gallery and 2014 for the camera,
 * and setGview must be called beforehand for the clear button to have any effect.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.WhiteBoardActivity;
import cn.calnotra.util.FileHelper;
import cn.calnotra.view.GriffitiView;

import java.io.File;
import java.io.IOException;

public class ChoosePicSourceDialog extends AlertDialog implements View.OnClickListener
{
	private static final String TAG = ChoosePicSourceDialog.class.getSimpleName();
	private Button cancelBtn;
	private Button exitBtn;
	private Button logoutBtn;
	private Button mBtnClearPic;
	Activity mAct = null;
	/**
	 * Stays null until setGview is called; until then the clear button only closes the dialog.
	 */
	private GriffitiView gView = null;
	private int mOp;
	public ChoosePicSourceDialog(Context context, final int op)
	{
		super(context);
		// A Context that is not an Activity fails here with a ClassCastException.
		mAct = (Activity) context;
		mOp = op;
	}
	public void setGview(GriffitiView kview)
	{
		gView = kview;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_picsource);
		Window window = getWindow();
		
		// op is matched exactly; e.g. Gravity.CENTER is none of TOP, LEFT or RIGHT and yields the
		// bottom position and animation.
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

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f;// 透明度
		lp.dimAmount = 0.8f;// 黑暗度
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// initComponent must run after setContentView and before initEvent, since the listeners go
		// on the buttons it looks up.
		initComponent();
		initEvent();
	}
	
	private void initComponent()
	{
		cancelBtn = (Button)findViewById(R.id.dialog_btn_cancel);
		exitBtn = (Button) findViewById(R.id.dialog_btn_exit);
		logoutBtn = (Button) findViewById(R.id.dialog_btn_logout);
		mBtnClearPic = (Button) findViewById(R.id.dialog_btn_clearpic);
	}

	private void initEvent()
	{
		cancelBtn.setOnClickListener(this);	
		logoutBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		mBtnClearPic.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		    // 从相册选择图片
		    case R.id.dialog_btn_exit:
		    	Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);    
				  mIntent.addCategory(Intent.CATEGORY_OPENABLE);      
				  mIntent.setType("image/*");                                                                         
				  mAct.startActivityForResult(mIntent, 2013);  
		 		 break;
		    
		 	// 拍照
		 	case R.id.dialog_btn_logout:
        		final File mImageFile;
				try
				{
					// A fresh name per shot, upload plus the current milliseconds plus .jpg, keeps
					// earlier captures from being overwritten; an IOException from getImagePath is
					// caught below, which skips the capture and simply closes the dialog.
					mImageFile = new File(FileHelper.getImagePath(), "upload"+System.currentTimeMillis()+".jpg");         
	        		  Uri mImageUri = Uri.fromFile(mImageFile);   
	               
	        		  Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
	        		  intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	        		  WhiteBoardActivity  whiteBoardActivity = (WhiteBoardActivity) mAct;
	        		  // The camera writes to the EXTRA_OUTPUT file rather than returning the
	        		  // image, so the activity keeps this Uri to find the photo when request 2014
	        		  // returns.
	        		  whiteBoardActivity.setmImageUri(mImageUri);
	        		  
	        		  mAct.startActivityForResult(intentFromCapture, 2014);   
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}   
		 		 break;
		 	case R.id.dialog_btn_clearpic:
		 		// With no break, this case runs on into cancel's break, so after clearing it ends
		 		// the same way as cancel.
		 		if(gView != null)
		 		{
		 			gView.emptyAll();
		 		}
		 	case R.id.dialog_btn_cancel:
			default:
				break;
		}
		// Every branch, including a failed camera setup, ends here, so the dialog never stays open
		// after a click.
		ChoosePicSourceDialog.this.dismiss();
	}

}
