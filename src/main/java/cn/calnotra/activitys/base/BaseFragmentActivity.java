/*
 * Extends BaseActivity with IM callback plumbing. onCreate builds an ActivityHelper and an
 * AotImCallReceiverHandle that routes both callback interfaces back to this activity, then
 * registers it. onDestroy unregisters it. Every callback is an empty body, so subclasses override
 * only the events they need. onStart schedules UIHelper.autoLogin two seconds later on the
 * main-thread handler, and setIsAuto turns the auto-login preference on at each creation.
 */
package cn.calnotra.activitys.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.UIHelper;

/**
 * Acts as its own ActivityProxy, so code handed this instance reaches the helper and the activity
 * through getHelper and getActivity.
 */
public class BaseFragmentActivity extends BaseActivity  implements AotImCallReceiverHandle.AotImCallStateBackHandle, AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle, ActivityProxy {

    //通讯handle
    protected AotImCallReceiverHandle mAotImCallReceiverHandle;

    /**
     * Assigned in onCreate, so getHelper returns null if called before then.
     */
    private ActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHelper = new ActivityHelper(this);

        mAotImCallReceiverHandle = new AotImCallReceiverHandle();
        // Both callback targets are set before registerReceive, so broadcasts arriving right after
        // registration already have a handler.
        mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
        mAotImCallReceiverHandle.setAotImUserMsgCallStateBackHandle(this);
        mAotImCallReceiverHandle.registerReceive(this);

        // Runs on every creation. A subclass overrides setIsAuto to keep the auto-login preference
        // off.
        setIsAuto();
    }

    /**
     * Created during field initialisation on the activity's thread, so posted runnables run on the
     * main looper.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();

        // Scheduled on every onStart, not just the first. It fires 2000 ms later whatever the
        // activity's state is by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIHelper.autoLogin();
            }
        }, 2000);
    }

    protected void setIsAuto(){
        //设置是否自动登录
        SharePrefs.setAutoLogin(this, true);
    }

    private String TAG = "BaseFragmentActivity";
    @Override
    protected void onDestroy() {
        // super runs first, so the EventBus unregister and the StackManager removal in
        // BaseActivity happen before the IM receiver is unregistered.
        super.onDestroy();
        // Pairs with the single registerReceive in onCreate. Registration happens once per
        // instance and so does removal.
        mAotImCallReceiverHandle.unRegisterReceive(this);

        StackManager.poll(this);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
    }

    /**
     * Public no-op hook that this class never calls. Subclasses call it themselves after
     * initComponent if they need it.
     */
    public void initComponentValue() {

    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This and the following callbacks are deliberately empty defaults. The receiver handle calls
     * them on this activity, and a subclass overrides only the ones it reacts to.
     */
    @Override
    public void loginFail() {

    }

    @Override
    public void receiveChatMsg() {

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

    @Override
    public void quitGroup(int gid) {

    }

    @Override
    public void modifyMyUserInfoOk() {

    }

    @Override
    public void receiveNoticeMsg() {

    }

    @Override
    public void modifyFriendFace(boolean bool) {

    }

    @Override
    public void modifyMyUserInfoFail() {

    }

    @Override
    public void modifyFriendMemoOk() {

    }

    @Override
    public void modifyFriendMemoFail() {

    }

    @Override
    public void fileDownloadSuccee(String url) {

    }

    @Override
    public void fileDownloadFail(String url) {

    }

    @Override
    public void sendMsgFail(SimbaChatMessage param) {

    }

    @Override
    public void sendMsgSuccee(SimbaChatMessage param) {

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

    @Override
    public ActivityHelper getHelper() {
        // Returns the helper built in onCreate.
        return mHelper;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
