/*
 * Shows one image full screen in a zoomable PhotoView. When "type" is 0, "imgUrl" is loaded
 * through ImageLoader; any other type shows the drawable from "faceid", defaulting to face_male.
 * Tapping the image acts like the back button.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示图片。
 */
public class ImageActivity extends SimbaBaseActivity {
	private static final String TAG = "ImageActivity";
	
	PhotoView view ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		// initComponent must run before initEvent and the image load, because it creates the view
		// both of them use.
		initComponent();
		initEvent();
		String imgUrl = getIntent().getStringExtra("imgUrl");
		int type = getIntent().getIntExtra("type", 0);
		int faceid = getIntent().getIntExtra("faceid", R.drawable.face_male);
		if(type == 0)
			ImageLoader.getInstance().displayImage(imgUrl, view, SimbaApplication.options);
		else {
			view.setImageResource(faceid);
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The PhotoView is built in code and added to R.id.layout of the activity_empty layout,
		// where it fills the parent.
		view = new PhotoView(this);
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(view);
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageActivity.this.onBackPressed();
			}
		});
	}
}
