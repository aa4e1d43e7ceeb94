package cn.calnotra.file.upload.listener;

/**
 * 文件上传进度监听（在主线程回调）
 */
public interface FileUploadProcressListener {

	/**
	 * @param filePath 上传文件的路径（监听按路径注册）
	 * @param current 已上传字节数
	 * @param total 总字节数
	 */
	void onProgressUpdate(String filePath, long current, long total);
}
