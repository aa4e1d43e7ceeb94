/*
 * Describes an upload into a folder of a group's network drive, identified by group id, folder id
 * and source path together. It uses the same status codes as H5FileData.
 */
package cn.calnotra.file.upload;

import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.file.upload.listener.FileUploadListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 自己网盘文件上传信息
 *
 */
public class ShareSpaceFileData extends FileUploadData {
	
	private TFile bxFile;
	public String clanid;
	public long foldid;
	public int pagesize = 30;
	public int viewfold = 1;

	public static final int FILE_UPLOAD_STATUS_ING = 1;
	public static final int FILE_UPLOAD_STATUS_FAIL = 2;
	public static final int FILE_UPLOAD_STATUS_SUCCESS = 3;
	public static final int FILE_UPLOAD_STATUS_CANCEL = 4;
		
	/**
	 * 自己网盘文件上传状态
	 * 上传中 = 1
	 * 上传失败 = 2
	 * 上传完成 = 3
	 * 已取消 = 4
	 */
	public int uploadStatus = FILE_UPLOAD_STATUS_ING;
	
	/**
	 * 创建自己网盘文件上传保存对象
	 * @param clanid 群组id
	 * @param foldid 文件存放的网盘目录id
	 * @param filepath 文件来源绝对路径
	 */
	public ShareSpaceFileData(String clanid, long foldid, String filepath){
		// This three-argument form carries no lock or listener, and the engine builds it as a
		// lookup key when cancelling.
		super(null);
		mFilePath = filepath;
		this.clanid = clanid;
		this.foldid = foldid;
		// Type 1 marks drive uploads, and equals requires it on both sides.
		fileType = 1;
	}

	/**
	 * 创建自己网盘文件上传保存对象
	 * @param clanid 群组id
	 * @param foldid 文件存放的网盘目录id
	 * @param filepath 文件来源绝对路径
	 */
	public ShareSpaceFileData(String clanid, long foldid, String filepath, ReentrantLock loadFromUriLock, FileUploadListener listener){
		super(loadFromUriLock);
		this.mFilePath = filepath;
		this.clanid = clanid;
		this.foldid = foldid;
		fileType = 1;
		mFileUploadListener = listener;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof ShareSpaceFileData){
			ShareSpaceFileData fileUploadInfo = (ShareSpaceFileData)o;
			if(fileUploadInfo != null && fileUploadInfo.fileType == fileType){
				// Group id, folder id and path must all match, and the other object's group id and
				// path must be non-null.
				if(fileUploadInfo.fileType == 1 
						&& fileUploadInfo.clanid != null
						&& fileUploadInfo.clanid.equals(clanid)
						&& fileUploadInfo.foldid == foldid
						&& fileUploadInfo.mFilePath != null
						&& fileUploadInfo.mFilePath.equals(mFilePath)){
					return true;
				}
			}
		}
		return false;
	}

	public TFile getBxFile() {
		return bxFile;
	}

	public void setBxFile(TFile bxFile) {
		this.bxFile = bxFile;
	}
}
