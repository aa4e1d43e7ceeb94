/*
 * Sorts friend relations with online users first and, within each group, by ascending userid,
 * reading online state from ImStatusCacheManager. sortChildClassRelation sorts the given list in
 * place with one lazily created shared comparator.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: ComparatorStatusUtil
 * @Description: 好友关系排序
 */
public class ComparatorStatusUtil implements Comparator<FriendRelationBean> {
	private static ComparatorStatusUtil mComparator = null;
	/**
	 * Scratch values for one compare call; compare resets them each time, so nothing carries over
	 * between calls.
	 */
	boolean isOnLine1   = false;
	boolean isOnLine2   = false;
	AotImUserStatusInfo status1;
	AotImUserStatusInfo status2;

	@Override
	public int compare(FriendRelationBean friendRelation1,
			FriendRelationBean friendRelation2) {
		if (friendRelation1 == null) {
			return -1;
		}
		if (friendRelation2 == null) {
			return 1;
		}
		isOnLine1 = false;   //好友1的在线状态
		isOnLine2 = false;   //好友2的在线状态
		status1 = ImStatusCacheManager.getInstance().getStatus(friendRelation1.userid);
		status2 = ImStatusCacheManager.getInstance().getStatus(friendRelation2.userid);
		// A user with no cached status counts as offline.
		if (status1 != null) {
			isOnLine1 = status1.isOnLine();
		}

		if (status2 != null) {
			isOnLine2 = status2.isOnLine();
		}

		if (isOnLine1 && !isOnLine2) {  //如果好友1在线,好友2不在线，则friendRelation1排在friendRelation2前面
			return -1;
		} else if (!isOnLine1 && isOnLine2) {
			return 1;
		} else {
			// Equal online state falls back to userid order; ids 7 and 3 give 4, placing 3 first.
			return friendRelation1.userid - friendRelation2.userid;
		}
	}

	public static void sortChildClassRelation(List<FriendRelationBean> infos) {
		if (infos == null) {
			return;
		}
		if (mComparator == null) {
			mComparator = new ComparatorStatusUtil();
		}
		Collections.sort(infos, mComparator);
	}

	public ComparatorStatusUtil() {
	}

}
