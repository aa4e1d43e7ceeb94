/*
 * Decides when to ask the server for a contact's missing messages and tracks how far each
 * contact's sync has got. sendGetSyncMsg routes a contact by type to a user, group or department
 * request. Each request compares a begin key with an end key and sends only when begin is older
 * than end. The begin key is the client's saved sync point, taken from beginCache or the database;
 * the end key comes from MsgKeyManager. A contact stays in sendingQuene from the moment its
 * request is sent until clearSendStatus, which blocks repeat requests. setSyncMsgEnd marks the
 * contact finished and advances its saved begin timestamp to the end timestamp.
 */
package cn.calnotra.im.module;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.cache.MsgKeyManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImEntDepSynCom;
import cn.calnotra.im.com.AotImGroupSynCom;
import cn.calnotra.im.com.AotImUserSyncCom;
import cn.calnotra.util.SimbaLog;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息同步管理器
 * 
 */
public class SyncMsgQuery {

    private static final String TAG = SyncMsgQuery.class.getName();

    private static SyncMsgQuery instance = null;

    // 正在发送同步请求的联系人
    private static final HashSet<ChatContactBean> sendingQuene = new HashSet<ChatContactBean>();

    /**
     * Begin keys loaded from the database or set by initBeginChatMsgKey; every send removes the
     * contact's entry, so the next lookup reloads it from the database.
     */
    private ConcurrentHashMap<ChatContactBean, ChatMsgKeyBean> beginCache = new ConcurrentHashMap<ChatContactBean, ChatMsgKeyBean>();

    /**
     * Only the presence of a key matters: isSyncMsgEnd checks containsKey, so even a stored false
     * counts as finished.
     */
    private ConcurrentHashMap<ChatContactBean, Boolean> syncMsgEndCache = new ConcurrentHashMap<ChatContactBean, Boolean>();

    private SyncMsgQuery() {
    }

    /**
     * When getInstance was never called, this does nothing, and sendingQuene is left as it is as
     * well.
     */
    public static void clear() {
        if (instance != null) {
            if (instance.beginCache != null) {
                instance.beginCache.clear();
            }
            if (instance.syncMsgEndCache != null) {
                instance.syncMsgEndCache.clear();
            }
            if (sendingQuene != null) {
                sendingQuene.clear();
            }
        }
    }

    public static SyncMsgQuery getInstance() {
        if (instance == null)
            synchronized (SyncMsgQuery.class) {
                instance = new SyncMsgQuery();
            }
        return instance;
    }

    /**
     * 发送获取同步消息
     * 
     * @param contact
     * @return true/false 是否发送成功
     */
    public boolean sendGetSyncMsg(ChatContactBean contact) {
        boolean isSend = false;
        // A null contact, or one whose request is still outstanding, returns false without
        // contacting the server.
        if (contact == null || sendingQuene.contains(contact)) {
            return isSend;
        }
        // Nothing is sent while offline or after the contact is marked finished; types 2 and 3
        // share the group request.
        if (AotImCom.getInstance().isOnLine() && !isSyncMsgEnd(contact)) {
            switch (contact.type) {
                case 1:
                    isSend = sendGetUserSyncMsg(contact);
                    break;
                case 2:
                    isSend = sendGetGroupSyncMsg(contact);
                    break;
                case 3:
                    isSend = sendGetGroupSyncMsg(contact);
                    break;
                case 4:
                    isSend = sendGetDepartSyncMsg(contact);
                    break;
                default:
                    // 其他类型的联系人
                    syncMsgEndCache.put(contact, true);
                    break;
            }
        }
        return isSend;
    }

