/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuItem): one button of a
 * swipe menu, shown as a text on a background. Only the setters the app calls are here.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleColor = Color.WHITE;
	/** In sp; 0 leaves the text view's default size. */
	private int mTitleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	/** Width of the button in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/** Text size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getTitleSize() {
		return mTitleSize;
	}
}
