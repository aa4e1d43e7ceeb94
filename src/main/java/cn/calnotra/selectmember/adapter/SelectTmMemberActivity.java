/*
 * Conference version of the member picker. The intent decides whether it sets up a conference or
 * adds people to one already running, and on confirm the selection becomes TmMemberBean entries in
 * TmCache's chosen list. In setup mode those entries replace the start list behind its existing
 * first entry, a broadcast tells the previous screen, and the activity finishes. In invite mode, a
 * confirm dialog lists the people; accepting it starts a background thread that sends one invite
 * per person. Each reply records the person as a recent contact and adds a notice to the
 * conference state; the reply for the last index dismisses the progress dialog and finishes.
 */
package cn.calnotra.selectmember.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewControl;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewControlModel;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewParse;
import cn.calnotra.activity.teleconference.base.ThreadControl;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.activitys.event.UserStatusEvent;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.Contact;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;

/**
 * 选择创建会议的成员
 */
public class SelectTmMemberActivity extends SelectUserActivity {
    /**
     * True when adding people to a running conference; read from the NAME_isInviteNew extra and
     * false by default.
     */
    public boolean isForInviteNew = false;//是否用于追加人员
    public final static String NAME_isInviteNew = "isforresult";
    public final static String NAME_data_back = "data_back";
    public final static int VALUE_REQUEST_CODE_inviteNew = 1;//邀请新人请求code
    public final static int VALUE_REQUEST_CODE_createTm = 2;//创建会议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        //get data
        Intent intent = getIntent();
        if (intent != null) {
            // Read before super.initData() so the flag is already set while the base class
            // initialises.
            isForInviteNew = intent.getBooleanExtra(NAME_isInviteNew, false);
        }
        super.initData();
    }

    /**
     * These overrides only delegate to SelectUserActivity; EventBus delivers onEventMainThread
     * methods on the main thread.
     */
    public void onEventMainThread(UserStatusEvent value) {
        super.onEventMainThread(value);
    }

    public void onEventMainThread(ToggleContactEvent event) {
        super.onEventMainThread(event);
    }

    /**
     * 返回键点击
     */
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重新设置标题
     */
    protected void setHeaderDefaultTitle() {
        setHeaderTitle("添加人员");
    }

    //事件总线返回  SelectContactEvent
    public void onEventMainThread(EventConstant.SelectContactEvent value) {
        super.onEventMainThread(value);
    }

    public void onEventMainThread(SelectUserTitle value) {//无设置标题需求
        super.onEventMainThread(value);
    }

    protected void initEvent() {
        super.initEvent();
    }

    /**
     * 点击确定按钮
     */
    protected void onSureBtnClick() {
        // The mode flag decides whether the selection edits the pending conference or invites
        // people into the current one.
        ArrayList<SelectMemberItem> list = mSelectSet.getSelectList();
        if (!isForInviteNew) {
            handleReadyToTm(list);
        } else {
            handleTmingInviteNew(list);
        }
    }

    /**
     * 发起会议成功后 追加人员处理
     *
     * @param list
     */
    private void handleTmingInviteNew(ArrayList<SelectMemberItem> list) {
        // The chosen list is rebuilt from the selection; with nothing chosen the activity just
        // finishes with no dialog.
        setChooseTmPersonData(list);

        //待追加人员大于0
        if (TmCache.getChooseTmPersonData().size() > 0) {
            //显示邀请确认弹出框
            onInviteNew();
        } else {
            finish();
        }
    }

    /**
     * 设置TmCache.getChooseTmPersonData()数据
     *
     * @param list
     */
    private void setChooseTmPersonData(ArrayList<SelectMemberItem> list) {
        //先清空选择后的bean 数据
        TmCache.getChooseTmPersonData().clear();

        //转换成需要发起会议的对象
        for (SelectMemberItem selectMemberItem : list) {

            // 测试 被选中人的信息
            SimbaLog.d("www", selectMemberItem.toString());

            // For items with a positive user id, the cached nickname replaces the name. If the
            // phone is empty or "0", the cached simbaid is used as the phone, e.g. phone "0" with
            // simbaid 12345 becomes "12345".
            TmMemberBean tmMemberBean = TmMemberBean.createBean(selectMemberItem);
            if (tmMemberBean.getUserId() > 0) {
                UserInfoBean userInfoBean = UserCacheManager.getInstance().getUserInfoByUserId(tmMemberBean.getUserId());
                if (userInfoBean != null) {
                    tmMemberBean.setName(userInfoBean.getNickName());
                }

                if (userInfoBean != null
                        && (TextUtil.isEmpty(tmMemberBean.getPhoneNum()) || tmMemberBean.getPhoneNum().equals("0"))) {
                    tmMemberBean.setPhoneNum("" + userInfoBean.simbaid);
                }
            }

            TmCache.getChooseTmPersonData().add(tmMemberBean);
        }
    }

    /**
     * 点击确定按钮后 处理选择人员
     */
    private void handleReadyToTm(ArrayList<SelectMemberItem> list) {
        //未选择成员，则 会议按照原来的预留值 无须额外处理
        if (list == null || list.size() == 0) {
            // finish() does not leave this method, so with an empty list the code below still
            // runs, clears the chosen list and reaches the final else branch.
            finish();
        }

        setChooseTmPersonData(list);

        //待追加人员大于0
        if (TmCache.getChooseTmPersonData().size() > 0) {
            // The first entry of the start list is kept at the head. Example: start list [h, x, y]
            // and chosen [a, b] give chosen [h, a, b]; the start list becomes [h, a, b]; removing
            // index 0 restores chosen to [a, b]. Earlier entries after the first are replaced.
            TmCache.getChooseTmPersonData().add(0, TmCache.getLst_beanForStartTm().get(0));

            //通知上一个页面 更改选择以后后的人员,原来的数据先清除
            TmCache.getLst_beanForStartTm().clear();
            TmCache.getLst_beanForStartTm().addAll(TmCache.getChooseTmPersonData());
            TmCache.getChooseTmPersonData().remove(0);

            // The broadcast lets the previous screen reload the updated start list before this
            // screen closes.
            MembersForTmChangeReceiverHandle.sendBroad(getActivity());

            finish();
        } else {
            finish();
        }
    }

    Dialog noteDialog;

    /**
     * 邀请人员到会议确认弹出框
     */
    public void onInviteNew() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteNewTmMember();
            }
        };

        StringBuilder sb = new StringBuilder();
        // Each person is shown as 【name】phone, joined with no separator between people.
        for (int i = 0; i < TmCache.getChooseTmPersonData().size(); i++) {
            TmMemberBean b = TmCache.getChooseTmPersonData().get(i);
            sb.append("【" + b.getName() + "】" + b.getPhoneNum());
        }

        noteDialog = DialogUtil.showCancelOrOkDialog(this, null, "确定添加:" + sb.toString() + "到会议?",
                onClickListener);
    }

    ProgressDialogBuilder pDialog;

    /**
     * 邀请新成员加入现在会议
     */
    private void inviteNewTmMember() {
        // The progress dialog can't be cancelled by back or an outside touch; only the WHAT_finish
        // handler dismisses it.
        pDialog = new ProgressDialogBuilder(this);
        pDialog.isCancelable(false);
        pDialog.isCancelableOnTouchOutside(false);

        // The invites run off the main thread; isOver() is checked before each send so the loop
        // can stop partway.
        ThreadControl d = new ThreadControl() {
            public void run() {
                super.run();

                final InviteNewParse parser = new InviteNewParse();

                OnSuccessListener<InviteNewControlModel> success = new OnSuccessListener<InviteNewControlModel>() {
                    public void onSuccess(InviteNewControlModel v, Response response) {
                        Ajax ajax = response.getAjax();

                        // The request id is the index i passed to inviteControlSyn, which is how
                        // the reply finds its person in the chosen list.
                        int position = ajax.getId();
                        TmMemberBean contactBean = TmCache.getChooseTmPersonData().get(position);

                        //将会议参与成员 写到邀请最近联系人的数据库
                        final TmContactRecordBean recordbean = new TmContactRecordBean();
                        recordbean.name = contactBean.getName();
                        recordbean.phoneNumber = contactBean.getPhoneNum();
                        recordbean.sysTime = System.currentTimeMillis();
                        // The recent-contact record is written for every successful response,
                        // whether or not the parser reports success.
                        DaoFactory.getInstance().getmTmContactRecordDao().insert(recordbean);

                        if (parser.isSuccess()) {
                            Contact c = (Contact) response.getTag();
                            TmCurrentState.getInstance()
                                    .addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(c.getName(), c.getPhoneNum(), true));


                        } else {
                            Contact c = (Contact) response.getTag();
                            TmCurrentState.getInstance()
                                    .addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(c.getName(), c.getPhoneNum(), false));
                        }

                        // Completion is keyed to the index, not to a count of replies: only the
                        // reply for the last index sends WHAT_finish. If isOver() ends the loop
                        // before that index is sent, nothing sends it.
                        if (position == TmCache.getChooseTmPersonData().size() - 1) {
                            handler.sendEmptyMessage(WHAT_finish);
                        }
                    }
                };

                OnErrorListener error = new OnErrorListener() {
                    public void onError(Ajax ajax, Response response) {
                        // Any failure while building the notice is swallowed so the finish check
                        // below still runs.
                        try {
                            Contact c = (Contact) response.getTag();
                            TmCurrentState.getInstance()
                                    .addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(c.getName(), c.getPhoneNum(), false));
                        } catch (Exception e) {
                        }

                        if (ajax.getId() == TmCache.getChooseTmPersonData().size() - 1) {
                            handler.sendEmptyMessage(WHAT_finish);
                        }
                    }
                };

                if (TmCache.getChooseTmPersonData().size() > 0) {

                    for (int i = 0; i < TmCache.getChooseTmPersonData().size(); i++) {
                        if (isOver()) {
                            break;
                        }
                        InviteNewControl c = new InviteNewControl(SelectTmMemberActivity.this);
                        TmMemberBean tmMemberBean = TmCache.getChooseTmPersonData().get(i);
                        // The person goes out as a Contact along with their index, the current
                        // conference key and the shared parser and listeners.
                        c.inviteControlSyn(tmMemberBean.turnToContact(), i, TmCurrentState.getInstance().getCurrentTmKey(), parser, success, error);
                    }
                }
            }
        };

        d.start();
    }

    final private int WHAT_finish = 1;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may dismiss
     * the dialog and finish the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_finish) {

                if (pDialog != null) pDialog.dismiss();

                finish();
            }
        }
    };

    @Override
    public void switchSelectContactFragment() {
        super.switchSelectContactFragment();
    }

    @Override
    protected void setHeaderTitle(int titleResid) {
        super.setHeaderTitle(titleResid);
    }

    @Override
    protected void setHeaderTitle(String title) {
        super.setHeaderTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
