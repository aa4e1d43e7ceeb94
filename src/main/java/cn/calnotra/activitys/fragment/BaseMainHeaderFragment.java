/*
 * Sets up a shared page header: it finds the header views, colours the title from
 * CustomVersionUtil, hides the first right image and the right button, and sends clicks on the
 * left layout, right button and two right images through one listener to overridable hooks. The
 * left layout opens MenuActivity, and the other three hooks do nothing here. initComponent must
 * run before initEvent, because initEvent calls setOnClickListener on both right images without a
 * null check. On each resume a stored preference decides whether the menu prompt image shows. The
 * hidden state is carried through recreation in the saved Bundle.
 */
package cn.calnotra.activitys.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.MenuActivity;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

public class BaseMainHeaderFragment extends SimbaBaseFragment
{

    protected ImageView mLeftBtn, mRightImg1, mRightImg2;
    
    protected Button mRightBtn;
    
    protected TextView mTitleText;
    
    protected View mHeaderView;
    
    protected ViewGroup mLeftLayout, mRightLayout2;
    
    protected ImageView mMenuPromptImage; //显示新版本提示
    
    protected ImageView mRightPromptImage;

    @Override
    protected void initComponent(View mainView)
    {
        super.initComponent(mainView);
        mLeftBtn = (ImageView)mainView.findViewById(R.id.header_btn_left);
        mMenuPromptImage = (ImageView) mainView.findViewById(R.id.header_img_menu_prompt);
        mRightImg1 = (ImageView)mainView.findViewById(R.id.header_img_right1);
        mRightImg2 = (ImageView)mainView.findViewById(R.id.header_img_right2);
        mRightBtn = (Button)mainView.findViewById(R.id.header_btn_right);
        mTitleText = (TextView)mainView.findViewById(R.id.header_text_title);
        
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. That
        // would stop initComponent before mHeaderView and the left and right layouts are looked
        // up.
        mTitleText.setTextColor(Color.parseColor(CustomVersionUtil.str_maintitle_color()));
        mHeaderView = mainView.findViewById(R.id.header);
        // The first right image starts hidden, so a subclass that wants it must make it visible
        // after calling super.
        mRightImg1.setVisibility(View.GONE);
        
        mLeftLayout = (ViewGroup)mainView.findViewById(R.id.header_layout_left);
        
        // The right button may be absent from the layout, so it is null-checked here and in
        // initEvent, unlike the two right images.
        if (mRightBtn != null)
        {
            mRightBtn.setVisibility(View.GONE);
        }
        
        mRightPromptImage = (ImageView) mainView.findViewById(R.id.header_img_right_prompt);
        mRightLayout2 = (ViewGroup) mainView.findViewById(R.id.header_layout_right2);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// The preference is read again on every resume, so a value changed while another screen
    	// was in front is picked up on return.
    	showNewVersion();
    }
    
    /**
     * 显示新版本提示
     */
    public void showNewVersion() {
    	// Without a prompt image in the layout, this method does nothing.
    	if (null != mMenuPromptImage) {
    		if (VersionReadSharePrefsUtil.isShowMenuVersionGuid()) {
    			mMenuPromptImage.setVisibility(View.VISIBLE);
    		} else {
    			mMenuPromptImage.setVisibility(View.GONE);
    		}
    	}
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        View.OnClickListener onClicklistener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // The left case matches header_layout_left, not header_btn_left, because the
                // listener is set on mLeftLayout rather than on the left image.
                switch (view.getId())
                {
                    case R.id.header_layout_left:
                        leftBtnClick();
                        break;
                    case R.id.header_btn_right:
                        rightBtnClick();
                        break;
                    
                    case R.id.header_img_right1:
                        rightImgClick1();
                        break;
                        
                    case R.id.header_img_right2:
                        rightImgClick2();
                        break;

                    default:
                        break;
                }
            }
        };
        mRightImg1.setOnClickListener(onClicklistener);
        mRightImg2.setOnClickListener(onClicklistener);
        if (mRightBtn != null)
        {
            mRightBtn.setOnClickListener(onClicklistener);
        }
        
        if (mLeftLayout != null)
        {
            mLeftLayout.setOnClickListener(onClicklistener);
        }
    }
    
    protected void leftBtnClick()
    {
        // getActivity() is null once the fragment is detached, so a late click is ignored.
        if (getActivity() != null)
        {
            ActivityUtil.toActivity(getActivity(), MenuActivity.class);
        }
    }
    
    protected void rightImgClick1()
    {
        
    }
    
    protected void rightImgClick2()
    {
        
    }
    
    protected void rightBtnClick()
    {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This restores the state written by onSaveInstanceState, so a fragment that was hidden
        // before recreation comes back hidden instead of visible.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	// The key must match the "isHidden" key read in onCreate.
    	outState.putBoolean("isHidden", isHidden());
    }
    
}
