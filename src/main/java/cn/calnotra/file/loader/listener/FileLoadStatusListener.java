package cn.calnotra.file.loader.listener;

/**
 * 文件下载状态查询结果（FileLoader.fileLoadStatusCallBack）
 * 
 * Exactly one method is called, synchronously on the caller's thread.
 */
public interface FileLoadStatusListener {

	/**
	 * 未下载
	 */
	void onUnStart();

	/**
	 * 本地已存在
	 * @param filePath 本地文件路径
	 */
	void onAlreadyExists(String filePath);

	/**
	 * 已加入下载队列，等待下载
	 */
	void onFileWaitLoading();

	/**
	 * 正在下载
	 */
	void onFileLoading();

	/**
	 * 存储卡不可用，无法下载
	 */
	void onSdCardIsNotExist();
}
