/*
 * Buffers sync messages per chat contact in one shared instance, appending each message to its
 * contact's list in arrival order. Readers fetch a contact's whole list or only its last message,
 * and drop a contact's list once it has been handled. The static clear empties every contact at
 * once. Both the map and the per-contact lists are concurrent collections, so a list can be
 * iterated while messages are still being appended to it.
 */
package cn.calnotra.im.module;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SimbaChatMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 同步消息缓存池（组织队列）
 * 
 */
public class SyncMsgQuene {

    private static SyncMsgQuene instance = null;

    private ConcurrentHashMap<ChatContactBean, List<SimbaChatMessage>> mCache = new ConcurrentHashMap<ChatContactBean, List<SimbaChatMessage>>();

    private SyncMsgQuene() {
    }

    public static SyncMsgQuene getInstance() {
        if (instance == null) {
            synchronized (SyncMsgQuene.class) {
                instance = new SyncMsgQuene();
            }
        }
        return instance;
    }

    public static void clear() {
        if (instance != null)
            instance.mCache.clear();
    }

    /**
     * Reuses the contact's existing list or starts a new CopyOnWriteArrayList, then puts the list
     * back under the contact key. For a new contact that put is what registers the list; for an
     * existing contact it stores the same reference again.
     */
    public void add(SimbaChatMessage msg) {
        List<SimbaChatMessage> list = null;
        if (!mCache.containsKey(msg.getContact())) {
            list = new CopyOnWriteArrayList<SimbaChatMessage>();
        } else {
            list = mCache.get(msg.getContact());
        }
        if (list == null) {
            list = new CopyOnWriteArrayList<SimbaChatMessage>();
        }
        list.add(msg);
        mCache.put(msg.getContact(), list);
    }

    /**
     * Returns null, not an empty list, for a contact that was never added or has already been
     * cleared.
     */
    public List<SimbaChatMessage> getList(ChatContactBean contact) {
        return mCache.containsKey(contact) ? mCache.get(contact) : null;
    }

    public void clear(ChatContactBean contact) {
        if (mCache.containsKey(contact)) {
            mCache.remove(contact);
        }
    }

    /**
     * Returns the message appended most recently: after adding m1, m2 and m3 for a contact, it
     * returns m3. It returns null when the contact has no list or an empty one.
     */
    public SimbaChatMessage getLastSyncMsg(ChatContactBean contact) {
        if (mCache.containsKey(contact)) {
            List<SimbaChatMessage> list = mCache.get(contact);
            if (list != null && list.size() > 0)
                return list.get(list.size() - 1);
        }
        return null;
    }
}
