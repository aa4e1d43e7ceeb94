package cn.calnotra.file.upload;

import cn.calnotra.activity.fileexplorer.H5FileUploadQuene;
import cn.calnotra.activity.fileexplorer.ShareFileUploadQuene;
import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.FileUploadProcressListener;
import cn.calnotra.file.upload.listener.SimpleOfflineFileUploadListener;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件上传入口
 * 
 * Offline files sent in a chat, files uploaded to one's share space and files uploaded for an H5
 * page all go through here: the upload is registered with the engine (the same upload is not
 * queued twice), the caller's listener is told it is prepared, and a FileUploadTask does the
 * transfer. The listener the caller gives is wrapped, so that whatever way an upload ends, it is
 * released from the engine and the same file can be sent again.
 */
public class FileUpload {

	private static final String TAG = "FileUpload";

	private static volatile FileUpload instance;

	private final FileUploaderEngine engine = new FileUploaderEngine();

	/**
	 * Uploads not yet ended, by file path (the key the engine keeps listeners under).
	 */
	private final Map<String, UploadListenerWrapper> activeUploads = new ConcurrentHashMap<String, UploadListenerWrapper>();

	private FileUpload() {
	}

	public static FileUpload getInstance() {
		if (instance == null) {
			synchronized (FileUpload.class) {
				if (instance == null) {
					instance = new FileUpload();
				}
			}
		}
		return instance;
	}

	/*********************** 离线文件（聊天） ************************/

	/**
	 * 发送本地文件（或转发服务器上的文件，路径以http开头时）给聊天对象
	 * @param filePath 本地文件路径或文件下载地址
	 * @param fileName 文件名，为null时取本地文件名
	 */
	public void sendLocalOfflineFileMsg(String filePath, String fileName, ChatContactBean contact,
			FileUploadListener listener) {
		long fileSize = 0;
		if (!TextUtil.isEmpty(filePath) && !filePath.startsWith("http")) {
			File file = new File(filePath);
			if (file.exists()) {
				fileSize = file.length();
			}
		}
		sendOfflineFile(0, filePath, fileName, null, null, fileSize, contact, listener);
	}

	/**
	 * 发送（重发、转发）离线文件；fileUrl不为空时不再上传，直接把服务器上的文件发给聊天对象
	 */
	public void sendOfflineFileMsg(String filePath, String fileName, String fileUrl, String requestid,
			long fileSize, ChatContactBean contact, FileUploadListener listener) {
		sendOfflineFile(0, filePath, fileName, fileUrl, requestid, fileSize, contact, listener);
	}

	/**
	 * 转发多个文件给聊天对象：本地文件上传后发送，服务器上的文件直接发送
	 */
	public void sendLocalFileMsgs(List<UploadFileInfo> uploadFileInfos, ChatContactBean contact) {
		if (uploadFileInfos == null || contact == null) {
			return;
		}
		for (UploadFileInfo info : uploadFileInfos) {
			if (info == null) {
				continue;
			}
			if (info.fileType == UploadFile.LOCAL_FILE && !TextUtil.isEmpty(info.filePath)) {
				sendLocalOfflineFileMsg(info.filePath, info.fileName, contact, new SimpleOfflineFileUploadListener());
			} else {
				sendOfflineFile(info.fileid, info.filePath, info.fileName, info.fileUrl, info.requestid, info.fileSize,
						contact, new SimpleOfflineFileUploadListener());
			}
		}
	}

	private void sendOfflineFile(long fileid, String filePath, String fileName, String fileUrl, String requestid,
			long fileSize, ChatContactBean contact, FileUploadListener listener) {
		UploadListenerWrapper wrapper = new UploadListenerWrapper(listener);
		String key = !TextUtil.isEmpty(filePath) ? filePath : fileUrl;
		OfflineFileData data = new OfflineFileData(fileid, filePath, fileName, fileUrl, requestid, fileSize,
				wrapper, contact, engine.getLockForUri(key == null ? "" : key));
		wrapper.setData(data);
		if (contact == null || TextUtil.isEmpty(data.getFilePath())) {
			SimbaLog.w(TAG, "sendOfflineFile: no file or no contact");
			if (listener != null) {
				listener.onUploadFail(data, -1);
			}
			return;
		}
		start(data, wrapper);
	}

