/*
 * Header variant in which one listener serves the left layout, right image, right text and right
 * layout, switching on view id. The left layout goes back. All three right-side ids call
 * onRightTextViewClick, so this listener never calls onRightBtnClick. The right image and text
 * must exist in the layout, while both layouts are optional.
 */
package cn.calnotra.activitys.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;

public class SimbaHeaderActivityTitle2 extends SimbaBaseActivity {

    protected TextView mTitleText;
    protected ImageView mRightBtn;
    protected TextView mRightText;
    protected ViewGroup mLeftLayout;
    protected ViewGroup mRightLayout;

    @Override
    protected void initComponent() {
        super.initComponent();

        mRightBtn = (ImageView) findViewById(R.id.header_iv_right);
        mTitleText = (TextView) findViewById(R.id.header_tv_title);
        mRightText = (TextView) findViewById(R.id.header_tv_right);
        mLeftLayout = (ViewGroup) findViewById(R.id.header_layout_left);
        mRightLayout = (ViewGroup) findViewById(R.id.header_layout_right);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // No null checks, so header_iv_right and header_tv_right must both be in the content view.
        mRightBtn.setOnClickListener(mOnClickListener);
        mRightText.setOnClickListener(mOnClickListener);
        if (mLeftLayout != null) {
            mLeftLayout.setOnClickListener(mOnClickListener);
        }
        if (mRightLayout != null) {
            mRightLayout.setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.header_layout_left: {
                    onLeftBtnClick();
                    break;
                }
                // The image, the right layout and the text all share one action. A subclass
                // overrides onRightTextViewClick to handle a tap on any of them.
                case R.id.header_iv_right:
                case R.id.header_layout_right:
                case R.id.header_tv_right: {
                    onRightTextViewClick();
                    break;
                }
            }
        }
    };

    /**
     * 点击行为:返回
     */
    protected void onLeftBtnClick() {
        // Goes through SimbaBaseActivity.onBackPressed, so the page leaves with the swipe-back
        // scroll.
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
