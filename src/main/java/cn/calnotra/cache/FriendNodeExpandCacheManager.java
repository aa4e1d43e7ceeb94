/*
 * Remembers, per friend-group id, whether its node is expanded. get is true only for a stored
 * EXPAND, so unknown ids and any other stored value read as collapsed.
 */
package cn.calnotra.cache;

import java.util.HashMap;

/**
 * 好友联系人节点展开缓存
 */
public class FriendNodeExpandCacheManager 
{
	public static final int COLL=0;//折叠
	public static final int EXPAND=1;//展开
	
	private static FriendNodeExpandCacheManager instance = null;
	public HashMap<Integer,Integer> mCache= new HashMap<Integer, Integer>();
	
	private FriendNodeExpandCacheManager(){}
	
	public static FriendNodeExpandCacheManager getInstance(){
		if(instance==null){
			instance=new FriendNodeExpandCacheManager();
		}
		
		return instance;
	}
	
	/**
	 * 清空缓存
	 */
	public void clear(){
		mCache.clear();
	}
	
	/**
	 * 节点值缓存
	 */
	public void put(int fgid,int expand){
		mCache.put(fgid, expand);
	}
	
	/**
	 * 获取节点值
	 */
	public boolean get(int fgid){
		return (mCache.containsKey(fgid) && mCache.get(fgid)==EXPAND);
	}
	
	
}