	/*********************** 共享空间 ************************/

	/**
	 * 上传文件到自己的共享空间
	 * @param clanid 群组id
	 * @param foldid 目录id，0为根目录
	 */
	public void uploadShareSpaceFile(String clanid, long foldid, String filePath, FileUploadListener listener) {
		UploadListenerWrapper wrapper = new UploadListenerWrapper(listener);
		ShareSpaceFileData data = new ShareSpaceFileData(clanid, foldid, filePath,
				engine.getLockForUri(filePath == null ? "" : filePath), wrapper);
		wrapper.setData(data);
		if (TextUtil.isEmpty(filePath) || !new File(filePath).exists()) {
			data.uploadStatus = ShareSpaceFileData.FILE_UPLOAD_STATUS_FAIL;
			data.uploadErrorMsg = "文件不存在";
			if (listener != null) {
				listener.onUploadFail(data, -1);
			}
			return;
		}
		start(data, wrapper);
	}

	/**
	 * 取消共享空间文件上传
	 * @return 找到并取消了该上传时为true
	 */
	public boolean cancelUploadShareFileTask(String clanid, long foldid, String filePath) {
		UploadListenerWrapper wrapper = filePath == null ? null : activeUploads.get(filePath);
		boolean result = engine.cancelUploadShareFileTaskFor(clanid, foldid, filePath);
		if (result) {
			ShareSpaceFileData probe = new ShareSpaceFileData(clanid, foldid, filePath);
			ShareFileUploadQuene.getInstance().remove(probe);
			ProgressBarCache.getInstance().remove(filePath);
			if (wrapper != null && probe.equals(wrapper.data)) {
				((ShareSpaceFileData) wrapper.data).uploadStatus = ShareSpaceFileData.FILE_UPLOAD_STATUS_CANCEL;
				wrapper.onCancelUpload(wrapper.data);
			}
		}
		return result;
	}

	/*********************** H5上传 ************************/

	/**
	 * 上传网页要求的文件，上传地址由网页给出；上传列表见H5FileUploadQuene
	 */
	public void uploadFileForH5(String uploadUrl, TFile file, FileUploadListener listener) {
		String filePath = file == null ? null : file.getFilePath();
		UploadListenerWrapper wrapper = new UploadListenerWrapper(listener);
		H5FileData data = new H5FileData(uploadUrl, filePath, engine.getLockForUri(filePath == null ? "" : filePath),
				wrapper);
		data.setBxFile(file);
		wrapper.setData(data);
		if (TextUtil.isEmpty(uploadUrl) || TextUtil.isEmpty(filePath) || !new File(filePath).exists()) {
			data.uploadStatus = H5FileData.FILE_UPLOAD_STATUS_FAIL;
			if (listener != null) {
				listener.onUploadFail(data, -1);
			}
			return;
		}
		start(data, wrapper);
	}

	/**
	 * 取消H5文件上传
	 * @return 找到并取消了该上传时为true
	 */
	public boolean cancelUploadFileForH5Task(String uploadUrl, String filePath) {
		UploadListenerWrapper wrapper = filePath == null ? null : activeUploads.get(filePath);
		boolean result = engine.cancelUploadFileForH5TaskFor(uploadUrl, filePath);
		if (result) {
			H5FileData probe = new H5FileData(uploadUrl, filePath);
			H5FileUploadQuene.getInstance().remove(probe);
			ProgressBarCache.getInstance().remove(filePath);
			if (wrapper != null && probe.equals(wrapper.data)) {
				((H5FileData) wrapper.data).uploadStatus = H5FileData.FILE_UPLOAD_STATUS_CANCEL;
				wrapper.onCancelUpload(wrapper.data);
			}
		}
		return result;
	}

	/*********************** 监听 ************************/

	/**
	 * 设置（替换）某个文件的上传状态监听，null表示不再接收
	 */
	public void setFileUploadListener(String filePath, FileUploadListener listener) {
		if (filePath == null) {
			return;
		}
		UploadListenerWrapper wrapper = activeUploads.get(filePath);
		if (wrapper != null) {
			// The engine keeps the wrapper, so the upload is still released when it ends.
			wrapper.delegate = listener;
			engine.put(filePath, (FileUploadListener) wrapper);
		} else if (listener != null) {
			engine.put(filePath, listener);
		} else {
			engine.removeFileUploadingListener(filePath);
		}
	}

