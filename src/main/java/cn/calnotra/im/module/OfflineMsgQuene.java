/*
 * Holds offline chat messages in one shared instance and files each message into a user, group or
 * department list according to its contact type. Callers add messages through addOfflineMsg, read
 * a list through its getter and empty it with the matching clear method once it is handled. The
 * static clear empties all three lists without creating the instance. Every message is inserted at
 * index 0, so each list holds the newest message first. The getters return the live ArrayList
 * objects, so callers share and can change the same lists.
 */
package cn.calnotra.im.module;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.List;

public class OfflineMsgQuene {
    private OfflineMsgQuene(){}

    private static OfflineMsgQuene instance;
    
    //日志Tag
    private static final String TAG = OfflineMsgQuene.class.getName();
    
    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static OfflineMsgQuene getInstance(){
        if(instance == null){
            synchronized (OfflineMsgQuene.class) {
                instance = new OfflineMsgQuene();
            }
        }
        return instance;
    }
    
    /**
     * Being static, it can run before getInstance has ever been called; when no instance exists
     * there is nothing to empty.
     */
    public static void clear(){
        if(instance != null){
            if(instance.departOfflineMsgList != null)
                instance.departOfflineMsgList.clear();
            if(instance.userOfflineMsgList != null)
                instance.userOfflineMsgList.clear();
            if(instance.groupOfflineMsgList != null)
                instance.groupOfflineMsgList.clear();
        }
    }
    
    //是否已经发送部门同步消息指令
    public boolean isSendDepartOfflineCmd=false;

    private List<SimbaChatMessage> departOfflineMsgList = new ArrayList<SimbaChatMessage>();
    
    private List<SimbaChatMessage> userOfflineMsgList = new ArrayList<SimbaChatMessage>();
    
    private List<SimbaChatMessage> groupOfflineMsgList = new ArrayList<SimbaChatMessage>();
    
    
    
    
    /**
     * Ignores null messages and messages whose isOfflineMsg is false, and drops contact types
     * other than 1, 7, 2, 3 and 4 without logging or storing them. Inserting at index 0 reverses
     * arrival order: adding A and then B to the user list gives [B, A].
     */
    public void addOfflineMsg(SimbaChatMessage msg){
        if(msg != null && msg.isOfflineMsg()){
            SimbaLog.i(TAG, "收到离线消息msg.mContactType:" + msg.mContactType);
            switch (msg.mContactType) {
                case 1:
                case 7://归为单聊处理
                    userOfflineMsgList.add(0,msg);
                    break;
                case 2:
                case 3:
                    groupOfflineMsgList.add(0,msg);
                    break;
                case 4:
                    departOfflineMsgList.add(0,msg);
                    break;

                default:
                    break;
            }
            
        }
    }

    public List<SimbaChatMessage> getDepartOfflineMsgList() {
        return departOfflineMsgList;
    }

    public List<SimbaChatMessage> getUserOfflineMsgList() {
        return userOfflineMsgList;
    }

    public List<SimbaChatMessage> getGroupOfflineMsgList() {
        return groupOfflineMsgList;
    }
    
    public void clearUserOfflineMsgList(){
        this.userOfflineMsgList.clear();
    }
    
    public void clearGroupOfflineMsgList(){
        this.groupOfflineMsgList.clear();
    }
    
    public void clearDepartOfflineMsgList(){
        this.departOfflineMsgList.clear();
    }
}
