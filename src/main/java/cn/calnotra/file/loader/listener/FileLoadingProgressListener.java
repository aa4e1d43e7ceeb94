package cn.calnotra.file.loader.listener;

import android.view.View;

/**
 * 文件下载进度监听
 */
public interface FileLoadingProgressListener {

	/**
	 * 下载进度更新，在主线程回调
	 * @param fileUri 下载地址
	 * @param view 发起下载时传入的视图（如进度条），可能为null
	 * @param current 已下载字节数
	 * @param total 文件总字节数，未知时为-1
	 */
	void onProgressUpdate(String fileUri, View view, long current, long total);
}
