/*
 * Drives one device camera as a video source: open() picks the front or back camera and waits for
 * the preview SurfaceView's surface, then run() negotiates a preview size and format, resizes the
 * view, sets the frame rate and starts a buffered preview. Each preview frame is handed to
 * SIPhone.video_captured and its buffer is given back to the camera. m_device, m_running and
 * m_surface_ok are the shared state. The open() call and the surface callbacks can happen in
 * either order, and whichever finds both a camera and a surface calls run(). close() or
 * closeNoSetBlack() releases the camera.
 */
package com.mitatec;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.calnotra.activity.R;
import cn.calnotra.util.PermissionUtil;

import java.util.List;

public class VideoCapture implements Camera.PreviewCallback,SurfaceHolder.Callback {
	static final String TAG = "videocapture";
	/**
	 * Index of the camera last chosen by open(), or -1 before any open; isFront() and
	 * setDisplayOrientation() read it.
	 */
	int m_index = -1;

	int m_width;
	int m_height;

	int m_format = ImageFormat.NV21;
	Camera.Size m_resolution;
	/**
	 * Exact byte size of one preview frame, computed in run(); frames of any other length are
	 * dropped.
	 */
	int m_frame_len = 0;
	boolean m_running = false;
	/**
	 * Set by the surface callbacks; open() starts the preview at once only when the surface
	 * already exists.
	 */
	boolean m_surface_ok = false;

	Camera m_device = null;
	SurfaceView m_preview = null;
	
	/**
	 * First front and back camera indexes found by device_check(); -1 means no camera faces that
	 * way.
	 */
	static int index_of_front = -1;
	static int index_of_back = -1;
	
	static {
		device_check();
	}
	
	boolean isAllScreen = true;
	Activity activity = null;
	int screenWidth = 0;
	int screenHeight = 0;
	public VideoCapture(SurfaceView preview,Activity activity,int screenwidth,int screenheight) {
		m_preview = preview;
		this.activity = activity;
		this.screenWidth = screenwidth;
		this.screenHeight = screenheight;
	}
	
	/**
	 * A width of 0 makes the preview fill the screen.
	 * @param width
	 * @param height
	 */
	private void resetPreviewSize(int width,int height) {
		if(m_preview != null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_preview.getLayoutParams();
			// A width of 0 fills the screen and clears the margins; otherwise VideoUtil fits the
			// camera's aspect into the screen.
			if(width == 0){
				layoutParams.width = screenWidth;
				layoutParams.height = screenHeight;
				layoutParams.bottomMargin = 0;
				layoutParams.leftMargin = 0;
			}else{
				VideoParamBean videoParamBean = VideoUtil.calculatePreviewHW(screenWidth, screenHeight, width, height);
				layoutParams.width = videoParamBean.getWidth_previewSize();
				layoutParams.height = videoParamBean.getHeight_previewSize();
			}
			m_preview.setLayoutParams(layoutParams);
		}
	}
	
	public void setIsAllScreen(boolean is){
		isAllScreen = is;
	}
	
