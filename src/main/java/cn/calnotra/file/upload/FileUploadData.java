package cn.calnotra.file.upload;

import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.FileUploadProcressListener;

import com.loopj.android.http.RequestHandle;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件上传信息基类
 * 
 * fileType tells FileUploadTask how to upload: 1 own share space, 2 offline file in a chat, 3 H5
 * page upload. Subclasses define equals so the engine can tell whether the same upload is
 * already queued.
 */
public abstract class FileUploadData {

	/**
	 * Keeps two tasks for the same upload from running at once. Null for instances built only to
	 * look an upload up (they are never run).
	 */
	public final ReentrantLock loadFromUriLock;

	/** 本地文件路径 */
	public String mFilePath;

	/** 上传类型：1 共享空间，2 离线文件，3 H5上传 */
	public int fileType;

	/** 上传状态监听 */
	public FileUploadListener mFileUploadListener;

	/** 上传进度监听 */
	public FileUploadProcressListener mFileUploadProcressListener;

	/** H5上传的目标地址 */
	public String fileuploadUrl;

	/** 上传完成后文件的下载地址 */
	public String filedownloadUrl;

	/** 上传失败时服务器返回的说明 */
	public String uploadErrorMsg;

	/** 异步请求（共享空间、H5上传），用于取消 */
	public RequestHandle requestHandle;

	protected FileUploadData(ReentrantLock loadFromUriLock) {
		this.loadFromUriLock = loadFromUriLock;
	}

	/**
	 * 文件路径，同时作为监听的键
	 */
	public String getFilePath() {
		return mFilePath;
	}

	/**
	 * 中止上传请求
	 */
	public void cancelFileUpload() {
		if (requestHandle != null && !requestHandle.isFinished()) {
			requestHandle.cancel(true);
		}
	}
}
