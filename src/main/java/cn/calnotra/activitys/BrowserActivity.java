/*
 * Hosts a web page in a full-screen browser whose optional native header bar the page itself can
 * restyle. The start intent supplies the URL, a fixed title and whether the header is shown;
 * onCreate then runs initData, initComponent and initEvent in that order, because the views need
 * the intent values. Back, right and close taps go through a single click listener, and some of
 * them are handed to JavaScript functions in the page. The base class calls updateProgress,
 * updateHistory and setNavigationBarInfo while the page loads. isClinetControl is shared between
 * setNavigationBarInfo and the back handler, and decides whether back is handled natively or by
 * the page.
 */
package cn.calnotra.activitys;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.BaseBrowserActivity;
import cn.calnotra.activitys.event.WebViewEvent;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import org.json.JSONObject;

/**
 * 浏览器 主体界面
 *
 */
public class BrowserActivity extends BaseBrowserActivity
{

    /**
     * Intent extra key for showing the header; when the extra is absent, initData treats the
     * header as shown.
     */
    public static final String IS_SHOW_BROWSER_HEADER = "is_show_browser_header";


    /**
     * True means the back button performs a native back; false hands it to the page's
     * onBnClickedReturn function. setNavigationBarInfo switches it.
     */
    private boolean isClinetControl = true;
    private boolean showHeader = false;

