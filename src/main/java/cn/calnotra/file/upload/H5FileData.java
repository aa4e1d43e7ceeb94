/*
 * Describes one upload of a local file to a URL obtained for an H5 page, with a status that the
 * list adapter displays. Uploads are identified by file path alone, so two entries for the same
 * path with different URLs are equal.
 */
package cn.calnotra.file.upload;

import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.file.upload.listener.FileUploadListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * H5文件上传信息
 *
 */
public class H5FileData extends FileUploadData {
	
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
	 * 文件上传状态
	 * 上传中 = 1
	 * 上传失败 = 2
	 * 上传完成 = 3
	 * 已取消 = 4
	 */
	public int uploadStatus = FILE_UPLOAD_STATUS_ING;
	
	/**
	 * 创建H5文件上传保存对象
	 * @param fileuploadurl h5文件上传请求获取的地址
	 * @param filepath 文件来源绝对路径
	 */
	public H5FileData(String fileuploadurl, String filepath){
		// This form carries no lock or listener, and the engine builds it as a lookup key when
		// cancelling.
		super(null);
		mFilePath = filepath;
		this.fileuploadUrl = fileuploadurl;
		// Type 3 marks H5 uploads, and equals requires it on both sides.
		fileType = 3;
	}

	/**
	 * 创建H5文件上传保存对象
	 * @param fileuploadurl h5文件上传请求获取的地址
	 * @param filepath 文件来源绝对路径
	 */
	public H5FileData(String fileuploadurl, String filepath, ReentrantLock loadFromUriLock, FileUploadListener listener){
		super(loadFromUriLock);
		this.mFilePath = filepath;
		this.clanid = clanid;
		this.foldid = foldid;
		this.fileuploadUrl = fileuploadurl;
		fileType = 3;
		mFileUploadListener = listener;
	}
	
	public boolean isUploading(){
		return FILE_UPLOAD_STATUS_ING == uploadStatus;
	}
	
	public boolean isUploadSuccess(){
		return FILE_UPLOAD_STATUS_SUCCESS == uploadStatus;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof H5FileData){
			H5FileData fileUploadInfo = (H5FileData)o;
			// Equal only when the other object is an H5FileData of type 3 whose path is non-null
			// and matches. The URL is never compared.
			if(fileUploadInfo != null && fileUploadInfo.fileType == fileType){
				if(fileUploadInfo.fileType == 3 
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
