/*
 * Hosts the H5 tab as a browser fragment that opens a configured web address in a new browser tab.
 * After the activity is created, and on each tap of the tab button, reload posts openUrl to the
 * handler. openUrl takes the address from app resources only when the local-H5 flag is true and
 * the address string is not empty, and passes it through ActivityUtil.urlAppendToken. Page-load
 * progress arrives through updateProgress, which animates a progress bar that starts hidden and is
 * hidden again at 100. The header's right button is hidden, but its popup handler leads to a
 * customization page read from shared preferences.
 */
package cn.calnotra.activitys.fragment.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.fragment.BaseBrowserFragment;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.FunPopup;

public class H5Fragment extends BaseBrowserFragment {


    private LinearLayout mWrapperLayout;
    private ProgressBar mProgressBar;

    public static H5Fragment newInstance() {
        H5Fragment fragment = new H5Fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created when the fragment is constructed, so it posts to the looper of the thread that
     * builds the fragment.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5, container, false);

        initComponent(view);
        initEvent();

        return view;
    }

    protected void reload() {
        // A zero delay still queues openUrl as a message, so it runs after the current callback,
        // such as onActivityCreated, has returned, not inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openUrl();
            }
        }, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mH5Rbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mH5Rbt.setEnabled(true);
                mH5Rbt.setChecked(true);
                reload();
            }
        });
    }

    @Override
    protected void initComponent(View view) {
        // identifier of the H5 tab
        fragmentid = 9;
        super.initComponent(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.activity_bar);
        mWrapperLayout = (LinearLayout) view.findViewById(R.id.progressWrapper);
        mRightImg1.setVisibility(View.INVISIBLE);
        mRightImg2.setVisibility(View.INVISIBLE);
        mRightImg2.setImageResource(R.drawable.icon_header_add_bg);
        mTitleText.setText(R.string.main_activity_h5);
        mH5Rbt.setChecked(true);
        // Both start hidden; updateProgress shows them only while a load is below 100.
        mWrapperLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    protected void openUrl() {
        // Runs the base value setup again before every load, not only when the view is created.
        super.initComponentValue();
        // Stays "" unless the flag is on and the resource string is non-empty, and in that case ""
        // is what newTab receives.
        String url = "";
        boolean isCustomAppView = SimbaApplication.mContext.getResources().getBoolean(R.bool.customer_bool_h5_isLocal);
        String customAppLoadUrl = SimbaApplication.mContext.getResources().getString(R.string.custom_str_h5_url);
        if (isCustomAppView && !TextUtil.isEmpty(customAppLoadUrl)) {
            url = ActivityUtil.urlAppendToken(customAppLoadUrl);
        }
        newTab(url, true);
    }


    @Override
    protected void rightImgClick2() {
        String[] arrays = new String[]{"我要定制"};
        int[] res = new int[]{R.drawable.menu_friend_edit_bg};

        FunPopup popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper() {
            @Override
            public void onSelectFun(int position) {
                switch (position) {
                    case 0:
                        String defaultUrl = "http://www.messenger.example";
                        String url = SharePrefs.get(SimbaApplication.mContext, "appcenter_customization_url", defaultUrl);
                        // Falls back to the default both when the key is missing and when an empty
                        // string is stored.
                        if (TextUtil.isEmpty(url)) {
                            url = defaultUrl;
                        }
                        ActivityUtil.toWebViewActivity(getActivity(), url);
                        break;
                }
            }
        });
        popup.show(mRightImg2, (mHeaderView.getHeight() - mRightImg2.getHeight()) / 2);
    }

    @Override
    public void updateProgress(final int n) {
        // A higher value animates forward from the current position; for example, with current 30
        // and n = 70 the bar moves 30 to 70 over 200 ms. A lower value, as when a new page starts,
        // restarts the bar from 0, so current 80 and n = 10 animates 0 to 10. An equal value
        // starts no animation.
        if (n > mProgressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", n);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (n < mProgressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", 0, n);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // At 100 or more, the hide is posted rather than done inline, so it runs after the current
        // callback finishes; any lower value shows the bar and its wrapper straight away.
        if (n >= 100) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWrapperLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }, 0);
        } else {
            mWrapperLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }
}
