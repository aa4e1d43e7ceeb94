/*
 * Stand-in for the modified Universal Image Loader's loading task, written from the callers of
 * ImageLoader.displayImage. It runs on a pool thread, loads one URI, and hands the result to the
 * main thread. What each scheme loads (scheme names in upper or lower case):
 *   http://, https://  the disk cache's copy if there is one; else a download (HttpURLConnection,
 *                      redirects followed) kept in the disk cache when the options say cacheOnDisk,
 *                      progress told to the progress listener; decoded for the view's size
 *   file://<path>      the picture file (a path written without its leading '/' is tried with it)
 *   content://...      the ContentResolver's stream
 *   drawable://<id>    the drawable resource (drawn into a bitmap if it isn't one)
 *   textdrawable://<payload>  a round text avatar by TextDrawableUtil: the payload is the JSON
 *                      SimbaImageLoader writes, {"name": n} drawing crop(n) or {"name": n,
 *                      "title": t} drawing t, coloured by n; any other payload is a name
 *                      (ActivityUtil writes the bare nickname). A name that crops to nothing
 *                      draws nothing: the load fails
 *   video://<path>     the video's thumbnail (ThumbnailUtils.createVideoThumbnail)
 *   apk://<path>       the apk's icon (PackageManager.getPackageArchiveInfo, its applicationInfo
 *                      pointed at the file, loadIcon)
 *   discussion://<gid> the montage of the discussion's member avatars
 *                      (DiscussionImageHelper.getDiscussionImageByDisc); none fails the load
 *   an absolute path without a scheme is read as a file; anything else fails.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.TextDrawableUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.calnotra.image.DiscussionImageHelper;

/**
 * Loads one URI on a pool thread and passes the bitmap or the failure to the main thread, where it
 * is shown only if the view still waits for this task. Unlike Universal Image Loader's task, which
 * holds a lock per URI while it loads and checks the memory cache again under it, this stub takes
 * no lock. So two views waiting for the same URL that is not yet on disk each download and decode
 * it.
 */
final class LoadAndDisplayImageTask implements Runnable {

	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final int MAX_REDIRECTS = 5;
	private static final int BUFFER_SIZE = 32 * 1024;
	/** Characters Uri.encode leaves as they are in a URL to download. */
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	/** No side of a decoded bitmap is larger (the largest texture most devices draw). */
	private static final int MAX_BITMAP_SIDE = 4096;

	private interface StreamOpener {
		InputStream open() throws IOException;
	}

	private final ImageLoader loader;
	private final ImageLoaderConfiguration config;
	private final String uri;
	private final Scheme scheme;
	/** The gid given to the gid form of displayImage, or null. */
	private final Integer gid;
	private final WeakReference<ImageView> viewRef;
	private final ImageSize targetSize;
	private final String memoryCacheKey;
	private final DisplayImageOptions options;
	private final ImageLoadingListener listener;
	private final ImageLoadingProgressListener progressListener;

	LoadAndDisplayImageTask(ImageLoader loader, ImageLoaderConfiguration config, String uri, Scheme scheme, Integer gid,
			ImageView imageView, ImageSize targetSize, String memoryCacheKey, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		this.loader = loader;
		this.config = config;
		this.uri = uri;
		this.scheme = scheme;
		this.gid = gid;
		this.viewRef = new WeakReference<ImageView>(imageView);
		this.targetSize = targetSize;
		this.memoryCacheKey = memoryCacheKey;
		this.options = options;
		this.listener = listener;
		this.progressListener = progressListener;
	}

	@Override
	public void run() {
		loader.waitIfPaused();
		if (!loader.isCurrent(viewRef.get(), this)) {
			postCancelled();
			return;
		}

		Bitmap bitmap = null;
		FailReason failReason = null;
		try {
			bitmap = load();
			if (bitmap == null)
				failReason = new FailReason(FailType.DECODING_ERROR, null);
		} catch (IOException e) {
			ImageLoader.log("can't load " + uri, e);
			failReason = new FailReason(FailType.IO_ERROR, e);
		} catch (OutOfMemoryError e) {
			ImageLoader.log("out of memory loading " + uri, e);
			failReason = new FailReason(FailType.OUT_OF_MEMORY, e);
		} catch (Throwable t) {
			ImageLoader.log("can't load " + uri, t);
			failReason = new FailReason(FailType.UNKNOWN, t);
		}

		if (bitmap != null && options.cacheInMemory)
			putInMemoryCache(bitmap);

		final Bitmap loaded = bitmap;
		final FailReason failure = failReason;
		ImageLoader.postToMain(new Runnable() {
			@Override
			public void run() {
				ImageView view = viewRef.get();
				if (!loader.finish(view, LoadAndDisplayImageTask.this)) {
					listener.onLoadingCancelled(uri, view);
					return;
				}
				if (loaded != null) {
					ImageLoader.show(loaded, view, options);
					listener.onLoadingComplete(uri, view, loaded);
				} else {
					if (options.imageResOnFail != 0)
						view.setImageResource(options.imageResOnFail);
					listener.onLoadingFailed(uri, view, failure);
				}
			}
		});
	}