	@TargetApi(9) static
	void device_check() {
		// Before API 9 only the no-argument Camera.open() exists, so camera 0 is assumed to be the
		// back camera.
		if(Build.VERSION.SDK_INT < 9) {
			index_of_back = 0;
		} else {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, ci);
				switch(ci.facing) {
				case Camera.CameraInfo.CAMERA_FACING_BACK:
					// Only the first camera of each facing is kept.
					if(index_of_back == -1)
						index_of_back = i;
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT:
					if(index_of_front == -1)
						index_of_front = i;
					break;
				}
			}
		}
	}
	
	@TargetApi(9)
	public boolean open(String primary_dir) {
		boolean is_open = false;
		int index = -1;
		
		// Any direction other than "back" (case-insensitive) picks the front camera when there is
		// one; with no front camera, the back camera is used.
		if(index_of_front != -1 && !primary_dir.equalsIgnoreCase("back"))
			index = index_of_front;
		else
			index = index_of_back;
		
		if(index != -1) {
			if(m_device != null) {
				// Reopening the camera already open is a no-op that reports success.
				if(index == m_index) return true;
				// A different camera is wanted, so the current one is released first and the
				// background is left as it is.
				closeNoSetBlack();
			}
			m_index = index;
			try {
				if(Build.VERSION.SDK_INT < 9) {
					m_device = Camera.open();
				} else {
					m_device = Camera.open(index);
				}
			} catch (Exception e) {
				// On failure the user sees the camera dialog and open() returns false.
				m_device = null;
				if(activity!=null){
					PermissionUtil.showDialog_cameraFalse(activity);
				}
				return is_open;
			}
			
			if(m_device != null && m_preview != null) {
				// If the surface is not ready yet, surfaceCreated/surfaceChanged will call run()
				// later.
				m_preview.getHolder().addCallback(this);
				m_preview.setVisibility(View.VISIBLE);

				if(m_surface_ok) run();
				is_open = true;
			}
		}
		return is_open;
	}
	
	public void autoFocus() {
		if(m_running)
			m_device.autoFocus(null);
	}

	public void closeNoSetBlack(){
		m_running = false;
		if(m_device != null) {
			m_device.stopPreview();
			m_device.setPreviewCallback(null);
			m_device.release();
			m_device = null;
		}
	}
	
	public void close() {
		m_running = false;
		if(m_device != null) {
			m_device.stopPreview();
			m_device.setPreviewCallback(null);
			m_device.release();
			m_device = null;
		}
		if(m_preview != null) {
			// close() also paints the preview black.
			m_preview.setBackgroundResource(R.color.black);
		}
	}
	
	public boolean isFront() {
		return m_index == index_of_front;
	}
	
	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		// Frames of a different length, such as ones from an earlier format, are ignored.
		if(frame.length != m_frame_len) return;
		SIPhone.video_captured(frame, m_resolution.width, m_resolution.height, m_format);
		// Gives the buffer back to the camera; with only two buffers queued, frames stop coming if
		// buffers are not returned.
		if(frame != null)
			m_device.addCallbackBuffer(frame);
	}
	
	/**
	 * Size and format are applied together; setParameters throws when the pair is unsupported,
	 * which makes this return false.
	 */
	boolean setFormat(Camera.Parameters p, int cx, int cy, int format) {
		boolean is_ok = false;
		try {
			p.setPreviewSize(cx, cy);
			p.setPreviewFormat(format);
			m_device.setParameters(p);
			is_ok = true;
		} catch(Exception e) {}
		  
		return is_ok;
	}
	
	/**
	 * Last fallback: sets the size only and keeps whatever format the camera already uses.
	 */
	boolean setFormat(int cx, int cy) {
		boolean is_ok = false;
		try {
			Camera.Parameters p = m_device.getParameters();
			p.setPreviewSize(cx, cy);
			m_device.setParameters(p);
			is_ok = true;
		} catch(Exception e) {}
		return is_ok;
	}
	
	public void restart() {
		if(m_device == null) {
			open("front");
		} else {
			m_running = false;
			m_device.stopPreview();
			m_device.setPreviewCallback(null);
			run();
		}
	}
	
	/**
	 * Called from open() and from the surface callbacks, so it is synchronized and returns false
	 * when there is no camera or the preview is already running.
	 */
	private synchronized boolean run() {
		if(m_device == null || m_running) return false;
		boolean is_run = false;
		
		check_resolution();
		int cx = m_width;
		int cy = m_height;
				
		// first, set format
		Camera.Parameters p = m_device.getParameters();
		
		// Tries YV12, then NV21, then NV16, then the size alone; short-circuiting stops at the
		// first one that succeeds.
		if(!setFormat(p, cx, cy, ImageFormat.YV12)
		&& !setFormat(p, cx, cy, ImageFormat.NV21)
		&& !setFormat(p, cx, cy, ImageFormat.NV16)
		&& !setFormat(cx, cy)) {
			Log.v(TAG, "VideoCapture.run() setFormat() fail!");
			return is_run;
		} else {
			// Reads back the size the camera actually accepted; frame sizing and the view layout
			// use it.
			m_resolution = m_device.getParameters().getPreviewSize();
			if(isAllScreen){
				resetPreviewSize(0,0);
			}else{
				resetPreviewSize(m_resolution.width, m_resolution.height);
			}
			setFps();
		}
		
		try {
			m_device.setPreviewDisplay(m_preview.getHolder());
			m_format = m_device.getParameters().getPreviewFormat();
			if(m_format == ImageFormat.YV12) {
				// YV12 rows are padded: the Y stride is aligned to 16, and so is the chroma stride.
				int y_stride = (m_resolution.width + 15) / 16 * 16;
				// Example: 176x144 gives y_stride 176 and c_stride (88+15)/16*16 = 96, so
				// m_frame_len = 176*144 + 96*72*2 = 39168.
				int c_stride = (y_stride / 2 + 15) / 16 * 16;
				m_frame_len = y_stride * m_resolution.height + c_stride * (m_resolution.height / 2) * 2;
			} else {
				// Example: NV21 uses 12 bits per pixel, so 640x480 gives 460800 bytes.
				m_frame_len = m_resolution.width * m_resolution.height * ImageFormat.getBitsPerPixel(m_format) / 8;
			}
			// Two buffers let the camera fill one while the other is being handed on.
			byte[] m_frame_buf = new byte[m_frame_len];
			m_device.addCallbackBuffer(m_frame_buf);
			m_frame_buf = new byte[m_frame_len];
			m_device.addCallbackBuffer(m_frame_buf);
			m_device.setPreviewCallbackWithBuffer(this);
			m_device.startPreview();
			m_running = true;
		} catch (Exception e) {
			e.printStackTrace();
			return is_run;
		}

		setDisplayOrientation();
		is_run = true;
		return is_run;
	}
	
	void setFps() {
		Camera.Parameters p = m_device.getParameters();
		int[] range = null;
		List<int[]> nList = p.getSupportedPreviewFpsRange();
		// Keeps the range with the largest minimum, and the earlier range on ties. For
		// [15000,15000], [7000,30000], [30000,30000] it picks [30000,30000].
		for (int[] r : nList) {
			if (range != null) {
				if (range[0] >= r[0]) continue;
			}
			range = r;
		}
		try {
			int fps = range[1];
			// Rates are in thousandths of a frame per second, so this caps the rate at 25 fps; the
			// example above becomes a fixed 25000.
			if(fps > 25000) fps = 25000;
		    p.setPreviewFpsRange(fps, fps);
		    m_device.setParameters(p);
		    Log.v(TAG, "fps: " + fps);
		    return;
		} catch(RuntimeException e){}
		
	    // If the fixed rate is rejected, the whole chosen range is requested instead.
	    try {
	    	p.setPreviewFpsRange(range[0], range[1]);
	    	m_device.setParameters(p);
	    } catch(RuntimeException e){}
	}
	
	void check_resolution() {
		SiphoneOperater simba = SIPhone.getInstanceOpt();
		int resolution_camera = simba.getCurrentLineState().get_camera_best_resolu();
		// A non-positive preference falls back to the built-in value; VideoUtil.calculateCameraHW
		// then turns it into the width and height for this camera.
		if(resolution_camera<=0){
			resolution_camera = 41943520;
		}
		VideoParamBean bean = VideoUtil.calculateCameraHW(resolution_camera, m_device);
		m_width = bean.getWidth_camera();
		m_height = bean.getHeight_camera();
		Log.v(TAG, "Camera " + "resolution:" + "resolu=" + resolution_camera + "m_width=" + m_width + " m_height= " + m_height);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		m_surface_ok = true;
		if(m_device != null && !m_running) run();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_surface_ok = true;
		if(m_device != null && !m_running) run();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the preview keeps running until close or restart.
		m_surface_ok = false;
	}

	public void changeCamera() {
		// Switching needs cameras of both facings and toggles between them.
		if(index_of_front != -1 && index_of_back != -1) {
			open(m_index == index_of_front ? "back" : "front");
		}
	}

	@TargetApi(9)
	boolean setDisplayOrientation() {
		if(activity == null) return false;
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(m_index, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
		int result = 0;
		int rot = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: sensor orientation 270 at rotation 0 gives 270, mirrored to
			// 90, so rot = -90.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
			if(result  == 90) rot = -90;
		} else { 
			// Back camera example: sensor orientation 90 at rotation 0 gives 90, so rot = 90; any
			// other result leaves rot at 0.
			result = (info.orientation - degrees + 360) % 360;
			if(result  == 90) rot = 90;

		}
		
		SIPhone.set_camera_rotation(rot);
		m_device.setDisplayOrientation(result);
		
		return true;
	}
}
