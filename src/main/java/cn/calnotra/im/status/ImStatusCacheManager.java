/*
 * Holds in memory the latest status of other users, keyed by user id, and of the current user's
 * own devices, keyed by Guid. Batches of statuses are cloned, stored and passed to the
 * StatusSubject, whose attached friend group observer keeps per-group online counts. After a
 * batch, one broadcast and one UserStatusEvent are sent. Online-count queries are forwarded to the
 * observers. clear resets the statuses, the subject, the group register manager and the device
 * map.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activitys.event.UserStatusEvent;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 此类的作用说明将用户当前在线状态保存到本地内存
 *
 */
public class ImStatusCacheManager {
	/**
	 * 日志标签
	 */
	private static final String TAG = "ImStatusCacheManager";
	/**
	 * The instance is created eagerly; getInstance rebuilds it only if this field has become null.
	 */
	private static ImStatusCacheManager instance = new ImStatusCacheManager();
	
	private ConcurrentHashMap<Integer,AotImUserStatusInfo> mStatusHashMap;
	private ConcurrentHashMap<String,AotImUserStatusInfo> mMyDeviceStatusHashMap;
	private DepartNodeStatusObserver departNodeStatusObserver;
	private StatusSubject statusSubject;
	
	//好友分组节点在线状态记录
	private FriendGroupStatusObserver friendGroupObserver;
	
	private ImStatusCacheManager(){
		mStatusHashMap = new ConcurrentHashMap<Integer,AotImUserStatusInfo>();
		mMyDeviceStatusHashMap = new ConcurrentHashMap<String, AotImUserStatusInfo>();
		statusSubject = new StatusSubject();
		 
		friendGroupObserver = new FriendGroupStatusObserver();
		// Attaching the friend group observer here is what lets each notifyObservers call keep the
		// per-group counts current.
		statusSubject.attach(friendGroupObserver);
	}
	
	public void clearMyStatus(){
		mMyDeviceStatusHashMap.clear();
	}
	
	public Collection<AotImUserStatusInfo> getMyDeviceStatus(){
		return mMyDeviceStatusHashMap.values();
	}
	
	public Collection<AotImUserStatusInfo> getAotImUserStatus(){
		return mStatusHashMap.values();
	}

    /**
     * 获取本人设备的登录模式
     * @return 设备的 LoginMode，未知时返回 1
     */
    public int getMyDeviceLoginMode(String guid) {
        
        int loginMode = 1;
        
        if(!TextUtil.isEmpty(guid) && mMyDeviceStatusHashMap.containsKey(guid)){
            AotImUserStatusInfo status = mMyDeviceStatusHashMap.get(guid);
            if(status!=null)
                loginMode = status.LoginMode;
        }
        
        return loginMode;
    }
    
    
    public void putMyDeviceStatus(final AotImUserStatusInfo status){
        
        if(mMyDeviceStatusHashMap==null){
            mMyDeviceStatusHashMap = new ConcurrentHashMap<String, AotImUserStatusInfo>();
        }
        
        // Statuses without a Guid are dropped, since the Guid is the map key.
        if(status.Guid!=null)
            mMyDeviceStatusHashMap.put(status.Guid, status);
    }
	
	
	public void calculateFriendGroupCount(){
		if(friendGroupObserver!=null){
			friendGroupObserver.calculateFriendGroupCount();
			// Group counts are rebuilt first, then broadcast 48 is sent, the same broadcast
			// put(AotImUserStatusInfo[]) sends after a batch.
			AotImCallReceiverHandle.sendBroadcast(48);
		}
	}
	
	public static ImStatusCacheManager getInstance(){
		if(instance==null)
			instance = new ImStatusCacheManager();
		return instance;
	}

	private void put(int userId,AotImUserStatusInfo statusInfo){
		mStatusHashMap.put(userId, statusInfo);
	}
	
	public void clear(){
		mStatusHashMap.clear();
		statusSubject.clear();
		ImGroupRegisterManager.getInstance().clear();
		
		//清理pc信息
		clearMyStatus();
	}
	
	
	/**
	 * 
	 * 方法的作用说明获取用户的当前状态实体对象
	 *
	 */
	public  AotImUserStatusInfo getStatus(int userId){
		if(mStatusHashMap.containsKey(userId)){
			return mStatusHashMap.get(userId);
		}
		return null;
	}
	
	/**
	 * 
	 * 方法的作用说明获取用户当前状态上下文
	 *
	 * @param userId
	 * @return 无缓存状态则返回 4
	 */
	public int getUserStatus(int userId){
		if(mStatusHashMap.containsKey(userId))
			return mStatusHashMap.get(userId).Status;
		return 4;
	}
	
	public void put(AotImUserStatusInfo[] arrays){
		if(arrays==null)
			return;
		int length = arrays.length;
		AotImUserStatusInfo status = null;
		for(int i=0;i< length; i++){
			try {
				// Each entry is cloned before use, so later changes to the caller's array objects
				// do not alter the cached status.
				status = (AotImUserStatusInfo)arrays[i].clone();
				
				userOnlineSendSyncMsg(status);
				
				// The current user's own status is logged instead of stored, but it is still
				// passed to the observers below.
				if(GlobalVarData.getInstance().getCurrentUserId()!=status.InnerID)
					put((int)status.InnerID, status);
				else
					SimbaLog.e(TAG,String.format("1status.LoginMode=%s,status.LoginType=%s",status.LoginMode,status.LoginType)+"");
				
				statusSubject.notifyObservers(status);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		// This is sent once per call, after the whole batch, not once per status.
		AotImCallReceiverHandle.sendBroadcast(48);
		EventBus.getDefault().post(new UserStatusEvent());
	}
	
	
	private void userOnlineSendSyncMsg(AotImUserStatusInfo status){
	}
	
	
	/**
	 * Unlike the array form, this stores the object without cloning, without excluding the current
	 * user, and without sending any broadcast or event.
	 */
	public void put(AotImUserStatusInfo status){
		if(status!=null){
			put((int)status.InnerID,status);
			statusSubject.notifyObservers(status);
		}
	}
	
	public int getFriendGroupOnLineCount(int fgid){
		return friendGroupObserver!=null? friendGroupObserver.getFriendGroupOnLineCount(fgid) : 0 ;
	}
	
	
	public int getDepartNode(int departid){
		return departNodeStatusObserver!=null? departNodeStatusObserver.getDepartOnLineCount(departid) : 0 ;
	}
	
	
	
	

}
