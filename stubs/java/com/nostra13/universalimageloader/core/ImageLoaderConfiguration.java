/*
 * Stand-in for the modified Universal Image Loader (core.ImageLoaderConfiguration), written from
 * its callers (SimbaApplication.initImageLoader): thread pool size and priority, task order, the
 * memory cache (or its size), the disk cache's file names and file count, and the largest size
 * an image is decoded at when its view's size isn't known.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public final class ImageLoaderConfiguration {

	/** Directory of the disk cache, under the app's cache directory. */
	private static final String DISK_CACHE_DIR = "uil-images";

	final Context context;
	final int threadPoolSize;
	final int threadPriority;
	final QueueProcessingType tasksProcessingType;
	final boolean denyCacheImageMultipleSizesInMemory;
	final LRULimitedMemoryCache memoryCache;
	final DiskCache diskCache;
	final int maxImageWidthForMemoryCache;
	final int maxImageHeightForMemoryCache;

	private ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
		tasksProcessingType = builder.tasksProcessingType;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;

		if (builder.memoryCache != null) {
			memoryCache = builder.memoryCache;
		} else {
			int size = builder.memoryCacheSize;
			if (size <= 0)
				size = (int) (Runtime.getRuntime().maxMemory() / 8);
			memoryCache = new LRULimitedMemoryCache(size);
		}

		Md5FileNameGenerator names = builder.fileNameGenerator != null ? builder.fileNameGenerator : new Md5FileNameGenerator();
		diskCache = new DiskCache(new File(context.getCacheDir(), DISK_CACHE_DIR), names, builder.diskCacheFileCount);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache > 0 ? builder.maxImageWidthForMemoryCache : metrics.widthPixels;
		maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache > 0 ? builder.maxImageHeightForMemoryCache : metrics.heightPixels;
	}

	public static class Builder {
		private final Context context;
		private int threadPoolSize = 3;
		private int threadPriority = Thread.NORM_PRIORITY - 2;
		private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
		private boolean denyCacheImageMultipleSizesInMemory;
		private LRULimitedMemoryCache memoryCache;
		private int memoryCacheSize;
		private Md5FileNameGenerator fileNameGenerator;
		private int diskCacheFileCount;
		private int maxImageWidthForMemoryCache;
		private int maxImageHeightForMemoryCache;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** Threads loading images (each of the network and the local pools). */
		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		/** Priority of the loading threads, Thread.MIN_PRIORITY to Thread.MAX_PRIORITY. */
		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			this.tasksProcessingType = tasksProcessingType;
			return this;
		}

		/** Keeps one size of each image in memory: caching a size drops the others. */
		public Builder denyCacheImageMultipleSizesInMemory() {
			this.denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		/** The memory cache; it wins over memoryCacheSize. */
		public Builder memoryCache(LRULimitedMemoryCache memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		/** Bytes of the memory cache made when none is given with memoryCache. */
		public Builder memoryCacheSize(int memoryCacheSize) {
			this.memoryCacheSize = memoryCacheSize;
			return this;
		}

		public Builder diskCacheFileNameGenerator(Md5FileNameGenerator fileNameGenerator) {
			this.fileNameGenerator = fileNameGenerator;
			return this;
		}

		/** The most files in the disk cache; the least recently written go first. */
		public Builder diskCacheFileCount(int fileCount) {
			this.diskCacheFileCount = fileCount;
			return this;
		}

		/** The size images are decoded for when their view's size isn't known. */
		public Builder memoryCacheExtraOptions(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
			this.maxImageWidthForMemoryCache = maxImageWidthForMemoryCache;
			this.maxImageHeightForMemoryCache = maxImageHeightForMemoryCache;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
