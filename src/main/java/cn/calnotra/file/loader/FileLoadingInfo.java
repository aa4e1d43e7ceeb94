package cn.calnotra.file.loader;

import android.view.View;

import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一次文件下载请求的信息，交给LoadFileTask执行
 */
public class FileLoadingInfo {

	/** 文件在服务器上的id，0表示没有（不检查文件是否已被删除） */
	final long mFileid;
	final String mFileUrl;
	final String mFileName;
	/** 文件大小，未知时为-1 */
	final long mFileSize;

	/**
	 * Held weakly so a pending download does not keep the row it was started from alive. Never
	 * null itself; get() may return null.
	 */
	final WeakReference<View> mReferenceView;

	final FileLoadingListener mFileLoadingListener;
	final FileLoadingProgressListener mFileLoadingProgressListener;

	/**
	 * The engine's lock for mFileUrl, so two tasks for one address never download at once.
	 */
	final ReentrantLock loadFromUriLock;

	public FileLoadingInfo(long fileid, String fileUrl, String fileName, long fileSize, View view,
			FileLoadingListener listener, FileLoadingProgressListener progressListener,
			ReentrantLock loadFromUriLock) {
		this.mFileid = fileid;
		this.mFileUrl = fileUrl;
		this.mFileName = fileName;
		this.mFileSize = fileSize;
		this.mReferenceView = new WeakReference<View>(view);
		this.mFileLoadingListener = listener;
		this.mFileLoadingProgressListener = progressListener;
		this.loadFromUriLock = loadFromUriLock;
	}
}
