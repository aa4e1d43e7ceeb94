/*
 * Stand-in for the modified Universal Image Loader (core.listener.ImageLoadingListener), written
 * from its callers (FromImageMsgView, ToImageMsgView, RoamingMessageAdapter). Every call comes on
 * the main thread, with the URI as it was given to displayImage.
 */
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** loadedImage is null when the URI was empty. */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** The view was given another image (or its task cancelled) before this one was shown. */
	void onLoadingCancelled(String imageUri, View view);
}
