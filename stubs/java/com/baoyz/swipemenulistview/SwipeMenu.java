/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenu): the menu items shown
 * behind one row of a SwipeMenuListView, in the order added. Made by the list for each row view,
 * for the row's item view type, and filled by the SwipeMenuCreator.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final Context mContext;
	private final int mViewType;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context, int viewType) {
		mContext = context;
		mViewType = viewType;
	}

	public Context getContext() {
		return mContext;
	}

	/** The adapter's item view type of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
