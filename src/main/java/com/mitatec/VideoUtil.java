/*
 * Size calculations with no shared state. calculatePreviewHW sizes the local preview window from
 * the screen and the capture size. calculateCameraHW picks a capture size from the camera's
 * supported list.
 */
package com.mitatec;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * 视频通话的尺寸计算：本地小预览窗口的宽高，摄像头采集的宽高。
 * 分辨率按引擎的格式打包成一个 int：高16位为宽，低16位为高，例如 41943520 = (640 << 16) | 480。
 */
@SuppressWarnings("deprecation")
public class VideoUtil {
	static final String TAG = "VideoUtil";

	/**
	 * 本地小预览窗口占屏幕宽度的百分比
	 */
	static final int PREVIEW_PERCENT = 29;

	/**
	 * 本地小预览窗口（非全屏）的宽高，放入 width_previewSize / height_previewSize。
	 * 宽为屏幕宽的 29%，向上取 16 的倍数；高按摄像头画面的宽高比算出。
	 * 竖屏时画面被转了 90 度显示，所以宽高比取 height:width。
	 * 例如 1080x1920 竖屏、采集 640x480：宽 320，高 320*640/480 = 426。
	 * @param screenWidth 屏幕宽
	 * @param screenHeight 屏幕高
	 * @param width 摄像头实际采集的宽
	 * @param height 摄像头实际采集的高
	 */
	public static VideoParamBean calculatePreviewHW(int screenWidth, int screenHeight, int width, int height) {
		VideoParamBean bean = new VideoParamBean();
		// Adding 0xf and masking off the low four bits rounds up to a multiple of 16. For example,
		// a 1920-wide screen gives 556, then 560.
		int previewWidth = (screenWidth * PREVIEW_PERCENT / 100 + 0xf) & (~0xf);
		int previewHeight;
		if (width <= 0 || height <= 0) {
			// 不知道画面尺寸时按屏幕比例（与 VideoCallViewHelp.setDefaultPreviewSize 相同）
			int longSide = Math.max(screenWidth, screenHeight);
			int shortSide = Math.min(screenWidth, screenHeight);
			// For example, 1080x1920 with an unknown capture size gives width 320 and height
			// 320*1080/1920 = 180, rounded up to 192.
			previewHeight = longSide > 0 ? (previewWidth * shortSide / longSide + 0xf) & (~0xf) : previewWidth;
		} else if (screenWidth < screenHeight) {
			// 竖屏：画面旋转90度显示
			previewHeight = previewWidth * Math.max(width, height) / Math.min(width, height);
		} else {
			// Landscape keeps the capture's own ratio and, unlike the default branch, does not
			// round to 16. For example, 1920x1080 with 640x480 gives 560 by 560*480/640 = 420.
			previewHeight = previewWidth * Math.min(width, height) / Math.max(width, height);
		}
		bean.setWidth_previewSize(previewWidth);
		bean.setHeight_previewSize(previewHeight);
		return bean;
	}

	/**
	 * 摄像头采集的宽高，放入 width_camera / height_camera。
	 * 想要的宽高从 resolu 解出；摄像头支持这个尺寸就用它，否则用支持的尺寸里不超过它的最大一个，
	 * 都超过时用最小的一个。拿不到摄像头参数时直接用想要的宽高。
	 * @param resolu 打包的分辨率，如 41943520 为 640x480
	 * @param camera 已打开的摄像头，可为 null
	 */
	public static VideoParamBean calculateCameraHW(int resolu, Camera camera) {
		int wantW = resolu >> 16;
		int wantH = resolu & 0xffff;
		// 摄像头的预览尺寸都是横向的（宽大于高）
		if (wantW < wantH) {
			int t = wantW;
			wantW = wantH;
			wantH = t;
		}
		VideoParamBean bean = new VideoParamBean();
		bean.setWidth_camera(wantW);
		bean.setHeight_camera(wantH);

		List<Camera.Size> sizes = null;
		if (camera != null) {
			try {
				sizes = camera.getParameters().getSupportedPreviewSizes();
			} catch (RuntimeException e) {
				Log.v(TAG, "calculateCameraHW getParameters fail: " + e);
			}
		}
		if (sizes == null || sizes.isEmpty()) {
			return bean;
		}

		Camera.Size bestFit = null;//不超过想要尺寸的最大一个
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			// An exact match keeps the wanted size that is already in the bean.
			if (size.width == wantW && size.height == wantH) {
				return bean;
			}
			if (size.width <= wantW && size.height <= wantH) {
				// Sizes are compared by area; on equal areas the earlier size in the list stays.
				if (bestFit == null || size.width * size.height > bestFit.width * bestFit.height) {
					bestFit = size;
				}
			}
			if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
				smallest = size;
			}
		}
		// For example, wanting 640x480 from 1280x720, 800x600 and 352x288 gives 352x288. Without
		// 352x288 nothing fits, so the smaller-area 800x600 is used.
		Camera.Size chosen = bestFit != null ? bestFit : smallest;
		bean.setWidth_camera(chosen.width);
		bean.setHeight_camera(chosen.height);
		return bean;
	}
}
