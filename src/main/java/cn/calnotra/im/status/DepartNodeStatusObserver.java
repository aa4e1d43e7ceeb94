/*
 * Keeps a count of online users for each department. The count covers the department's own online
 * members plus the totals of its sub-departments. A status is applied to every department the user
 * belongs to, which updates that department's user list in mCache. The new total is then pushed up
 * through the parent nodes until a node with parentid 0 is reached. Nodes are created lazily and
 * held in mNodes, and calculateDepartOnlineCount wipes both maps and replays every status held by
 * ImStatusCacheManager.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DepartNodeStatusObserver implements StatusObserver {
	
	private static final String TAG = "DepartNodeStatusObserver";
	
	/**
	 * Online user ids per department node. Node equality and hashCode use only departid, so any
	 * Node for the same department finds the same list.
	 */
	private ConcurrentHashMap<Node, List<Integer>> mCache = new ConcurrentHashMap<Node, List<Integer>>();
	
	private ConcurrentHashMap<Integer, Node> mNodes = new ConcurrentHashMap<Integer, Node>();

	@Override
	public void update(AotImUserStatusInfo status) {
		int userid = (int)status.InnerID;
		List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
		if(list!=null && list.size()>0){
			for(DepartRelationBean dr:list){
				put(dr.departId, status);
			}
		}
	}
	
	public int getDepartOnLineCount(int departid){
		Node node = obtainNode(departid);
		return node!=null ? node.count : 0;
	}
	
	private Node obtainNode(int departid){
		Node node = null;
		if(mNodes.containsKey(departid))
			node = mNodes.get(departid);
		else{
			node = new Node(departid);
			mNodes.put(departid, node);
		}
		return node;
	}
	
	private void put(int departid, AotImUserStatusInfo status){
		// The id is boxed as an Integer so that list.remove(userId) removes that id by value
		// instead of treating it as an index.
		Integer userId = (int)status.InnerID;
		Node node = obtainNode(departid);
		List<Integer> list = null;
		if(mCache.containsKey(node)){
			list = mCache.get(node);
		}else
			list = new ArrayList<Integer>();
		if(status.isOnLine()){
			if(!list.contains(userId))
				list.add(userId);
		}else{
			if(list.contains(userId))
				list.remove(userId);
		}
		mCache.put(node,list);
		// The department's own count is the list size, and calculateChildStatusCount then adds the
		// children's recorded totals. Example: two online users here with child totals 3 and 1
		// give count 6.
		node.onLineUserCount= list.size();
		//计算当前节点总在线人数，（包括子部门在线人数）
		node.calculateChildStatusCount();
		
		//迭代计算父节点在线人数
		calculateParentNodeCount(node);
		
		
	}
	
	private void calculateParentNodeCount(Node node){
		// Recursion stops at a node whose parentid is 0, which includes departments not found in
		// the database. Example: an update in department 5, whose parent is 2 and whose
		// grandparent id is 0, stores node 5's count in node 2's childDepartStatus, recomputes
		// node 2, then stops.
		if(node!=null && node.parentid!=0){
			Node parentNode= obtainNode(node.parentid);
			parentNode.putChildNodeCount(node);
			calculateParentNodeCount(parentNode);
		}
	}

	@Override
	public void clear() {
		mCache.clear();
		mNodes.clear();
	}
	
	protected void calculateDepartOnlineCount(){
		clear();
		Collection<AotImUserStatusInfo> collection = ImStatusCacheManager.getInstance().getAotImUserStatus();
		if(collection!=null){
			for(AotImUserStatusInfo statusInfo:collection){
				update(statusInfo);
			}
		}
	}
	
	
	class Node{
		public int departid;
		public int parentid;
		public int count;
		public int onLineUserCount;//当前部门在线人数（不包括子部门在线人数）
		public HashMap<Integer, Integer> childDepartStatus =  new HashMap<Integer, Integer>();
		
		public Node(int departid){
			this.departid = departid;
			DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
			if(departBean!=null)
				this.parentid = departBean.parentDepartId;
		}
		
		public void putChildNodeCount(Node node){
			childDepartStatus.put(node.departid, node.count);
			calculateChildStatusCount();
		}
		
		public void calculateChildStatusCount(){
			try{
				count = onLineUserCount;
				if(childDepartStatus!=null){
					synchronized (childDepartStatus) {
						Collection<Integer> values = childDepartStatus.values();
						for(Integer value:values){
							count += value;
						}
					}
				}
			}catch (Exception e) {
				
			}
			
		}
		
		public boolean equals(Object o){
			if(o instanceof Node){
				Node node = (Node)o;
				if(node.departid == departid){
					return true;
				}else{
					return false;
				}
			}
			return false;
		}
		
		public int hashCode(){
			return departid;
		}
		
	}

}
