/*
 * Header over SimbaBaseActivity. initComponent finds the title, back text, left and right layouts
 * and right button. initEvent attaches one shared listener that switches on the view id. The left
 * layout goes to onLeftBtnClick, which goes back, and the right button goes to onRightBtnClick,
 * which is empty by default. setTitle writes to the header title view, so it needs initComponent
 * to have run.
 */
package cn.calnotra.activitys.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;

/**
 * 带有头部(Header)的Base Activity
 * 
 */
public class SimbaHeaderActivity extends SimbaBaseActivity{

	protected TextView mTitleText;
	protected TextView mTv_left;
	protected ViewGroup mLeftLayout;
	protected ViewGroup mRightLayout;
	protected Button mRightBtn;

	@Override
	protected void initComponent() {
		super.initComponent();

		mRightBtn = (Button) findViewById(R.id.header_btn_right);
		mTitleText = (TextView) findViewById(R.id.header_text_title);
		mTv_left = (TextView) findViewById(R.id.header_text_back);
		mLeftLayout = (ViewGroup) findViewById(R.id.header_layout_left);
		mRightLayout = (ViewGroup) findViewById(R.id.header_layout_right);
		
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// The right button must exist in the layout. The left layout is optional, hence the null
		// check.
		mRightBtn.setOnClickListener(mOnClickListener);
		if (mLeftLayout != null) {
			mLeftLayout.setOnClickListener(mOnClickListener);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener for several views: the id of the clicked view picks the hook.
			switch(v.getId()) {
			case R.id.header_layout_left:
				onLeftBtnClick();
				break;
			case R.id.header_layout_right:
			case R.id.header_btn_right: //button 右
				onRightBtnClick();
				break;
			}
		}
	};


	/**
	 * 点击行为:返回
	 */
	protected void onLeftBtnClick() {
		onBackPressed();
	}

	/**
	 * 点击行为:导航
	 */
	protected void onRightBtnClick() {}
	
	
	/**
	 * A String argument resolves to this overload rather than Activity.setTitle(CharSequence), so
	 * titles passed as strings go to the header text and not to the window title.
	 */
	protected void setTitle(String title) {
		mTitleText.setText(title);
	}

}
