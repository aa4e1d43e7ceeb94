/*
 * Shows and edits the settings of one discussion group identified by gid, taken from the intent or
 * from saved state. A gid of 0 closes the screen at once. Each onResume and each refresh callback
 * redraws the screen through initComponentValue, from the group cache and the local member table.
 * onResume also asks the IM layer for the member list. Pull-to-refresh asks for group info and
 * members, and the refresh callbacks stop the spinner. Rows and switches open other screens,
 * change the receive and prompt settings, clear the chat record, or quit the group after a confirm
 * dialog.
 */
package cn.calnotra.activitys.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.ClearContactRecordEvent;
import cn.calnotra.adapter.GroupMemberGridAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.MyGridView;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

/**
 * One instance handles the switches, the pull-to-refresh and every row click, so each handler
 * switches on the view id.
 */
public class DiscussionActivity extends SimbaHeaderActivity implements CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener
{
    private TextView mDiscussionNameText;

    private MyGridView mGridView;

    private GroupMemberGridAdapter mAdapter;

    private TextView mMemberCountText;

    private View mMemberLayout;

    private TextView mExitBtn;

    private Dialog mDialog;

    /**
     * Group id; 0 means no group and makes the screen close.
     */
    private int gid;

    /**
     * Reloaded from the cache on every initComponentValue; handlers that use it depend on at least
     * one redraw having run.
     */
    private GroupBean group;

    private SwitchButton mNoticeSwitchBtn;

    private PullToRefreshScrollView mScrollView;

    private LinearLayout mExitLayout;

    public static final String GROUPID = "groupId";

    private SwitchButton mReceiveSwitchBtn;