	private void postCancelled() {
		ImageLoader.postToMain(new Runnable() {
			@Override
			public void run() {
				listener.onLoadingCancelled(uri, viewRef.get());
			}
		});
	}

	private void putInMemoryCache(Bitmap bitmap) {
		if (config.denyCacheImageMultipleSizesInMemory) {
			for (String key : config.memoryCache.keys()) {
				if (!key.equals(memoryCacheKey) && MemoryCacheUtils.isKeyOf(key, uri))
					config.memoryCache.remove(key);
			}
		}
		config.memoryCache.put(memoryCacheKey, bitmap);
	}

	private Bitmap load() throws IOException {
		Context context = config.context;
		switch (scheme) {
		case HTTP:
		case HTTPS:
			return loadFromNetwork();
		case FILE:
			return decodeFile(fileOf(scheme.crop(uri)));
		// A video's content URI is decoded from its raw stream here. Universal Image Loader's
		// downloader differs: it gives the MediaStore thumbnail for video content and opens
		// contact photos through ContactsContract.
		case CONTENT: {
			final Uri contentUri = Uri.parse("content://" + scheme.crop(uri));
			final Context c = context;
			return decodeSampled(new StreamOpener() {
				@Override
				public InputStream open() throws IOException {
					InputStream in = c.getContentResolver().openInputStream(contentUri);
					if (in == null)
						throw new FileNotFoundException(contentUri.toString());
					return in;
				}
			});
		}
		case DRAWABLE:
			return loadDrawable(parseInt(scheme.crop(uri)));
		case TEXTDRAWABLE:
			return loadTextDrawable(scheme.crop(uri));
		case VIDEO:
			return loadVideoThumbnail(fileOf(scheme.crop(uri)));
		case APK:
			return loadApkIcon(fileOf(scheme.crop(uri)));
		case DISCUSSION:
			return DiscussionImageHelper.getDiscussionImageByDisc(gid != null ? gid : parseInt(scheme.crop(uri)));
		default:
			if (uri.startsWith("/"))
				return decodeFile(fileOf(uri));
			throw new IOException("unsupported URI: " + uri);
		}
	}

	// ---- network

	private Bitmap loadFromNetwork() throws IOException {
		DiskCache diskCache = config.diskCache;
		File file = diskCache.get(uri);
		if (file == null) {
			HttpURLConnection connection = connect();
			try {
				int total = Math.max(connection.getContentLength(), 0);
				InputStream in = connection.getInputStream();
				if (options.cacheOnDisk) {
					if (!diskCache.save(uri, in, total, progressCopier()))
						throw new IOException("download of " + uri + " stopped");
					file = diskCache.get(uri);
					if (file == null)
						throw new IOException("download of " + uri + " not kept");
				} else {
					final byte[] data = readAll(in, total);
					return decodeSampled(new StreamOpener() {
						@Override
						public InputStream open() {
							return new ByteArrayInputStream(data);
						}
					});
				}
			} finally {
				connection.disconnect();
			}
		}
		return decodeFile(file);
	}

	private HttpURLConnection connect() throws IOException {
		URL url = new URL(Uri.encode(uri, ALLOWED_URI_CHARS));
		for (int redirects = 0;; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			int code = connection.getResponseCode();
			if (code / 100 == 3 && redirects < MAX_REDIRECTS) {
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (location == null)
					throw new IOException("redirect without location from " + url);
				url = new URL(url, location);
				continue;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new IOException("HTTP " + code + " from " + url);
			}
			return connection;
		}
	}

