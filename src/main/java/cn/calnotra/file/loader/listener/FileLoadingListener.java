package cn.calnotra.file.loader.listener;

/**
 * 文件下载状态监听
 * 
 * Callbacks arrive on the main thread. fileUri is the download address, so a view that is reused
 * for another file can drop events whose address it no longer shows.
 */
public interface FileLoadingListener {

	/**
	 * 开始下载（调用FileLoader.loadFile时立即回调）
	 */
	void onLoadingStarted(String fileUri);

	/**
	 * 下载失败
	 * @param failReason 服务器给出的失败原因，可能为null
	 */
	void onLoadingFailed(String fileUri, String failReason);

	/**
	 * 下载完成
	 * @param filePath 本地文件路径
	 */
	void onLoadingComplete(String fileUri, String filePath);

	/**
	 * 下载被取消
	 */
	void onLoadingCancelled(String fileUri);
}
