/*
 * Edits a flat node list in place to expand or collapse a tree node. Expanding inserts the node's
 * children right after it, and collapsing removes them; both record the new expand state on the
 * node first. Each method locks the list object itself, so code iterating the same list should
 * hold that lock too. Nodes are matched by identity through indexOf.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.util.ComparatorFriendStatusUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友树（平铺列表）的展开、折叠：展开时把组的子结点插到组结点后面，折叠时移除。
 * 展开状态经FriendNodeBean.setExpand记入FriendNodeExpandCacheManager，列表重建时保持。
 */
public class FriendNodeManager {
	
	/**
	 * 展开结点：子结点（好友按在线状态排序）插在结点之后
	 * 
	 * @param node 分组或我的设备结点
	 * @param nodes 平铺的结点列表
	 * @param pos 结点在列表中的位置（结点已不在该位置时按结点实际所在位置）
	 */
	public static void addChildNode(FriendNodeBean node, List<FriendNodeBean> nodes, int pos) {
		if (node == null || nodes == null) {
			return;
		}
		synchronized (nodes) {
			// Set before the empty check, so a group with no children still counts as expanded.
			node.setExpand(true);
			if (node.childNodes == null || node.childNodes.isEmpty()) {
				return;
			}
			if (node.mType == FriendNodeBean.GROUP_NODE) {
				// This sorts node.childNodes itself, so the stored order changes too, not just the
				// inserted block.
				ComparatorFriendStatusUtil.sortChildClassRelation(node.childNodes);
			}
			int index = pos;
			// pos is trusted only if it is in range and holds this node. For example, with nodes
			// [G1, G2], expanding G2 with pos 0 finds G2 at 1 and inserts its children at 2.
			if (index < 0 || index >= nodes.size() || nodes.get(index) != node) {
				index = indexOf(nodes, node);
			}
			if (index < 0) {
				return;
			}
			// 已在列表中的子结点不重复加入
			List<FriendNodeBean> children = new ArrayList<FriendNodeBean>();
			for (FriendNodeBean child : node.childNodes) {
				if (indexOf(nodes, child) < 0) {
					children.add(child);
				}
			}
			// Children are inserted as one block after the node, in childNodes order.
			nodes.addAll(index + 1, children);
		}
	}
	
	/**
	 * 折叠结点：从列表中移除它的子结点
	 * 
	 * @param node 分组或我的设备结点
	 * @param nodes 平铺的结点列表
	 * @param pos 结点在列表中的位置（子结点按对象移除，与位置无关）
	 */
	public static void setCollNode(FriendNodeBean node, List<FriendNodeBean> nodes, int pos) {
		if (node == null || nodes == null) {
			return;
		}
		synchronized (nodes) {
			// Recorded even when there are no children to remove.
			node.setExpand(false);
			if (node.childNodes == null) {
				return;
			}
			for (FriendNodeBean child : node.childNodes) {
				// Only the first occurrence of each child is removed; a child absent from the list
				// is skipped.
				int index = indexOf(nodes, child);
				if (index >= 0) {
					nodes.remove(index);
				}
			}
		}
	}
	
	/**
	 * 按对象（不是equals）查找位置
	 */
	private static int indexOf(List<FriendNodeBean> nodes, FriendNodeBean node) {
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			if (nodes.get(i) == node) {
				return i;
			}
		}
		return -1;
	}
}