	private byte[] readAll(InputStream in, int total) throws IOException {
		DiskCache.CopyListener progress = progressCopier();
		ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : BUFFER_SIZE);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int current = 0;
			int count;
			progress.onBytesCopied(0, total);
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				current += count;
				progress.onBytesCopied(current, total);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Tells the progress listener, on the main thread, each time the percentage changes. */
	private DiskCache.CopyListener progressCopier() {
		return new DiskCache.CopyListener() {
			private int lastPercent = -1;

			@Override
			public boolean onBytesCopied(final int current, final int total) {
				if (progressListener == null || total <= 0)
					return true;
				int percent = (int) (current * 100L / total);
				if (percent == lastPercent)
					return true;
				lastPercent = percent;
				final ImageView view = viewRef.get();
				// A task whose view has moved on still returns true and copies to the end. In
				// Universal Image Loader, the progress callback returns false once the task is no
				// longer actual, which stops the download.
				if (!loader.isCurrent(view, LoadAndDisplayImageTask.this))
					return true;
				ImageLoader.postToMain(new Runnable() {
					@Override
					public void run() {
						progressListener.onProgressUpdate(uri, view, current, total);
					}
				});
				return true;
			}
		};
	}

	// ---- local sources

	private static File fileOf(String path) throws FileNotFoundException {
		File file = new File(path);
		if (!file.exists() && !path.startsWith("/"))
			file = new File("/" + path);
		if (!file.exists())
			throw new FileNotFoundException(path);
		return file;
	}

	private Bitmap decodeFile(final File file) throws IOException {
		return decodeSampled(new StreamOpener() {
			@Override
			public InputStream open() throws IOException {
				return new FileInputStream(file);
			}
		});
	}

	private Bitmap loadDrawable(int resId) {
		Drawable drawable = config.context.getResources().getDrawable(resId, null);
		return drawableToBitmap(drawable);
	}

	private Bitmap loadTextDrawable(String payload) {
		String name;
		String title;
		JSONObject json = null;
		if (payload.startsWith("{")) {
			try {
				json = new JSONObject(payload);
			} catch (JSONException e) {
				json = null;
			}
		}
		if (json != null) {
			name = json.isNull("name") ? null : json.optString("name");
			title = json.has("title") && !json.isNull("title") ? json.optString("title") : TextDrawableUtil.crop(name);
		} else {
			name = payload;
			title = TextDrawableUtil.crop(name);
		}
		return TextDrawableUtil.createBitmap(title, name);
	}

	private Bitmap loadVideoThumbnail(File file) {
		return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	private Bitmap loadApkIcon(File file) {
		PackageManager pm = config.context.getPackageManager();
		String path = file.getPath();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null)
			return null;
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		Drawable icon = appInfo.loadIcon(pm);
		return icon != null ? drawableToBitmap(icon) : null;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null)
				return bitmap;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			width = Math.min(targetSize.getWidth(), MAX_BITMAP_SIDE);
			height = Math.min(targetSize.getHeight(), MAX_BITMAP_SIDE);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// ---- decoding

	/** Decodes the stream (opened twice: bounds, then pixels) subsampled for the target size. */
	private Bitmap decodeSampled(StreamOpener opener) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = opener.open();
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			closeQuietly(in);
		}

		BitmapFactory.Options decoding = new BitmapFactory.Options();
		decoding.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
		decoding.inPreferredConfig = options.bitmapConfig;
		in = new BufferedInputStream(opener.open(), BUFFER_SIZE);
		try {
			return BitmapFactory.decodeStream(in, null, decoding);
		} finally {
			closeQuietly(in);
		}
	}

	private int sampleSize(int srcWidth, int srcHeight) {
		if (srcWidth <= 0 || srcHeight <= 0)
			return 1;
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		boolean powerOf2 = options.imageScaleType != ImageScaleType.IN_SAMPLE_INT;
		int sample = 1;
		if (powerOf2) {
			while (srcWidth / (sample * 2) >= targetWidth && srcHeight / (sample * 2) >= targetHeight)
				sample *= 2;
		} else {
			sample = Math.max(1, Math.min(srcWidth / targetWidth, srcHeight / targetHeight));
		}
		while (srcWidth / sample > MAX_BITMAP_SIDE || srcHeight / sample > MAX_BITMAP_SIDE)
			sample = powerOf2 ? sample * 2 : sample + 1;
		return sample;
	}

	private static int parseInt(String value) throws IOException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IOException("not a number: " + value, e);
		}
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}
}
