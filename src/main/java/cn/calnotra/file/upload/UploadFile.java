/*
 * Plain holder for a file to send, whose fileType takes LOCAL_FILE or OFFLINE_FILE.
 */
package cn.calnotra.file.upload;

public class UploadFile {
	public static final int LOCAL_FILE = 1;// 来自本地
	public static final int OFFLINE_FILE = 2;// 来自离线文件
	
	public String filePath;
	public String fileName;
	public int fileType;
	public String requestid;
	public String fileUrl;
	public long fileid;
}
