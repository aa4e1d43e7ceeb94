/*
 * Base for swipe-back screens that keeps an IM broadcast receiver and auto-login in step with the
 * lifecycle. onCreate grabs the SwipeBackLayout, turns on the auto-login preference and makes an
 * ActivityHelper. onStart registers the receiver and, when no user is held and isAutoLink is set,
 * logs in with the most recently used stored account. receiverType decides whether onStop or
 * onDestroy unregisters the receiver. IM and Ajax callbacks are empty or show a toast, and the
 * back key scrolls the page away.
 */
package cn.calnotra.activitys.base;

import android.app.Activity;
import android.os.Bundle;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.ToastUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements both IM callback interfaces and the Ajax listeners, so one instance serves as the
 * target for receiver broadcasts and for its own requests.
 */
public class SimbaBaseActivity extends SwipeBackActivity
        implements AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle, AotImCallReceiverHandle.AotImCallStateBackHandle, ActivityProxy, OnSuccessListener, OnErrorListener {

    protected AotImCallReceiverHandle mAotImCallReceiverHandle;
    protected AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;
    /**
     * Set in onCreate, so the swipe setters below only work from onCreate on.
     */
    private SwipeBackLayout mSwipeBackLayout;

    /**
     * 接收广播类型 0：onStart时注册、onStop时注销 1:首次onStart时注册、onDestroy时注销
     */
    protected int receiverType = 0;
    /**
     * Created in onCreate and released in onDestroy. getHelper returns it.
     */
    protected ActivityHelper actHelper;

    public String TAG = SimbaBaseActivity.class.getSimpleName();
    /**
     * 不论是前台还是后台 如果连接连接状态为正常  isAutoLink=true,则代表这个Activity不需要连接，
     * 如果没有连接 自动进行连接，因为进行连接的Activity，如登录页 防止重连死掉的Activity  isAutoLink=false
     */
    protected boolean isAutoLink = true;
    /**
     * True only while the receiver is registered. onStop and onDestroy check it so each
     * registration is removed at most once.
     */
    protected boolean isRegistReceiverBroad = false;

    protected void setNoSwipBackEnabled() {
        mSwipeBackLayout.setEnableGesture(false);
    }

    protected void setSwipBackEnableGesture(boolean isCan) {
        mSwipeBackLayout.setEnableGesture(isCan);
    }

    protected void setSwipBack(boolean isCanSwipBack) {
        // setEnabled turns the whole layout on or off, while setEnableGesture only blocks the
        // edge-drag gesture.
        mSwipeBackLayout.setEnabled(isCanSwipBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSwipeBackLayout = getSwipeBackLayout();
        // Overridable hook. A subclass that must not turn auto-login on overrides it.
        setIsAutoLogin();
        actHelper = new ActivityHelper(this);
    }

    protected void setIsAutoLogin() {
        //设置是否自动登录
        SharePrefs.setAutoLogin(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registReceiverBroad();

        // Both conditions are needed. For example, with no user in GlobalVarData but isAutoLink
        // set to false, as on a screen that logs in itself, nothing is started here.
        if (GlobalVarData.getInstance().isEmptyUser() && isAutoLink) {
            //使用最近登录的账号自动登录
            AccountBean mAccount = AccountManager.searchByLastLonginTime();
            // With no stored account there is nothing to log in with, and the activity stays
            // signed out.
            if (mAccount != null) {
                AotImCom.getInstance().login(mAccount.username, mAccount.password);
            }
        }

    }

    protected void registReceiverBroad() {
        // The first call creates and registers the handle whatever receiverType is. Later calls
        // register again only for type 0, which matches the unregister done in onStop. For
        // example, with type 1 a second onStart finds the handle set and skips, leaving the first
        // registration in place until onDestroy.
        if (mAotImCallReceiverHandle == null) {
            mAotImCallReceiverHandle = new AotImCallReceiverHandle();
            mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
            mAotImCallReceiverHandle.setAotImUserMsgCallStateBackHandle(this);
            mAotImCallReceiverHandle.registerReceive(this);
            isRegistReceiverBroad = true;
        } else if (receiverType == 0) {
            mAotImCallReceiverHandle.registerReceive(this);
            isRegistReceiverBroad = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper after the framework's own teardown.
        actHelper.onDestroy();
        StackManager.poll(this);

        // For type 0 the receiver was already removed in onStop, so the flag is false here and
        // nothing runs. Only type 1 unregisters at this point.
        if (receiverType == 1 && isRegistReceiverBroad) {
            if (mAotImCallReceiverHandle != null) {
                mAotImCallReceiverHandle.unRegisterReceive(this);
            }
            isRegistReceiverBroad = false;
        }
    }

    protected void initComponent() {
    }

    protected void initComponentValue() {
    }

    protected void initEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, so only the left edge starts a swipe-back.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    public void onBackPressed() {
        // The back key animates the page off through the swipe-back layout instead of the default
        // finish.
        scrollToFinishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Type 0 drops the receiver each time the screen stops, and the next onStart registers it
        // again.
        if (receiverType == 0 && isRegistReceiverBroad) {
            if (mAotImCallReceiverHandle != null) {
                mAotImCallReceiverHandle.unRegisterReceive(this);
            }
            isRegistReceiverBroad = false;
        }
    }

    @Override
    public void loginFail() {
    }

    @Override
    public void loginSuccee() {
    }

    @Override
    public void loadCompanySuccee() {
    }

    @Override
    public void loadCompanyFail() {
    }

    @Override
    public void refreshFriendGroup() {
    }

    @Override
    public void refreshFriendGroupFail() {
    }

    @Override
    public void refreshUserData() {
    }

    @Override
    public void refreshUserDataFail() {
    }

    @Override
    public void refreshGroupMember() {
    }

    @Override
    public void refreshGroupMemberFail() {
    }

    @Override
    public void userStatusChange(int userid) {
    }

    @Override
    public void forceOut() {
    }

    @Override
    public void receiveChatMsg() {
    }

    @Override
    public void configFail() {
    }

    @Override
    public void authFail() {
    }

    @Override
    public void refreshUserInfoFail(int userkey) {
    }

    @Override
    public void refreshUserInfo(int userid, int userkey) {
    }

    @Override
    public void refreshGroupInfoFail() {
    }

    @Override
    public void refreshGroupInfo() {
    }

    @Override
    public void receiveSysMsg() {
    }

    @Override
    public void heart() {
    }

    @Override
    public void loadCompanyFinish() {
    }

    @Override
    public void loadCompanyStart() {
    }

    @Override
    public void deleteFriend(int userid) {

    }

    @Override
    public void addFriend(int userid) {

    }

    @Override
    public void createDiscussionSuccee(int gid, int userKey) {

    }

    @Override
    public void createDiscussionFail() {

    }

    @Override
    public void createGroupFail() {

    }

    @Override
    public void createGroupSuccee(int gid, int userKey) {

    }

    @Override
    public void deleteFriendGroupFail() {

    }

    @Override
    public void deleteFriendGroupSuccee(int fgid) {

    }

    /**
     * The Ajax error and success listeners default to doing nothing. Subclasses override them to
     * handle their request results.
     */
    @Override
    public void onError(Ajax ajax, Response response) {

    }

    @Override
    public void onSuccess(Object v, Response response) {

    }

    @Override
    public ActivityHelper getHelper() {
        return actHelper;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void quitGroup(int gid) {
    }

    /**
     * The profile and memo callbacks here show a fixed toast ("profile updated", "profile update
     * failed", "friend memo updated") as default feedback. The memo failure callback shows none.
     */
    @Override
    public void modifyMyUserInfoOk() {
        ToastUtils.display(this, "个人资料修改成功");
    }

    @Override
    public void modifyMyUserInfoFail() {
        ToastUtils.display(this, "个人资料修改失败");
    }

    @Override
    public void modifyFriendMemoOk() {
        ToastUtils.display(this, "好友备注修改成功");
    }

    @Override
    public void modifyFriendMemoFail() {
    }

    @Override
    public void modifyFriendFace(boolean bool) {
        // Only a failed avatar change shows a toast. Success is silent.
        if (!bool) {
            ToastUtils.display(this, "修改头像失败");
        }
    }

    @Override
    public void receiveNoticeMsg() {
    }

    @Override
    public void fileDownloadSuccee(String url) {
    }

    @Override
    public void fileDownloadFail(String url) {
    }

    @Override
    public void sendMsgFail(SimbaChatMessage msg) {
    }

    @Override
    public void sendMsgSuccee(SimbaChatMessage msg) {
    }

    @Override
    public void noNewOrgVersion() {
    }

    @Override
    public void loginDisconnect() {
    }

    @Override
    public void clientVersionUpdate() {
    }

    @Override
    public void getManagerRight() {
    }
}
