/*
 * Builds a group or a discussion group from a name, a chosen head picture and a list of member
 * ids. Launch extras are read first and decide the title and whether the creation panel shows.
 * Member picks come back through onActivityResult and replace the shared members list, then the
 * screen is redrawn. Tapping the finish text runs createGroupStart, which checks the name and the
 * IM token, shows a wait dialog, registers a callback and sends the create request. The result
 * arrives later through createGroupFail or createGroupSuccee, which dismiss that dialog; success
 * opens the new group's chat and closes this screen.
 */
package cn.calnotra.activitys.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivityTitle2;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends SimbaHeaderActivityTitle2
{
    /**
     * Intent extra keys read in initIntentData; the "from" extra is compared with
     * VALUE_from_dialogfragment.
     */
    public static final String NAME_isgroup= "isgroup";
    public static final String NAME_from = "from";
    public static final String VALUE_from_dialogfragment = "dialogfragment";
    public boolean isFromDialogFragment = false;

    public static final String NAME_extra_simbaId = "NAME_extra_simbaId";
    /**
     * Key returned by AotImEventCallbackManager for the latest create request, passed along with
     * that request.
     */
    int userKey = 0;
    public int mUserKey = 0;

    public boolean isGroup;
    public static final String NAME_isAddmember = "isaddmember";
    public static final String NAME_groupOrdis_id = "groupOrDis_id";
    public static final String NAME_selectedSimbaid = "selectedSimbaid";

    /**
     * Add-member mode values, all taken from launch extras; a missing group id defaults to 0.
     */
    public boolean isAddmember = false;
    public int groupId_add;
    public int selectedSimbaid;
    public GroupBean groupBean_add;

    /**
     * Request code that onActivityResult checks for returned member picks.
     */
    public static final int REQUEST_code_this = 100;

    /**
     * User ids currently chosen, in the order the chooser returned them; shown as a count, sent
     * back to the chooser as pre-checked ids and given to the create callback.
     */
    private List<Integer> members = new ArrayList<Integer>();

    /**
     * groupPicId is the 1-based index of the chosen head picture, so the default 1 means the first
     * picture; authFlag is passed unchanged to createGroup.
     */
    int groupPicId = 1;
    int authFlag = 1;

    ArrayList<Integer> list_simbaIds = new ArrayList<Integer>();

    /**
     * Wait dialog for a pending create request; it is set to null after each dismiss, so the next
     * request builds a new one.
     */
    Dialog mDialog;

    public String groupName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creategroup);
        // Intent data must be read before initComponentValue, because isGroup and isAddmember
        // decide the panel's visibility, and views must be found before they are filled.
        initIntentData();
        initComponent();
        initComponentValue();
        initTitle();
        initEvent();
    }

    private void initIntentData()
    {
        Intent intent = getIntent();
        //是否为群组（否则为讨论组）
        isGroup = intent.getBooleanExtra(NAME_isgroup, true);

        String from = intent.getStringExtra(NAME_from);
        // Calling equals on the constant keeps a missing "from" extra (null) from throwing.
        if(VALUE_from_dialogfragment.equals(from)){
            isFromDialogFragment = true;
        }

        isAddmember = intent.getBooleanExtra(NAME_isAddmember, false);
        groupId_add = intent.getIntExtra(NAME_groupOrdis_id, 0);
        // The cache lookup runs even when not in add-member mode, using id 0 in that case.
        groupBean_add = GroupCacheManager.getInstance().getGroup(groupId_add);
        selectedSimbaid = intent.getIntExtra(NAME_selectedSimbaid, 0);

    }

    private void initTitle()
    {
        String title;
        if (isGroup)
        {
            title = getString(R.string.new_group);
        }
        else
        {
            title = getString(R.string.create_discussion_group);
        }
        mTitleText.setText(title);
        // Hides the header's right button and shows the "finish" text, whose tap reaches
        // onRightTextViewClick.
        mRightBtn.setVisibility(View.GONE);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(getString(R.string.finish));
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();

        tv_time = (TextView) findViewById(R.id.creategroup_tv_createtime);
        tv_creator = (TextView) findViewById(R.id.creategroup_tv_creatorname);
        tv_memberNum = (TextView) findViewById(R.id.creategroup_tv_memberNum);
        iv_camera = (ImageView) findViewById(R.id.creategroup_iv_camera);
        iv_groupIcon = (ImageView) findViewById(R.id.creategroup_iv_groupicon);
        viewFlow = (TwoWayGridView) findViewById(R.id.creategroup_lv);
        btn_addmember = (Button) findViewById(R.id.creategroup_btn_addmember);
        editText = (EditText) findViewById(R.id.creategroup_edittext_groupname);
        view_creategroup = findViewById(R.id.creategroup_ll_creategroup);
    }

    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        // Re-run after each member pick, so the date shown is refreshed each time.
        tv_time.setText(CommonUtil.getChinaDateOnly(System.currentTimeMillis()));
        // For example, three chosen members shows "人员(3)".
        tv_memberNum.setText("人员(" + members.size() + ")");

        UserInfoBean userinfoBean =  GlobalVarData.getInstance().getCurrentUser();
        if(userinfoBean != null )
        {
            String userName = userinfoBean.getUnitNickName();
            tv_creator.setText("创建人：" + userName);
        }

        viewFlow.setAdapter(new CreateGroupHeadPicAdapter());

        // The creation panel shows only when creating a group, not when adding members; INVISIBLE
        // still keeps its layout space.
        if (isGroup && isAddmember == false)
        {
            view_creategroup.setVisibility(View.VISIBLE);
        }
        else
        {
            // 显示讨论组新建界面
            view_creategroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        iv_camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The camera icon only shows a "not available" toast.
                ToastUtils.display(CreateGroupActivity.this, R.string.unopened);
            }
        });

        // 人员增加
        btn_addmember.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the list into a primitive array for the chooser; with no members yet it
                // passes an empty array.
                int[] checkedIds = new int[members.size()];
                for (int i = 0; i < members.size(); i++)
                {
                    checkedIds[i] = members.get(i);
                }
                ActivityUtil.toChooseMemberForCreateGroup(CreateGroupActivity.this, checkedIds);
            }
        });

        // 选择群组图片
        viewFlow.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Each position shows the large version of the small picture that the adapter
                // shows at the same index.
                switch (position)
                {
                    case 0:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head1_l);
                        break;
                    case 1:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head2_l);
                        break;
                    case 2:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head3_l);
                        break;
                    case 3:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head4_l);
                        break;
                    case 4:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head5_l);
                        break;
                    case 5:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head6_l);
                        break;
                    case 6:
                        iv_groupIcon.setImageResource(R.drawable.i_creategroup_head7_l);
                        break;
                }
                // For example, tapping position 2 shows the third picture and sets groupPicId to
                // 3.
                groupPicId = position + 1;
            }
        });
    }

    @Override
    protected void onRightTextViewClick()
    {
        createGroupStart();
    }

    /**
     * Guards createGroupStart against re-entry; every path through the method sets it back to
     * false.
     */
    private boolean flag = false;

    private void createGroupStart()
    {
        if (flag == false)
        {
            flag = true;
            // 向服务器发送创建群组请求
            String groupName = editText.getEditableText().toString();
            // Whitespace-only names are rejected, but the untrimmed text is what gets sent.
            if (groupName == null || groupName.trim().equals(""))
            {
                ToastUtils.display(this, R.string.please_input_the_group_name);
                flag = false;
            }
            else
            {
                // An empty IM token is reported to the user as a network disconnect and nothing is
                // sent.
                if (TextUtil.isEmpty(AotImCom.getInstance().getToken()))
                {
                    ToastUtils.display(this, R.string.network_disconnect);
                    flag = false;
                }
                else
                {
                    if (mDialog == null){
                        mDialog = DialogUtil.showCustomDialog(this, getString(R.string.please_wait));
                    }
                    // Not cancelable, so the user cannot close the wait dialog before a result or
                    // a send failure.
                    mDialog.setCancelable(false);
                    mDialog.show();

                    // The callback is registered first so its key can travel with the request; it
                    // is given the picture id and the members list.
                    userKey = AotImEventCallbackManager.getInstance().put(new CreageGroupCallBack(groupPicId,members));
                    boolean succee = AotImFeatureCom.createGroup(groupName,0,groupPicId,authFlag,2,"","", userKey);
                    // When sending fails at once, only the dialog is closed; no toast is shown.
                    if (!succee) {
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }

                    // Cleared as soon as the request is sent, not when the result arrives;
                    // meanwhile the modal dialog blocks further taps.
                    flag = false;
                }
            }
        }
    }

    @Override
    public void createGroupFail()
    {
        super.createGroupFail();
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        ToastUtils.display(this, R.string.create_group_fail);
        // After a failure the screen is left through onBackPressed.
        onBackPressed();
    }
    public void backShowCreateGroup(){
    }
    @Override
    public void createGroupSuccee(int gid, int userKey)
    {
        super.createGroupSuccee(gid, userKey);
        ToastUtils.display(this, R.string.create_group_succee);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        //设置不进行同步消息
        ChatContactBean contactBean = new ChatContactBean();
        // The bean only identifies the new session (type 2 with the new gid) for SyncMsgQuery.
        contactBean.type = 2;
        contactBean.sessionId = gid;
        SyncMsgQuery.getInstance().setSyncMsgEnd(contactBean, true);

        // The group name is read again from the edit text at result time.
        OpenChatActivityUtil.openChatActivityByGroup(gid, editText.getEditableText().toString(), this);

        // 在聊天界面生成默认第一条消息
        SimbaMessageGenerator.generatorGroupGuidMsg(GlobalVarData.getInstance().getCurrentUserId(), GlobalVarData.getInstance().getCurrentUserId(), gid, editText.getEditableText().toString());

        // Finishing means back from the chat does not return to this form.
        finish();
    }

    private static final int REQUEST_IMAGE_CAPTURE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_IMAGE_CAPTURE:
                    break;
            }
        }

        // Member picks are handled whatever the result code is, as long as data is present;
        // members is cleared first, so a null "userids" array leaves it empty without redrawing.
        if (requestCode == REQUEST_code_this && data != null)
        {
            int[] checkUserIds = data.getIntArrayExtra("userids");
            members.clear();
            if (checkUserIds != null)
            {
                for (int id : checkUserIds)
                {
                    members.add(id);
                }
                // Redraws the count, date and picture strip with the new members.
                initComponentValue();
            }
        }
    }

    TextView tv_time;
    TextView tv_creator;
    TextView tv_memberNum;
    ImageView iv_camera;
    ImageView iv_groupIcon;
    TwoWayGridView viewFlow;
    Button btn_addmember;
    EditText editText;
    View view_creategroup;

    /**
     * Supplies the seven small head pictures; its positions match the switch in the item click
     * listener.
     */
    public class CreateGroupHeadPicAdapter extends BaseAdapter
    {
        List<Integer> lst_images = new ArrayList<Integer>();

        private LayoutInflater inflater;

        public CreateGroupHeadPicAdapter()
        {
            lst_images.add(R.drawable.i_creategroup_head1_s);
            lst_images.add(R.drawable.i_creategroup_head2_s);
            lst_images.add(R.drawable.i_creategroup_head3_s);
            lst_images.add(R.drawable.i_creategroup_head4_s);
            lst_images.add(R.drawable.i_creategroup_head5_s);
            lst_images.add(R.drawable.i_creategroup_head6_s);
            lst_images.add(R.drawable.i_creategroup_head7_s);
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return lst_images.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lst_images.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a new item view and sets the picture as the view's background.
            View v = inflater.inflate(R.layout.item_hlistview, null);
            ImageView tv = (ImageView) v.findViewById(R.id.item_hlistview_iv);
            tv.setBackgroundResource(lst_images.get(position));
            return v;
        }
    }
}
