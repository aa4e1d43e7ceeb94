/*
 * Sorts local search results in place, first by numeric type value, lower first. Within users,
 * online ones precede offline ones. Any remaining tie is broken by a case-insensitive comparison
 * of the names' pinyin. Online status is read from ImStatusCacheManager at compare time, and a
 * missing status counts as offline.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: ComparatorSearchResultUtil
 * @Description: 本地搜索结果排序：联系人、群、部门依次排列；联系人中在线的在前，同类按名称拼音排序
 */
public class ComparatorSearchResultUtil implements Comparator<SearchResultBean> {

	private static ComparatorSearchResultUtil mComparator = null;

	@Override
	public int compare(SearchResultBean r1, SearchResultBean r2) {
		if (r1 == null) {
			return -1;
		}
		if (r2 == null) {
			return 1;
		}
		if (r1.type != r2.type) {
			return r1.type - r2.type;
		}
		// Only user results check online status; groups and departments go straight to the pinyin
		// comparison.
		if (r1.type == SearchResultBean.USERTYPE) {
			boolean isOnLine1 = isOnLine(r1.getUserid());
			boolean isOnLine2 = isOnLine(r2.getUserid());
			if (isOnLine1 && !isOnLine2) {
				return -1;
			} else if (!isOnLine1 && isOnLine2) {
				return 1;
			}
		}
		return PinYinHelper.getPinYin(r1.getName()).compareToIgnoreCase(PinYinHelper.getPinYin(r2.getName()));
	}

	private static boolean isOnLine(int userid) {
		AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(userid);
		return status != null && status.isOnLine();
	}

	public static void sortChildClassRelation(List<SearchResultBean> list) {
		if (list == null) {
			return;
		}
		if (mComparator == null) {
			mComparator = new ComparatorSearchResultUtil();
		}
		Collections.sort(list, mComparator);
	}
}
