/*
 * Node of the friend tree shown in the contact list: a group, a friend, the device group or a
 * device, told apart by mType. Group nodes hold child nodes, while friend and device nodes sit at
 * level 1. setExpand stores each node's expanded state in FriendNodeExpandCacheManager, keyed by
 * the group id that getGroupid works out from the node's content.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.cache.UserCacheManager;

import java.util.ArrayList;

/**
 * 联系人显示树控件用
 * 
 */
public class FriendNodeBean {
	public static final int GROUP_NODE = 0;
	public static final int USER_NODE = 1;
	public static final int MYDEVICEGROUP_NODE = 2;
	public static final int MYDEVICE_NODE = 3;
	public static final int MYDEVICE_GROUP_FGID = -2;
	public FriendGroupBean mFriendGroup; // 分组
	public FriendRelationBean mFriendRelation; // 好友
	public MyDeviceBean mMyDevice;//我的设备
	
	/**
	 * -1 marks a group id that getGroupid has not yet worked out.
	 */
	private int mGroupid = -1;
	
	public int mType; // 类型(0:组||1:好友)

	public int mChildCount; // 子好友总数
	private boolean isExpand; // 是否展开

	public ArrayList<FriendNodeBean> childNodes = new ArrayList<FriendNodeBean>();

	public FriendNodeBean() {
		super();
	}
	
	/**组*/
	public FriendNodeBean(FriendGroupBean group) {
		super();
		this.mFriendGroup = group;
		this.mType = GROUP_NODE;
	}

	/**好友*/
	public FriendNodeBean(FriendRelationBean relation) {
		super();
		this.mFriendRelation = relation;
		this.mType = USER_NODE;
	}
	
	/**我的设备*/
	public FriendNodeBean(MyDeviceBean device) {
		super();
		this.mMyDevice = device;
		this.mType = MYDEVICE_NODE;
	}

	/**
	 * @param ChildFriendNodeBean
	 */
	public void addChildFriendNode(FriendNodeBean ChildFriendNodeBean) {
		childNodes.add(ChildFriendNodeBean);
	}
	
	public boolean isExpanded(){
		return isExpand();
	}

	/**
	 * @return 结点所在的深度,根的深度为0
	 */
	public int getLevel() {
		int level = 0;
		// Group and device-group nodes are at depth 0, and friend and device nodes at depth 1.
		switch (mType) {
		case USER_NODE:
			level = 1;
			break;
		case MYDEVICE_NODE:
			level = 1 ;
			break ;
		default:
			break ;
		}
		return level;
	}

	/*
	 * 得到结点显示的名称
	 */
	public String getNodeName() {
		String name = "";
		switch (mType) {
		case GROUP_NODE:
			if (mFriendGroup != null) {
				name = mFriendGroup.groupName;
			}
			break;
		case USER_NODE:
			if (mFriendRelation != null) {
				name = UserCacheManager.getInstance().getUserName(mFriendRelation.userid);
				break;
			}
			// 无好友信息时按我的设备显示
		case MYDEVICEGROUP_NODE:
			name = "我的设备";
			break ;
		default:
		}
		return name;
	}
	
	public int getUserId(){
		return mFriendRelation!=null?mFriendRelation.userid:0;
	}
	
	/** 获取好友分组id */
	public int getGroupid() {
		// Caches the id once it is found. If the lookup yields -1, for example for a group node
		// without mFriendGroup, it runs again on the next call.
		if(mGroupid!=-1){
			return mGroupid ;
		}else{
			switch (mType) {
			case GROUP_NODE:
				if (mFriendGroup != null) {
					mGroupid = mFriendGroup.fgId;
				}
				break;
			case USER_NODE:
				if (mFriendRelation != null) {
					mGroupid = mFriendRelation.fgid;
				}
				break;
			case MYDEVICEGROUP_NODE:
			case MYDEVICE_NODE:
				// All device nodes and the device group share -2, so they share one expanded
				// state.
				mGroupid = MYDEVICE_GROUP_FGID ;
				break ;
			default:
				break;
			}
			return mGroupid ;
		}
	}

	/*
	 * 返回好友总数
	 */
	public int getCount() {
		return mChildCount;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// A friend node is keyed by its fgid, which is the same kind of key that group nodes use.
		FriendNodeExpandCacheManager.getInstance().put(this.getGroupid(), isExpand?1:0);
	}
	
	public MyDeviceBean getDevice(){
		return mMyDevice;
	}
}
