/*
 * Keeps one shared map from a contact's session id to that contact's sync key. The map is filled
 * with add and read back either by get or through the whole SparseArray. A later add for the same
 * id replaces the earlier key, and the static clear empties the map without creating the instance.
 */
package cn.calnotra.im.module;

import android.util.SparseArray;

import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.util.SimbaLog;

public class ServerRecentContacts {

    private static final String TAG = ServerRecentContacts.class.getName();

    private static ServerRecentContacts instance = null;

    private SparseArray<ChatMsgKeyBean> keys = new SparseArray<ChatMsgKeyBean>();

    private ServerRecentContacts() {
    }

    public static ServerRecentContacts getInstance() {
        if (instance == null) {
            synchronized (ServerRecentContacts.class) {
                instance = new ServerRecentContacts();
            }
        }
        return instance;
    }

    public void add(ChatMsgKeyBean chatMsgKey) {
        SimbaLog.i(TAG, String.format("[add] userid=%s", chatMsgKey.sessionid));
        // SparseArray needs an int key, so sessionid is cast to int; two adds that yield the same
        // int key leave only the second bean.
        keys.put((int) chatMsgKey.sessionid, chatMsgKey);
    }

    public static void clear() {
        if (instance != null && instance.keys != null) {
            instance.keys.clear();
        }
    }

    /**
     * 获取最新联系人的同步key
     * 
     * @param userid
     * @return
     */
    public ChatMsgKeyBean get(int userid) {
        ChatMsgKeyBean chatMsgKey = null;
        // indexOfKey gives a negative index for an absent id, so get returns null for an unknown
        // contact instead of throwing.
        int index = keys.indexOfKey(userid);
        if (index >= 0) {
            chatMsgKey = keys.valueAt(index);
        }
        return chatMsgKey;
    }

    public SparseArray<ChatMsgKeyBean> getSparseArray() {
        return keys;
    }
}
