/*
 * Forwards content to a contact the user picks from the inherited contact list. The content can be
 * a system share of text or images, or an in-app request of type "text", "image" or "file".
 * initIntentData fills msgType, share and mMsgContent, which onSelectContact and the confirm
 * listener read later. Images go straight to sendMsg; other types are confirmed in SendMsgDialog,
 * then ChatActivity opens with the content as extras, or files go to FileUpload. Nothing is shown
 * without a stored account, and the contact list is switched in only once, either as soon as the
 * IM connection is online or from the first login callback.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.ChatActivityCloseEvent;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SendMsgDialog;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.selectmember.SelectContactActivity;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ForwardActivity extends SelectContactActivity {


    /**
     * 普通消息
     */
    public static final int SEND_TEXT_TYPE = 1;
    /**
     * 分享图片
     */
    public static final int SEND_SHARE_IMAGE_TYPE = 2;
    /**
     * 图片
     */
    public static final int SEND_IMAGE_TYPE = 3;
    /**
     * 文件
     */
    public static final int SEND_FILE_TYPE = 4;


    /**
     * 普通消息类型
     */
    public static final String TEXT_MSG_TYPE = "text";
    /**
     * 图片消息类型
     */
    public static final String IMAGE_MSG_TYPE = "image";
    /**
     * 文件消息类型
     */
    public static final String FILE_MSG_TYPE = "file";
    /**
     * 普通消息内容参数key
     */
    public static final String COMMON_MSG_CONTENT = "msg";
    /**
     * 文件参数
     */
    public static final String FILE_PARAM = "file_param";
    /**
     * 文件List 参数
     */
    public static final String FILE_PARAMS = "file_params";

    /**
     * 本地保持的文件
     */
    public UploadFileInfo uploadFileInfo;
    /**
     * 本地保持的文件ArrayList
     */
    public ArrayList<UploadFileInfo> uploadFileInfos;

    /**
     * 消息类型
     */
    private int msgType = 0;
    /**
     * 应用的模块
     */
    private int share = 0;
    /**
     * 消息内容
     */
    private String mMsgContent;

    @Override
    protected void setIsAutoLogin() {
        // 这里默认不保存登陆数据
        SharePrefs.setAutoLogin(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The most recently logged-in account decides the path: none, or one with userId 0, sends
        // the user to LoginActivity and closes this screen.
        AccountBean mAccount = AccountManager.searchByLastLonginTime();
        if (mAccount == null || mAccount.userId == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // When the IM connection is offline, a loading dialog is created and auto-login is
            // started, and the contact list waits for loginSuccee or userStatusChange. A dialog
            // that is already showing is kept rather than replaced.
            if (!AotImCom.getInstance().isOnLine()) {
                if (pDialog == null || !pDialog.isShowing())
                    pDialog = new LoadingProgressDialogBuilder(this);
                UIHelper.autoLogin();
            } else {
                // When already online, the contact list is switched in at once, and initFragment
                // marks this so the later login callbacks skip it.
                super.switchSelectContactFragment();
                initFragment = true;
            }
        }
    }

    /**
     * Loading dialog created while waiting for login; whichever of userStatusChange or loginSuccee
     * first switches in the contact list dismisses and clears it.
     */
    Dialog pDialog = null;

    /**
     * Overridden to set only the title. The contact list itself is switched in through
     * super.switchSelectContactFragment() from onCreate, userStatusChange or loginSuccee.
     */
    @Override
    public void switchSelectContactFragment() {
        mTitleText.setText("联系人");
    }


    /**
     * True once the contact list has been switched in; stops the switch from running twice when
     * both login callbacks fire.
     */
    boolean initFragment = false;

    @Override
    public void userStatusChange(int userid) {
        super.userStatusChange(userid);
        // Only a status change for the current user counts as coming online; changes for other
        // users are left to the base class.
        if (userid == GlobalVarData.getInstance().getCurrentUserId()) {
            if (!initFragment) {
                super.switchSelectContactFragment();
                initFragment = true;
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    pDialog = null;
                }
            }
        }
    }

    @Override
    public void loginSuccee() {
        super.loginSuccee();
        // Same one-time switch as in userStatusChange; whichever callback comes first performs it.
        if (!initFragment) {
            super.switchSelectContactFragment();
            initFragment = true;
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }


    /**
     * System share actions set share to 0, and in-app requests typed "text", "image" or "file" set
     * share to 1. An intent that matches no branch leaves msgType at 0, and the confirm step then
     * forwards mMsgContent unchanged.
     */
    @Override
    public void initIntentData() {
        Intent intent = getIntent();

        String action = intent.getAction();
        String type = intent.getType();

        SimbaLog.i(TAG, String.format("action=%s,type=%s", action, type));

        String messageContent = intent.getStringExtra(COMMON_MSG_CONTENT);


        // With no type, nothing is read. Under ACTION_SEND, types other than text/plain and image
        // are ignored, and so are non-image types under ACTION_SEND_MULTIPLE.
        if (type != null) {
            if (Intent.ACTION_SEND.equals(action)) { // 当为单项分享时（即 ACTION_SEND）
                if ("text/plain".equals(type)) {  // 判断是否为文本类型
                    handleSendText(intent);  // 接收、处理文本
                } else if (type.startsWith("image/")) {  // 判断是否为图片类型
                    handleSendImage(intent);  // 接收、处理图片
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) { // 当为多项分享时（指 ACTION_SEND_MULTIPLE）
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent); // 批量接收、处理图片
                }
            } else if (TEXT_MSG_TYPE.equals(type)) {  // 判断是否为文本类型
                msgType = SEND_TEXT_TYPE;
                mMsgContent = messageContent;
                share = 1;
            } else if (IMAGE_MSG_TYPE.equals(type)) {
                mMsgContent = messageContent;
                share = 1;
                msgType = SEND_IMAGE_TYPE;
            } else if (FILE_MSG_TYPE.equals(type)) {
                share = 1;
                msgType = SEND_FILE_TYPE;
                //可能是多个文件参数
                uploadFileInfos = intent.getParcelableArrayListExtra(FILE_PARAMS);
                //可能是单个文件参数
                uploadFileInfo = (UploadFileInfo) intent.getParcelableExtra(FILE_PARAM);
                // A single FILE_PARAM is appended to any FILE_PARAMS list, so passing both counts
                // one file more; either one alone also works.
                if (uploadFileInfo != null) {
                    if (uploadFileInfos == null) {
                        uploadFileInfos = new ArrayList<UploadFileInfo>();
                    }
                    uploadFileInfos.add(uploadFileInfo);
                }

                // One file is named in the preview, e.g. "即将转发\"a.pdf\"文件", while three files give
                // "即将转发3份文件". With no files, the transpond_filename string is used instead.
                if (uploadFileInfos != null && uploadFileInfos.size() != 0) {
                    if (uploadFileInfos.size() == 1) {
                        mMsgContent = "即将转发\"" + uploadFileInfos.get(0).fileName + "\"文件";
                    } else {
                        mMsgContent = "即将转发" + uploadFileInfos.size() + "份文件";
                    }
                } else {
                    mMsgContent = getString(R.string.transpond_filename);
                }

            }
        }
    }


    /**
     * Builds the chosen contact, then branches: SEND_IMAGE_TYPE skips confirmation and calls
     * sendMsg, and every other msgType shows SendMsgDialog with the listener from
     * createOnSureClickListener.
     */
    @Override
    protected void onSelectContact(int type, int sessionid, int ccuserid, String contactName) {
        ChatContactBean contact = new ChatContactBean();
        contact.sessionId = sessionid;
        contact.type = type;
        contact.contactName = contactName;
        contact.ccuserid = ccuserid;

        switch (type) {
            case 1:
                //自己
                if (sessionid == GlobalVarData.getInstance().getCurrentUserId()) {
                    contact.type = 7;
                }
                // 自己（类型 7）和别人一样按默认方式处理
            default:
                if (msgType == SEND_IMAGE_TYPE) {
                    sendMsg(contact, msgType, mMsgContent, share);
                } else {
                    SendMsgDialog.createCheckReceiveDialog(this, contact, mMsgContent, msgType, share, createOnSureClickListener());
                }
                break;
        }
    }


    /**
     * Runs when the user confirms. It turns the contact into ChatActivity extras according to
     * contact type, adds the content according to msgType, then opens the chat and finishes this
     * screen.
     */
    private SendMsgDialog.OnSureClickListener createOnSureClickListener() {

        SendMsgDialog.OnSureClickListener listener = new SendMsgDialog.OnSureClickListener() {

            @Override
            public void onSureClick(ChatContactBean contact, String content) {
                if (contact != null) {
                    // 关闭已打开的聊天界面
                    EventBus.getDefault().post(new ChatActivityCloseEvent(contact));
                    // The close event is posted before the new ChatActivity starts, so an already
                    // open chat can close instead of staying beneath the new one.
                    Intent intent = new Intent(ForwardActivity.this, ChatActivity.class);
                    intent.putExtra("contacttype", contact.type);
                    switch (contact.type) {
                        case 1:
                            intent.putExtra("userid", contact.sessionId);
                            break;
                        case 2:
                            intent.putExtra("groupid", contact.sessionId);
                            intent.putExtra("contactname", contact.contactName);
                            break;
                        case 3:
                            intent.putExtra("groupid", contact.sessionId);
                            intent.putExtra("contactname", contact.contactName);
                            break;
                        // A department chat opens only when the department view table has type-1
                        // entries and either "-1" or this department id is among them. Otherwise
                        // the listener returns and nothing opens.
                        case 4:
                            intent.putExtra("departid", contact.sessionId);
                            if (contact.ccuserid != 0) {
                                intent.putExtra("ccUserid", contact.ccuserid);
                            }
                            intent.putExtra("contactname", contact.contactName);
                            if (DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(1) != 0
                                    && (DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, "-1") ||
                                    DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, contact.sessionId + ""))) {
                                String contactName = contact.getContactName();
                                // When the current user is not in the department, ccUserid becomes
                                // the current user, replacing any contact.ccuserid put above, and
                                // the title becomes "<current user name>+<department name>".
                                if (!OrganizationManager.getInstance().hasDepartUser(contact.sessionId, true)) {
                                    intent.putExtra("ccUserid", GlobalVarData.getInstance().getCurrentUserId());
                                    contactName = GlobalVarData.getInstance().getCurrentUserName() + "+" + contact.getContactName();
                                }
                                intent.putExtra("contactname", contactName);
                                intent.putExtra("departid", contact.sessionId);
                            } else {
                                return;
                            }
                            break;
                    }

                    // For images, the cached file's path is sent only if the disk cache holds
                    // mMsgContent; sendMsg is set to SEND_SHARE_IMAGE_TYPE either way.
                    if (msgType == SEND_IMAGE_TYPE) {
                        File file = ImageLoader.getInstance().getDiskCache().get(mMsgContent);
                        if (file != null) {
                            intent.putExtra("sendText", file.getPath());
                        }
                        intent.putExtra("sendMsg", SEND_SHARE_IMAGE_TYPE);
                    } else if (msgType == SEND_TEXT_TYPE) {
                        // Empty confirmed text shows a toast and keeps this screen open; non-empty
                        // text is sent with the transpond string as a prefix.
                        if (TextUtil.isEmpty(content)) {
                            ToastUtils.display(ForwardActivity.this, R.string.transpond_is_not_null);
                            return;
                        }
                        intent.putExtra("sendText", getString(R.string.transpond) + content);
                        intent.putExtra("sendMsg", msgType);
                    } else if (msgType == SEND_FILE_TYPE) {
                        // Files are handed to FileUpload here and RESULT_OK is set; ChatActivity
                        // still opens, but with no sendText or sendMsg extra.
                        FileUpload.getInstance().sendLocalFileMsgs(uploadFileInfos, contact);
                        ForwardActivity.this.setResult(RESULT_OK);
                    } else {
                        // Remaining types, including system image shares, pass mMsgContent
                        // unchanged; for several images it holds one path per line.
                        intent.putExtra("sendText", mMsgContent);
                        intent.putExtra("sendMsg", msgType);
                    }

                    intent.putExtra("module", share);
                    startActivity(intent);
                    finish();
                }
            }
        };
        return listener;
    }

    /**
     * 处理单项分享文本
     * @param intent
     */
    private void handleSendText(Intent intent) {
        // A missing EXTRA_TEXT leaves mMsgContent null and msgType unchanged.
        mMsgContent = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (mMsgContent != null) {
            share = 0;
            msgType = SEND_TEXT_TYPE;
        }
    }

    /**
     * 处理单项分享图片
     * @param intent
     */
    private void handleSendImage(Intent intent) {
        // The real file path is preferred; when Bitmaphelper returns an empty result, the URI's
        // own path is used.
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            share = 0;
            mMsgContent = Bitmaphelper.getImageRealPathFromURI(this, imageUri);
            if (TextUtil.isEmpty(mMsgContent)) {
                mMsgContent = imageUri.getPath();
            }
            msgType = SEND_SHARE_IMAGE_TYPE;
        }
    }

    /**
     * 处理多项图片分享
     * @param intent
     */
    private void handleSendMultipleImages(Intent intent) {
        // A null list leaves all state unchanged. Each image adds one line ending in "\r\n", so
        // two images give "pathA\r\npathB\r\n".
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // 本地图片路径逐行放进 mMsgContent，和单张分享一样由 ChatActivity 发送
            msgType = SEND_SHARE_IMAGE_TYPE;
            share = 0;
            StringBuffer strBuf = new StringBuffer();
            for (Uri uri : imageUris) {
                String path = Bitmaphelper.getImageRealPathFromURI(this, uri);
                strBuf.append((TextUtil.isEmpty(path) ? uri.getPath() : path) + "\r\n");
            }
            mMsgContent = strBuf.toString();
        }
    }


    /**
     * Opens ChatActivity with an image for the contact without asking. It acts only when mMsgType
     * equals SimbaChatMessage.AUDIOTYPE and the contact has a nonzero session id or is type 7. It
     * launches only if the disk cache holds a file for mContent; otherwise it returns and nothing
     * happens.
     */
    protected void sendMsg(ChatContactBean contact, int mMsgType, String mContent, int module) {

        if (mMsgType == SimbaChatMessage.AUDIOTYPE && contact != null && (contact.sessionId != 0 || contact.type == 7)) {
            // 关闭已打开的聊天界面
            EventBus.getDefault().post(new ChatActivityCloseEvent(contact));
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("contacttype", contact.type);
            switch (contact.type) {
                case 1:
                    intent.putExtra("userid", contact.sessionId);
                    break;
                case 2:
                    intent.putExtra("groupid", contact.sessionId);
                    intent.putExtra("contactname", contact.contactName);
                    break;
                case 3:
                    intent.putExtra("groupid", contact.sessionId);
                    intent.putExtra("contactname", contact.contactName);
                    break;
                case 4:
                    // Same department check as in the confirm listener, except that here a nonzero
                    // contact.ccuserid is put last, so it replaces the current-user ccUserid.
                    if (DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(1) != 0
                            && (DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, "-1") ||
                            DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, contact.sessionId + ""))) {
                        String contactName = contact.contactName;
                        if (!OrganizationManager.getInstance().hasDepartUser(contact.sessionId, true)) {
                            intent.putExtra("ccUserid", GlobalVarData.getInstance().getCurrentUserId());
                            contactName = GlobalVarData.getInstance().getCurrentUserName() + "+" + contactName;
                        }
                        intent.putExtra("contactname", contactName);
                        intent.putExtra("departid", contact.sessionId);
                        if (contact.ccuserid != 0) {
                            intent.putExtra("ccUserid", contact.ccuserid);
                        }
                    } else {
                        return;
                    }
                    break;
            }
            // mContent is the disk-cache key; the cached file's path goes out as sendText, with
            // sendMsg set to SEND_SHARE_IMAGE_TYPE.
            File file = ImageLoader.getInstance().getDiskCache().get(mContent);
            if (file != null) {
                intent.putExtra("sendText", file.getPath());
                intent.putExtra("sendMsg", SEND_SHARE_IMAGE_TYPE);
                intent.putExtra("module", module);
                startActivity(intent);
                finish();
            }

        }
    }

}
