/*
 * Caches child-view lookups for each row view in a SparseArray stored as the row's tag, keyed by
 * view id.
 */
package cn.calnotra.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子视图缓存：找到的子视图存在行视图的 tag 中，复用行时不再 findViewById。
 * 行视图的 tag 已被别的对象占用时直接 findViewById。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		SparseArray<View> viewHolder;
		if (tag instanceof SparseArray) {
			viewHolder = (SparseArray<View>) tag;
		} else if (tag == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		} else {
			return (T) view.findViewById(id);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			// A child that is not found is stored as null, so it is looked up again on the next
			// call.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
