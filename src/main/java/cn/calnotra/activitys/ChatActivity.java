/*
 * Runs the chat screen for one contact: it pages stored messages into the list, appends messages
 * arriving through MsgQueue, and builds, stores and sends outgoing text, voice, image, location,
 * file and video messages. Loading runs initContact, then initData, then firstInitMsg, then
 * getChatRecordByDb, whose MsgQueryTask fills mList in the background before msgTaskListener hands
 * it to the adapter; pulling the list down runs the same task again for an older page. The fields
 * start, length, list and mList, plus the base class's initChatMsg flag, are shared between that
 * task and the UI thread, and initChatMsg also holds back receiveChatMsg until the first page is
 * shown. Bottom-panel items and picker screens report back through onActivityResult, which routes
 * each request code to a send method; every send path except file sending builds its message with
 * obtainMessage. EventBus events close a second screen for the same contact, reload the history or
 * clear it.
 */
package cn.calnotra.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.ChatBaseActivity;
import cn.calnotra.activitys.event.ChatActivityCloseEvent;
import cn.calnotra.activitys.event.ClearContactRecordEvent;
import cn.calnotra.activitys.event.SyncMsgQueryEvent;
import cn.calnotra.activitys.video.VideoRecordActivity;
import cn.calnotra.adapter.ChatBottomFunctionAdapter;
import cn.calnotra.adapter.FunctionsAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.TalkPopWindow;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.file.upload.FileUploadData;
import cn.calnotra.file.upload.listener.SimpleOfflineFileUploadListener;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.multimediaimage.ImageCatalogActivity;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.AudioPlayer;
import cn.calnotra.util.Base64;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.OpenConferenceActivityUtil;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaIdTransverterUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天界面
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String TAG = "ChatActivity";

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult; each
     * must stay distinct, because the switch there picks the send method by this value alone.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;  // 照片

    private static final int REQUEST_PHOTO_LIBRARY = 2;  // 选择图片

    private static final int REQUEST_LOCALMAP = 3;       // 地理位置

    private static final int REQUEST_PHOTO_LIBRARY_MULITE = 4;  // 多选图片

    private static final int REQUEST_SCRAWL = 5;         // 涂鸦

    /**
     * Public so other screens can use it; onActivityResult sends the clip on RESULT_OK, and on
     * RESULT_FIRST_USER it shows the camera permission dialog instead.
     */
    public static final int REQUEST_VIDEO = 7;		    // 视频录制

    /**
     * Extra key under which the scrawl screen returns the saved image path; sendScrawlImage
     * ignores an empty value.
     */
    public static final String SEND_SCRAWL_FILEPATH = "canvas_filepath"; // 发送涂鸦bitmap路径

    /**
     * Keys of the extras returned with REQUEST_VIDEO; sendVideoFile reads the path, the duration
     * and the file size from them into the VideoMsgBody.
     */
    public static final String SEND_VIDEO_FILEPATH = "video_filepath";  //发送视频文件路径
    public static final String SEND_VIDEO_TIME = "video_time";  //发送视频文件时间
    public static final String SEND_VIDEO_FILELENGTH = "video_length";  //发送视频文件大小
    public static final String SEND_VIDEO_IMAGE = "video_image";  //发送视频文件缩略图路径
    public static final String SEND_VIDEO_FILENAME = "file_name";  //发送视频文件名

    /**
     * Result of the file catalog screen, handled by sendFiles.
     */
    public static final int REQUEST_FILE = 6;           // 文件中心

    /**
     * On RESULT_OK with this code the chat screen finishes itself.
     */
    public static final int REQUEST_CLOSE = 255;		// 关闭界面

    /**
     * Page size for each pull-to-refresh load; the first load can be larger when more than this
     * many messages are queued for the contact.
     */
    private static final int DEFAULTLENGTH = 10;		// 每次获取消息的记录数目

    /**
     * Target file for the camera; created with its name in openImageCapture just before the camera
     * intent starts.
     */
    private File mImageFile;

    /**
     * Read by getImageFilePath: after a camera result it holds the file URI set in
     * openImageCapture, after a library pick sendImage overwrites it with the picked URI.
     */
    private Uri mImageUri;		// 保存照相返回图片的路径

    /**
     * Parallel arrays returned by the file catalog; sendFiles uses the names only when both arrays
     * have the same length.
     */
    public static final String SEND_FILEPATHS = "filepaths";  // 发送文件列表

    public static final String SEND_FILENAMES = "filenames";  // 发送文件的文件名列表

    /**
     * Screen width in pixels, taken from the default display in initComponent; static and public
     * so other classes can read it.
     */
    public static int displayWidth = 0;			//屏幕宽度
    /**
     * Recording popup; a new instance is made on every press of the talk button, so it is null
     * until the first press.
     */
    protected TalkPopWindow mTalkPop;
    /**
     * Rows of the last older page read by MsgQueryTask; onPostExecute puts them in front of mList.
     */
    protected List<SimbaChatMessage> list;
    /**
     * Kept so getChatRecordByDb can see whether a query is still running and refuse to start a
     * second one.
     */
    protected GenericTask msgTask;

    /**
     * Offset of the oldest row loaded so far; once it reaches 0 setGetMessageEnd turns
     * pull-to-refresh off.
     */
    protected int start = 0;
    /**
     * Number of rows read by the latest query; MsgQueryTask and initChatRecordByDB both recompute
     * it before reading.
     */
    protected int length = DEFAULTLENGTH;
    /**
     * Whether the current press got past the SD card check; when false, releasing the button only
     * dismisses the popup.
     */
    private boolean isStart = true;
    /**
     * Set by onStartRecordAudio from the result of audioStart; the release handler calls
     * audioFinish only when it is true.
     */
    private boolean audioStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the process was restored, so the contact stored under "chatcontact"
        // by onSaveInstanceState is put back into CurrentChatData.
        if (savedInstanceState != null) { // 进程被杀掉后，重新创建Activity

            if (savedInstanceState.containsKey("chatcontact")) {
                CurrentChatData.getInstance().setCurrentChatContact((ChatContactBean) savedInstanceState.getSerializable("chatcontact"));
            }
        }
    }

    /**
     * 初始化消息列表
     */
    private List<SimbaChatMessage> mList = new ArrayList<SimbaChatMessage>();

    /**
     * 底部功能项点击
     */
    public ChatBottomFunctionAdapter.OnItemOnClickListener onItemOnClickListener = new ChatBottomFunctionAdapter.OnItemOnClickListener() {

        // Maps the id each item got in initBottomFunctionItem to its action. Ids 1 to 8 first call
        // validateSendChatRight, which returns true when sending is blocked, so in a blocked chat
        // those taps do nothing; ids 9 to 11 (roaming, shared space, conference) run without that
        // check.
        @Override
        public void onClick(int itemid) {
            switch (itemid) {
                case 1: // 发送图片
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_to_sendpic(getActivity());
                        // Above API 11 the in-app image catalog is opened, whose multi-selection
                        // comes back as REQUEST_PHOTO_LIBRARY_MULITE; older systems use
                        // openPhotoLibrary.
                        if (Build.VERSION.SDK_INT > 11) {
                            Intent intent = new Intent(ChatActivity.this, ImageCatalogActivity.class);
                            startActivityForResult(intent, REQUEST_PHOTO_LIBRARY_MULITE);
                        } else {
                            openPhotoLibrary();
                        }
                    }
                    break;

                case 2: // VoIP呼叫
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_clickBottom_call(getActivity());
                        onVoipCall();
                    }
                    break;

                case 3: // 拍照
                    if (!validateSendChatRight()) {
                        openImageCapture();
                    }
                    break;

                case 4: // 短视频
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_to_sendvideo(getActivity());
                        openVideoActivity();
                    }
                    break;

                case 5: // 视频通话
                    if (!validateSendChatRight()) {
                        // The callee is addressed by the simba number mapped from the session id;
                        // concatenating it with "" turns the number into the String the call
                        // takes.
                        OptToMainServiceTool._callVideo(currentContact.getContactName(),
                                "" + SimbaIdTransverterUtil.getInstance().getSimbaNumByUserId(currentContact.getSessionId()),
                                ChatActivity.this);
                    }
                    break;

                case 6: // 发送位置
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_to_sendlocation(getActivity());
                        openLocation();
                    }
                    break;

                case 7: // 涂鸦
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_to_senddraw(getActivity());
                        ActivityUtil.toScrawlActivity(ChatActivity.this, REQUEST_SCRAWL);
                    }
                    break;

                case 8: // 发送文件
                    if (!validateSendChatRight()) {
                        UmenUtil.onEvent_chat_to_sendfile(getActivity());
                        ActivityUtil.toFileCatalogActivity(ChatActivity.this, REQUEST_FILE);
                    }
                    break;

                case 9: // 漫游消息
                    UmenUtil.onEvent_chat_to_roam(getActivity());
                    // In a type 1 chat roaming needs a cached user with a nonzero simbaid,
                    // otherwise the tap does nothing; other chat types pass their session id
                    // directly.
                    if (currentContact.type == 1) {
                        UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
                        if (user != null && user.simbaid != 0) {
                            ActivityUtil.toUserRoamingMessageActivity(ChatActivity.this, user.simbaid);
                        }
                    } else {
                        ActivityUtil.toGroupRoamingMessageActivity(ChatActivity.this, currentContact.sessionId);
                    }
                    break;

                case 10: // 共享空间
                    UmenUtil.onEvent_chat_to_sharespace(getActivity());
                    ActivityUtil.toShareSpaceActitivty(ChatActivity.this, currentContact.sessionId);
                    break;

                case 11: // 电话会议
                    UmenUtil.onEvent_chat_to_tm(getActivity());
                    OpenConferenceActivityUtil.toConferenceActivity(currentContact, ChatActivity.this);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Besides the base setup, refreshes displayWidth each time the components are built.
     */
    @Override
    protected void initComponent() {
        super.initComponent();
        displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 初始化ListView
     */
    protected void initData() {
        // Resets paging to offset 0 and sets initChatMsg so the next MsgQueryTask does the full
        // first load; the adapter is emptied first so rows of a previously shown contact disappear
        // at once.
        start = 0;
        initChatMsg = true;
        if (mAdapter != null) {
            mAdapter.setMsgList(null);
            mAdapter.notifyDataSetChanged();
        }

        mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);// 将ListView的缓存色设为透明,滑动时才不会过度绘制
        mPullToRefreshListView.getRefreshableView().setDivider(null);// 去掉Item间分割线
        mPullToRefreshListView.getRefreshableView().setSelector(R.drawable.selector); // 去掉Item被选中时的Selecter

        // An empty last-updated label hides that line; the other three labels show the pull,
        // loading and release states of the history refresh.
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.the_drop_down_for_chats));
        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.is_access_to_chat_record));
        mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.let_go_for_chats));

        showRightBtn();
    }
    
    @Override
    protected void initContact(Intent intent) {
        // The base class resolves currentContact from the intent; without one there is nothing to
        // show, so the screen finishes.
        super.initContact(intent);
        if(currentContact == null) {
        	finish();
        } else {
            initData();
            // The first load is posted with a 10 ms delay, so it runs on the UI thread after
            // initComponentValue and this method have returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstInitMsg();
                }
            }, 10);
            initComponentValue();

            // 单聊时获取对方用户信息
            if(currentContact != null && currentContact.type == 1) {
                UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(currentContact.sessionId);
                if(userInfo != null && userInfo.simbaid != 0) {
                    AotImFeatureCom.getUserInfo(userInfo.simbaid);
                }
            }
        }
    }

    /**
     * Sets initChatMsg so the query task runs initChatRecordByDB instead of reading an older page;
     * the queued-message count is read first, and either way the same database query task is
     * started. Also run on SyncMsgQueryEvent to reload the whole history.
     */
    private void firstInitMsg() {
        initChatMsg = true;
        if (currentContact != null) {
            int count = MsgQueue.getInstance().getMsgCount(currentContact.getSessionId(), currentContact.ccuserid, currentContact.type);

            if (count > 0) {
                getPrePageData();
            } else {
                if (currentContact.type == 7) {
                    getChatRecordByDb();
                } else {
                    getChatRecordByDb();
                }
            }
        }
    }

    /**
     * 获取上一页的消息记录
     */
    private void getPrePageData() {
        // Paging needs no extra state here: MsgQueryTask moves start and length itself once
        // initChatMsg is false.
        getChatRecordByDb();
    }

    /**
     * Builds the bottom function panel only the first time it is opened, so its items follow the
     * contact current at that moment. Each id added here is the case handled in
     * onItemOnClickListener. Example: a type 1 chat with ccuserid 0 gets ids 1, 2, 3, 4, 5, 6, 7,
     * 8, 9 and 11; a type 7 chat gets only 1, 3, 4, 6, 7 and 8.
     */
    public void initBottomFunctionItem() {
        if (mFunctionsAdapter == null) {
            mFunctionsAdapter = new FunctionsAdapter(this);
            mFunctionViewflow.setAdapter(mFunctionsAdapter);

            if (currentContact != null) {
                mFunctionsAdapter.addItem(
                        1,
                        R.drawable.icon_photo_bg,
                        getString(R.string.chat_bottom_item_send_images));

                if (currentContact.type == 1) {
                    mFunctionsAdapter.addItem(2,
                            R.drawable.icon_voipcall_bg,
                            getString(R.string.chat_bottom_item_voipcall));
                }

                mFunctionsAdapter.addItem(3,
                        R.drawable.icon_camera_bg,
                        getString(R.string.chat_bottom_item_send_camera_images));

                mFunctionsAdapter.addItem(4,
                        R.drawable.icon_shortvideo_bg,
                        getString(R.string.chat_bottom_item_send_video_images));

                if (currentContact.type == 1) {
                    mFunctionsAdapter.addItem(5,
                            R.drawable.icon_video_bg,
                            getString(R.string.chat_bottom_item_videocall));
                }

                mFunctionsAdapter.addItem(6,
                        R.drawable.icon_local_bg,
                        getString(R.string.chat_bottom_item_send_my_location));

                mFunctionsAdapter.addItem(7,
                        R.drawable.icon_scrawll_bg,
                        getString(R.string.chat_bottom_item_send_scrawl));

                mFunctionsAdapter.addItem(8,
                        R.drawable.icon_sendfile_bg,
                        getString(R.string.chat_bottom_item_send_file));

                // Roaming messages are offered only when ccuserid is 0 and the type is not 7.
                if (currentContact.ccuserid == 0 && currentContact.type != 7) {
	                mFunctionsAdapter.addItem(9,
                            R.drawable.icon_roamingmsg_bg,
	                        getString(R.string.chat_bottom_item_roamingmsg));
	            }
	            if (currentContact.type == 4 || currentContact.type == 2) {
	                mFunctionsAdapter.addItem(10,
                            R.drawable.icon_sharespace_bg,
	                        getString(R.string.chat_bottom_item_sharespace));
	            }
	            if (currentContact.type == 4 || currentContact.type == 1 
	            		|| currentContact.type == 2 || currentContact.type == 3) {
	            	mFunctionsAdapter.addItem(11,
                            R.drawable.icon_meeting_bg,
	            			getString(R.string.chat_bottom_item_teleconference));
	            }
            }

            // The listener is attached after all items exist, then the panel redraws once.
            mFunctionsAdapter.setOnItemOnClickListener(onItemOnClickListener);
            mFunctionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on MsgQueryTask's background thread for the first load. The window is the newest
     * DEFAULTLENGTH rows, widened to the queued count when more are queued, and clipped at 0.
     * Example: 25 stored and 3 queued give length 10 and start 15; 25 stored and 14 queued give
     * length 14 and start 11; 6 stored give start -4, clipped to start 0 and length 6.
     */
    public void initChatRecordByDB() {
        if (currentContact != null) {

            ChatContactBean contact = currentContact;
            SimbaMessageGenerator.generator(contact);
            int dbCount = DaoFactory.getInstance().getChatRecordDao().searchCount(contact.getSessionId(), contact.ccuserid, contact.type);
            int msgCount = MsgQueue.getInstance().getMsgCount(contact.getSessionId(), contact.ccuserid, contact.type);

            length = DEFAULTLENGTH;
            if (msgCount > DEFAULTLENGTH) {
                length = msgCount;
            }
            start = dbCount - length;
            if (start < 0) {
                start = 0;
                length = dbCount;
            }

            // Replaces mList with the result, so any list the adapter held before is no longer the
            // one that gets updated.
            mList = DaoFactory.getInstance().getChatRecordDao().search(contact.getSessionId(), contact.ccuserid, contact.type, start, length);
            // After the window, sized to at least msgCount rows, has been read, this contact's
            // MsgQueue entries are cleared and its stored rows are marked as shown.
            MsgQueue.getInstance().clear(contact);
            DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(contact.getSessionId(), contact.ccuserid, contact.type);

        }
    }

    /**
     * Only one query runs at a time, because the task moves the shared start and length; a second
     * pull while one runs just ends the refresh animation.
     */
    public void getChatRecordByDb() {
        if (msgTask != null && msgTask.getStatus() == AsyncTask.Status.RUNNING){
            mPullToRefreshListView.onRefreshComplete();
            return;
        }

        msgTask = new MsgQueryTask();
        msgTask.setListener(msgTaskListener);
        TaskParams params = new TaskParams();
        msgTask.execute(params);
    }

    /**
     * Number of rows prepended by the last page, used to keep the scroll position; reset at the
     * start of every result.
     */
    int size = 0;
    public TaskListener msgTaskListener = new TaskAdapter() {

        // Runs on the UI thread after MsgQueryTask. The refresh animation is ended and
        // setGetMessageEnd is called for every result, while the list only changes on
        // TaskResult.OK.
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            size = 0;
            mPullToRefreshListView.onRefreshComplete();

            if (TaskResult.OK == result) {
                // First load: clears initChatMsg, which also lets receiveChatMsg append again,
                // cancels the chat notification, shows mList and scrolls to the last row.
                if (initChatMsg) {
                    initChatMsg = false;

                    NotificationMsg.getInstance().cancelChatNotify();
                    initAdapter();
                    mAdapter.setMsgList(mList);
                    mAdapter.notifyDataSetChanged();
                    setSelection(mAdapter.getCount());
                    // Forwarded content is sent only after the history is visible, so it appears
                    // below it.
                    transpondMsg();
                } else {
                    // Older page: its rows go in front of mList, and a new CopyOnWriteArrayList
                    // stands in if mList is null.
                    if (list != null && list.size() > 0) {
                        size = list.size();

                        if(mList == null) {
                            mList = new CopyOnWriteArrayList<>();
                        }

                        mList.addAll(0, list);

                        initAdapter();

                        mAdapter.setMsgList(mList);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Selecting position size + 1 keeps the view near the row that was on top
                    // before the prepend instead of jumping to the first row. Example: a 10-row
                    // page selects position 11.
                    setSelection(size + 1);
                }
            }
            if (msgTask != null && msgTask.getStatus() == AsyncTask.Status.RUNNING){
                msgTask.cancel(true);
            }
            setGetMessageEnd();
        }
    };

    /**
     * Sends content handed over through the intent: "sendMsg" 1 sends "sendText" as a text
     * message, 2 sends each "\r\n"-separated line of it as an image path.
     */
    public void transpondMsg() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        int send = intent.getIntExtra("sendMsg", 0);
        if (send == 0) {
            return;
        }
        // The extra is removed before any check, so a later reload, such as after
        // SyncMsgQueryEvent, does not send the same content again.
        intent.removeExtra("sendMsg");
        if (validateSendChatRight()) {
            return;
        }
        String text = intent.getStringExtra("sendText");
        if (TextUtil.isEmpty(text))
            return;

        switch (send) {
            case 1: // 转发文本
                if (!TextUtil.isEmpty(text)) {
                    sendTextMsg(text);
                }
                break;

            case 2: // 转发图片（多张分享时每行一张）
                // One image message per line. Example: "a.jpg\r\nb.jpg" sends a.jpg, then b.jpg.
                for (String path : text.split("\r\n")) {
                    sendImageMessage(path, false);
                }
                break;
        }


    }

    /**
     * 设置不再获取消息
     */
    public void setGetMessageEnd() {
        // Called after every query; an offset of 0 means the oldest stored row is already shown,
        // so the pull gesture is switched off for this screen.
        if (start == 0) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onResume() {
        // Hands mList to the adapter again when its size differs from what the adapter reports,
        // for example after messages were added while the screen was paused.
        super.onResume();

        if(mList != null && mList.size() != mAdapter.getCount()) {
            mAdapter.setMsgList(mList);
        }
        dismissTalkPop();
    }
    
    /**
     * The send status is set to false before audioFinish is called, and only then is the popup
     * hidden; onPause and onResume both call this so no recording popup remains open across a
     * pause.
     */
    public void dismissTalkPop() {
    	if (mTalkPop != null) {
    		mTalkPop.setSendStatus(false);
            mTalkPop.audioFinish();

    		mTalkPop.hideWindow();
        }
    }

    /**
     * Pulls this contact's queued messages from MsgQueue and appends them to the end of the list.
     * The flag decides whether the adapter still redraws when nothing arrived.
     */
    public void receiveChatMsg(boolean notifyeEmpty) {
        super.receiveChatMsg();

        // While the first load is pending, nothing is appended; initChatRecordByDB clears this
        // contact's queue in that load.
        if (initChatMsg) {
            return;
        }

        if (currentContact != null) {
            ArrayList<SimbaChatMessage> msglist = null;

            // Each chat type has its own queue: 1 by session id, 2 and 3 from the group queue, 4
            // by session id plus ccuserid, 7 from the device queue; any other type leaves msglist
            // null, and nothing is appended.
            switch (currentContact.type) {
                case 1:
                    msglist = MsgQueue.getInstance().getUserMsgs(currentContact.getSessionId());
                    break;
                case 2:
                case 3:
                    msglist = MsgQueue.getInstance().getGroupMsgs(currentContact.getSessionId());
                    break;
                case 4:
                    msglist = MsgQueue.getInstance().getDepartMsgs(currentContact.getSessionId(), currentContact.ccuserid);
                    break;
                case 7:
                    msglist = MsgQueue.getInstance().getMyDeviceMsgs();
                    break;

                default:
                    break;
            }

            if(mList == null) {
                mList = new CopyOnWriteArrayList<>();
            }

            if (msglist != null && msglist.size() > 0) {

                // The stored rows are marked as shown before the new messages are displayed,
                // followed by a scroll to the end and cancelling the chat notification.
                DaoFactory.getInstance().getChatRecordDao().updateMsgIsShow(currentContact.getSessionId(), currentContact.ccuserid, currentContact.type);
                mList.addAll(msglist);
                mAdapter.setMsgList(mList);

                mAdapter.notifyDataSetChanged();// 刷新Adapter
                setSelection(mAdapter.getCount()); // 定位到最后一行

                // 取消Notification
                NotificationMsg.getInstance().cancelChatNotify();

            } else if (notifyeEmpty) {
                mAdapter.notifyDataSetChanged();// 刷新Adapter
            }

        }
    }

    @Override
    public void receiveChatMsg() {
        // The no-argument form from the base class always redraws, even when no message arrived.
        receiveChatMsg(true);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        // When reached from initContact, initData has just set initChatMsg, so only the base-class
        // part runs before the early return.
        receiveChatMsg(false);
    }

    /**
     * 事件监听
     */
    @Override
    protected void initEvent() {
        // Wires the input bar, the four emoji tabs, the list and the talk button; the talk button
        // gets TalkOnTouchListener instead of a click listener.
        super.initEvent();

        mSendBtn.setOnClickListener(this);
        mSelectImg.setOnClickListener(this);
        mSmileyImg.setOnClickListener(this);
        mAudioImg.setOnClickListener(this);

        findViewById(R.id.chat_layout_tab_smiley_normal).setOnClickListener(rbOnClickListener);
        findViewById(R.id.chat_layout_tab_smiley_cat).setOnClickListener(rbOnClickListener);
        findViewById(R.id.chat_layout_tab_smiley_radish).setOnClickListener(rbOnClickListener);
        findViewById(R.id.chat_layout_tab_smiley_lion).setOnClickListener(rbOnClickListener);

        mPullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard and releases the container height;
                // returning false lets the list still scroll and take the touch.
                hideKeyBoard();
                unlockContainerHeightDelayed();
                return false;
            }
        });

        mPullToRefreshListView.setOnRefreshListener(this);
        mTalkBtn.setOnTouchListener(TalkOnTouchListener);
    }

    /**
     * Shown when the video screen returns RESULT_FIRST_USER; its button closes the dialog and sets
     * RESULT_CANCELED as this activity's own result.
     */
    private void noHasCamearPermission() {
        final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
        builder.withTitle("提示");
        builder.withMessageText("无法获取摄像头数据,请在手机应用权限管理中打开"+getString(R.string.app_name)+"的摄像头权限。");
        builder.withButton1Text("我知道了");
        builder.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                setResult(RESULT_CANCELED);
            }
        });
        builder.show();
    }

    /**
     * Shown through noAllowPermission of the recorder listener; the message tells the user where
     * to allow recording for this app.
     */
    private void noHasRecordAudioPermission() {
        final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
        builder.withTitle("开启录音权限");
        builder.withMessageText("检测到录音失败，请尝试按以下路径开启录音权限：\n方法:手机管家→权限管理→应用程序→"+getString(R.string.app_name)+"→录音→允许");
        builder.withButton1Text("我知道了");
        builder.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStartRecordAudio() {
        if(mTalkPop != null) {
            audioStarted = mTalkPop.audioStart();
        }
    }

    /**
     * Press-to-talk handler. DOWN checks the SD card, opens a new TalkPopWindow, stops any
     * playback and queues message 2 for 200 ms later; UP or CANCEL removes that message, so a
     * press shorter than 200 ms never reaches it. It returns false for every event.
     */
    private View.OnTouchListener TalkOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without an SD card only a toast is shown, and isStart becomes false so the
                    // release path just dismisses the popup.
                    if (!SdCardUtils.isSdCardExist()) {
                        ToastUtils
                                .display(
                                        ChatActivity.this,
                                        getString(R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use));
                        isStart = false;
                        return false;
                    }

                    setTalkBtn(getString(R.string.loosen_the_end));
                    mTalkBtn.setBackgroundResource(R.drawable.btn_audio_pressed);
                    mTalkPop = new TalkPopWindow(ChatActivity.this);
                    // The finish listener must be set before the popup is shown, since
                    // recorderFinish is what stores and uploads the voice message.
                    mTalkPop.setRecorderFinishListener(mRecorderFinishListener);
                    mTalkPop.showMenuWindow(mContentLayout);
                    //初始化语音按钮、麦克风音量大小
                    mTalkPop.initViewValue();
                    //更新按钮信息
                    handler.sendEmptyMessage(0);
                    //停止并释放播放的音频
                    AudioPlayer.getInstance().stopPlay();

                    // 延迟开始录音
                    audioStarted = false;
                    // audioStarted is cleared first so a release before the delayed start does not
                    // call audioFinish.
                    handler.sendEmptyMessageDelayed(2, 200);

                    isStart = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancelling the pending delayed message keeps recording from starting after
                    // the finger is already lifted.
                    handler.removeMessages(2);
                    if (isStart) {
                        if (mTalkPop != null) {
                            mTalkPop.hideWindow();
                            if(audioStarted) {
                                mTalkPop.audioFinish();
                            }
                        }
                        mTalkBtn.setBackgroundResource(R.drawable.btn_audio_normal);
                        setTalkBtn(getString(R.string.lold_down_the_speech));
                    } else {
                        dismissTalkPop();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // In view coordinates a negative y means the finger is above the button's top
                    // edge; setSendStatus gets false there and true anywhere else.
                    float y = event.getY();
                    if (y < 0) {
                        if (mTalkPop != null) {
                            mTalkPop.setSendStatus(false);
                        }
                    } else {
                        if (mTalkPop != null) {
                            mTalkPop.setSendStatus(true);
                        }
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Called by TalkPopWindow when a recording ends: builds a type 3 message from the file path,
     * shows it, stores it, caches it as the contact's last message and uploads the audio file.
     */
    private TalkPopWindow.RecorderFinishListener mRecorderFinishListener = new TalkPopWindow.RecorderFinishListener() {

        @Override
        public void recorderFinish(String mFilePath) {
            // Offline only shows a toast and asks the connection to log in with status 0; the
            // message is still stored and handed to the upload.
            if (!AotImCom.getInstance().isOnLine()) {
                ToastUtils.display(ChatActivity.this, R.string.im_connection_has_been_disconnected);
                AotImCom.getInstance().loginStatus(0);
            }
            if (validateSendChatRight()) {
                return;
            }
            SimbaChatMessage message = obtainMessage(mFilePath, 3);
            mList.add(message);
            mAdapter.setMsgList(mList);
            mAdapter.notifyDataSetChanged();
            ChatContactData.getInstance().addContact(currentContact);
            // The row is inserted before the upload starts, so the upload works on a message that
            // is already stored.
            DaoFactory.getInstance().getChatRecordDao().insert(message);
            // 将语音的Message放入LastMessage缓存
            LastMsgCacheManager.getInstance().put(currentContact, message);

            UploadFileManager.uploadAudioFile(new File(mFilePath), message);
            UmenUtil.onEvent_chat_to_sendvoice(ChatActivity.this);
        }

        @Override
        public void recorderFinishError() {
            ToastUtils.display(ChatActivity.this, R.string.audiorecord_failure);
        }

		@Override
		public void noAllowPermission() {
			noHasRecordAudioPermission();
		}
    };
    
	/**
	 * Only RESULT_OK results send anything, and only while a contact is set; the bottom panel is
	 * hidden first so the new message is visible.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            hideBottomContainLayout(false);

            if (currentContact != null) {
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE:
                        String mFilePath = getImageFilePath();
                        sendImageMessage(mFilePath, false);
                        break;
                    case REQUEST_PHOTO_LIBRARY:
                        sendImage(data);
                        break;
                    case REQUEST_LOCALMAP:
                        getLocation(data);
                        break;

                    case REQUEST_PHOTO_LIBRARY_MULITE:
                        sendMuliteImages(data);
                        break;

                    case REQUEST_SCRAWL:
                        sendScrawlImage(data);
                        break;

                    case REQUEST_FILE:
                        sendFiles(data);
                        break;

                    case REQUEST_CLOSE:
                        finish();
                        break;

                    case REQUEST_VIDEO:
                        sendVideoFile(data);
                        break;

                    default:
                        break;
                }
            }
        } else if(resultCode == RESULT_FIRST_USER) {
            // RESULT_FIRST_USER is handled only for REQUEST_VIDEO, as the missing camera
            // permission.
            switch (requestCode) {
                case REQUEST_VIDEO:
                    noHasCamearPermission();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sends a recorded clip as a message of type 9 when external storage is mounted; the clip's
     * path, size and duration come from the result extras.
     */
    private void sendVideoFile(Intent data){
        if (data != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = data.getStringExtra(SEND_VIDEO_FILEPATH);
                long filelength = data.getLongExtra(SEND_VIDEO_FILELENGTH, 0);
                long duration = data.getLongExtra(SEND_VIDEO_TIME, 0);
                data.getStringExtra(SEND_VIDEO_IMAGE);
                VideoMsgBean videoBean = new VideoMsgBean();
                // The VideoMsgBean is filled in place by the obtainMessage overload, so its return
                // value is not needed here.
                obtainMessage(videoBean, filePath, 9);
                videoBean.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
                mList.add(videoBean);
                mAdapter.setMsgList(mList);
                mAdapter.notifyDataSetChanged();

                VideoMsgBody body = new VideoMsgBody();
                body.duration = duration;
                body.fileSize = filelength;
                body.videoUrl = filePath;
                // The body takes the message id so the two stay linked, and saveBody runs before
                // the row is inserted.
                body.id = videoBean.id;

                videoBean.addMsgBody(body);
                videoBean.saveBody();

                ChatContactData.getInstance().addContact(currentContact);
                DaoFactory.getInstance().getChatRecordDao().insert(videoBean);

                LastMsgCacheManager.getInstance().put(currentContact, videoBean);

                // The upload is started only after the row is stored and cached as the contact's
                // last message.
                UploadFileManager.uploadVideoFile(videoBean);

                setSelection(mAdapter.getCount());
            } else {
                Toast.makeText(this, R.string.SD_card_is_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发送文件
     * @param data
     */
    protected void sendFiles(Intent data){
        // Sends each returned path as an offline file message through FileUpload; names are taken
        // by index only when both arrays have the same length, otherwise each fileName stays null.
        if (data != null) {
            String[] filePaths = data.getStringArrayExtra(SEND_FILEPATHS);
            String[] fileNames = data.getStringArrayExtra(SEND_FILENAMES);

            if(filePaths != null) {
                int i = 0;
                String fileName = null;
                boolean isFileNameEnable = false;

                if(fileNames != null && filePaths.length == fileNames.length) {
                    isFileNameEnable = true;
                }

                for (String filepath : filePaths) {
                    if(isFileNameEnable) {
                        fileName = fileNames[i];
                        i++;
                    }

                    FileUpload.getInstance().sendLocalOfflineFileMsg(filepath, fileName,
                            currentContact, new SimpleOfflineFileUploadListener() {
                        @Override
                        public void onPepareFileUpload(FileUploadData mFileUploadData) {
                            super.onPepareFileUpload(mFileUploadData);

                            // msg comes from SimpleOfflineFileUploadListener and is checked after
                            // super.onPepareFileUpload, then appended and shown at the end of the
                            // list.
                            if(msg != null) {
                                mList.add(msg);
                                mAdapter.setMsgList(mList);
                                mAdapter.notifyDataSetChanged();

                                setSelection(mAdapter.getCount());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 发送图片
     * @param data
     */
    protected void sendImage(Intent data) {
        // Uses the URI returned by the system picker: it is stored in mImageUri so
        // getImageFilePath can turn it into a path, and it is sent without the original-size flag.
        if (data != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mImageUri = data.getData();
                String mFilePath = getImageFilePath();
                sendImageMessage(mFilePath, false);
            } else {
                Toast.makeText(this, R.string.SD_card_is_not_available,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The image catalog returns its selection under "path" and the original-size choice under
     * "origial"; each path is sent with that same flag.
     */
    public void sendMuliteImages(Intent data){
        String[] filePathArray = data.getStringArrayExtra("path");
        boolean isOrigial = data.getBooleanExtra("origial", false);

        if (filePathArray != null && filePathArray.length > 0) {
            if (filePathArray.length == 1) {
                sendImageMessage(filePathArray[0], isOrigial);
            } else {
                for (String filePath : filePathArray) {
                    sendImageMessage(filePath, isOrigial);
                }
            }

        }
    }

    /**
     * 发送涂鸦
     * @param data
     */
    protected void sendScrawlImage(Intent data) {
        // Sends the scrawl image whose path is returned under SEND_SCRAWL_FILEPATH, but only while
        // external storage is mounted.
        if (data != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String mFilePath = data.getStringExtra(SEND_SCRAWL_FILEPATH);
                if (!TextUtils.isEmpty(mFilePath)) {
                    sendImageMessage(mFilePath, false);
                }
            } else {
                Toast.makeText(this, R.string.SD_card_is_not_available,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
	 * 获取地理位置
	 * 
	 * @param intenet
	 */
	protected void getLocation(Intent intenet) {
		// Coordinates come as int extras, each 0 when absent, and the address name becomes the
		// content of a type 4 message.
		if (intenet != null) {
			int mLatitude = intenet.getIntExtra("latitude", 0);
			int mLongitude = intenet.getIntExtra("longitude", 0);
			String mAddressName = intenet.getStringExtra("addressname");

			SimbaChatMessage message = obtainMessage(mAddressName, 4);
			message.mLatitude = mLatitude;
			message.mLongitude = mLongitude;
			mList.add(message);
			mAdapter.setMsgList(mList);
			ChatContactData.getInstance().addContact(currentContact);

			// The coordinates are saved on the message before any row for it is inserted.
			message.saveLocation();

			if (AotImCom.getInstance().isOnLine()) {
				// Online, the row is stored before the send, so the server's answer finds it. When
				// offline, the location message is not sent; it is stored with send status 1.
				DaoFactory.getInstance().getChatRecordDao().insert(message);
				AotImCom.getInstance().sendChatMessage(message);
			} else {
				message.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
				DaoFactory.getInstance().getChatRecordDao().insert(message);
			}

            LastMsgCacheManager.getInstance().put(currentContact, message);

			mAdapter.notifyDataSetChanged();

            // Queues handler message 10 after 150 ms; sendImageMessage queues the same message
            // after 400 ms.
            handler.sendEmptyMessageDelayed(10, 150);
		}
	}

    // 初始化VoIP呼叫
    protected void onVoipCall() {
        // VoIP calls are only placed for type 1 chats, using the contact name and the simba number
        // mapped from the session id.
        if(currentContact != null && currentContact.type == 1) {
            OptToMainServiceTool._call(currentContact.getContactName(), "" + SimbaIdTransverterUtil.getInstance().getSimbaNumByUserId(currentContact.getSessionId()));
        }
    }

    /**
     * 打开地理位置选择
     */
    public void openLocation() {
        // The chosen location comes back as REQUEST_LOCALMAP and is handled by getLocation.
        Intent intent = new Intent(this, LocationOverlayActivity.class);
        startActivityForResult(intent, REQUEST_LOCALMAP);
    }

    // 进入相机
    public void openImageCapture() {
        // The camera writes to a file whose name is "upload" plus the current milliseconds,
        // Base64-encoded with ".jpg" added, in the image folder; its URI is kept in mImageUri for
        // the result.
        if (!SdCardUtils.isSdCardExist()) {
            ToastUtils.display(this, R.string.no_SD_card_camera_temporarily_cannot_use);
        } else {// 进入相机
            try {
                String filename = "upload" + System.currentTimeMillis(); // 保存的文件名
                filename = Base64.encode(filename);
                mImageFile = new File(FileHelper.getImagePath(),  filename + ".jpg");
                mImageUri = Uri.fromFile(mImageFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                // Any failure while preparing the file or starting the camera is only printed, so
                // no result ever arrives.
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开视频录制界面
     */
    private void openVideoActivity() {
        // While the stored preference says so, a dialog about the versions the receiver needs is
        // shown first; both buttons open the recorder, and the red first button also stops the
        // prompt for good.
        boolean isShow = VersionReadSharePrefsUtil.isShowVideoPrompt();

        if (isShow) {
            final SimpleDailogBuilder dialog = new SimpleDailogBuilder(this);
            dialog.withTitle("温馨提示");
            StringBuilder builder = new StringBuilder();
            builder.append("视频留言功能需要对方具备以下版本：\n")
                    .append("- Android需").append("3.7.6").append("以上版本\n")
                    .append("- IOS需").append("3.7.6").append("以上版本\n")
                    .append("- PC客户端需").append("7.15.06.30").append("以上版本\n");
            dialog.withMessageText(builder.toString());
            dialog.withButton1Text("不再提示");
            dialog.withButton2Text("确定");
            dialog.withButton1TextColor(0xffff0000);

            dialog.setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    VersionReadSharePrefsUtil.setViewPrompt(false);

                    Intent intent = new Intent(ChatActivity.this, VideoRecordActivity.class);
                    startActivityForResult(intent, REQUEST_VIDEO);
                }
            });

            dialog.setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(ChatActivity.this, VideoRecordActivity.class);
                    startActivityForResult(intent, REQUEST_VIDEO);
                }
            });

            dialog.show();
        } else {
            Intent intent = new Intent(this, VideoRecordActivity.class);
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    public void openPhotoLibrary() {
        // From API 18 the system picker with multiple selection is used; below that an SD card is
        // required first.
        if (Build.VERSION.SDK_INT >= 18) {
            selectPhotos();
        } else {

            if (!SdCardUtils.isSdCardExist()) {
                ToastUtils.display(this, R.string.no_SD_card_sendimage_cannot_use);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
            }
        }
    }

    @TargetApi(18)
    public void selectPhotos() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "select Multiple Images"), REQUEST_PHOTO_LIBRARY);
    }

    /**
     * 获取图片地址
     * @return 图片路径
     */
    protected String getImageFilePath() {
        // Content URIs are resolved through Bitmaphelper, any other scheme gives the URI's path. A
        // null URI, a missing scheme or any thrown Exception or Error all give "", which
        // sendImageMessage then ignores.
        String strFile = "";
        try {
            if (mImageUri == null) {
                strFile = "";
            } else if (mImageUri.getScheme().equals("content")) {
                strFile = Bitmaphelper.getImageRealPathFromURI(this, mImageUri);
            } else {
                strFile = mImageUri.getPath();
            }
        } catch (Exception e) {
            strFile = "";
        } catch (Error e) {
            strFile = "";
        }

        return strFile;
    }

    /**
     * Handles the input bar buttons: function panel, emoji panel, send and the voice or keyboard
     * switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The panel change is posted to the UI thread's queue so it runs after the current
            // click. Closed container: open it with the function panel; open with emoji showing:
            // switch to functions; open with functions showing: close it.
            case R.id.chat_img_select: // 功能选择
                // 判断聊天窗口是否缩小
                mSmileyLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mBottomContainLayout.getVisibility() == View.GONE) {
                            hideSpeakLayout();
                            mBottomFuntionLayout.setVisibility(View.VISIBLE);
                            mSmileyLayout.setVisibility(View.GONE);
                            mPullToRefreshListView.postInvalidate();
                            initBottomFunctionItem();
                            showBottomContainLayout(false);
                        } else if (mBottomFuntionLayout.getVisibility() == View.GONE && mBottomContainLayout.getVisibility() == View.VISIBLE) {
                            initBottomFunctionItem();
                            mBottomFuntionLayout.setVisibility(View.VISIBLE);
                            mSmileyLayout.setVisibility(View.GONE);
                        } else {
                            hideBottomContainLayout(false);
                        }
                        // The resize layout is set back to full height after either change so the
                        // list fills the space left.
                        mResizeLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mResizeLayout.postInvalidate();
                    }
                });
                break;

            // Same three states as the function button, with the emoji panel in place of the
            // function panel; opening it also focuses the text field.
            case R.id.chat_img_smiley: // 表情选择
                // 判断聊天窗口是否缩小
                mSmileyLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottomContainLayout.getVisibility() == View.GONE) {
                            mContentEdit.requestFocus();
                            mSmileyLayout.setVisibility(View.VISIBLE);
                            showBottomContainLayout(false);
                            mPullToRefreshListView.postInvalidate();
                            hideSpeakLayout();
                        } else if (mSmileyLayout.getVisibility() == View.GONE && mBottomContainLayout.getVisibility() == View.VISIBLE) {
                            mBottomFuntionLayout.setVisibility(View.GONE);
                            mSmileyLayout.setVisibility(View.VISIBLE);
                        } else {
                            hideBottomContainLayout(false);
                        }
                        mResizeLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mResizeLayout.postInvalidate();
                    }
                });
                break;

            case R.id.chat_btn_send:
                mBottomFuntionLayout.setVisibility(View.GONE);
                sendContectText();
                break;

            // Toggles between the talk button and the text field; showing the field also opens the
            // keyboard, showing the talk button hides it.
            case R.id.chat_btn_switch_audio: //语音<-->键盘切换
                mBottomFuntionLayout.setVisibility(View.GONE);
                hideBottomContainLayout(false);

                if(mTalkBtn.getVisibility() == View.VISIBLE) {
                    mTalkBtn.setVisibility(View.GONE);
                    mContentEdit.setVisibility(View.VISIBLE);
                    mAudioImg.setImageResource(R.drawable.icon_audio_bg);

                    showKeyBoard();
                } else {
                    hideKeyBoard();
                    mAudioImg.setImageResource(R.drawable.icon_keyboard_bg);

                    mTalkBtn.setVisibility(View.VISIBLE);
                    mContentEdit.setVisibility(View.GONE);
                    hideBottomContainLayout(false);
                }
                break;

            default:
                break;
        }
    }

    // 判断是否可以发送消息
    public boolean validateSendChatRight() {
        // True means sending is blocked for this contact; every caller returns or skips when it is
        // true.
        return CurrentChatData.getInstance().validateSendChatRight(this, currentContact);
    }

    /**
     * Returns false without sending when the chat is blocked or the connection is offline; offline
     * also shows a toast and asks for login with status 0. On success the message is shown,
     * stored, sent, cached as last message, and the list scrolls to the end.
     */
    protected boolean sendTextMsg(String sendText) {
        if (validateSendChatRight()) {
            return false;
        }

        if (!AotImCom.getInstance().isOnLine()) {
            ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
            AotImCom.getInstance().loginStatus(0);
            return false;
        }

        SimbaChatMessage tmpMessage = obtainMessage(sendText, 1);
        mList.add(tmpMessage);
        mAdapter.setMsgList(mList);
        mAdapter.notifyDataSetChanged();
        ChatContactData.getInstance().addContact(currentContact);
        // The row is inserted before sendChatMessage, as in getLocation.
        DaoFactory.getInstance().getChatRecordDao().insert(tmpMessage);

        AotImCom.getInstance().sendChatMessage(tmpMessage);
        // 将message加入缓存
        LastMsgCacheManager.getInstance().put(currentContact, tmpMessage);

        setSelection(mList.size());
        return true;
    }

    /**
     * 发送聊天内容
     */
    protected void sendContectText() {
        // Whitespace-only input is not sent, but non-empty text is sent untrimmed; the field is
        // cleared only when sendTextMsg returns true, so a failed send keeps the draft.
        String content = mContentEdit.getText().toString();
        if (content != null && !"".equals(content.trim())) {
            boolean isSendSuccess = sendTextMsg(content);

            if (isSendSuccess) {
                mContentEdit.setText("");
            }
        }
    }

    /**
     * Skips a blocked chat, an empty path or a file that does not exist. The message is shown,
     * cached and stored before the connection is checked; offline it gets the UPLOADIMAGEFAIL
     * status and a toast, online the image upload starts with the original-size flag.
     */
    protected void sendImageMessage(String filePath, boolean isorigial) {

        if (validateSendChatRight())
            return;

        if (TextUtil.isEmpty(filePath))
            return;

        File file = new File(filePath);

        if (!file.exists()) {
            return;
        }
        SimbaChatMessage message = obtainMessage(filePath, 2);

        // 暂时更新列表，等发送成功后，重新加载数据来显示
        mList.add(message);
        mAdapter.setMsgList(mList);
        mAdapter.notifyDataSetChanged();

        ChatContactData.getInstance().addContact(currentContact);
        // 将图片加入到缓存中
        LastMsgCacheManager.getInstance().put(currentContact, message);
        DaoFactory.getInstance().getChatRecordDao().insert(message);

        if (!AotImCom.getInstance().isOnLine()) {
            message.mMsgSendStatus = SimbaChatMessage.UPLOADIMAGEFAIL;
            ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
        } else {
            UploadFileManager.getInstance().uploadImage(file, isorigial, message);
        }

        handler.sendEmptyMessageDelayed(10, 400);
    }

    /**
     * 构建一个 Message
     */
    public SimbaChatMessage obtainMessage(String content, int messageType) {
        // Builds a new message for the current contact; returns null when there is no contact.
        SimbaChatMessage message = new SimbaChatMessage();
        return obtainMessage(message, content, messageType);
    }

    /**
     * Time and content are set before the contact check; without a contact null is returned and
     * the filled object is dropped. Each branch sets mContactType to the contact type, and type 1
     * also gets the mapped simba number. Callers pass 1 for text, 2 for images, 3 for voice, 4 for
     * locations and 9 for video.
     */
    public SimbaChatMessage obtainMessage(SimbaChatMessage message, String content, int messageType) {

        message.mTime = System.currentTimeMillis();
        message.mContent = content;

        if (currentContact == null) {
            message = null;
        } else {
            switch (currentContact.type) {
                case 1: // 个人
                    message.mContactType = 1;
                    message.mSimbaid = SimbaIdTransverterUtil.getInstance().getSimbaNumByUserId(currentContact.getSessionId());
                    break;

                case 2:
                    message.mContactType = 2;
                    break;

                case 3:
                    message.mContactType = 3;
                    break;

                case 4:
                    message.mContactType = 4;
                    break;

                default:
                    message.mContactType = currentContact.type;
                    break;
            }
            message.mMsgType = messageType;
            message.mFromId = GlobalVarData.getInstance().getCurrentUserId();
            // A random UUID gives each outgoing message its own id, which the video body also
            // takes.
            message.id = UUID.randomUUID().toString();// 每条消息唯一ID
            message.mSessionid = currentContact.getSessionId();
            message.mShow = 1;  // 表明是显示消息
            message.mCcUserid = currentContact.ccuserid;
            // New messages start as sending; some callers change this afterwards, such as to
            // SENDMSGFAIL or UPLOADIMAGEFAIL.
            message.mMsgSendStatus = SimbaChatMessage.SENDMSGING;// 信息发送状态：正在发送
        }

        return message;
    }

    @Override
    public void onPause() {
        // Stops playback, saves the typed text under the contact's toString() as key, clears the
        // current contact in CurrentChatData and registers this screen with StackManager.
        super.onPause();
        AudioPlayer.getInstance().stopPlay();
        if (currentContact != null) {
            SharePrefs.set(this, currentContact.toString(), mContentEdit.getText().toString());
        }
        // 清空
        CurrentChatData.getInstance().setCurrentChatContact(null);
        StackManager.putChatActivity(this);
        
        dismissTalkPop();
    }

    @Override
    public void onStart() {
        // Tells other chat screens this one is showing the contact, then restores the saved draft
        // with emoji rendered at 16 dp.
        super.onStart();

        if (currentContact != null) {
            // The event carries this instance's toString(), so the handler finishes every other
            // screen for the same contact and leaves this one open.
            EventBus.getDefault().post(new ChatActivityCloseEvent(currentContact, this.toString()));
            mContentEdit.setText(Smileyhelper.getInstance().getSpannable(SharePrefs.get(this, currentContact.toString(), ""), UIUtils.dp2px(this, 16), UIUtils.dp2px(this, 16)));
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // An open emoji panel is closed first; otherwise the draft is saved, the current contact
        // cleared, and mJumpType picks the exit: 1 goes to the main screen and resets itself to 0,
        // 2 finishes and then runs the default back action, anything else only runs the default.
        if (mSmileyLayout.getVisibility() == View.VISIBLE) {
            mSmileyLayout.setVisibility(View.GONE);
            hideBottomContainLayout(false);
        } else {
            // 保存当前输入的文字
            if (currentContact != null) {
                SharePrefs.set(this, currentContact.toString(), mContentEdit.getText().toString());
            }

            // 清空
            CurrentChatData.getInstance().clearCurrentChatContact();

            if(mJumpType == 1) {
                ActivityUtil.toMainActivity(this);
                mJumpType = 0;
                super.finish();
            } else if(mJumpType == 2) {
				super.finish();
				super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void setSelection(int position) {
        // Scrolls the inner ListView of the pull-to-refresh view to the given position.
        mPullToRefreshListView.getRefreshableView().setSelection(position);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getPrePageData();
    }

    /**
     * Finishes this screen when another instance reports the same contact; an event with this
     * screen's own string is ignored.
     */
    public void onEventMainThread(ChatActivityCloseEvent event) {

        if (event != null && event.contact != null && currentContact != null) {

            if (!(event.activityStr != null && event.activityStr.equals(this.toString()))
                    && currentContact.equals(event.contact)) {
                super.finish();
            }
        }
    }

    /**
     * A sync for this contact reloads the history from scratch through firstInitMsg.
     */
    public void onEventMainThread(SyncMsgQueryEvent event) {

        if (event != null && event.contact != null && currentContact != null) {
            if (currentContact.equals(event.contact)) {
                firstInitMsg();
            }
        }
    }

    /**
     * Clearing this contact's records empties the shown list and redraws the adapter.
     */
    public void onEventMainThread(ClearContactRecordEvent event) {
        if (event != null && event.contact != null && currentContact != null) {
            if (currentContact.equals(event.contact)) {
                if (mList != null) {
                    mList.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Background query for chat rows. With initChatMsg set it does the first load through
     * initChatRecordByDB, otherwise it reads the page just before start; with no contact it
     * returns FAILED.
     */
    public class MsgQueryTask extends GenericTask {
        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            if (currentContact == null)
                return TaskResult.FAILED;

            if (!initChatMsg) {
                length = DEFAULTLENGTH;
                // Steps back DEFAULTLENGTH rows and clips at 0. Example: start 15 gives start 5
                // and length 10; next, start 5 gives length 5 and start 0; start 10 also ends at
                // start 0 with length 10.
                if(start - length > 0) {
                    start = start - length;
                } else {
                    length = start;
                    start = 0;
                }

                list = DaoFactory.getInstance().getChatRecordDao()
                        .search(currentContact.getSessionId(), currentContact.ccuserid, currentContact.type, start, length);
            } else {
                initChatRecordByDB();
            }
            return TaskResult.OK;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the contact under "chatcontact", the key onCreate reads back after the process is
        // restored.
        if (currentContact != null) {
            outState.putSerializable("chatcontact", currentContact);
        }
    }
}
