/*
 * Stand-in for the modified Universal Image Loader (core.listener.ImageLoadingProgressListener),
 * written from its callers: told, on the main thread, of the bytes downloaded so far.
 */
package com.nostra13.universalimageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {

	/** total is 0 when the length isn't known (the callers skip that case). */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
