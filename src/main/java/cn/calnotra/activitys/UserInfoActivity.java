/*
 * Shows one contact's profile, keyed by an int user id that arrives as the "userid" intent extra
 * or from saved state. onCreate runs check to load the id, colleague status and cached user, then
 * initComponent to bind views, attach listeners and set the add/delete friend controls; onResume
 * refills the displayed values from the user cache every time. Taps open related screens, send
 * add-friend or delete-friend requests through the IM layer only while it is online, or clear the
 * local chat history. The message-prompt switch is stored per viewer and contact in shared
 * preferences, and refreshUserInfo and refreshFriendGroup redraw the page when called for this
 * contact.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.ClearContactRecordEvent;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.DutyManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.FriendManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;

import de.greenrobot.event.EventBus;

/**
 * 联系人资料详情页
 */
public class UserInfoActivity extends SimbaHeaderActivity implements View.OnClickListener {
    private ImageView iv_head, iv_add_to_talk;
    private TextView tv_name, tv_add_friend, tv_del_friend, tv_sign, tv_depart, tv_depart_position, tv_memo;
    private RelativeLayout rl_file, rl_roam_msg, rl_contact_detail_info, rl_msg_set_clear, rl_sign, rl_memo;
    private SwitchButton userinfo_switchbutton_msgpromt;
    /**
     * Used both as the intent extra key and as the saved-state key, so a recreated activity reads
     * the id the same way it was first given.
     */
    public static final String USERID = "userid";

    /**
     * Zero marks a missing id: check and onRestoreInstanceState both leave the page when they see
     * it.
     */
    private int mUserid;
    /**
     * Null when the cache has no entry for mUserid, which is why most handlers test it before use.
     */
    private UserInfoBean user;

    private boolean isColleague = false; // 是否是同事，如果显示部门信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // check reads the intent first and the saved-state value below then replaces mUserid;
        // isColleague and the first user lookup use the intent id, while initComponentValue in
        // onResume reloads user with whichever id ended up in mUserid.
        check();

        if (savedInstanceState != null && savedInstanceState.containsKey(USERID)) {
            mUserid = savedInstanceState.getInt(USERID);
        }

