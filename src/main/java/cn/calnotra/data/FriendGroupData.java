/*
 * Builds two views of the friend list from the friend group and friend relation tables. fgs is a
 * list of groups, each carrying its relations. friendNodes is a flat list for an expandable list:
 * each group node is followed by its children only while FriendNodeExpandCacheManager marks it
 * expanded, and a device node of mType 2 holding the user's online devices sits at index 0. The
 * synchronized rebuild and refresh methods share the instance lock, so they do not interleave with
 * one another.
 */
package cn.calnotra.data;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.ComparatorFriendStatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendGroupData {
	private static FriendGroupData instance = new FriendGroupData();
	private List<FriendGroupBean> fgs; // adapter的数据源
	private List<FriendNodeBean> friendNodes;

	public static FriendGroupData getInstance() {
		if (instance == null) {
			instance = new FriendGroupData();
		}
		return instance;
	}

	private FriendGroupData() {
	}

	/**
	 * 获取转化的FriendGroup和FriendRelation的对象
	 * 
	 * @return
	 */
	public List<FriendGroupBean> getFriendGroups() {
		// Reloads from the database on every call, replacing fgs.
		initFriendDataByDB();
		return fgs;
	}

	/**
	 * 通过fgid获取固定的分组名称
	 * 
	 * @param fgid
	 * @return
	 */
	public String getFriendGroupNameByFgid(int fgid) {
		String groupname = "";
		// Unlike getFriendGroups, this loads only when fgs is null. It returns the empty string
		// when no group has this fgid.
		if (fgs == null) {
			initFriendDataByDB();
		}
		if (fgs != null) {
			for (FriendGroupBean friendGroupBean : fgs) {
				if (friendGroupBean.fgId == fgid) {
					groupname = friendGroupBean.groupName;
					break;
				}
			}

		}
		return groupname;

	}

	public FriendGroupBean getFriendGroupByFgid(int fgid) {
		// Reloads on each call and returns null when no group matches.
		initFriendDataByDB();
		if (fgs != null) {
			for (FriendGroupBean friendGroupBean : fgs) {
				if (friendGroupBean.fgId == fgid) {
					return friendGroupBean;
				}
			}
		}
		return null;
	}

	public void clear() {
		if (fgs != null)
			fgs.clear();
		if (friendNodes != null)
			friendNodes.clear();
		fgs = null;
		friendNodes = null;
	}

	/**
	 * 刷新我的设备
	 */
	public synchronized void refreshMyDrvice() {
		if (friendNodes == null) {
			initFriendNodesByDB();
		} else {
			// Removes the device node and any of its children that were inserted while it was
			// expanded, then rebuilds it. If index 0 holds something other than mType 2, nothing
			// changes.
			FriendNodeBean routeGroupNode = friendNodes.get(0);
			if (routeGroupNode != null && routeGroupNode.mType == 2) {
				friendNodes.remove(routeGroupNode);
				if (routeGroupNode.childNodes != null) {
					for (FriendNodeBean childrenNode : routeGroupNode.childNodes) {
						// 清空数据
						friendNodes.remove(childrenNode);
					}
				}
				addMyDrviceNode();
			}
		}

	}

	private void addMyDrviceNode() {
		if (friendNodes == null) {
			friendNodes = new ArrayList<FriendNodeBean>();
		}
		FriendNodeBean node = new FriendNodeBean();
		node.mType = 2;
		int count = 0;
		Collection<AotImUserStatusInfo> myDeviceStatusList = ImStatusCacheManager.getInstance().getMyDeviceStatus();
		if (myDeviceStatusList != null) {
			for (AotImUserStatusInfo aotImUserStatusInfo : myDeviceStatusList) {
				// 判断不是离线
				if (aotImUserStatusInfo.Status != 4) {
					// Only devices whose Status is not 4 count: three devices with one at status 4
					// give mChildCount 2.
					count++;
					// 修改我的设备
					MyDeviceBean myDeviceBean = new MyDeviceBean(aotImUserStatusInfo.Guid, aotImUserStatusInfo.LoginType,
							aotImUserStatusInfo.Status, aotImUserStatusInfo.StrData);
					FriendNodeBean childNode = new FriendNodeBean(myDeviceBean);
					node.addChildFriendNode(childNode);
				}
			}
		}
		node.mChildCount = count;
		friendNodes.add(0, node);
		// Children of an expanded device node go at index 1 onward, directly under their parent.
		if (FriendNodeExpandCacheManager.getInstance().get(node.getGroupid())) {// 列表中展开的
			node.setExpand(true);
			friendNodes.addAll(1, node.childNodes);
		}
	}

	/**
	 * friendGroups数据源
	 */
	public synchronized void initFriendDataByDB() {
		fgs = DaoFactory.getInstance().getFriendGroupDao().search();

		if (fgs != null && fgs.size() > 0) {
			int size = fgs.size();
			for (int i = 0; i < size; i++) {
				FriendGroupBean friendGroupBean = fgs.get(i);
				List<FriendRelationBean> frbs = DaoFactory.getInstance().getFriendRelationDao().search(friendGroupBean.fgId);
				friendGroupBean.friendRelations = frbs;
			}
		}
	}

	/**
	 * 新的数据源 adapter的 数据源
	 * 
	 * @return
	 */
	public List<FriendNodeBean> getFriendNodes() {
		initFriendNodesByDB();
		return friendNodes;
	}

	/**
	 * 通过数据库获取所有好友的数据
	 * 
	 * @return
	 * 
	 */
	public List<FriendRelationBean> getAllFriends() {
		return DaoFactory.getInstance().getFriendRelationDao().searchAll();
	}

	/**
	 * 初始化数据源2 为expandablelistview适配adapter
	 */
	public synchronized void initFriendNodesByDB() {
		if (friendNodes != null) {
			// Reuses the same list object, so holders of a list returned earlier see the rebuilt
			// content.
			friendNodes.clear();
		} else {
			friendNodes = new ArrayList<FriendNodeBean>();
		}
		List<FriendGroupBean> friendGroupBeans = DaoFactory.getInstance().getFriendGroupDao().search();
		if (friendGroupBeans != null && friendGroupBeans.size() > 0) {
			for (FriendGroupBean friendGroupBean : friendGroupBeans) {
				FriendNodeBean faNode = new FriendNodeBean(friendGroupBean);
				List<FriendRelationBean> frbs = DaoFactory.getInstance().getFriendRelationDao().search(friendGroupBean.fgId);
				if (frbs != null) {
					// mChildCount is set from the relation count even when the group is collapsed
					// and its children are not in the flat list.
					faNode.mChildCount = frbs.size();
					for (FriendRelationBean frb : frbs) {
						FriendNodeBean childNode = new FriendNodeBean(frb);
						faNode.childNodes.add(childNode);
					}
				}
				friendNodes.add(faNode);
				if (FriendNodeExpandCacheManager.getInstance().get(faNode.getGroupid())) {// 列表中展开的
					faNode.setExpand(true);
					// Children are sorted by status only when their group is expanded and they are
					// added to the flat list.
					ComparatorFriendStatusUtil.sortChildClassRelation(faNode.childNodes);
					friendNodes.addAll(faNode.childNodes);
				}
			}
		}
		// Added last so the device node ends at index 0, ahead of all groups.
		addMyDrviceNode();
	}
}
