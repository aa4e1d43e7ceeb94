/*
 * Lets the user pick teleconference members from the inherited contact picker and hands the picks
 * on in one of two ways. On confirm, the selected items are rebuilt as TmMemberBean objects in the
 * shared TmCache chosen-person list. Before a call, that list becomes the new start-call list with
 * the logged-in user kept first, and a broadcast asks the start screen to refresh. During a call
 * (intent extra NAME_isInviteNew), a confirmation dialog is shown. A background thread then sends
 * one invite per chosen member, records each result as an info-change notice, and closes the
 * screen through a main-thread handler once the callback for the last index arrives.
 */
package cn.calnotra.activity.teleconference.addmember;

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
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;

public class SelectTmMemberActivity extends SelectUserActivity {

    /**
     * int value for request code of inviteNew
     */
    public static final int VALUE_REQUEST_CODE_inviteNew = 1;

    /**
     * Read from the intent in initData; onSureBtnClick branches on it.
     */
    public boolean isForInviteNew = false;//是否用于邀请新成员

    /**
     * int value for request code of createTm
     */
    public static final int VALUE_REQUEST_CODE_createTm = 2;

    /**
     * String name for data back
     */
    public static final String NAME_data_back = "data_back";
    /**
     * Intent extra key for the invite-during-call mode; it defaults to false when absent.
     */
    public static final String NAME_isInviteNew = "isforresult";

    Dialog noteDialog;
    ProgressDialogBuilder pDialog;
    private final int WHAT_finish = 1;
    /**
     * Callbacks from the invite thread post WHAT_finish here, so dismissing the progress dialog
     * and calling finish happen on the thread that created this handler, not on the worker.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT_finish){
               if(pDialog != null)pDialog.dismiss();
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        // The flag is read before super.initData(), so it is already set while the base class
        // initializes.
        Intent it = getIntent();
        if(it != null){
            isForInviteNew = it.getBooleanExtra(NAME_isInviteNew, false);
        }
        super.initData();
    }

    @Override
    public void onEventMainThread(UserStatusEvent event){
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ToggleContactEvent event){
        super.onEventMainThread(event);
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void setHeaderDefaultTitle() {
        setHeaderTitle("添加人员");
    }

    @Override
    public void onEventMainThread(EventConstant.SelectContactEvent event){
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(SelectUserTitle event){
        super.onEventMainThread(event);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }



    @Override
    protected void onSureBtnClick() {
        // mSelectSet comes from the base picker and holds the current selection.
        ArrayList<SelectMemberItem> list = mSelectSet.getSelectList();
        if(!isForInviteNew){
            handleReadyToTm(list);
        }else{
            handleTmingInviteNew(list);
        }
    }

    /**
     * 通话中时邀请新人员
     * @param list
     */
    private void handleTmingInviteNew(ArrayList<SelectMemberItem> list) {
        //拼装数据
        setChooseTmPersonData(list);

        // With no one selected, the screen closes without showing a dialog or sending invites.
        if(TmCache.getChooseTmPersonData().size() > 0){
            onInviteNew();
        }else{
            finish();
        }
    }


    /**
     * 拼装数据
     */
    private void setChooseTmPersonData(ArrayList<SelectMemberItem> list) {
        // Cleared first so that confirming again replaces the previous picks instead of adding to
        // them.
        TmCache.getChooseTmPersonData().clear();
        for(SelectMemberItem selectMemberItem: list){
            TmMemberBean tmMemberBean = TmMemberBean.createBean(selectMemberItem);
            // 名称如果在缓存里有，使用缓存中的名称，没有使用后台传过来的
            if(tmMemberBean.getUserId() > 0){
                UserInfoBean userInfoBean = UserCacheManager.getInstance().getUserInfoByUserId(tmMemberBean.getUserId());
                if (userInfoBean != null) {
                    tmMemberBean.setName(userInfoBean.getNickName());
                }
                //回显simbanumber，手机号回显该字段为0，全选出现问题，数据重复，重复成员不显示，判断成员相等的时候，该字段名称相同
                if ((TextUtil.isEmpty(tmMemberBean.getPhoneNum()) || tmMemberBean.getPhoneNum().equals("0")) && userInfoBean != null) {
                    // For example, a member with phone "0" and simbaid 1234 gets phone "1234", so
                    // members without a phone stay distinct.
                    tmMemberBean.setPhoneNum(""+userInfoBean.simbaid);
                }
            }

            TmCache.getChooseTmPersonData().add(tmMemberBean);
        }
    }

    private void handleReadyToTm(ArrayList<SelectMemberItem> list) {
        if(list == null || list.size() == 0) {
            finish();
        }
        //拼装选择的人员数据
        setChooseTmPersonData(list);

        //通知"发起多方通话"界面更新显示
        if(TmCache.getChooseTmPersonData().size()>0){
            //重新设置发起多方通话的列表,通知刷新，
            //添加第一个，自己加入群
            //列表第一个是登录人
            TmCache.getChooseTmPersonData().add(0,TmCache.getLst_beanForStartTm().get(0));
            // Example: start list [me, A] and chosen [B, C] give chosen [me, B, C], and the start
            // list is replaced by [me, B, C]. The earlier entry A is dropped. This step requires
            // the start list to already hold the logged-in user at index 0.
            TmCache.getLst_beanForStartTm().clear();
            TmCache.getLst_beanForStartTm().addAll(TmCache.getChooseTmPersonData());
            // Removes the logged-in user again, so the chosen list holds only the picked members.
            TmCache.getChooseTmPersonData().remove(0);
            // Notifies the start-call screen to redraw from the updated start list.
            MembersForTmChangeReceiverHandle.sendBroad(getActivity());

            finish();
        }else{
            finish();
        }
    }