    protected View mRoamingMessageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);
        // initData reads the intent gid first; a gid in saved state then replaces it, after that
        // gid's image cache has already been cleared.
        initData();
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("gid"))
            {
                gid = savedInstanceState.getInt("gid");
            }
        }
        // With no gid the views are never wired up.
        if (gid == 0)
        {
            onBackPressed();
        }
        else
        {
            initComponent();
            initEvent();
        }
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();

        mDiscussionNameText = (TextView) findViewById(R.id.discussion_text_name);
        mGridView = (MyGridView) findViewById(R.id.discussion_gridview);
        mMemberCountText = (TextView) findViewById(R.id.discussion_text_member);
        mMemberLayout = findViewById(R.id.discussion_layout_member);
        mExitBtn = (TextView) findViewById(R.id.discussion_btn_exit);
        mNoticeSwitchBtn = (SwitchButton) findViewById(R.id.discussion_checkbox_msgprompt);
        mExitLayout = (LinearLayout) findViewById(R.id.discussion_layout_exit_bottom);
        mReceiveSwitchBtn = (SwitchButton) findViewById(R.id.discussion_checkbox_receive);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.discussion_scrollview);
        mRoamingMessageLayout = findViewById(R.id.discussion_layout_roamingmessage);

        // The adapter is attached empty; initComponentValue fills it.
        mAdapter = new GroupMemberGridAdapter(this);
        mGridView.setAdapter(mAdapter);

        mExitBtn.setText(getString(R.string.quit_discussion));
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Stops any leftover spinner, redraws from cached data, then asks for a fresh member list,
        // which comes back through refreshGroupMember.
        mScrollView.onRefreshComplete();
        initComponentValue();
        AotImCom.getInstance().getGroupMember(gid);
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        findViewById(R.id.discussion_layout_clear_msgreocrd).setOnClickListener(this);
        mMemberLayout.setOnClickListener(this);
        findViewById(R.id.discussion_layout_receive).setOnClickListener(this);
        findViewById(R.id.discussion_layout_msgprompt).setOnClickListener(this);
        mReceiveSwitchBtn.setOnCheckedChangeListener(this);
        mNoticeSwitchBtn.setOnCheckedChangeListener(this);
        findViewById(R.id.discussion_layout_groupname).setOnClickListener(this);
        mRoamingMessageLayout.setOnClickListener(this);

        mScrollView.setOnRefreshListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {

                // The code treats the last grid position as the add-member cell and all earlier
                // ones as members; with a count of 5, position 4 adds a member and positions 0–3
                // open user info.
                if (arg2 == mAdapter.getCount() - 1)
                {
                    ActivityUtil.toAddDiscussionMember(DiscussionActivity.this, group.gid);
                }
                else if (arg2 < mAdapter.getCount() - 1)
                {
                    GroupRelationBean groupMember = mAdapter.getList().get(arg2);

                    ActivityUtil.toUserInfoActivity(DiscussionActivity.this, groupMember);
                }
            }
        });

        mExitLayout.setOnClickListener(this);
    }

    private void initData()
    {
        gid = getIntent().getIntExtra(GROUPID, 0);

        // 清空此讨论组图片缓存
        DiscussionImageHelper.clearDiscussionImage(gid);

    }

    @Override
    protected void initComponentValue()
    {
        group = GroupCacheManager.getInstance().getGroup(gid);
        // Leaves the screen if the group is no longer cached, for example after quitting.
        if (group == null || gid == 0)
        {
            onBackPressed();
            return;
        }

        // Recounts members before reading the count.
        group.initMemberCount();

        int count = group.getMemberCount();
        // For example, 5 members shows "5个" and the title "name(5个)"; with 0 the title is only the
        // name.
        if (count > 0)
        {
            mMemberCountText.setText(count + "个");

            mTitleText.setText(TextUtil.getFliteStr(group.groupName) + "(" + count + "个)");
        }
        else
        {
            mTitleText.setText(TextUtil.getFliteStr(group.groupName));
        }

        mDiscussionNameText.setText(TextUtil.getFliteStr(group.groupName));

        mReceiveSwitchBtn.setVisibility(View.VISIBLE);
        mNoticeSwitchBtn.setVisibility(View.VISIBLE);

        mReceiveSwitchBtn.setChecked(group.isReceiveMsg());
        mNoticeSwitchBtn.setChecked(group.isPromptMsg());

        // Members come from the local relation table for this gid, not from the network.
        mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
        mAdapter.notifyDataSetChanged();
    }

    public void clearChatRecord()
    {
        mDialog = new SimbaAlertDialog(this, getString(R.string.clear_msg_record), new SimbaAlertDialog.ClearBtnOnClickListener()
        {
            @Override
            public void onClick()
            {
                // Deletes records of session type 3, the type this screen uses for a discussion;
                // the same type is used for the event, the in-memory contacts and the last-message
                // cache below.
                DaoFactory.getInstance().getChatRecordDao().delete(gid, 3);

                // 清空最近联系人记录
                ChatContactBean contact = new ChatContactBean();
                contact.sessionId = gid;
                contact.type = 3;
                EventBus.getDefault().post(ClearContactRecordEvent.createEvent(contact));

                // 清空内存中的消息记录
                ChatContactData.getInstance().removeContact(contact);

                //清空最近联系人
                LastMsgCacheManager.getInstance().clear(contact);

                NewDataToast.makeText(DiscussionActivity.this, getString(R.string.clear_msg_record_success), false,
                        60, Gravity.CENTER).show();
            }
        });
        mDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Changes are ignored until a redraw has loaded the group.
        if (group != null)
        {
            switch (buttonView.getId())
            {
            case R.id.discussion_checkbox_msgprompt:
                GroupBean.setPromptMsg(gid, isChecked);
                break;
            case R.id.discussion_checkbox_receive:
                // The receive setting is saved to preferences, then the bean and the IM
                // registration are changed to match.
                SharePrefs.setIsNeedReceiveGroupMSG(DiscussionActivity.this, group.gid, isChecked);
                if (isChecked)
                {
                    group.setReceiveMsg(true);
                    AotImCom.getInstance().registGroupMsg(group.gid);
                }
                else
                {
                    group.setReceiveMsg(false);
                    // 设置群屏蔽
                    AotImCom.getInstance().unReightGroup(group.gid);
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves gid so onCreate and onRestoreInstanceState can restore it.
        outState.putInt("gid", gid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("gid"))
        {
            gid = savedInstanceState.getInt("gid");
            if (gid == 0)
            {
                // A restored gid of 0 also closes the screen.
                onBackPressed();
            }
        }
    }

    Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Message 1 stops the pull-to-refresh spinner; onRefresh uses it when offline.
            case 1:
                mScrollView.onRefreshComplete();
                break;
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        if (!NetWorkUtils.isAvailable(this))
        {
            ToastUtils.display(this, R.string.network_disconnect);
            // When offline the spinner is stopped 100 ms later through mHandler.
            mHandler.sendEmptyMessageDelayed(1, 100);
            return;
        }
        else
        {
            // Both replies, success or failure, redraw or stop the spinner through the callbacks
            // below.
            AotImFeatureCom.getGroupInfo(gid);
            AotImCom.getInstance().getGroupMember(gid);
        }
    }

    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId())
        {
        case R.id.discussion_layout_roamingmessage:
            ActivityUtil.toGroupRoamingMessageActivity(this, gid);
            break;
        case R.id.discussion_layout_groupname:
            ActivityUtil.toAlertGroupDataActivity(this, group.gid, 2);
            break;
        case R.id.discussion_layout_member:
            ActivityUtil.toDiscussionMemberListActivity(this, group.gid, group.groupName);
            break;
        case R.id.discussion_layout_receive:
            // Tapping the row flips the switch, which then goes through onCheckedChanged.
            mReceiveSwitchBtn.setChecked(!mReceiveSwitchBtn.isChecked());
            break;
        case R.id.discussion_layout_msgprompt:
            mNoticeSwitchBtn.setChecked(!mNoticeSwitchBtn.isChecked());
            break;
        case R.id.discussion_layout_clear_msgreocrd:
            clearChatRecord();
            break;
        case R.id.discussion_layout_exit_bottom:
            exitDiscussion();
            break;
        }
    }

    public void exitDiscussion()
    {
        mDialog = new SimbaAlertDialog(this, getString(R.string.quit_discussion), new SimbaAlertDialog.ClearBtnOnClickListener()
        {
            @Override
            public void onClick()
            {
                // Only while online: send the quit request, tell the user's devices, drop the chat
                // activity from the stack and leave; offline, only a toast is shown.
                if (AotImCom.getInstance().isOnLine())
                {
                    AotImFeatureCom.quitDiscussion(group.gid);
                    // 通知设备已退出讨论组
                    AotImCom.getInstance().sendQuitDiscussionToDeviceMsg(group.gid);

                    StackManager.pollChatActivity();
                    onBackPressed();
                }
                else
                {
                    ToastUtils.display(DiscussionActivity.this, R.string.network_disconnect);
                }

            }
        });
        mDialog.show();
    }

    @Override
    public void refreshGroupMember()
    {
        super.refreshGroupMember();
        // Redraws with the new member data before stopping the spinner.
        initComponentValue();
        mScrollView.onRefreshComplete();
    }

    @Override
    public void refreshGroupMemberFail()
    {
        super.refreshGroupMemberFail();
        mScrollView.onRefreshComplete();
    }

    @Override
    public void refreshGroupInfoFail()
    {
        super.refreshGroupInfoFail();
        // Even on failure the screen is redrawn from whatever is cached.
        initComponentValue();
        mScrollView.onRefreshComplete();
    }

    @Override
    public void refreshGroupInfo()
    {
        super.refreshGroupInfo();
        initComponentValue();
        mScrollView.onRefreshComplete();
    }
}
