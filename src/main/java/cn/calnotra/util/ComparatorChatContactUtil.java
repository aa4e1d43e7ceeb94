/*
 * Orders chat contacts so that those with a nonzero setTop come before those with zero.
 */
package cn.calnotra.util;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.cache.LastMsgCacheManager;

import java.util.Comparator;
import java.util.List;

public class ComparatorChatContactUtil implements Comparator<ChatContactBean> {
	private static ComparatorChatContactUtil mComparator = null;

	@Override
	public int compare(ChatContactBean group1, ChatContactBean group2) {
		// A null first argument sorts before anything, even another null.
		if (group1 == null) {
			return -1;
		}
		if (group2 == null) {
			return 1;
		}
		if (group1.setTop == 0 && group2.setTop != 0) {
			// group1比group2排在后面
			return 1;
		} else if (group1.setTop != 0 && group2.setTop == 0) {
			// group1比group2排在前面
			return -1;
		} else {
			// Contacts with the same pinned state compare equal after both have their last message
			// loaded through synGetLastMsg, so a stable sort keeps their existing order.
			LastMsgCacheManager manager = LastMsgCacheManager.getInstance();
			manager.synGetLastMsg(group1);
			manager.synGetLastMsg(group2);
		}
		return 0;
	}

	public static void sortChildClassRelation(List<SearchResultBean> infos) {
		if (infos == null) {
			return;
		}
		if (mComparator == null) {
			mComparator = new ComparatorChatContactUtil();
		}

	}

}
