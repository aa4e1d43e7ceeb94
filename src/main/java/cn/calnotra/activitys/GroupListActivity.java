/*
 * Shows the group list: a GroupFragment is placed in R.id.container of the activity_dial layout
 * under the title "我的群组", and the header's right button opens PhoneContactActivity. setContentView
 * must come before initComponent, which needs the container.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.fragment.GroupFragment;
import cn.calnotra.util.ActivityUtil;

public class GroupListActivity extends SimbaHeaderActivity {

    private FragmentManager mFragmentManager;
    /** Fragment事务 */
    private FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置现实ContentView
        setContentView(R.layout.activity_dial);

        initComponent();
        initComponentValue();
        initEvent();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        mFragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // may then be lost on restore.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        GroupFragment mGroupFragment = new GroupFragment();
        mFragmentTransaction.replace(R.id.container, mGroupFragment, "0");
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        ActivityUtil.toActivity(GroupListActivity.this, PhoneContactActivity.class);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On restore, a fresh GroupFragment replaces the fragment the system brought back under
        // tag "0".
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        GroupFragment mGroupFragment = new GroupFragment();
        mFragmentTransaction.replace(R.id.container, mGroupFragment, "0");
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        mTitleText.setText("我的群组");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }
}
