/*
 * Sends web-page downloads to the app's own download screen and clears the WebView's folders from
 * the app cache. downloadFile checks the address, derives a file name and hands off to that
 * screen. trimCache walks the top level of the cache directory and passes each matching entry to
 * deleteDir, which removes it depth-first.
 */
package cn.calnotra.webview.lighting;

import android.app.Activity;
import android.content.Context;
import android.webkit.URLUtil;

import cn.calnotra.activitys.DownloadFileActivity;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * 浏览器工具方法
 */
public class Utils {

	private static final String TAG = "lighting.Utils";

	/**
	 * 下载网页中的文件：交给应用自己的下载页（DownloadFileActivity）下载、打开和转发
	 * @param url 下载地址
	 * @param userAgent 网页的UserAgent（下载页使用自己的请求，不需要）
	 * @param contentDisposition 服务器给出的Content-Disposition，用于确定文件名
	 * @param privateBrowsing 无痕浏览（下载的文件同样保存，由用户在下载页删除）
	 */
	public static void downloadFile(final Activity activity, final String url, final String userAgent,
			final String contentDisposition, final boolean privateBrowsing) {
		// A null activity returns without any message, since a toast needs a context to show.
		if (activity == null) {
			return;
		}
		// Only http and https addresses go on; anything else, including an empty string, shows a
		// toast and stops.
		if (TextUtil.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
			ToastUtils.display(activity, "无效的下载地址");
			return;
		}
		// The name comes from the Content-Disposition header when it gives one, otherwise from the
		// URL; the mime type is passed as null.
		String fileName = URLUtil.guessFileName(url, contentDisposition, null);
		SimbaLog.i(TAG, "downloadFile:" + url + " name=" + fileName);
		ActivityUtil.toDownLoadFileActivity(activity, url, fileName, 0, DownloadFileActivity.NOTICEFILE);
	}

	/**
	 * 清除WebView的缓存文件
	 * 
	 * Only the WebView's own folders inside the cache directory are removed; the image cache and
	 * other files kept there stay.
	 */
	public static void trimCache(Context context) {
		if (context == null) {
			return;
		}
		try {
			File dir = context.getCacheDir();
			if (dir == null || !dir.isDirectory()) {
				return;
			}
			File[] children = dir.listFiles();
			if (children == null) {
				return;
			}
			for (File child : children) {
				// Lower-casing with Locale.ENGLISH keeps the prefix test independent of the device
				// language.
				String name = child.getName().toLowerCase(Locale.ENGLISH);
				if (name.startsWith("webview") || name.startsWith("org.chromium")) {
					deleteDir(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children) {
					// Stops at the first child that cannot be removed and returns false, so its
					// parent stays; trimCache ignores the result.
					if (!deleteDir(new File(dir, child))) {
						return false;
					}
				}
			}
		}
		// A plain file skips the loop and is deleted here; a directory is deleted only once it is
		// empty.
		return dir != null && dir.delete();
	}
}
