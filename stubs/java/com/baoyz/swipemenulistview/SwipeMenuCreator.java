/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuCreator): fills the menu of
 * a row. SwipeMenuListView calls it once for each row view it makes, with an empty menu carrying
 * the row's item view type.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
