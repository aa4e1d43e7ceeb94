package cn.calnotra.file.loader.disc;

import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 下载文件的本地存储位置
 * 
 * A download is saved as <user dir>/<filePath>/<key>/<file name>, where key is derived from the
 * download address, so two different files that share a name do not overwrite or stand in for
 * each other, while the file itself keeps its real name (it is opened and forwarded under it).
 * Videos are the exception: they go straight into the user's video folder, where LoadFileTask
 * writes them.
 */
public class DiscUtil {

	/** 视频下载配置使用的目录名 */
	private static final String VIDEO_PATH = SimbaConfiguration.VIDEO_PATH;

	/** 下载中的临时文件目录 */
	private static final String TEMP_PATH = "temp";

	/**
	 * 下载配置对应的目录（不存在时创建）
	 */
	public static File getDiscDir(String filePath) {
		if (VIDEO_PATH.equals(filePath)) {
			return FileHelper.getVideoFilePath();
		}
		return FileHelper.getCurrentUserFilePath(TextUtil.isEmpty(filePath) ? null : filePath);
	}

	/**
	 * 文件在本地的存储位置（文件不一定存在），父目录会被创建
	 * @param filePath 下载配置的目录名（FileLoaderOptions.filePath）
	 * @param url 下载地址
	 * @param fileName 文件名，为空时取下载地址的最后一段
	 */
	public static File getDiscFile(String filePath, String url, String fileName) {
		String name = getSafeFileName(url, fileName);
		File dir = getDiscDir(filePath);
		if (!VIDEO_PATH.equals(filePath)) {
			dir = new File(dir, getUrlKey(url));
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * 本地已下载文件的路径
	 * @return 文件存在时返回路径，否则返回null
	 */
	public static String getDiscFilePath(String filePath, String url, String fileName) {
		if (TextUtil.isEmpty(url) && TextUtil.isEmpty(fileName)) {
			return null;
		}
		String name = getSafeFileName(url, fileName);
		File dir = getDiscDir(filePath);
		if (!VIDEO_PATH.equals(filePath)) {
			dir = new File(dir, getUrlKey(url));
		}
		File file = new File(dir, name);
		if (file.exists() && file.isFile()) {
			return file.getPath();
		}
		return null;
	}

	/**
	 * 本地已下载文件的大小
	 * @return 文件不存在时为0
	 */
	public static long getFileLength(String filePath, String url, String fileName) {
		String path = getDiscFilePath(filePath, url, fileName);
		return path == null ? 0 : new File(path).length();
	}

	/**
	 * 新建一个下载用的临时文件，下载完成后再复制到目标位置
	 */
	public static File getTempDiscFile() throws IOException {
		File dir = FileHelper.getCurrentUserFilePath(TEMP_PATH);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return File.createTempFile("download", ".tmp", dir);
	}

	/**
	 * 缓存文件的真实文件名（用于显示和转发）
	 */
	public static String getCacheFileRealName(File file) {
		if (file == null) {
			return null;
		}
		return file.getName();
	}

	/**
	 * The name is reduced to its last path segment and never "." or "..", so a name sent by the
	 * server cannot place the file outside its folder.
	 */
	private static String getSafeFileName(String url, String fileName) {
		String name = fileName;
		if (TextUtil.isEmpty(name) && url != null) {
			String path = url;
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			int slash = path.lastIndexOf('/');
			name = slash >= 0 ? path.substring(slash + 1) : path;
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (name != null) {
			name = name.replace('\\', '/');
			int slash = name.lastIndexOf('/');
			if (slash >= 0) {
				name = name.substring(slash + 1);
			}
			name = name.trim();
		}
		if (TextUtil.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			name = "file";
		}
		return name;
	}

	/**
	 * 下载地址的摘要，作为子目录名，例如 "3f2a9c0d1e4b5a67"
	 */
	private static String getUrlKey(String url) {
		String src = url == null ? "" : url;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// The first 8 bytes (16 hex digits) are plenty to tell addresses apart.
			for (int i = 0; i < 8; i++) {
				sb.append(String.format(Locale.ENGLISH, "%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(src.hashCode());
		} catch (UnsupportedEncodingException e) {
			return Integer.toHexString(src.hashCode());
		}
	}
}
