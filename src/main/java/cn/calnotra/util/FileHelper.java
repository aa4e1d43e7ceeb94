/*
 * Resolves the app's storage directories. Every path starts from getRoot, which chooses the SD
 * card when present, else the app's private files directory, else external storage. It places the
 * directory named by basePath there, and per-user directories add the current user id. Directories
 * are created on each request. The image and log getters throw IOException when the directory
 * still does not exist. analyzeFileType maps a file name's extension to one of the TYPE_
 * constants.
 */
package cn.calnotra.util;

import android.os.Environment;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 应用文件目录：SD卡（不可用时为应用私有目录）下以应用名命名的目录，
 * 按用途分子目录，取目录时自动创建
 */
public class FileHelper {

	/** 文件类型：未知 */
	public static final int TYPE_UNKNOWN = 0;
	/** 文本 */
	public static final int TYPE_TEXT = 1;
	/** 图片 */
	public static final int TYPE_IMAGE = 2;
	/** 音频 */
	public static final int TYPE_AUDIO = 3;
	/** 文档（word、pdf） */
	public static final int TYPE_DOCUMENT = 4;
	/** 安装包 */
	public static final int TYPE_APK = 5;
	/** 压缩包 */
	public static final int TYPE_ARCHIVE = 6;
	/** 视频 */
	public static final int TYPE_VIDEO = 7;
	/** 表格、演示文稿 */
	public static final int TYPE_OFFICE = 8;

	private static String basePath = "simba";

	/**
	 * 设置应用目录名（启动时用应用名设置）
	 */
	public static void setBasePath(String name) {
		// Names rejected by TextUtil.isNull keep the previous name; directories already created
		// under the old name stay where they are.
		if (!TextUtil.isNull(name)) {
			basePath = name.trim();
		}
	}

	/**
	 * 应用根目录
	 */
	private static File getRoot() {
		File root = null;
		if (SdCardUtils.isSdCardExist()) {
			root = new File(FileUtils.getSDFilePath(basePath));
		} else if (SimbaApplication.mContext != null) {
			root = new File(SimbaApplication.mContext.getFilesDir(), basePath);
		} else {
			// Reached only when there is no SD card and no application context yet.
			root = new File(Environment.getExternalStorageDirectory(), basePath);
		}
		return mkdirs(root);
	}

	private static File mkdirs(File dir) {
		if (!dir.exists()) {
			// The mkdirs result is ignored; callers that need the directory check isDirectory
			// themselves.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 应用目录下的子目录路径
	 */
	public static String getBasePath(String child) {
		return getDir(child).getPath();
	}

	private static File getDir(String child) {
		if (TextUtil.isEmpty(child)) {
			return getRoot();
		}
		return mkdirs(new File(getRoot(), child));
	}

	/**
	 * 日志目录，建不成时抛出 IOException，由写日志的地方处理
	 */
	private static File logDir(String child) throws IOException {
		File dir = getDir(child);
		if (!dir.isDirectory()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/**
	 * 当前用户的子目录：应用目录/用户id/child
	 */
	public static File getCurrentUserFilePath(String child) {
		// The user id is read on every call, so after a user switch new paths point at that user's
		// directory, e.g. root/1001/image.
		int userid = GlobalVarData.getInstance().getCurrentUserId();
		File userDir = new File(getRoot(), String.valueOf(userid));
		if (TextUtil.isEmpty(child)) {
			return mkdirs(userDir);
		}
		return mkdirs(new File(userDir, child));
	}

	/** 图片（拍照、上传、下载的聊天图片） */
	public static File getImagePath() throws IOException {
		// Unlike getVideoFilePath, this throws when the directory could not be created.
		File dir = getCurrentUserFilePath("image");
		if (!dir.isDirectory()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/** 视频 */
	public static File getVideoFilePath() {
		return getCurrentUserFilePath("video");
	}

	/** 组织架构文件（下载、解压的临时文件） */
	public static File getEntPath() {
		return getDir("ent");
	}

	/** 语音通话日志 */
	public static File getVoipPath() throws IOException {
		return logDir("voip");
	}

	/** 电话会议日志 */
	public static File getTelConferencePath() throws IOException {
		return logDir("telconference");
	}

	/**
	 * 按扩展名判断文件类型（TYPE_ 常量），用于选择文件图标
	 */
	public static int analyzeFileType(String fileName) {
		String ext = FileUtils.getFileExtensionName(fileName);
		if (TextUtil.isEmpty(ext)) {
			return TYPE_UNKNOWN;
		}
		ext = ext.toLowerCase(Locale.ENGLISH);
		// The extension is lowercased first, so "JPG" counts as an image; groups are checked in
		// order and the first hit wins, e.g. "xlsx" gives TYPE_OFFICE.
		if (in(ext, "txt", "log", "xml", "html", "htm", "json", "csv")) {
			return TYPE_TEXT;
		} else if (in(ext, "jpg", "jpeg", "png", "gif", "bmp", "webp")) {
			return TYPE_IMAGE;
		} else if (in(ext, "mp3", "amr", "wav", "aac", "m4a", "ogg", "wma", "mid", "flac")) {
			return TYPE_AUDIO;
		} else if (in(ext, "doc", "docx", "wps", "pdf", "rtf")) {
			return TYPE_DOCUMENT;
		} else if (in(ext, "apk")) {
			return TYPE_APK;
		} else if (in(ext, "zip", "rar", "7z", "tar", "gz")) {
			return TYPE_ARCHIVE;
		} else if (in(ext, "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "mov", "wmv", "flv")) {
			return TYPE_VIDEO;
		} else if (in(ext, "xls", "xlsx", "ppt", "pptx", "et", "dps")) {
			return TYPE_OFFICE;
		}
		return TYPE_UNKNOWN;
	}

	private static boolean in(String ext, String... exts) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
