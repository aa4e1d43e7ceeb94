/*
 * Stand-in for the modified Universal Image Loader's disk cache (cache.disc.DiskCache), written
 * from its callers: files kept under the name of their URI (Md5FileNameGenerator) in one
 * directory. ImageLoader keeps downloaded images here; the app also saves the images it uploads
 * under the URL the server returned (UploadFileManager) and looks them up by URL to resend,
 * forward or show them (MsgBaseView, ForwardActivity, RoamingMsgActivity, SimbaImageLoader).
 */
package com.nostra13.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

	/** Told of the bytes copied while save(uri, stream, listener) runs. */
	public interface CopyListener {
		/**
		 * @param total the whole length, or 0 if not known
		 * @return false to stop copying (nothing is then kept)
		 */
		boolean onBytesCopied(int current, int total);
	}

	private static final int BUFFER_SIZE = 32 * 1024;

	private final File directory;
	private final Md5FileNameGenerator fileNameGenerator;
	/** The most files kept, 0 for no limit. */
	private final int fileCountLimit;

	public DiskCache(File directory, Md5FileNameGenerator fileNameGenerator, int fileCountLimit) {
		this.directory = directory;
		this.fileNameGenerator = fileNameGenerator;
		this.fileCountLimit = fileCountLimit;
	}

	/** The cached file of the URI, or null when there is none. */
	public File get(String imageUri) {
		if (imageUri == null)
			return null;
		File file = fileOf(imageUri);
		return file.exists() ? file : null;
	}

	/** Saves the stream, which is closed afterwards, under the URI. listener may be null. */
	public boolean save(String imageUri, InputStream imageStream, CopyListener listener) throws IOException {
		return save(imageUri, imageStream, 0, listener);
	}

	/**
	 * Saves the stream, which is closed afterwards, under the URI, telling listener (may be null)
	 * of the progress against total (0 if unknown).
	 */
	public boolean save(String imageUri, InputStream imageStream, int total, CopyListener listener) throws IOException {
		File file = fileOf(imageUri);
		File tmp = new File(file.getPath() + ".tmp");
		boolean copied = false;
		try {
			ensureDirectory();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), BUFFER_SIZE);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int current = 0;
				int count;
				copied = true;
				if (listener != null && !listener.onBytesCopied(0, total))
					copied = false;
				while (copied && (count = imageStream.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					current += count;
					if (listener != null && !listener.onBytesCopied(current, total))
						copied = false;
				}
			} finally {
				out.close();
			}
		} finally {
			try {
				imageStream.close();
			} catch (IOException ignored) {
			}
			if (copied && !tmp.renameTo(file))
				copied = false;
			if (!copied)
				tmp.delete();
		}
		if (copied)
			trim();
		return copied;
	}

	/** Saves the bitmap, as PNG, under the URI. */
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		if (bitmap == null)
			return false;
		File file = fileOf(imageUri);
		File tmp = new File(file.getPath() + ".tmp");
		ensureDirectory();
		boolean saved;
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), BUFFER_SIZE);
		try {
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		if (saved && !tmp.renameTo(file))
			saved = false;
		if (!saved)
			tmp.delete();
		else
			trim();
		return saved;
	}

	/** Deletes the URI's file; true if there was one. */
	public boolean remove(String imageUri) {
		if (imageUri == null)
			return false;
		return fileOf(imageUri).delete();
	}

	/** Deletes every cached file. */
	public void clear() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	private File fileOf(String imageUri) {
		return new File(directory, fileNameGenerator.generate(imageUri));
	}

	private void ensureDirectory() throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory())
			throw new IOException("can't create " + directory);
	}

	/** Over the file limit, the least recently written files go first. */
	private synchronized void trim() {
		if (fileCountLimit <= 0)
			return;
		File[] files = directory.listFiles();
		if (files == null || files.length <= fileCountLimit)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length - fileCountLimit; i++)
			files[i].delete();
	}
}
