/*
 * Stand-in for the modified Universal Image Loader (core.listener.PauseOnScrollListener), written
 * from its callers: set on a list (or called from the list's own listener), it pauses the
 * loader's tasks while the list is dragged (pauseOnScroll) or flung (pauseOnFling), and lets them
 * run in the other states, at rest above all.
 */
package com.nostra13.universalimageloader.core.listener;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			imageLoader.resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll)
				imageLoader.pause();
			else
				imageLoader.resume();
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling)
				imageLoader.pause();
			else
				imageLoader.resume();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