    private ViewGroup mBackLayout;
    private ImageView mCloseImg;
    private Button mRightBtn;
    private TextView mTitleText;
    private ProgressBar mProgressBar;
    private ViewGroup mRightLayout;

    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initData();
        initComponent();
        initEvent();

    }

    protected void initData()
    {
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");

        // Defaults to true, so callers must pass false explicitly to hide the header.
        showHeader = getIntent().getBooleanExtra(IS_SHOW_BROWSER_HEADER, true);

        if (mUrl != null && mUrl.startsWith("www."))
        {
            mUrl = "http://" + mUrl;
        }
    }

    @Override
    protected void initComponent()
    {
        mBackLayout = (ViewGroup) findViewById(R.id.header_layout_back);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_bar);
        mTitleText = (TextView) findViewById(R.id.header_text_title);
        mCloseImg = (ImageView) findViewById(R.id.header_img_close);
        mRightBtn = (Button) findViewById(R.id.header_btn_right);
        mRightLayout = (ViewGroup) findViewById(R.id.header_layout_right);

        mHeaderView = findViewById(R.id.header);

        // The progress bar starts hidden and first appears when updateProgress receives a value
        // below 100. The close icon and right button stay hidden until the page configures them
        // through setNavigationBarInfo.
        mProgressBar.setVisibility(View.GONE);
        mCloseImg.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setText("更多");

        isClinetControl = true;//WebView导航是否自己控制

        if (!showHeader)
        {
            //不显示头部
            mHeaderView.setVisibility(View.GONE);
        }

        // The header views are configured before the superclass setup runs, and the title is set
        // only after it.
        super.initComponent();

        // mTitle may be null here; updateHistory later fills the title from the page when no fixed
        // title was given.
        mTitleText.setText(mTitle);

    }

    @Override
    public void initEvent()
    {
        super.initEvent();

        // The right layout and the right button share one target, so tapping either area triggers
        // the same "more" action.
        mBackLayout.setOnClickListener(mOnClickListener);
        mRightBtn.setOnClickListener(mOnClickListener);
        mCloseImg.setOnClickListener(mOnClickListener);
        mRightLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * The header is made visible before the slide-in starts so the animation can be seen. The end
     * listener makes it visible again, which keeps the header shown once the 300 ms run ends.
     */
    protected void showHeaderBar()
    {
        Animation topDown = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_top);
        topDown.setDuration(300);
        topDown.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHeaderView.setVisibility(View.VISIBLE);
            }
        });

        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.startAnimation(topDown);
    }

    /**
     * Unlike showHeaderBar, the header stays visible during the slide-out and is set to GONE only
     * when the animation ends. Without that step it would reappear after the animation.
     */
    protected void hideHeaderBar()
    {

        Animation topDown = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_to_top);
        topDown.setDuration(300);

        topDown.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHeaderView.setVisibility(View.GONE);
            }
        });

        mHeaderView.startAnimation(topDown);

    }


    /********处理事件******************/

    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.header_layout_right:
                case R.id.header_btn_right:
                    onBnClickedMore();
                    break;

                case R.id.header_layout_back:
                    onBnClickedReturn();
                    break;

                case R.id.header_img_close:
                    // The close icon leaves the browser directly, whatever the page's back
                    // history.
                    scrollFinish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击更多按钮，回调微店中JS方法onBnClickedMore
     */
    private void onBnClickedMore()
    {
        this.callJavascript("javascript:onBnClickedMore()");
    }

    /**
     * 点击返回按钮，回调微店中JS方法onBnClickedReturn
     */
    private void onBnClickedReturn()
    {
        // The page can take over back handling by sending enableGoBack = 0 to
        // setNavigationBarInfo.
        if (isClinetControl)
        {
            onBackPressed();
        }
        else
        {
            this.callJavascript("javascript:onBnClickedReturn()");
        }
    }

    @TargetApi(11)
    @Override
    public void updateProgress(int progress)
    {
        // A larger value animates from the bar's current position, for example 40 to 70. A smaller
        // value means a new load has started, so the bar restarts from zero: a bar at 80 that
        // receives 30 animates 0 to 30. An equal value gets no animation.
        if (progress > mProgressBar.getProgress())
        {
            ObjectAnimator anim = ObjectAnimator.ofInt(mProgressBar, "progress", progress);//加载进度
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        }
        else if (progress < mProgressBar.getProgress())
        {
            ObjectAnimator anim = ObjectAnimator.ofInt(mProgressBar, "progress", 0, progress);//刷新进度
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        }

        // At 100 or above, the bar is hidden after 200 ms, the same length as the fill animation,
        // so the bar is seen reaching the end before it disappears.
        if (progress >= 100)
        {
            Handler hanler = new Handler();

            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            };

            hanler.postDelayed(runnable, 200);

        }
        else
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void updateHistory(String title, String url)
    {

        // A title passed in the intent takes priority; page titles are shown only when none was
        // given.
        if (TextUtil.isEmpty(mTitle))
        {
            mTitleText.setText(title);
        }
    }


    @Override
    public boolean setNavigationBarInfo(JSONObject param)
    {


        if (param != null)
        {

            final String title = JsonObjecthelper.getString(param, "title");//标题
            final String color = JsonObjecthelper.getString(param, "color");//背景
            final String rightTitle = JsonObjecthelper.getString(param, "rightTitle");
            final int showClose = JsonObjecthelper.getInt(param, "showClose", 1);//默认全显示
            int enableGoBack = JsonObjecthelper.getInt(param, "enableGoBack", 1);//默认自己控制

            // Only an explicit 0 gives back control to the page; any other value, or a missing
            // key, keeps native back handling.
            if (enableGoBack == 0)
            {
                isClinetControl = false;
            }
            else
            {
                isClinetControl = true;
            }


            //更新需在主线程中
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An empty or missing rightTitle hides the button but keeps its space
                    // (INVISIBLE), so the header layout does not shift.
                    mRightBtn.setText(rightTitle);

                    if (!TextUtil.isEmpty(rightTitle))
                    {
                        mRightBtn.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mRightBtn.setVisibility(View.INVISIBLE);
                    }


                    // showClose defaults to 1, so the close icon appears unless the page sends 0.
                    if (showClose == 0)
                    {
                        mCloseImg.setVisibility(View.GONE);
                    }
                    else
                    {
                        mCloseImg.setVisibility(View.VISIBLE);
                    }

                    mTitleText.setText(title);

                    if (color != null)
                    {
                        // The colour is expected as a decimal "R,G,B" triple. For example,
                        // "255,128,0" gives Color.rgb(255, 128, 0). Any other number of parts
                        // leaves the background unchanged.
                        String[] arrays = color.split(",");

                        if (arrays != null && arrays.length == 3)
                        {
                            int R = RegexUtils.getInt(arrays[0]);
                            int G = RegexUtils.getInt(arrays[1]);
                            int B = RegexUtils.getInt(arrays[2]);

                            mHeaderView.setBackgroundColor(Color.rgb(R, G, B));
                        }
                    }
                }

            });

        }

        // This method returns false whether or not param held data.
        return false;
    }


    /**
     * The event object is only checked for null; the key and script passed on are read from
     * WebViewEvent's static fields.
     */
    public void onEventMainThread(WebViewEvent event)
    {
        if (event != null)
        {
            callWebViewJs(WebViewEvent.key, WebViewEvent.jsScript);
        }

    }

}
