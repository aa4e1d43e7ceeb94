/*
 * Stores a boolean per chat contact, keyed by a ChatContactBean built from a session id, ccuserid
 * 0 and a type code. The helpers use type 1 for users, 2 for groups, 3 for discussions and 4 for
 * departments. The put helpers build a new key object for each entry, while the contains helpers
 * reuse one static probe object and overwrite its fields before each lookup. A missing entry reads
 * as false, the same as a stored false.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.ChatContactBean;

import java.util.HashMap;

/**
 * 离线消息缓存
 */
public class OfflineMsgGetStatusCache {
    private static OfflineMsgGetStatusCache instance = null;
    /**
     * Shared probe whose fields hold the values of the last lookup. It finds a stored entry only
     * when ChatContactBean's equals and hashCode treat it as equal to that key.
     */
    private static ChatContactBean contact = new ChatContactBean();
    private HashMap<ChatContactBean, Boolean> mCache = new HashMap<ChatContactBean, Boolean>();

    private OfflineMsgGetStatusCache() {
    }

    public static OfflineMsgGetStatusCache getInstance() {
        if (instance == null) {
            synchronized (OfflineMsgGetStatusCache.class) {
                instance = new OfflineMsgGetStatusCache();
            }
        }
        return instance;
    }

    /**
     * 清空缓存
     */
    public static void clear() {
        if (instance != null) {
            instance.mCache.clear();
        }
    }

    /**
     * 放入缓存
     */
    public void put(ChatContactBean bean, boolean b) {
        mCache.put(bean, b);
    }

    /**
     * 放入缓存 部门
     */
    public void putDepart(int deptId, boolean b) {
        // A new local object, separate from the static probe, so the stored key is not changed by
        // later contains calls.
        ChatContactBean contact = new ChatContactBean();
        contact.sessionId = deptId;
        contact.ccuserid = 0;
        contact.type = 4;
        put(contact, b);
    }

    /**
     * 放入缓存 群组
     */
    public void putGroup(int groupId, boolean b) {
        ChatContactBean contact = new ChatContactBean();
        contact.sessionId = groupId;
        contact.ccuserid = 0;
        contact.type = 2;
        put(contact, b);
    }

    /**
     * 放入缓存 讨论组
     */
    public void putDiscussion(int discussionId, boolean b) {
        ChatContactBean contact = new ChatContactBean();
        contact.sessionId = discussionId;
        contact.ccuserid = 0;
        contact.type = 3;
        put(contact, b);
    }

    /**
     * 放入缓存 用户
     */
    public void putUser(int userId, boolean b) {
        ChatContactBean contact = new ChatContactBean();
        contact.sessionId = userId;
        contact.ccuserid = 0;
        contact.type = 1;
        put(contact, b);
    }

    /**
     * 获取值
     */
    public boolean contains(ChatContactBean bean) {
        // false for a null bean or an absent key, otherwise the stored value.
        return bean != null && mCache.containsKey(bean)
                ? mCache.get(bean).booleanValue()
                : false;
    }

    /**
     * 获取值 用户
     */
    public boolean containsUser(int userId) {
        // Every field is set again because the probe keeps the values of the previous lookup,
        // which may have had another type.
        contact.sessionId = userId;
        contact.type = 1;
        contact.ccuserid = 0;
        return contains(contact);
    }

    /**
     * 获取值 群组
     */
    public boolean containsGroup(int groupId) {
        contact.sessionId = groupId;
        contact.type = 2;
        contact.ccuserid = 0;
        return contains(contact);
    }

    /**
     * 获取值 讨论组
     */
    public boolean containsDiscussion(int discussionId) {
        contact.sessionId = discussionId;
        contact.type = 3;
        contact.ccuserid = 0;
        return contains(contact);
    }

    /**
     * 获取值 部门
     */
    public boolean containsDepart(int deptId) {
        contact.sessionId = deptId;
        contact.type = 4;
        contact.ccuserid = 0;
        return contains(contact);
    }
}