    /** 发送获取单聊同步消息指令 **/
    private boolean sendGetUserSyncMsg(ChatContactBean contact) {
        boolean isSend = false;
        ChatMsgKeyBean endChatmsgKey = MsgKeyManager.getInstance().getEndMsgKey(contact);

        // With no end key the end timestamp stays 0, so no begin timestamp can be older and
        // nothing is sent.
        long endTimeStamp = 0;
        long endMsgSeq = 0;
        String endMsgKey = "";
        if (endChatmsgKey != null) {
            endTimeStamp = endChatmsgKey.timeStamp;
            endMsgSeq = endChatmsgKey.seq;
            endMsgKey = "" + endChatmsgKey.msgKey;
        }

        ChatMsgKeyBean beginChatMsgKey = getBeginChatMsgKey(contact);
        // A missing begin key means no request. Begin 1000 with end 1500 sends a request over that
        // range; begin 1500 with end 1500 does not.
        if (beginChatMsgKey != null && beginChatMsgKey.timeStamp < endTimeStamp) {
            SimbaLog.i(TAG, "发送获用户的同步消息：" + beginChatMsgKey.timeStamp + "," + endTimeStamp);
            AotImUserSyncCom.sendUserSynMsgCmd(contact.sessionId, 50L, beginChatMsgKey.timeStamp,
                    beginChatMsgKey.seq, beginChatMsgKey.msgKey + "", endTimeStamp, endMsgSeq, endMsgKey);
            sendingQuene.add(contact);
            isSend = true;
            // remove the key then it doesn't over time
            clearBeginCache(contact);
        }

        return isSend;
    }

    /**
     * 发送获取群聊同步消息命令
     * 
     * @param contact
     * @return
     */
    private boolean sendGetGroupSyncMsg(ChatContactBean contact) {
        boolean isSend = false;
        if (null == contact) {
            return isSend;
        }
        // 匿名聊天群不进行消息同步
        if (contact.ccuserid != 0) {
            return false;
        }
        if (AotImCom.getInstance().isOnLine()) {
            ChatMsgKeyBean chatmsgKey = MsgKeyManager.getInstance().getEndMsgKey(contact);
            long endTimeStamp = 0;
            long seqID = 0;
            String lastMsgKey = "";
            if (chatmsgKey != null) {
                endTimeStamp = chatmsgKey.timeStamp;
                seqID = chatmsgKey.seq;
                lastMsgKey = chatmsgKey.msgKey;
            }
            ChatMsgKeyBean beginChatMsgKey = getBeginChatMsgKey(contact);
            long beginTimeStamp = 0;
            if (beginChatMsgKey != null) {
                beginTimeStamp = beginChatMsgKey.timeStamp;
            }
            // Unlike the user path, a missing begin key counts as timestamp 0 here. A group with
            // no saved sync point therefore still sends from 0, for example when the end timestamp
            // is 1200.
            if (beginTimeStamp < endTimeStamp) {
                isSend = true;
                SimbaLog.i(TAG, "发送获取指定群和讨论组的同步消息：" + beginTimeStamp + "," + endTimeStamp);
                AotImGroupSynCom.sendGroupSynMsg(contact.sessionId, 50L, beginTimeStamp, endTimeStamp,
                        seqID, lastMsgKey);
                sendingQuene.add(contact);
                // remove the key then it doesn't over time
                clearBeginCache(contact);
            }

        }
        return isSend;
    }

    protected void clearBeginCache(ChatContactBean contactBean) {
        if (beginCache.containsKey(contactBean)) {
            beginCache.remove(contactBean);
        }
    }

    private boolean sendGetDepartSyncMsg(ChatContactBean contact) {
        boolean isSend = false;
        if (null == contact) {
            return isSend;
        }
        // 匿名聊天群不进行消息同步
        if (contact.ccuserid != 0) {
            return false;
        }
        ChatMsgKeyBean msgKey = MsgKeyManager.getInstance().getEndMsgKey(contact);

        long endTimeStamp = 0;
        long seqID = 0;
        String lastMsgKey = "";
        if (msgKey != null) {
            endTimeStamp = msgKey.timeStamp;
            seqID = msgKey.seq;
            lastMsgKey = msgKey.msgKey;
        }

        ChatMsgKeyBean beginChatMsgKey = getBeginChatMsgKey(contact);
        if (null != beginChatMsgKey && beginChatMsgKey != null) {
            // Department requests also need the current company record for the enterprise and
            // server ids; without it nothing is sent, even when begin is older than end.
            CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
            if (companyBean != null && beginChatMsgKey.timeStamp < endTimeStamp) {
                isSend = true;
                SimbaLog.i(TAG, "发送获取指定部门的同步消息：" + beginChatMsgKey.timeStamp + "," + endTimeStamp);
                AotImEntDepSynCom.sendGetDepartSynMsg(companyBean.enter_id, // 当前登录企业ID
                        contact.sessionId, companyBean.getEntServerId(), // 当前企业的区服ID
                        beginChatMsgKey.timeStamp, endTimeStamp, seqID, lastMsgKey);
                sendingQuene.add(contact);
                // remove the key then it doesn't over time
                clearBeginCache(contact);
            }

        }
        return isSend;
    }

