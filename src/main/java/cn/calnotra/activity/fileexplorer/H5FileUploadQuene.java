/*
 * Process-wide singleton holding the H5 uploads currently in progress in a copy-on-write list;
 * callers add a file when its upload starts and remove it when the upload ends. Both add and
 * remove ignore null, and getList hands out the live list so screens can iterate it while uploads
 * change it.
 */
package cn.calnotra.activity.fileexplorer;

import cn.calnotra.file.upload.H5FileData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * H5文件上传列表：正在上传的文件，上传结束（成功、失败、取消）后移除
 * 
 * Same shape as ShareFileUploadQuene, for H5 uploads.
 */
public class H5FileUploadQuene {

	private static H5FileUploadQuene instance = null;
	private List<H5FileData> tFiles = new CopyOnWriteArrayList<H5FileData>();

	private H5FileUploadQuene() {
	}

	public static H5FileUploadQuene getInstance() {
		if (instance == null) {
			synchronized (H5FileUploadQuene.class) {
				if (instance == null) {
					instance = new H5FileUploadQuene();
				}
			}
		}
		return instance;
	}

	public void add(H5FileData data) {
		if (data != null) {
			tFiles.add(data);
		}
	}

	/**
	 * Returns the live list.
	 */
	public List<H5FileData> getList() {
		return tFiles;
	}

	public void remove(H5FileData data) {
		if (data != null) {
			tFiles.remove(data);
		}
	}
}
