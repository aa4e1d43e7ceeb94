/*
 * Stand-in for the modified Universal Image Loader (core.display.BitmapDisplayer), written from
 * its callers: what DisplayImageOptions.Builder.displayer takes. ImageLoader hands it each loaded
 * bitmap, on the main thread, to put on the view; without one the bitmap is set as it is.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

	/** Puts the loaded bitmap on the view. Called on the main thread. */
	void display(Bitmap bitmap, ImageView imageView);
}
