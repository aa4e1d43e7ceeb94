package cn.calnotra.activity.fileexplorer;

import cn.calnotra.util.FileHelper;
import cn.calnotra.util.TextUtil;

import java.io.File;

/**
 * 文件选择器中的一个文件：本地文件，或服务器上的文件（离线文件，按下载地址表示）
 * 
 * Two TFiles are equal when their paths (local path or download address) are equal, so a
 * TFile built again for the same file finds the chosen one in FileManager's lists.
 */
public class TFile {

	/** 文件类型，决定显示的图标 */
	public enum MimeType {
		/**
		 * The type is worked out from the file name only; UNKNOWN covers anything unmatched.
		 */
		IMAGE, AUDIO, VIDEO, TEXT, DOC, OFFICE, ARCHIVE, APK, UNKNOWN
	}

	/** 文件位置：本地文件 / 服务器上尚未下载的文件 */
	public enum FileState {
		LOCAL, UNLOAD
	}

	private String filePath;
	private String fileName;
	private long fileSize;
	private String thumbnailUri;
	private MimeType mimeType;
	/**
	 * Set by the builders: always LOCAL for Builder, and the given state or UNLOAD for UrlBuilder.
	 */
	private FileState fileState;

	/** H5上传的目标地址 */
	private String url_upload;
	/** 共享空间上传的群组id和目录id */
	private int clan_id;
	/**
	 * Stay 0 until the share space path sets them before the upload starts.
	 */
	private long fold_id;

	/** 共享空间上传：已开始上传 */
	public boolean isUpLoading = false;
	/** 共享空间上传：上传进度百分比 0-100 */
	public int percent = 0;

	private TFile() {
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 缩略图地址（图片加载器可识别），本地图片为 file:// 地址
	 */
	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public boolean isLocal() {
		return fileState == FileState.LOCAL;
	}

	/**
	 * 文件大小是否在可发送的范围内（不超过FileManager.MAX_FILE_SIZE）
	 */
	public boolean isFileSizeValid() {
		// Negative sizes are invalid; 209715200 bytes (200 MB) is still valid, and one byte more
		// is not.
		return fileSize >= 0 && fileSize <= FileManager.MAX_FILE_SIZE;
	}

	public String getUrl_upload() {
		return url_upload;
	}

	public void setUrl_upload(String url_upload) {
		this.url_upload = url_upload;
	}

	public int getClan_id() {
		return clan_id;
	}

	public void setClan_id(int clan_id) {
		this.clan_id = clan_id;
	}

	public long getFold_id() {
		return fold_id;
	}

	public void setFold_id(long fold_id) {
		this.fold_id = fold_id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TFile)) {
			return false;
		}
		TFile other = (TFile) o;
		// A null path equals no other instance, only itself; paths compare exactly, so case
		// matters.
		return filePath != null && filePath.equals(other.filePath);
	}

	@Override
	public int hashCode() {
		// Built from the same path as equals, so equal TFiles hash alike.
		return filePath == null ? 0 : filePath.hashCode();
	}

	@Override
	public String toString() {
		return "TFile[" + filePath + "]";
	}

	/**
	 * 按文件名判断文件类型
	 */
	public static MimeType getMimeType(String fileName) {
		// Maps FileHelper's type for the name onto the enum; anything it does not match becomes
		// UNKNOWN.
		switch (FileHelper.analyzeFileType(fileName)) {
		case FileHelper.TYPE_IMAGE:
			return MimeType.IMAGE;
		case FileHelper.TYPE_AUDIO:
			return MimeType.AUDIO;
		case FileHelper.TYPE_VIDEO:
			return MimeType.VIDEO;
		case FileHelper.TYPE_TEXT:
			return MimeType.TEXT;
		case FileHelper.TYPE_DOCUMENT:
			return MimeType.DOC;
		case FileHelper.TYPE_OFFICE:
			return MimeType.OFFICE;
		case FileHelper.TYPE_ARCHIVE:
			return MimeType.ARCHIVE;
		case FileHelper.TYPE_APK:
			return MimeType.APK;
		default:
			return MimeType.UNKNOWN;
		}
	}

	/**
	 * 本地文件
	 */
	public static class Builder {

		private final TFile tFile = new TFile();

		public Builder(File file) {
			tFile.filePath = file.getPath();
			tFile.fileName = file.getName();
			// File.length() is 0 for a file that does not exist, so such a file passes the size
			// check.
			tFile.fileSize = file.length();
			tFile.fileState = FileState.LOCAL;
		}

		public Builder(String filePath) {
			// A path string is wrapped in a File, so both constructors fill the same fields.
			this(new File(filePath));
		}

		public TFile build() {
			tFile.mimeType = getMimeType(tFile.fileName);
			if (tFile.mimeType == MimeType.IMAGE) {
				tFile.thumbnailUri = "file://" + tFile.filePath;
			}
			return tFile;
		}
	}

	/**
	 * 服务器上的文件
	 */
	public static class UrlBuilder {

		private final TFile tFile = new TFile();

		/**
		 * @param fileUrl 下载地址
		 * @param fileName 文件名
		 * @param fileSize 文件大小
		 * @param thumbnailUri 缩略图地址，没有时为空
		 * @param state 文件位置
		 */
		public UrlBuilder(String fileUrl, String fileName, long fileSize, String thumbnailUri, FileState state) {
			tFile.filePath = fileUrl;
			tFile.fileName = fileName;
			tFile.fileSize = fileSize;
			// An empty thumbnail is stored as null, so loaders show their empty placeholder.
			tFile.thumbnailUri = TextUtil.isEmpty(thumbnailUri) ? null : thumbnailUri;
			tFile.fileState = state == null ? FileState.UNLOAD : state;
		}

		public TFile build() {
			// No thumbnail is derived here; only the one passed in is kept.
			tFile.mimeType = getMimeType(tFile.fileName);
			return tFile;
		}
	}
}
