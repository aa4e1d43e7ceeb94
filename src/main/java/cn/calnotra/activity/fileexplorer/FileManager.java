/*
 * Process-wide singleton that holds the picker's chosen files and the files being uploaded,
 * together with helpers the screens share: limits on count and size, the total chosen size, type
 * icons, the media-store image list and sorted directory listings. Screens and the upload service
 * mutate the two lists directly through their getters. No copy is made, so a change made anywhere
 * shows up everywhere.
 */
package cn.calnotra.activity.fileexplorer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.calnotra.activity.R;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件选择器的数据：已选择的文件、正在上传（共享空间）的文件，以及读取本地文件
 * 
 * The chosen list is shared by every screen of the picker (main list, image gallery, offline
 * files), so a choice made on one shows on the others. Both lists are copy-on-write: the upload
 * service moves files between them while screens iterate.
 */
public class FileManager {

	private static final String TAG = "FileManager";

	/** 一次最多可选的文件数 */
	public static final int MAX_FILE_CNT = 8;

	/** 单个文件的大小上限（与上传的限制相同，200M） */
	public static final long MAX_FILE_SIZE = 200L * 1024 * 1024;

	/**
	 * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile FileManager instance;

	/**
	 * Equality inside this list is TFile.equals, so a file counts as chosen once per path.
	 */
	private final List<TFile> choosedFiles = new CopyOnWriteArrayList<TFile>();

	private final List<TFile> updatingFiles = new CopyOnWriteArrayList<TFile>();

	private FileManager() {
	}

	public static FileManager getInstance() {
		if (instance == null) {
			synchronized (FileManager.class) {
				if (instance == null) {
					instance = new FileManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 已选择的文件（返回列表本身，修改即生效）
	 */
	public List<TFile> getChoosedFiles() {
		return choosedFiles;
	}

	/**
	 * 正在上传到共享空间的文件（返回列表本身）
	 */
	public List<TFile> getUpdatingFiles() {
		return updatingFiles;
	}

	/**
	 * 清空已选择的文件（打开文件选择器时）
	 */
	public void clearChoosedFiles() {
		choosedFiles.clear();
	}

	public int getFilesCnt() {
		return choosedFiles.size();
	}

	/**
	 * 已达到可选文件数上限
	 */
	public boolean isOverMaxCnt() {
		// Uses >=, so with 8 files chosen the ninth is refused, and the check still holds if the
		// list somehow grows past the limit.
		return choosedFiles.size() >= MAX_FILE_CNT;
	}

	/**
	 * 已选文件的总大小，例如 "已选 1.50MB"
	 */
	public String getFilesSizes() {
		// Null entries and sizes of 0 or less are skipped; for example, 1048576 + 524288 bytes
		// gives 1572864, which FileUtils.getFileSize formats.
		long total = 0;
		for (TFile file : choosedFiles) {
			if (file != null && file.getFileSize() > 0) {
				total += file.getFileSize();
			}
		}
		return "已选 " + FileUtils.getFileSize(total);
	}

	/**
	 * 文件类型对应的图标
	 */
	public int getMimeDrawable(TFile.MimeType mimeType) {
		if (mimeType == null) {
			// A null type gets the default icon; TEXT and UNKNOWN fall to the same default through
			// the switch.
			return R.drawable.i_common_filetype_default;
		}
		switch (mimeType) {
		case IMAGE:
			return R.drawable.i_common_filetype_img;
		case AUDIO:
		case VIDEO:
			return R.drawable.i_common_filetype_type3;
		case DOC:
			return R.drawable.i_common_filetype_type4;
		case ARCHIVE:
			return R.drawable.i_common_filetype_type6;
		case OFFICE:
			return R.drawable.i_common_filetype_type8;
		case APK:
			return R.drawable.i_common_filetype_apk;
		default:
			return R.drawable.i_common_filetype_default;
		}
	}

	/**
	 * 手机中的图片（媒体库），最新的在前；读取较慢，应在后台线程调用
	 */
	public List<TFile> getImageFiles(Context context) {
		List<TFile> files = new ArrayList<TFile>();
		if (context == null) {
			return files;
		}
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Asks only for the DATA column (the file path), sorted by modification date, newest
			// first.
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column gives an index of -1, which ends the loop before any row is
				// read.
				while (dataIndex >= 0 && cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					if (path == null) {
						continue;
					}
					File file = new File(path);
					// The media store may still list images that have been deleted.
					if (file.isFile()) {
						files.add(new TFile.Builder(file).build());
					}
				}
			}
		} catch (Exception e) {
			SimbaLog.w(TAG, e);
		} finally {
			// Closed in finally so the cursor is released on both the normal and the error path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return files;
	}

	/**
	 * 目录中的子目录和文件（不含隐藏文件），目录在前，各自按名称排序
	 */
	public List<File> listFiles(File dir) {
		List<File> result = new ArrayList<File>();
		if (dir == null || !dir.isDirectory()) {
			return result;
		}
		File[] children = dir.listFiles();
		// listFiles returns null when the folder cannot be read, which gives an empty result.
		if (children == null) {
			return result;
		}
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		for (File child : children) {
			// Names starting with a dot are treated as hidden; entries that are neither a folder
			// nor a file are dropped as well.
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				dirs.add(child);
			} else if (child.isFile()) {
				files.add(child);
			}
		}
		Comparator<File> byName = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Compares lower-cased names in the default locale, so "b.txt" comes after
				// "A.txt".
				return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
			}
		};
		Collections.sort(dirs, byName);
		Collections.sort(files, byName);
		result.addAll(dirs);
		result.addAll(files);
		return result;
	}
}
