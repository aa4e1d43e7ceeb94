/*
 * Holds session-wide state: the logged-in account, the current user's profile, and flags for
 * org-structure refresh, upgrade prompts, admin rights and the contacts red dot. The account and
 * user are loaded lazily. The account with the latest login time is read through AccountManager,
 * and the user is looked up in UserCacheManager by that account's userId. clearMoney resets a long
 * series of caches and managers and then these fields, ready for a fresh login.
 */
package cn.calnotra.data;

import cn.calnotra.activity.fileexplorer.ShareFileUploadQuene;
import cn.calnotra.activitys.fragment.main.ContactFragment;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.DepartRouteCacheManager;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.OfflineMsgGetStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.cache.UserUnitPhoneCacheManager;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.com.base.SupportApi;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.cache.MsgKeyManager;
import cn.calnotra.im.module.OfflineMsgQuene;
import cn.calnotra.im.module.ServerRecentContacts;
import cn.calnotra.im.module.SyncMsgQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.manager.AccountManager;
import cn.calnotra.manager.NewContactItemManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.NoDisturbingUtil;
import cn.calnotra.util.PinYinHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalVarData {
    private static final String TAG = "GlobalVar";
    private static GlobalVarData instance = new GlobalVarData();

    // 当前登录用户帐户信息
    public AccountBean mAccount = null;

    public boolean updateOrging = false; // 是否重新获取下组织结构
    public boolean clientVersion = false; // 客户端版本升级提示
    public long preDownloadRefreshOrgTime = 0; // 预下载刷新组织结构时间

    public boolean isAutoServerStart = false; // 智能设备启动SmartServer
    public Boolean isManager = false; // 系统管理员

    private UserInfoBean currentUser;

    /**
     * Atomic so it can be set and read across threads; clearMoney sets it to true.
     */
    public AtomicBoolean discoverUpdate = new AtomicBoolean(false);// 通讯录红点变量

    /**
     * Static, so clearMoney leaves these unchanged.
     */
    public static boolean isBackRun = false;// 后台运行
    public static long startTime = 0L;

    public String time;

    private GlobalVarData() {
    }

    public static GlobalVarData getInstance() {
        if (instance == null) {
            instance = new GlobalVarData();
        }
        return instance;
    }

    public UserInfoBean getCurrentUser() {
        // If no account is found, currentUser stays null and the lookup is retried on the next
        // call.
        if (currentUser == null) {
            mAccount = AccountManager.searchByLastLonginTime();

            if (mAccount != null) {
                currentUser = UserCacheManager.getInstance().getUserInfoByUserId(mAccount.userId);
            }
        }
        return currentUser;
    }

    /**
     * A null account leaves the current account and user untouched.
     */
    public void initCurrentUser(AccountBean account) {
        if (account != null) {
            mAccount = account;
            if (mAccount != null) {
                currentUser = UserCacheManager.getInstance().getUserInfoByUserId(mAccount.userId);
            }
        }
    }

    public AccountBean getAccount() {
        if (mAccount == null) {
            mAccount = AccountManager.searchByLastLonginTime();
        }
        return mAccount;
    }

    public boolean isCurrentUserEmpty() {
        return currentUser == null;
    }

    /**
     * Also writes the new user id into the current account and saves it. A null user still
     * replaces currentUser but leaves the account unchanged.
     */
    public void setCurrentUser(UserInfoBean user) {
        this.currentUser = user;
        if (mAccount != null && user != null) {
            mAccount.userId = user.userid;
            mAccount.save();
        }
    }

    /**
     * Triggers the lazy load when needed and falls back to 0 when no user can be found.
     */
    public int getCurrentUserId() {

        if (currentUser != null) {
            return currentUser.userid;
        } else {
            this.getCurrentUser();
            return currentUser != null ? currentUser.userid : 0;
        }
    }

    /**
     * Unlike getCurrentUserId, this never loads: it returns 0 until the user has been loaded or
     * set.
     */
    public int getUserid() {
        return currentUser != null ? currentUser.userid : 0;
    }

    public int getCurrentSimbaId() {

        if (currentUser != null) {
            return currentUser.simbaid;
        } else {
            this.getCurrentUser();
            return currentUser != null ? currentUser.simbaid : 0;
        }

    }

    /**
     * Returns the empty string when no user is loaded, without trying to load one.
     */
    public String getCurrentUserName() {
        return currentUser != null ? currentUser.getUnitNickName() : "";
    }

    public boolean isEmptyUser() {
        return currentUser == null;
    }

    public void setUpdate(boolean update) {
        discoverUpdate.set(update);
    }

    public boolean isUpdate() {
        return discoverUpdate.get();
    }

    /** 账号temp清除全局变量 */
    public void clearMoney() {
        // Everything runs in one try block. If any step throws, the rest, including resetting the
        // user and account fields, is skipped and the exception is only printed.
        try {

            // OrganizationManager，下次登录或者不同账号登录重新初始化
            OrganizationManager.getInstance().reSetStart();

            AotImEventCallbackManager.getInstance().clear();// im传递事件监听器

            FriendNodeExpandCacheManager.getInstance().clear();// 联系人展开
            ImLoginStatusManager.getInstance().clear();// im登录状态
            ImGroupRegisterManager.getInstance().clear();// im群的注册管理者
            FriendGroupData.getInstance().clear();// 好友关系和好友组管理者
            ChannelQuery.getInstance().clear();// 客户端IM支持的语音通道种类
            SupportApi.clear();// api的支持功能
            UserCacheManager.getInstance().clear();// 个人详细资料缓存
            ImStatusCacheManager.getInstance().clear();// im在线状态

            MsgQueue.getInstance().clear();// 聊天消息
            LastMsgCacheManager.getInstance().clear();// 最后一条接收时间
            GroupCacheManager.getInstance().clear();// 群组信息
            UserImageCacheManager.getInstance().clear();// 缓存人员头像
            NoDisturbingUtil.getInstance().clear();// 清理免打扰

            PinYinHelper.clearCache();// 人名拼音
            DepartCacheManager.getInstance().clear();

            DepartShowPermissionsCache.getInstance().clear();// 部门群聊天权限

            MessageSendStatusCache.getInstance().clear();
            ContactFragment.currentIndex = 0;
            GroupData.getInstance().clear(); // 群里，讨论组列表
            OfflineMsgGetStatusCache.clear();
            DepartRouteCacheManager.clear();
            FirstGetInfoManager.getInstance().clear();
            FileLoader.getInstance().stop();
            
            NewContactItemManager.getInstance().clear();
            UserUnitPhoneCacheManager.getInstance().clear();
            OfflineMsgQuene.clear();
            ServerRecentContacts.clear();
            SyncMsgQuery.clear();
            ShareFileUploadQuene.clear();
            MsgKeyManager.clear();
    
            // 变量

            // 当前用户信息
            currentUser = null;
            // 帐户信息
            mAccount = null;

            // The user and account fields are nulled just above, so getCurrentUser and getAccount
            // reload them on next use. The remaining flags return to their initial values, except
            // discoverUpdate.
            updateOrging = false;
            preDownloadRefreshOrgTime = 0;
            clientVersion = false;
            isManager = false; // 系统管理员
            // Set to true rather than false, so the red dot flag is on after clearing.
            discoverUpdate.set(true);

            UploadFileManager.getInstance().clearQueue(); // 图片上传队列
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
