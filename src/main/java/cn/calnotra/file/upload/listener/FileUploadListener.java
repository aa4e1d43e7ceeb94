package cn.calnotra.file.upload.listener;

import cn.calnotra.file.upload.FileUploadData;

/**
 * 文件上传状态监听（在主线程回调）
 */
public interface FileUploadListener {

	/**
	 * 上传任务已加入队列，即将开始上传
	 */
	void onPepareFileUpload(FileUploadData fileUploadData);

	/**
	 * 同一文件已在上传，本次请求被忽略
	 */
	void onFileRepeatedUpload();

	/**
	 * 已上传的字节数
	 */
	void transferred(long num, long fileSize);

	/**
	 * 上传成功，fileUploadData.filedownloadUrl为文件的下载地址（如有）
	 */
	void onUploadSuccee(FileUploadData fileUploadData);

	/**
	 * 上传失败
	 * @param code HTTP状态码，未知时为0或-1
	 */
	void onUploadFail(FileUploadData fileUploadData, int code);

	/**
	 * 上传被取消
	 */
	void onCancelUpload(FileUploadData fileUploadData);
}
