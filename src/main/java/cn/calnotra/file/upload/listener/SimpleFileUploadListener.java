/*
 * Gives each FileUploadListener callback an empty body, so a caller overrides only the upload
 * events it needs. Leaving transferred empty drops the progress that FileUpload passes through
 * when no separate progress listener is set.
 */
package cn.calnotra.file.upload.listener;

import cn.calnotra.file.upload.FileUploadData;

/**
 * 空实现，只需重写关心的回调
 */
public class SimpleFileUploadListener implements FileUploadListener {

	@Override
	public void onPepareFileUpload(FileUploadData fileUploadData) {
	}

	@Override
	public void onFileRepeatedUpload() {
	}

	@Override
	public void transferred(long num, long fileSize) {
	}

	@Override
	public void onUploadSuccee(FileUploadData fileUploadData) {
	}

	@Override
	public void onUploadFail(FileUploadData fileUploadData, int code) {
	}

	@Override
	public void onCancelUpload(FileUploadData fileUploadData) {
	}
}
