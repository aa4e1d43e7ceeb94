/*
 * Stand-in for the modified Universal Image Loader (core.ImageLoader), written from its callers.
 *
 * displayImage shows an image in an ImageView: an image already in the memory cache is shown at
 * once; otherwise the "loading" image is set and the image is loaded on a pool thread (network
 * downloads on one pool, everything else, disk cache included, on another), decoded for the
 * view's size, kept in the memory cache if the options say so, and set on the view on the main
 * thread, through the options' displayer. If the view was given another image in the meantime,
 * the result is not shown and the listener hears onLoadingCancelled. What each URI scheme loads
 * is described in LoadAndDisplayImageTask. The gid form shows a discussion's image
 * (SimbaImageLoader.displayDiscussionImage): it is kept under "discussion://<gid>" at 48dp x 48dp,
 * the key DiscussionImageHelper reads and clears.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ImageLoader {

	static final String TAG = "ImageLoader";

	/** Side, in dp, of a discussion image: the size DiscussionImageHelper builds and looks up. */
	private static final int DISCUSSION_IMAGE_DP = 48;

	private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private static volatile ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null)
					instance = new ImageLoader();
			}
		}
		return instance;
	}

	private volatile ImageLoaderConfiguration configuration;
	private Executor networkExecutor;
	private Executor localExecutor;
	/** The task each view waits for; a view showing a cached image (or none) has no entry. */
	private final Map<ImageView, LoadAndDisplayImageTask> viewTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, LoadAndDisplayImageTask>());
	private final Object pauseLock = new Object();
	private boolean paused;

	protected ImageLoader() {
	}

	/**
	 * Sets the configuration. A later call with another configuration (a new Application in the
	 * same process, as under tests) replaces it: new caches and pools; tasks already queued
	 * finish on the old pools.
	 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null)
			throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
		if (this.configuration == configuration)
			return;
		Executor oldNetwork = networkExecutor;
		Executor oldLocal = localExecutor;
		networkExecutor = DefaultConfigurationFactory.createExecutor(configuration.threadPoolSize, configuration.threadPriority, configuration.tasksProcessingType);
		localExecutor = DefaultConfigurationFactory.createExecutor(configuration.threadPoolSize, configuration.threadPriority, configuration.tasksProcessingType);
		viewTasks.clear();
		resume();
		this.configuration = configuration;
		if (oldNetwork instanceof ExecutorService)
			((ExecutorService) oldNetwork).shutdown();
		if (oldLocal instanceof ExecutorService)
			((ExecutorService) oldLocal).shutdown();
	}

	public void displayImage(String uri, ImageView imageView) {
		display(uri, null, imageView, null, null, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		display(uri, null, imageView, options, null, null);
	}

	/** listener and progressListener may be null. Progress is told for downloads only. */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		display(uri, null, imageView, options, listener, progressListener);
	}

	/**
	 * Shows the image of discussion gid ("DISCUSSION://" + gid): the montage of its members'
	 * avatars (DiscussionImageHelper.getDiscussionImageByDisc), or the options' failure image
	 * when there is none (the group isn't known or has fewer than two members).
	 */
	public void displayImage(String uri, int gid, ImageView imageView, DisplayImageOptions options) {
		display(uri, gid, imageView, options, null, null);
	}

	private void display(final String uri, final Integer gid, final ImageView imageView, final DisplayImageOptions givenOptions,
			final ImageLoadingListener givenListener, final ImageLoadingProgressListener progressListener) {
		final ImageLoaderConfiguration config = checkConfiguration();
		if (imageView == null)
			throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
		if (Looper.myLooper() != Looper.getMainLooper()) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					display(uri, gid, imageView, givenOptions, givenListener, progressListener);
				}
			});
			return;
		}
		DisplayImageOptions options = givenOptions != null ? givenOptions : DisplayImageOptions.createSimple();
		ImageLoadingListener listener = givenListener != null ? givenListener : NO_LISTENER;

		if (TextUtils.isEmpty(uri)) {
			viewTasks.remove(imageView);
			listener.onLoadingStarted(uri, imageView);
			if (options.imageResForEmptyUri != 0)
				imageView.setImageResource(options.imageResForEmptyUri);
			else
				imageView.setImageDrawable(null);
			listener.onLoadingComplete(uri, imageView, null);
			return;
		}

		Scheme scheme = Scheme.ofUri(uri);
		ImageSize targetSize = scheme == Scheme.DISCUSSION ? discussionImageSize(config) : targetSizeOf(imageView, config);
		String memoryCacheKey = MemoryCacheUtils.generateKey(uri, targetSize);

		listener.onLoadingStarted(uri, imageView);
		Bitmap cached = config.memoryCache.get(memoryCacheKey);
		if (cached != null && cached.isRecycled()) {
			config.memoryCache.remove(memoryCacheKey);
			cached = null;
		}
		if (cached != null) {
			viewTasks.remove(imageView);
			show(cached, imageView, options);
			listener.onLoadingComplete(uri, imageView, cached);
			return;
		}

		if (options.imageResOnLoading != 0)
			imageView.setImageResource(options.imageResOnLoading);

		LoadAndDisplayImageTask task = new LoadAndDisplayImageTask(this, config, uri, scheme, gid, imageView, targetSize, memoryCacheKey,
				options, listener, progressListener);
		viewTasks.put(imageView, task);
		boolean download = (scheme == Scheme.HTTP || scheme == Scheme.HTTPS) && config.diskCache.get(uri) == null;
		Executor executor;
		synchronized (this) {
			executor = download ? networkExecutor : localExecutor;
		}
		executor.execute(task);
	}

	/** The memory cache. */
	public LRULimitedMemoryCache getMemoryCache() {
		return checkConfiguration().memoryCache;
	}

	/** The disk cache. */
	public DiskCache getDiskCache() {
		return checkConfiguration().diskCache;
	}

	public void clearMemoryCache() {
		checkConfiguration().memoryCache.clear();
	}

	public void clearDiscCache() {
		checkConfiguration().diskCache.clear();
	}

	/** The view's pending load, if any, won't be shown (its listener hears onLoadingCancelled). */
	public void cancelDisplayTask(ImageView imageView) {
		if (imageView != null)
			viewTasks.remove(imageView);
	}

	/** Tasks not yet started wait until resume. */
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	// ---- for LoadAndDisplayImageTask

	void waitIfPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** True while the view still waits for this task. */
	boolean isCurrent(ImageView imageView, LoadAndDisplayImageTask task) {
		return imageView != null && viewTasks.get(imageView) == task;
	}

	/** Ends the view's wait for this task; false if it waits for another one (or none). */
	boolean finish(ImageView imageView, LoadAndDisplayImageTask task) {
		synchronized (viewTasks) {
			if (imageView == null || viewTasks.get(imageView) != task)
				return false;
			viewTasks.remove(imageView);
			return true;
		}
	}

	static void postToMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void show(Bitmap bitmap, ImageView imageView, DisplayImageOptions options) {
		if (options.displayer != null)
			options.displayer.display(bitmap, imageView);
		else
			imageView.setImageBitmap(bitmap);
	}

	private ImageLoaderConfiguration checkConfiguration() {
		ImageLoaderConfiguration config = configuration;
		if (config == null)
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		return config;
	}

	private static ImageSize discussionImageSize(ImageLoaderConfiguration config) {
		int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DISCUSSION_IMAGE_DP,
				config.context.getResources().getDisplayMetrics());
		return new ImageSize(side, side);
	}

	/** The view's size where known, else the configuration's largest size. */
	private static ImageSize targetSizeOf(ImageView imageView, ImageLoaderConfiguration config) {
		int width = viewDimension(imageView, true);
		int height = viewDimension(imageView, false);
		if (width <= 0)
			width = config.maxImageWidthForMemoryCache;
		if (height <= 0)
			height = config.maxImageHeightForMemoryCache;
		return new ImageSize(Math.max(1, width), Math.max(1, height));
	}

	private static int viewDimension(ImageView view, boolean width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int size = 0;
		if (params == null || (width ? params.width : params.height) != ViewGroup.LayoutParams.WRAP_CONTENT)
			size = width ? view.getWidth() : view.getHeight();
		if (size <= 0 && params != null)
			size = width ? params.width : params.height;
		if (size <= 0) {
			int max = width ? view.getMaxWidth() : view.getMaxHeight();
			if (max > 0 && max < Integer.MAX_VALUE)
				size = max;
		}
		return Math.max(size, 0);
	}

	static void log(String message, Throwable t) {
		Log.w(TAG, message, t);
	}
}
