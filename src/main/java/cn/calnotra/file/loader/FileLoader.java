package cn.calnotra.file.loader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * 文件下载器
 * 
 * Downloads files by address into the folder of the given FileLoaderOptions (see DiscUtil), one
 * download per address at a time; further requests for an address already downloading only add
 * their listeners. Listener callbacks are delivered on the main thread.
 */
public class FileLoader {

	private static final String TAG = "FileLoader";

	private static volatile FileLoader instance;

	private final FileLoaderEngine engine = new FileLoaderEngine();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private FileLoader() {
	}

	public static FileLoader getInstance() {
		if (instance == null) {
			synchronized (FileLoader.class) {
				if (instance == null) {
					instance = new FileLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * 查询文件的下载状态，同步回调listener的一个方法：
	 * 存储不可用、正在下载、等待下载、本地已存在、未下载
	 */
	public void fileLoadStatusCallBack(FileLoaderOptions options, String fileUrl, String fileName,
			FileLoadStatusListener listener) {
		if (listener == null) {
			return;
		}
		options = checkOptions(options);
		if (!isDiscAvailable(options)) {
			listener.onSdCardIsNotExist();
			return;
		}
		// Checked before the disc, because the target file appears only once the download has
		// been copied into place.
		if (engine.isLoading(fileUrl)) {
			if (engine.isRunning(fileUrl)) {
				listener.onFileLoading();
			} else {
				listener.onFileWaitLoading();
			}
			return;
		}
		String filePath = getExistingFilePath(options, fileUrl, fileName);
		if (!TextUtil.isEmpty(filePath)) {
			listener.onAlreadyExists(filePath);
		} else {
			listener.onUnStart();
		}
	}

	/**
	 * 后台下载文件，不需要回调（如批量下载离线文件）
	 */
	public void loadFile(long fileid, String fileUrl, String fileName, long fileSize, FileLoaderOptions options) {
		loadFile(null, fileid, fileUrl, fileName, fileSize, null, null, options);
	}

	/**
	 * 下载文件
	 * @param view 显示进度的视图，回传给进度监听
	 * @param fileSize 文件大小，未知时传-1
	 */
	public void loadFile(View view, String fileUrl, String fileName, long fileSize, FileLoadingListener listener,
			FileLoadingProgressListener progressListener, FileLoaderOptions options) {
		loadFile(view, 0, fileUrl, fileName, fileSize, listener, progressListener, options);
	}

	/**
	 * 下载文件
	 * @param view 显示进度的视图，回传给进度监听
	 * @param fileid 文件在服务器上的id，非0时下载前先确认服务器上文件仍然存在
	 * @param fileSize 文件大小，未知时传-1
	 */
	public void loadFile(View view, long fileid, String fileUrl, String fileName, long fileSize,
			FileLoadingListener listener, FileLoadingProgressListener progressListener, FileLoaderOptions options) {
		if (TextUtil.isEmpty(fileUrl)) {
			if (listener != null) {
				listener.onLoadingFailed(fileUrl, null);
			}
			return;
		}
		options = checkOptions(options);
		// Callers compare the view's tag with the address in every callback, to ignore events
		// meant for a file the view no longer shows.
		if (view != null) {
			view.setTag(fileUrl);
		}
		if (listener != null) {
			listener.onLoadingStarted(fileUrl);
		}
		if (engine.prepareLoadingTaskFor(fileUrl)) {
			SimbaLog.v(TAG, "loadFile:" + fileUrl);
			FileLoadingInfo info = new FileLoadingInfo(fileid, fileUrl, fileName, fileSize, view, listener,
					progressListener, engine.getLockForUri(fileUrl));
			engine.submit(new LoadFileTask(info, engine, handler, options));
		} else {
			// Already queued or running: the running task notifies every listener of the address.
			engine.put(fileUrl, listener);
			engine.put(fileUrl, progressListener);
		}
	}

	/**
	 * 取消下载：等待中的任务不再下载，正在下载的任务停止并回调onLoadingCancelled
	 */
	public void cancelFileDownload(String fileUrl) {
		if (TextUtil.isEmpty(fileUrl)) {
			return;
		}
		engine.cancelLoadingTaskFor(fileUrl);
		ProgressBarCache.getInstance().remove(fileUrl);
	}

	/**
	 * 停止全部下载（注销、切换帐号时）
	 */
	public void stop() {
		engine.stop();
	}

	/**
	 * 用系统中能打开该类型的应用打开已下载的文件
	 */
	public static void openFile(Context context, FileLoaderOptions options, String fileUrl, String fileName) {
		if (context == null) {
			return;
		}
		options = checkOptions(options);
		String filePath = getExistingFilePath(options, fileUrl, fileName);
		if (TextUtil.isEmpty(filePath)) {
			ToastUtils.display(context, "文件不存在，请重新下载");
			return;
		}
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.display(context, "没有可以打开该文件的应用");
		} catch (RuntimeException e) {
			// e.g. a file:// address refused by the system for this target version
			SimbaLog.e(TAG, "openFile:" + e.getMessage());
			ToastUtils.display(context, "无法打开该文件");
		}
	}

	/**
	 * 文件在本地的路径：已下载的文件，或者本身就是本地文件（如自己发送、尚未上传完成的离线文件）
	 * @return 不存在时为null
	 */
	private static String getExistingFilePath(FileLoaderOptions options, String fileUrl, String fileName) {
		if (!TextUtil.isEmpty(fileUrl) && !URLUtil.isNetworkUrl(fileUrl)) {
			File local = new File(fileUrl);
			if (local.isFile()) {
				return local.getPath();
			}
		}
		return DiscUtil.getDiscFilePath(options.filePath, fileUrl, fileName);
	}

	/**
	 * 按扩展名取MIME类型，未知时为 "*\/*"
	 */
	private static String getMimeType(String fileName) {
		String ext = FileUtils.getFileExtensionName(fileName);
		if (!TextUtil.isEmpty(ext)) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ENGLISH));
			if (!TextUtil.isEmpty(type)) {
				return type;
			}
		}
		return "*/*";
	}

	/**
	 * 下载目录能否写入（存储卡不可用时为false）
	 */
	private static boolean isDiscAvailable(FileLoaderOptions options) {
		try {
			File dir = DiscUtil.getDiscDir(options.filePath);
			return dir != null && dir.isDirectory() && dir.canWrite();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Falls back to the notice options, then to a default folder, when none is given.
	 */
	private static FileLoaderOptions checkOptions(FileLoaderOptions options) {
		if (options != null) {
			return options;
		}
		if (SimbaApplication.noticeOptions != null) {
			return SimbaApplication.noticeOptions;
		}
		return new FileLoaderOptions.Build().build();
	}
}