	/**
	 * 设置（替换）某个文件的上传进度监听，null表示不再接收
	 */
	public void setUploadShareFileProcressListener(String filePath, FileUploadProcressListener listener) {
		if (filePath == null) {
			return;
		}
		UploadListenerWrapper wrapper = activeUploads.get(filePath);
		if (wrapper != null && wrapper.data != null) {
			// A task that has not started yet registers the data's listener when it does.
			wrapper.data.mFileUploadProcressListener = listener;
		}
		if (listener != null) {
			engine.put(filePath, listener);
		} else {
			engine.removeProgressListeners(filePath);
		}
	}

	/**
	 * 登记上传并交给上传线程；同一上传正在进行时回调onFileRepeatedUpload
	 */
	private void start(FileUploadData data, UploadListenerWrapper wrapper) {
		if (!engine.prepareUploadTaskFor(data)) {
			SimbaLog.i(TAG, "file is uploading:" + data.getFilePath());
			wrapper.onFileRepeatedUpload();
			return;
		}
		// Progress reaches the caller's listener as transferred(num, size) unless a progress
		// listener of its own is set for the path.
		if (data.mFileUploadProcressListener == null) {
			data.mFileUploadProcressListener = wrapper;
		}
		activeUploads.put(data.getFilePath(), wrapper);
		// Listed before the task starts, since the task takes it off the list when it ends.
		if (data instanceof ShareSpaceFileData) {
			ShareFileUploadQuene.getInstance().add((ShareSpaceFileData) data);
		} else if (data instanceof H5FileData) {
			H5FileUploadQuene.getInstance().add((H5FileData) data);
		}
		wrapper.onPepareFileUpload(data);
		engine.submit(new FileUploadTask(data, engine, null));
	}

	/**
	 * Passes every callback on to the caller's listener (which may be replaced or removed), and
	 * when the upload ends releases it from the engine first.
	 */
	private class UploadListenerWrapper implements FileUploadListener, FileUploadProcressListener {

		volatile FileUploadListener delegate;
		FileUploadData data;

		UploadListenerWrapper(FileUploadListener delegate) {
			this.delegate = delegate;
		}

		void setData(FileUploadData data) {
			this.data = data;
		}

		private void release() {
			if (data == null) {
				return;
			}
			engine.cancelUploadingTaskFor(data);
			String path = data.getFilePath();
			if (path != null) {
				activeUploads.remove(path);
				// Another upload of the same path may have registered its own listener since.
				if (engine.getListeners(path) == this) {
					engine.removeFileUploadingListener(path);
				}
			}
		}

		@Override
		public void onPepareFileUpload(FileUploadData fileUploadData) {
			FileUploadListener l = delegate;
			if (l != null) {
				l.onPepareFileUpload(fileUploadData);
			}
		}

		@Override
		public void onFileRepeatedUpload() {
			FileUploadListener l = delegate;
			if (l != null) {
				l.onFileRepeatedUpload();
			}
		}

		@Override
		public void transferred(long num, long fileSize) {
			FileUploadListener l = delegate;
			if (l != null) {
				l.transferred(num, fileSize);
			}
		}

		@Override
		public void onProgressUpdate(String filePath, long current, long total) {
			transferred(current, total);
		}

		@Override
		public void onUploadSuccee(FileUploadData fileUploadData) {
			release();
			FileUploadListener l = delegate;
			if (l != null) {
				l.onUploadSuccee(fileUploadData);
			}
		}

		@Override
		public void onUploadFail(FileUploadData fileUploadData, int code) {
			release();
			FileUploadListener l = delegate;
			if (l != null) {
				l.onUploadFail(fileUploadData, code);
			}
		}

		@Override
		public void onCancelUpload(FileUploadData fileUploadData) {
			release();
			FileUploadListener l = delegate;
			if (l != null) {
				l.onCancelUpload(fileUploadData);
			}
		}
	}
}
