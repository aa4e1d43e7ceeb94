/*
 * Shows the discover tab, whose list view is filled by a DiscoverAdapter built in initComponent.
 * The adapter's list is rebuilt on every resume and whenever an Integer event of value 1 arrives.
 * Channel loading through the ChannelQuery singleton is started on resume and after login only
 * while it has not yet succeeded, and each tap on the discover tab button starts it again and
 * creates a loading dialog. The next event of any value dismisses that dialog. The header's right
 * button opens a one-entry popup that leads to a web page whose address comes from shared
 * preferences.
 */
package cn.calnotra.activitys.fragment.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.DiscoverAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.FunPopup;

/**发现界面 **/
public class DiscoverFragment extends BaseMainFragment {


    final int mItemTotalCount = 10;
    /**
     * Loading dialog created by the tab-button click and dismissed and cleared by the next event;
     * null when none is pending.
     */
    Dialog dialog;
    ListView mListView = null;
    /**
     * Stays null until initComponent runs, so the null checks let events and resumes arrive before
     * the view exists without failing.
     */
    DiscoverAdapter discoverAdapter = null;

    public static DiscoverFragment newInstance() {

        DiscoverFragment instance = new DiscoverFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);


        initComponent(view);
        initEvent();

        return view;
    }


    @Override
    public void onEventMainThread(Integer event) {
        super.onEventMainThread(event);
        SimbaLog.i(TAG, "收到刷新频道数据消息");
        // Only event 1 rebuilds the list; any other value skips the refresh and only reaches the
        // dialog dismissal below.
        if (event == 1) {
            if (discoverAdapter != null) {
                SimbaLog.i(TAG, "刷新频道数据");
                discoverAdapter.initList();
                discoverAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every event value, so the dialog from a tab click ends on the first event that
        // follows; clearing the field keeps a later event from dismissing it twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (discoverAdapter != null) {
            discoverAdapter.initList();
            discoverAdapter.notifyDataSetChanged();
        }
        // Skips the channel query once it has succeeded, so a resume does not reload channels
        // every time.
        if (!ChannelQuery.getInstance().isInitSuccee()) {
            ChannelQuery.getInstance().initChannel();
        }

    }

    @Override
    public void receiveNoticeMsg() {
        super.receiveNoticeMsg();
        refreshAdapter();
    }

    /**
     * Unlike onResume, this redraws the rows from the adapter's current list without calling
     * initList.
     */
    private void refreshAdapter() {
        if (discoverAdapter != null) {
            discoverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);
        mTitleText.setText(getString(R.string.main_activity_discover));
        mDiscoverRbt.setChecked(true);
        mRightImg1.setVisibility(View.INVISIBLE);
        mRightImg2.setVisibility(View.VISIBLE);
        mRightImg2.setImageResource(R.drawable.icon_header_add_bg);
        mListView = (ListView) view.findViewById(R.id.discoverfrag_lv);
        // identifier of the discover tab
        this.fragmentid = 2;
        discoverAdapter = new DiscoverAdapter(getActivity());
        mListView.setAdapter(discoverAdapter);

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mDiscoverRbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDiscoverRbt.setEnabled(true);
                mDiscoverRbt.setChecked(true);

                // The dialog is assigned before initChannel is called, so the event reporting the
                // result finds it in the field and dismisses it.
                dialog = new LoadingProgressDialogBuilder(getActivity());
                ChannelQuery.getInstance().initChannel();
            }
        });
    }

    @Override
    public void loginSuccee() {
        super.loginSuccee();
        if (!ChannelQuery.getInstance().isInitSuccee()) {
            ChannelQuery.getInstance().initChannel();
        }
    }

    @Override
    protected void rightImgClick2() {
        String[] arrays = new String[]{"我要增加"};
        int[] res = new int[]{R.drawable.menu_friend_edit_bg};

        FunPopup popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper() {
            @Override
            public void onSelectFun(int position) {
                switch (position) {
                    case 0:
                        String defaultUrl = "http://www.messenger.example";
                        String url = SharePrefs.get(SimbaApplication.mContext, "discovery_add_url", defaultUrl);
                        // The default is used both when the key is absent and when an empty value
                        // is stored under it.
                        if (TextUtil.isEmpty(url)) {
                            url = defaultUrl;
                        }
                        ActivityUtil.toWebViewActivity(getActivity(), url);
                        break;
                }
            }
        });
        // The offset is half the gap between header and button heights; for example, a 96 px
        // header and a 48 px button give (96 - 48) / 2 = 24.
        popup.show(mRightImg2, (mHeaderView.getHeight() - mRightImg2.getHeight()) / 2);
    }
}
