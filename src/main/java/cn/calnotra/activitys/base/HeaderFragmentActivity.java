/*
 * Adds a standard header on top of the IM-aware base. initComponent finds the back image, right
 * button and title, and reads the "mlefttitle" extra. initEvent sends clicks to onLeftBtnClick,
 * which goes back, and to onRightBtnClick, which does nothing unless overridden. initComponent
 * must run before initEvent, because the listeners are set on the views found there.
 */
package cn.calnotra.activitys.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;

/**
 * 带有头部(Header)的Base Activity
 * 
 */
public class HeaderFragmentActivity extends BaseFragmentActivity{

	protected ImageView mLeftBtn;
	protected Button mHeadRightBtn;
	protected TextView mTitleText;
	protected String mHeadLeftTitle;//左边的title

	public void initComponent() {
		super.initComponent();

		mLeftBtn = (ImageView) findViewById(R.id.header_btn_left);
		mHeadRightBtn = (Button) findViewById(R.id.header_btn_right);
		mTitleText = (TextView) findViewById(R.id.header_text_title);

		// Null when the launching intent carries no such extra. The value is only stored here for
		// subclasses to use.
		mHeadLeftTitle = getIntent().getStringExtra("mlefttitle");
	}

	@Override
	public void initEvent() {
		super.initEvent();

		// No null check, so the layout must contain both header_btn_left and header_btn_right or
		// this throws.
		mLeftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onLeftBtnClick();
			}
		});
		mHeadRightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onRightBtnClick();
			}
		});
	}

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

}
