/*
 * Orders friend nodes so online users come first, each group by ascending user id. Online status
 * is read from ImStatusCacheManager at compare time, so the order reflects that cache when the
 * sort runs. sortChildClassRelation sorts in place with one lazily created, shared comparator.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: ComparatorFriendStatusUtil
 * @Description: 好友节点排序，规则同 ComparatorStatusUtil：在线的在前，同状态按 userid 从小到大
 */
public class ComparatorFriendStatusUtil implements Comparator<FriendNodeBean> {

	private static ComparatorFriendStatusUtil mComparator = null;

	@Override
	public int compare(FriendNodeBean node1, FriendNodeBean node2) {
		if (node1 == null) {
			return -1;
		}
		if (node2 == null) {
			return 1;
		}
		boolean isOnLine1 = isOnLine(node1.getUserId());
		boolean isOnLine2 = isOnLine(node2.getUserId());
		if (isOnLine1 && !isOnLine2) {
			return -1;
		} else if (!isOnLine1 && isOnLine2) {
			return 1;
		} else {
			// Same status falls back to id order, e.g. ids 5 and 12 give a negative result and 5
			// comes first.
			return node1.getUserId() - node2.getUserId();
		}
	}

	private static boolean isOnLine(int userid) {
		AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(userid);
		// A user with no cached status counts as offline.
		return status != null && status.isOnLine();
	}

	public static void sortChildClassRelation(List<FriendNodeBean> nodes) {
		if (nodes == null) {
			return;
		}
		if (mComparator == null) {
			mComparator = new ComparatorFriendStatusUtil();
		}
		Collections.sort(nodes, mComparator);
	}
}
