/*
 * Extracts zip entries under the destination directory, creating directories as needed. Returns
 * the name of the first file written.
 */
package cn.calnotra.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public class ZipFileUtils {

	/**
	 * 把 zip 解压到目录中，返回第一个文件的名称（相对目录的路径）；出错或没有文件时返回 null
	 */
	public static String unZipFile(File zipFile, String destDir) {
		if (zipFile == null || !zipFile.exists() || destDir == null) {
			return null;
		}
		String firstName = null;
		ZipInputStream zis = null;
		try {
			File dir = new File(destDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The canonical path resolves ".." so the prefix test below compares real locations.
			// For example, an entry named "../x" resolves outside the directory and is skipped.
			String dirPath = dir.getCanonicalPath();
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// 不允许解压到目录之外
				if (!target.getCanonicalPath().startsWith(dirPath + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int len;
					// zis.read returns only the current entry's data and gives -1 at its end, so
					// one buffer serves every entry.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
				if (firstName == null) {
					firstName = entry.getName();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error returns null, even when some files have already been written.
			return null;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		return firstName;
	}
}
