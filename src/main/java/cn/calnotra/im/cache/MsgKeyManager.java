/*
 * Keeps two in-memory caches of message keys per chat contact, one for offline messages and one
 * for synced messages, shared through a lazily created instance. Each key is filed under a
 * ChatContactBean rebuilt from the key's session id, contact type and user id, so adds and lookups
 * meet only when those fields match under the contact bean's equality. The offline cache keeps the
 * earliest key per contact and the sync cache keeps the latest. getEndMsgKey merges the two
 * caches, and clear empties both without dropping the instance.
 */
package cn.calnotra.im.cache;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;

import java.util.HashMap;

public class MsgKeyManager {
	
	private static MsgKeyManager instance = null;
	
    /**
     * Holds the latest-timestamp key per contact, filled by addSyncMsgKey and initEndMsgKey.
     */
    protected HashMap<ChatContactBean, ChatMsgKeyBean>    mSyncMsgKeyCache = new HashMap<ChatContactBean, ChatMsgKeyBean>();
    /**
     * Holds the earliest-timestamp key per contact, filled only by addOfflineMsgKey.
     */
    protected HashMap<ChatContactBean, ChatMsgKeyBean>    mOfflineMsgKeyCache = new HashMap<ChatContactBean, ChatMsgKeyBean>();

    private MsgKeyManager() {

    }
    
    public static void clear()
    {
    	if(instance != null)
    	{
    		if(instance.mSyncMsgKeyCache != null)
    			instance.mSyncMsgKeyCache.clear();
    		
    		if(instance.mOfflineMsgKeyCache != null)
    			instance.mOfflineMsgKeyCache.clear();
    	}
    }

    public static MsgKeyManager getInstance() {
        if (instance == null) {
            synchronized (MsgKeyManager.class) {
                instance = new MsgKeyManager();
            }
        }
        return instance;
    }
    
    /**
     * 添加离线消息key值
     * @param key
     */
    public void addOfflineMsgKey(ChatMsgKeyBean key)
    {
    	// The cast narrows the long session and user ids to int, so the cache key holds only their
    	// low 32 bits.
    	ChatContactBean contactBean = new ChatContactBean();
    	contactBean.sessionId = (int) key.sessionid;
    	contactBean.type = key.contactType;
    	contactBean.ccuserid = (int) key.ccuserid;
    
    	if(mOfflineMsgKeyCache.containsKey(contactBean))
    	{
    		ChatMsgKeyBean temp = mOfflineMsgKeyCache.get(contactBean);
    		// Replaces the stored key only with an earlier one: stored 100 and incoming 80 keeps
    		// 80, while incoming 120 leaves 100.
    		if(temp != null && temp.timeStamp > key.timeStamp)
    		{
    			mOfflineMsgKeyCache.put(contactBean, key);
    		}	
    	}else{
    		mOfflineMsgKeyCache.put(contactBean, key);
    	}
    }
    
    /**
     * 添加同步消息key
     * @param key
     */
    public void addSyncMsgKey(ChatMsgKeyBean key)
    {
    	ChatContactBean contactBean = new ChatContactBean();
    	contactBean.sessionId = (int) key.sessionid;
    	contactBean.type = key.contactType;
    	contactBean.ccuserid = (int) key.ccuserid;
    	
    	if(mSyncMsgKeyCache.containsKey(contactBean))
    	{
    		ChatMsgKeyBean temp = mSyncMsgKeyCache.get(contactBean);
    		// Replaces the stored key only with a later one: stored 100 and incoming 120 keeps
    		// 120, while incoming 80 leaves 100.
    		if(temp != null && temp.timeStamp < key.timeStamp)
    		{
    			mSyncMsgKeyCache.put(contactBean, key);
    		}	
    	}else{
    		mSyncMsgKeyCache.put(contactBean, key);
    	}
    }
    
    
    /**
     * 获取同步消息key值
     * @param contactBean
     * @return
     */
    public ChatMsgKeyBean getSyncMsgKey(ChatContactBean contactBean)
    {
    	if(mSyncMsgKeyCache.containsKey(contactBean))
    	{
    		return mSyncMsgKeyCache.get(contactBean);
    	}
    	
    	return null;
    }
    
    /**
     * 获取最后的同步消息key
     * @param contactBean
     * @return
     */
    public ChatMsgKeyBean getEndMsgKey(ChatContactBean contactBean)
    {
    	    ChatMsgKeyBean offlineMsgKey = null;
            ChatMsgKeyBean syncMsgKey = null;
            if (mOfflineMsgKeyCache.containsKey(contactBean)) {
                offlineMsgKey = mOfflineMsgKeyCache.get(contactBean);
            }
            if (mSyncMsgKeyCache.containsKey(contactBean)) {
                syncMsgKey = mSyncMsgKeyCache.get(contactBean);
            }
            // Returns the earlier of the two keys, and a tie goes to the sync key. With offline
            // 100, a sync key of 90 or 100 is returned, while a sync key of 110 returns the
            // offline key. With one key present that key is returned, and with neither the result
            // is null.
            if(syncMsgKey != null)
            {
            	if(offlineMsgKey == null)
            	{
            		offlineMsgKey = syncMsgKey;
            	}else if(syncMsgKey.timeStamp <= offlineMsgKey.timeStamp)
            	{
            		offlineMsgKey = syncMsgKey;
            	}
            }
            
            return offlineMsgKey;
    }
    
    /**
     * 本地不存在消息key则以传入的消息key做初始化
     * @param contactBean
     * @param key
     */
    public void initEndMsgKey(ChatContactBean contactBean, ChatMsgKeyBean key)
    {
    	ChatMsgKeyBean temp = getEndMsgKey(contactBean);
    	// Seeds the sync cache only when neither cache has a key for this contact, so an existing
    	// key from either cache is never overwritten.
    	if(temp == null)
    	{
    		mSyncMsgKeyCache.put(contactBean, key);
    	}
    	
    	
    }
}
