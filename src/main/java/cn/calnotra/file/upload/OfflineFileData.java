/*
 * Describes a file sent to a chat contact, whose source may be a local path or a remote URL. The
 * constructor sorts the two so mFilePath holds local paths and mFileUrl holds remote ones, and
 * equality uses either one plus the contact.
 */
package cn.calnotra.file.upload;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.util.TextUtil;

import java.util.concurrent.locks.ReentrantLock;

public class OfflineFileData extends FileUploadData {

	public ChatContactBean mChatContact;
	public String mFileName;
	public String mFileUrl;
	public long mFileSize;
	public String requestid;
	public long fileid;
	
	/**
	 * 构造 文件上传保存对象
	 * 来源可能是媒体消息（filename,filePath,为null,fileUrl有值）。发送文件，
	 * 并指定特定的用户或群组
	 * @param filePath 文件来源绝对路径
	 * @param fileName 文件名字
	 * @param fileUrl 用于发送文件,指定sdk中的储存路径
	 * @param fileSize 文件大小
	 */
	public OfflineFileData(long fileid, String filePath, String fileName,
			String fileUrl, String requestid, long fileSize, 
			FileUploadListener listener,ChatContactBean chatContactBean,ReentrantLock loadFromUriLock){
		super(loadFromUriLock);
		mFilePath = filePath;
		mFileUploadListener = listener;
		mFileName = fileName;
		mFileUrl = fileUrl;
		mChatContact = chatContactBean;
		mFileSize = fileSize;
		this.requestid = requestid;
		fileType = 2;
		this.fileid = fileid;
		
		// 填充filePath和fileUrl
		if (filePath != null && fileUrl == null && filePath.startsWith("http")) {
			mFileUrl = filePath;
			mFilePath = null;
		}
		// A URL starting with "/store" and no path is treated as local and moves into mFilePath.
		if (fileUrl != null && filePath == null && fileUrl.startsWith("/store")) {
			mFilePath = mFileUrl;
			mFileUrl = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof OfflineFileData){
			OfflineFileData fileUploadInfo = (OfflineFileData)o;
			// Equal when both are type 2, either the paths or the URLs match with the other
			// object's value non-null, and the other object's contact is non-null and equal.
			if(fileUploadInfo != null && fileUploadInfo.fileType == fileType){
				if(fileUploadInfo.fileType == 2 
						&& ((fileUploadInfo.mFilePath != null
						&& fileUploadInfo.mFilePath.equals(mFilePath))
									|| ( fileUploadInfo.mFileUrl != null 
									&& fileUploadInfo.mFileUrl.equals(mFileUrl)))
						&& fileUploadInfo.mChatContact != null
						&& fileUploadInfo.mChatContact.equals(mChatContact)){
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public String getFilePath() {
		// Falls back to the URL when the path is null or empty, so an upload with only a remote
		// source still reports a value.
		return (!TextUtil.isEmpty(mFilePath))?mFilePath:mFileUrl;
	}
}
