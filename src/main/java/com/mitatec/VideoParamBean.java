/*
 * Mutable holder for four sizes: the local preview window's width and height and the camera
 * capture width and height. Each starts at 0 until it is set. calculatePreviewHW fills only the
 * preview pair and calculateCameraHW only the camera pair, so a bean from either one leaves the
 * other pair at 0.
 */
package com.mitatec;

/**
 * 视频尺寸参数：本地预览窗口的宽高和摄像头采集的宽高（VideoUtil 计算，VideoCapture 使用）。
 */
public class VideoParamBean {

	private int width_previewSize = 0;//预览窗口宽
	private int height_previewSize = 0;//预览窗口高
	private int width_camera = 0;//摄像头采集宽
	private int height_camera = 0;//摄像头采集高

	public VideoParamBean() {
	}

	public int getWidth_previewSize() {
		return width_previewSize;
	}

	public void setWidth_previewSize(int width_previewSize) {
		this.width_previewSize = width_previewSize;
	}

	public int getHeight_previewSize() {
		return height_previewSize;
	}

	public void setHeight_previewSize(int height_previewSize) {
		this.height_previewSize = height_previewSize;
	}

	public int getWidth_camera() {
		return width_camera;
	}

	public void setWidth_camera(int width_camera) {
		this.width_camera = width_camera;
	}

	public int getHeight_camera() {
		return height_camera;
	}

	public void setHeight_camera(int height_camera) {
		this.height_camera = height_camera;
	}
}