        initComponent();
    }

    private void check() {
        Intent intent = getIntent();
        mUserid = intent.getIntExtra(USERID, 0);
        // Computed before the zero test, so it is also evaluated for id 0.
        isColleague = UserCacheManager.getInstance().isDepartMember(mUserid);

        if (mUserid != 0) {
            user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);
        } else {
            // 异常防止，如果为0，在数据库里面造成错误数据，删除该数据
            DaoFactory.getInstance().getUserInfoDao().deleteByUserId(0);
            onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the shown contact across process death or configuration change.
        outState.putInt(USERID, mUserid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and before onResume, so a zero id here leaves before any values are
        // filled in.
        if (savedInstanceState.containsKey(USERID)) {
            mUserid = savedInstanceState.getInt(USERID);
            if (mUserid == 0) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        initEvent();

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_add_to_talk = (ImageView) findViewById(R.id.iv_add_to_talk);
        rl_file = (RelativeLayout) findViewById(R.id.rl_file);
        rl_roam_msg = (RelativeLayout) findViewById(R.id.rl_roam_msg);
        rl_contact_detail_info = (RelativeLayout) findViewById(R.id.rl_contact_detail_info);
        userinfo_switchbutton_msgpromt = (SwitchButton) findViewById(R.id.userinfo_switchbutton_msgpromt);
        rl_msg_set_clear = (RelativeLayout) findViewById(R.id.rl_msg_set_clear);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);

        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        tv_del_friend = (TextView) findViewById(R.id.tv_del_friend);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_depart = (TextView) findViewById(R.id.tv_depart);
        tv_depart_position = (TextView) findViewById(R.id.tv_depart_position);

        rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
        tv_memo = (TextView) findViewById(R.id.tv_memo);

        rl_memo.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        iv_add_to_talk.setOnClickListener(this);
        rl_file.setOnClickListener(this);
        rl_roam_msg.setOnClickListener(this);
        rl_contact_detail_info.setOnClickListener(this);
        rl_msg_set_clear.setOnClickListener(this);
        findViewById(R.id.ll_bottom).setOnClickListener(this);
        // The key joins the viewer and the contact: viewer 5 looking at contact 42 writes
        // "5_42_prompt", so each logged-in account keeps its own setting per contact.
        userinfo_switchbutton_msgpromt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePrefs.set(UserInfoActivity.this, GlobalVarData.getInstance().getCurrentUserId() + "_" + mUserid
                        + "_prompt", isChecked);
            }
        });

        // Sets the add/delete friend controls and memo row from the current friend state.
        refreshFriendGroup();

        // The department block is shown only for members of the viewer's department, as decided in
        // check.
        if (isColleague) {
            findViewById(R.id.ll_depart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_depart).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refilling on every resume picks up changes made while away, including in screens opened
        // from this page.
        initComponentValue();
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        SimbaImageLoader.displayUnGrayImage(iv_head, mUserid);

        // If the lookup returns null, the fields keep their previous text and the right button
        // keeps its previous visibility.
        user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);

        if (user != null) {
            mTitleText.setText(TextUtil.getFliteStr(user.getUnitNickName()));

            tv_name.setText(TextUtil.getFliteStr(user.getUnitNickName()));
            tv_sign.setText(TextUtil.getFliteStr(user.sign));
            tv_memo.setText(TextUtil.getFliteStr(user.getRemark()));

            // Defaults to true when nothing is stored, so prompting starts switched on for a
            // contact never configured.
            boolean isPrompt = SharePrefs.get(this, GlobalVarData.getInstance().getCurrentUserId() + "_" + mUserid
                    + "_prompt", true);
            userinfo_switchbutton_msgpromt.setChecked(isPrompt);

            tv_depart_position.setText(TextUtil.getFliteStr(DutyManager.getUserDutys(user.userid)));

            // The cache manager writes the department name into tv_depart itself, given the user
            // id.
            DepartCacheManager.getInstance().setDepartName(mUserid, tv_depart);

            // The right button is shown only once user is known; onRightBtnClick reads
            // user.simbaid without a null test and relies on this.
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText("\u66f4\u65b0");
        }
    }

    /**
     * 跳转到用户漫游消息列表
     */
    private void toRoamingMessage() {
        // Roaming messages are looked up by simbaid, not by mUserid, so the cached user is
        // required.
        if (user != null) {
            ActivityUtil.toUserRoamingMessageActivity(this, user.simbaid);
        }
    }

    /**
     * 清除当前联系人的聊天记录
     */
    public void clearChatRecord() {
        // Nothing is removed until the dialog's confirm callback runs.
        Dialog dialog = new SimbaAlertDialog(this, getString(R.string.clear_msg_record),
                new SimbaAlertDialog.ClearBtnOnClickListener() {
            @Override
            public void onClick() {

                // 1 = one-to-one chat with a user
                DaoFactory.getInstance().getChatRecordDao().delete(mUserid, 1);

                // 删除聊天的最近联系人
                ChatContactBean contact = new ChatContactBean();
                // Only sessionId and type are filled; the bean serves as the key for the event,
                // the contact-list removal and the last-message cache clear.
                contact.sessionId = mUserid;
                contact.type = 1;
                EventBus.getDefault().post(ClearContactRecordEvent.createEvent(contact));
                ChatContactData.getInstance().removeContact(contact);

                LastMsgCacheManager.getInstance().clear(contact);

                NewDataToast.makeText(UserInfoActivity.this, getString(R.string.clear_msg_record_success), false, 60,
                        Gravity.CENTER).show();
            }
        });
        dialog.show();
    }

    /**
     * 跳转到联系人的离线文件的页面
     */
    private void toOffLineFile() {

        // Retries the cache in case user was still null from check or the last refresh.
        if (user == null) {
            user = UserCacheManager.getInstance().getUserInfoByUserId(mUserid);
        }

        if (user != null) {
            // Opens the files screen only when the cached entry matches the shown id.
            if (user.userid == mUserid) {
                ActivityUtil.toFriendOfflineFilesActitivty(this, user.simbaid + "");
            }
        }
    }

    private void addFriend() {
        if (user != null) {
            if (AotImCom.getInstance().isOnLine()) {
                // The request carries the viewer's id, simbaid and name, the target's id, simbaid
                // and nickname, and a greeting formatted with the viewer's name.
                AotImFeatureCom.requestAddFriend(
                        0,
                        GlobalVarData.getInstance().getCurrentUserId(),
                        GlobalVarData.getInstance().getCurrentSimbaId(),
                        GlobalVarData.getInstance().getCurrentUserName(),
                        user.userid,
                        user.simbaid,
                        user.getUnitNickName(),
                        String.format("\u6211\u662f%s,\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb",
                                GlobalVarData.getInstance().getCurrentUserName()));

                // The toast only confirms the request was sent; acceptance is decided by the other
                // side.
                ToastUtils.display(UserInfoActivity.this,
                        "\u60a8\u7684\u6dfb\u52a0\u597d\u53cb\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001,\u6b63\u5728\u7b49\u5f85\u5bf9\u65b9\u9a8c\u8bc1!");
                UmenUtil.onEvent_contactinfo_to_addfriend(this);
            } else {
                ToastUtils.display(UserInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
            }
        }
    }

    /**
     * Shows a confirmation dialog; the delete request is sent only on confirm, only when user is
     * known and the IM connection is online.
     */
    private void delFriend() {
        Dialog dialog = new SimbaAlertDialog(this, getString(R.string.delete_friend),
                new SimbaAlertDialog.ClearBtnOnClickListener() {
            @Override
            public void onClick() {

                if (user != null) {
                    if (AotImCom.getInstance().isOnLine()) {
                        AotImFeatureCom.deleteFriend(user.simbaid, user.userid);
                    } else {
                        ToastUtils
                                .display(UserInfoActivity.this, getString(R.string.im_connection_has_been_disconnected));
                    }
                }

            }
        });
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        // Handles every view that registered this listener in initComponent, plus the add and
        // delete friend ids.
        switch (v.getId()) {
        case R.id.iv_head:

            ActivityUtil.toUserFaceActivity(this, mUserid);
            break;
        case R.id.ll_bottom:
            // The bottom bar acts as add or delete depending on which label initAddFriendBtn made
            // visible: a non-friend sees the add label, so a tap sends a request.
            if (tv_add_friend.getVisibility() == View.VISIBLE) {
                addFriend();
            } else {
                delFriend();
            }
            break;
        case R.id.tv_add_friend:

            addFriend();
            break;
        case R.id.iv_add_to_talk:

            if (user != null) {
                ActivityUtil.toCreateDiscussion(this, user.userid);
                UmenUtil.onEvent_contactinfo_to_createDiscussion(this);
            }
            break;
        case R.id.rl_file:
            toOffLineFile();
            break;
        case R.id.rl_roam_msg:
            toRoamingMessage();
            break;
        case R.id.rl_contact_detail_info:

            if (user != null) {
                if (user.userid == mUserid) {
                    // Opens the detail screen with the type string "simba", the nickname, the
                    // simbaid as text and an empty last argument.
                    ActivityUtil.toContactDeatailActivity(this, "simba", user.getNickName(), user.simbaid + "", "");
                }
            }
            break;
        case R.id.rl_msg_set_clear:

            clearChatRecord();
            break;
        case R.id.rl_memo:

            if (user != null) {
                // Opens the editor prefilled with the current remark; the row is visible only for
                // friends, per initAddFriendBtn.
                ActivityUtil.toAlertDataActivity(this, mUserid, user.getRemark(), getString(R.string.memo), 1);
            }
            break;
        case R.id.tv_del_friend:

            delFriend();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();

        // Asks the server for fresh data on this contact by simbaid.
        AotImFeatureCom.getUserInfo(user.simbaid);
    }

    protected void initAddFriendBtn() {
        // Friends get the delete label and the memo row; others get only the add label, so remarks
        // can be edited only for friends.
        if (FriendManager.isFriend(mUserid)) {
            tv_add_friend.setVisibility(View.GONE);
            tv_del_friend.setVisibility(View.VISIBLE);
            rl_memo.setVisibility(View.VISIBLE);
        } else {
            tv_add_friend.setVisibility(View.VISIBLE);
            tv_del_friend.setVisibility(View.GONE);
            rl_memo.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshFriendGroup() {
        initAddFriendBtn();
    }

    @Override
    public void refreshUserInfo(int userid, int userkey) {
        // Updates for other users are ignored; userkey is not used.
        if (userid == mUserid) {
            initComponentValue();
        }
    }
}
