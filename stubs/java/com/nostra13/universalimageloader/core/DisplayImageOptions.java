/*
 * Stand-in for the modified Universal Image Loader (core.DisplayImageOptions), written from its
 * callers: how ImageLoader shows one image. The images for loading, failure and an empty URI
 * are drawable resources (0: none); cacheInMemory keeps the decoded bitmap in the memory cache;
 * cacheOnDisk keeps a downloaded image in the disk cache; bitmapConfig and imageScaleType steer
 * decoding; the displayer puts the bitmap on the view.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {

	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final Bitmap.Config bitmapConfig;
	final ImageScaleType imageScaleType;
	/** null: the bitmap is set as it is. */
	final BitmapDisplayer displayer;

	private DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		bitmapConfig = builder.bitmapConfig;
		imageScaleType = builder.imageScaleType;
		displayer = builder.displayer;
	}

	/** What displayImage uses when given no options: nothing cached, no placeholder images. */
	static DisplayImageOptions createSimple() {
		return new Builder().build();
	}

	public static class Builder {
		private int imageResOnLoading;
		private int imageResForEmptyUri;
		private int imageResOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		private BitmapDisplayer displayer;

		/** Shown while the image loads. */
		public Builder showImageOnLoading(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		/** Shown when the URI is null or empty. */
		public Builder showImageForEmptyUri(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		/** Shown when the image can't be loaded. */
		public Builder showImageOnFail(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/** The config decoded into (the decoder picks another where it can't give this one). */
		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			if (bitmapConfig == null)
				throw new IllegalArgumentException("bitmapConfig can't be null");
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			if (displayer == null)
				throw new IllegalArgumentException("displayer can't be null");
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