    /**
     * clear sending status of *contactBean*
     * 
     * @param contactBean
     */
    public void clearSendStatus(ChatContactBean contactBean) {
        // Removing the contact here is what allows the next sendGetSyncMsg call for it to go
        // through.
        synchronized (sendingQuene) {
            if (sendingQuene.contains(contactBean)) {
                sendingQuene.remove(contactBean);
            }
        }
    }

    /**
     * 获取客户端同步的起始key
     * 
     * @param contact
     * @return
     */
    public ChatMsgKeyBean getBeginChatMsgKey(ChatContactBean contact) {
        ChatMsgKeyBean chatmsgKey;
        // Checks the cache first, then the database by session id, ccuserid and type. A null
        // database result is not cached, so a contact with no saved key queries the database on
        // every call.
        if (beginCache.containsKey(contact)) {
            chatmsgKey = beginCache.get(contact);
        } else {
            chatmsgKey = DaoFactory.getInstance().getChatMsgKeyDao()
                    .search(contact.sessionId, contact.ccuserid, contact.type);
            // ConcurrentHashMap 不接受 null 值
            if (chatmsgKey != null) {
                beginCache.put(contact, chatmsgKey);
            }
        }
        return chatmsgKey;
    }

    /**
     * initialize beginChatMsgKey by sync a message
     * 
     * @param contact
     * @param key
     */
    public void initBeginChatMsgKey(ChatContactBean contact, ChatMsgKeyBean key) {
        // The lookup may load the database key into the cache first. The given key then replaces
        // it only when no key exists or the stored key belongs to another session. For example, a
        // stored key with sessionid 10, on a contact whose sessionId is 12, is overwritten. A null
        // key changes nothing.
        ChatMsgKeyBean temp = getBeginChatMsgKey(contact);
        if (key != null && (temp == null || temp.sessionid != contact.sessionId)) {
            beginCache.put(contact, key);
        }
    }

    /**
     * 判断当前客户端是否已经同步完最新消息
     * 
     * @param contact
     * @return
     */
    public boolean isSyncMsgEnd(ChatContactBean contact) {
        // A null contact counts as finished, so sendGetSyncMsg never sends anything for it.
        return contact == null || syncMsgEndCache.containsKey(contact);
    }

    public void saveSyncMsgKey(ChatContactBean contact) {
    }

    /**
     * 标记联系人的消息同步结束，并保存同步进度
     * 
     * @param contactBean
     * @param isEnd
     */
    public void setSyncMsgEnd(ChatContactBean contactBean, boolean isEnd) {
        syncMsgEndCache.put(contactBean, isEnd);
        /** 非匿名 **/
        if (null != contactBean && contactBean.ccuserid == 0) {
            ChatMsgKeyBean endMsgKey = MsgKeyManager.getInstance().getEndMsgKey(contactBean);

            long endTimeStamp = 0;
            long seqID = 0;
            String lastMsgKey = "";
            if (endMsgKey != null) {
                endTimeStamp = endMsgKey.timeStamp;
                seqID = endMsgKey.seq;
                lastMsgKey = endMsgKey.msgKey;
            }

            // 保存同步进度 仅记录时间戳信息
            ChatMsgKeyBean beginChatMsgKey = getBeginChatMsgKey(contactBean);
            // The saved timestamp only moves forward. Begin 1000 with end 1500 becomes 1500 and is
            // inserted into the database; begin 1500 with end 1400 is left alone. seq and msgKey
            // keep the old begin values; only the timestamp and contact fields change.
            if (beginChatMsgKey != null && beginChatMsgKey.timeStamp < endTimeStamp) {
                beginChatMsgKey.timeStamp = endTimeStamp;
                beginChatMsgKey.sessionid = contactBean.sessionId;
                beginChatMsgKey.ccuserid = contactBean.ccuserid;
                beginChatMsgKey.contactType = contactBean.type;
                DaoFactory.getInstance().getChatMsgKeyDao().insert(beginChatMsgKey);
            }
        }
    }
}