    /**
     * 通话中邀请新人员
     */
    public void onInviteNew() {
        // Invites are sent only if the user presses OK in the dialog.
        View.OnClickListener sureOnclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTmMemberActivity.this.inviteNewTmMember();
            }
        };

        //拼装提示文字
        StringBuilder sb = new StringBuilder();
        // Builds the prompt as each member's name in brackets followed directly by their phone
        // number.
        for(int i=0;i<TmCache.getChooseTmPersonData().size();i++){
            TmMemberBean bean = TmCache.getChooseTmPersonData().get(i);
            sb.append("【");
            sb.append(bean.getName());
            sb.append("】");
            sb.append(bean.getPhoneNum());

        }

        //展示dialog
        noteDialog = DialogUtil.showCancelOrOkDialog(this, null,"确定添加:"+sb.toString()+"到会议?", sureOnclicklistener);
    }

    /**
     * 邀请多个人员
     */
    private void inviteNewTmMember() {

        // The progress dialog cannot be cancelled by the user; only the handler's WHAT_finish
        // dismisses it.
        pDialog = new ProgressDialogBuilder(SelectTmMemberActivity.this);
        pDialog.isCancelable(false);
        pDialog.isCancelableOnTouchOutside(false);

        // All network work runs on this thread. The success and error listeners below map each
        // response back to a chosen member through the request id.
        ThreadControl hThread = new ThreadControl() {
            @Override
            public void run() {
                super.run();

                // One parser instance is shared by every request in the loop.
                final InviteNewParse parser = new InviteNewParse();
                OnSuccessListener<InviteNewControlModel> success = new OnSuccessListener<InviteNewControlModel>() {

                    @Override
                    public void onSuccess(InviteNewControlModel model,Response response) {
                        Ajax ajax = response.getAjax();
                        // The request id is the loop index passed to inviteControlSyn, so it
                        // indexes straight into the chosen-person list.
                        int position = ajax.getId();

                        TmMemberBean contactBean= TmCache.getChooseTmPersonData().get(position);
                        TmContactRecordBean recordbean=new TmContactRecordBean();
                        recordbean.name = contactBean.getName();
                        recordbean.phoneNumber = contactBean.getPhoneNum();
                        recordbean.sysTime =System.currentTimeMillis();
                        // A call record with the current time is stored for every successful
                        // response, whether or not the invite itself succeeded.
                        DaoFactory.getInstance().getmTmContactRecordDao().insert(recordbean);

                        if(parser.isSuccess()){
                            // The response tag is cast to Contact, and its name and number fill
                            // the notice text.
                            Contact contact = (Contact)response.getTag();
                            //添加文字记录：已将该成员邀请入会
                            TmCurrentState.getInstance().addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(contact.getName(), contact.getPhoneNum(),true));
                        }else{
                            Contact contact = (Contact)response.getTag();
                            //添加文字记录：邀请入会失败
                            TmCurrentState.getInstance().addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(contact.getName(), contact.getPhoneNum(),false));
                        }

                        // Example: with 3 chosen members, the screen closes when the callback for
                        // index 2 arrives.
                        if(position == TmCache.getChooseTmPersonData().size() -1){
                            //hander 通知关闭dialog
                            handler.sendEmptyMessage(WHAT_finish);
                        }
                    }
                };

                OnErrorListener error = new OnErrorListener() {

                    @Override
                    public void onError(Ajax ajax, Response response) {
                        // Any failure reading the tag is swallowed so that the finish check below
                        // still runs.
                        try {
                            Contact contact = (Contact)response.getTag();
                            //添加文字记录：邀请入会失败
                            TmCurrentState.getInstance().addTmInfoChangeText(TmDataTool.getTmInfoChangeNoticeText(contact.getName(), contact.getPhoneNum(),false));
                        } catch (Exception e) {}
                        //hander 通知关闭dialog
                        if(ajax.getId() == TmCache.getChooseTmPersonData().size() -1){
                            handler.sendEmptyMessage(WHAT_finish);
                        }
                    }
                };

                if(TmCache.getChooseTmPersonData().size()>0){
                    for(int i=0;i<TmCache.getChooseTmPersonData().size();i++){
                        // isOver lets the thread control stop the loop before every invite has
                        // been sent.
                        if(isOver()){
                            break;
                        }
                        InviteNewControl control = new InviteNewControl(SelectTmMemberActivity.this);
                        TmMemberBean bean = TmCache.getChooseTmPersonData().get(i);
						// Each request carries its index and the current conference key.
						control.inviteControlSyn(bean.turnToContact(),i,TmCurrentState.getInstance().getCurrentTmKey(), parser, success, error);

                    }
                }
            }
        };

        hThread.start();

    }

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
