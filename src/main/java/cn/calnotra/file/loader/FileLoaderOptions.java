package cn.calnotra.file.loader;

/**
 * 文件下载配置
 * 
 * filePath is the name of the folder, under the current user's directory, that downloads made
 * with these options are saved in (see DiscUtil). The application builds one instance per kind
 * of file (offline, share space, notice, video) and LoadFileTask compares against them by
 * identity.
 */
public class FileLoaderOptions {

	/** 默认保存目录 */
	public static final String DEFAULT_FILE_PATH = "receive file";

	/**
	 * 文件保存目录名
	 */
	public final String filePath;

	private FileLoaderOptions(Build build) {
		this.filePath = build.filePath;
	}

	public static class Build {

		private String filePath = DEFAULT_FILE_PATH;

		/**
		 * 设置文件保存目录名，为空时使用默认目录
		 */
		public Build setFilePath(String filePath) {
			if (filePath != null && filePath.trim().length() > 0) {
				this.filePath = filePath.trim();
			}
			return this;
		}

		public FileLoaderOptions build() {
			return new FileLoaderOptions(this);
		}
	}
}
