/*
 * Plain holder for a file sent as a message: its name, size, remote url, checksum, and the local
 * path once it has been downloaded.
 */
package cn.calnotra.bean;

public class OfflineFileBean {

	public String msgid;
	public String filename;//文件名称
	public long filesize = 0;//文件大小
	public String url;//文件URL地址
	public String fileMd5;//文件MD5
	public String requestid;
	
	public String filepath;//下载后文件的位置
	
	public boolean loadFail = false;
	
	public OfflineFileBean(){
		
	}
	
	/**
	 * The first argument is stored as url.
	 */
	public OfflineFileBean(String fileUri, String filename) {
		this.url = fileUri;
		this.filename = filename;
	}
	
}
