/*
 * Static helpers for recording and for video messages: a free file name for a new take, the
 * camera's preview sizes copied into a list that can be sorted by width then height, and one frame
 * read from a video file for its thumbnail.
 */
package cn.calnotra.activitys.video;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;

import cn.calnotra.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频录制、视频消息的工具方法
 */
@SuppressWarnings("deprecation")
public class Utils {

	/**
	 * 新录制视频的文件路径：当前用户视频目录下按时间命名，例如 .../video/VID_20240101_093000.mp4
	 */
	public static String getSDCardCurrentVideoPath() {
		File dir = FileHelper.getVideoFilePath();
		String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		File file = new File(dir, name + ".mp4");
		// Two takes within one second get a numbered name instead of overwriting each other.
		int index = 1;
		// Example: if VID_20240101_093000.mp4 exists, _1 is tried, then _2, until a free name is
		// found.
		while (file.exists()) {
			file = new File(dir, name + "_" + index + ".mp4");
			index++;
		}
		return file.getPath();
	}

	/**
	 * 摄像头支持的预览尺寸（可修改的新列表）
	 */
	public static List<Camera.Size> getResolutionList(Camera camera) {
		// A new list, so sorting it leaves the camera's own list alone; a null camera or null
		// parameters give an empty list.
		List<Camera.Size> list = new ArrayList<Camera.Size>();
		if (camera == null) {
			return list;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters == null ? null : parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			list.addAll(sizes);
		}
		return list;
	}

	/**
	 * 按宽度、再按高度从小到大排序
	 */
	public static class ResolutionComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			// Example: 640x480 sorts before 1280x720, and 720x480 before 720x576; equal sizes
			// compare as 0.
			if (lhs.width != rhs.width) {
				return lhs.width < rhs.width ? -1 : 1;
			}
			if (lhs.height != rhs.height) {
				return lhs.height < rhs.height ? -1 : 1;
			}
			return 0;
		}
	}

	/**
	 * 取视频中某一时刻的画面（用作视频消息的缩略图）
	 * @param filePath 视频文件路径
	 * @param second 时刻（秒）；超出视频长度时取第一帧
	 * @throws IOException 文件不存在或无法读取画面
	 */
	public static Bitmap getFrameBitmap(String filePath, int second) throws IOException {
		if (filePath == null || !new File(filePath).isFile()) {
			throw new FileNotFoundException(String.valueOf(filePath));
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// Seconds become microseconds: 3 gives 3,000,000. The nearest sync frame is taken.
			Bitmap bitmap = retriever.getFrameAtTime(second * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (bitmap == null) {
				// Second try without a time, when the given time yields no frame.
				bitmap = retriever.getFrameAtTime();
			}
			if (bitmap == null) {
				throw new IOException("no frame in " + filePath);
			}
			return bitmap;
		} catch (RuntimeException e) {
			// Errors thrown by the retriever on an unreadable file become IOException, so callers
			// catch one type.
			throw new IOException("cannot read " + filePath, e);
		} finally {
			try {
				// Released in every case; a failure while releasing is ignored and does not
				// replace the result or the first error.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
