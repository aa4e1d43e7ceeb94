/*
 * Header variant over SimbaBaseActivity with a left layout, a right image and a right text, each
 * with its own listener. The left layout goes back, the image calls onRightBtnClick, and the text
 * calls onRightTextViewClick; both right-side hooks are empty for subclasses. initComponent must
 * run before initEvent. The layout must contain all three clickable ids, since the listeners are
 * set without null checks.
 */
package cn.calnotra.activitys.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;

public class HeaderFragmentActivityTitle2 extends SimbaBaseActivity {

    protected TextView mTitleText;
    protected ImageView iv_mRightBtn;
    protected TextView tv_mRight;
    protected ViewGroup mLeftLayout;

    public void initComponent() {
        super.initComponent();

        mLeftLayout = (ViewGroup) findViewById(R.id.header_layout_left);
        iv_mRightBtn = (ImageView) findViewById(R.id.header_iv_right);

        mTitleText = (TextView) findViewById(R.id.header_tv_title);
        tv_mRight = (TextView) findViewById(R.id.header_tv_right);
    }

    @Override
    public void initEvent() {
        super.initEvent();

        // Listening on the whole left layout rather than an icon gives the back action a larger
        // touch area.
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onLeftBtnClick();
            }
        });
        iv_mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onRightBtnClick();
            }
        });
        tv_mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onRightTextViewClick();
            }
        });
    }

    /**
     * 点击行为:返回
     */
    protected void onLeftBtnClick() {
        // In SimbaBaseActivity, onBackPressed scrolls the page out with the swipe-back animation
        // instead of finishing at once.
        onBackPressed();
    }

    /**
     * 点击行为:Image 右
     */
    protected void onRightBtnClick() {
    }
    
    /**
     * 点击行为：TextView 右
     */
    protected void onRightTextViewClick() {
    	
    }

}
