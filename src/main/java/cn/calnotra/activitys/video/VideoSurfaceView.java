/*
 * Owns the camera and the MediaRecorder of a recording screen and ties both to the surface
 * lifecycle. surfaceCreated opens a back-facing camera and attaches the preview, surfaceChanged
 * reruns initCamera to pick a preview size, set display orientation and start preview, and
 * surfaceDestroyed stops any recording and releases the camera. startRecording unlocks the camera
 * and hands it to a new MediaRecorder writing MPEG-4 with H.264 at the chosen preview size;
 * stopRecording tears the recorder down and relocks the camera. Failures go to the
 * VideoSurfaceViewException listener.
 */
package cn.calnotra.activitys.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private final static String TAG = VideoSurfaceView.class.getName();
	private SurfaceHolder mHolder;
	private Camera camera = null;
	private MediaRecorder mediaRecorder;
	/**
	 * Fallback size when the camera reports no sizes; otherwise overwritten with the chosen
	 * preview size and passed to setVideoSize, so the recording matches the preview.
	 */
	private int mWidth = 480;
	private int mHeight = 320;
	/**
	 * Passed to setVideoEncodingBitRate, which takes bits per second.
	 */
	private final int bitRate = 786432;
	/**
	 * Orientation hint in degrees for the front camera; the back camera uses its own sensor
	 * orientation.
	 */
	private final int orientationHintFront = 270;
	
	private int frameRate = 40;
	private boolean isRecording = false;
	/**
	 * CAMERA_BACK or CAMERA_FRONT; decides the direction switchCamera moves in and which
	 * orientation hint recording uses.
	 */
	private int  cameraPosition = 0;
	private final int  CAMERA_FRONT = 1;
	private final int  CAMERA_BACK = 0;
	
    /**
     * Index of the open camera, reused with Camera.getCameraInfo to read its facing and
     * orientation.
     */
    private int cameraId = 0;
    
    int defaultCameraId = -1;
	
	/**
     * -1:自动选择分辨率,否则为分辨率列表中的下标
     */
    int defaultScreenResolution = -1;
    
    int cameraSelection = 0;
	
	/**
	 * Implemented by the host to learn of camera or recorder failures; VideoRecordActivity
	 * finishes when told.
	 */
	public interface VideoSurfaceViewException
	{
		public void videoRecordException(String error);
	}
	
	public void setmVideoSurfaceViewException(VideoSurfaceViewException mVideoSurfaceViewException)
	{
		this.mVideoSurfaceViewException = mVideoSurfaceViewException;
	}

	private VideoSurfaceViewException mVideoSurfaceViewException;
	public Surface getSurface() {
		return mHolder.getSurface();
	}

	/**
	 * Push-buffer type is needed on old platforms for a camera preview surface and is ignored from
	 * Honeycomb on.
	 */
	@SuppressWarnings("deprecation")
	private void initHolder() {
		mHolder = getHolder();// 与SurfaceView相关联的SurfaceHolder
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public VideoSurfaceView(Context context)
	{
		super(context);
		initHolder();
	}
	
	public VideoSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHolder();
	}
	
	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initHolder();
	}

	/**
	 * Every size change repeats the whole camera setup, including choosing a preview size and
	 * restarting preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		  initCamera();  
	}

	/**
	 * Needs a camera already opened by surfaceCreated or switchCamera; any failure, a missing
	 * camera included, is caught and reported. Back cameras follow their sensor orientation while
	 * front cameras get a fixed 90 degrees.
	 */
	private void initCamera()
	{
		try
		{
			initHolder();
	        camera.setPreviewDisplay(mHolder);
	        handleSurfaceChanged();
	        
	        if (DeviceUtil.hasGingerBread()) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera.setDisplayOrientation(info.orientation);
				} else { // Camera.CameraInfo.CAMERA_FACING_FRONT
					camera.setDisplayOrientation(90);
				}
			}
	        camera.startPreview();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			if(null != mVideoSurfaceViewException)
			{
				mVideoSurfaceViewException.videoRecordException("Camera couldn't be activated");
			}
		} 
	}
	
	/**
	 * Sorts the supported sizes with Utils.ResolutionComparator, then with no index set takes
	 * 640x480 if listed, else the middle entry, e.g. 7 sizes give index 3. A set index beyond the
	 * list is clamped and written back, e.g. 9 with 5 sizes becomes 4. With no sizes reported it
	 * keeps mWidth and mHeight.
	 */
	private void handleSurfaceChanged() 
	{ 
	    if (camera == null)
	    {   
	        return; 
	    }   
	    Camera.Parameters parameters = camera.getParameters();  
	    List<Camera.Size> resolutionList = Utils.getResolutionList(camera);   
	    if (resolutionList != null && resolutionList.size() > 0)
	    {   
	        Collections.sort(resolutionList, new Utils.ResolutionComparator());   
	        Camera.Size previewSize = null;   
	        if (defaultScreenResolution == -1) 
	        {   
	            // 没有指定分辨率，自动选择  
	        	boolean hasSize = false;
	        	for(int i =0;i<resolutionList.size();i++)
	        	{
	        		Camera.Size size = resolutionList.get(i);
	        		Log.i(TAG, String.format("width=%s,height=%s", size.width,size.height));
	        		if(null != size )
	        		{
	        			if(size.width == 640)
	        			{
	        				if(size.height == 480)
	        				{
	        					previewSize = size;
	        					hasSize = true;
	        					break;
	        				}
	        			}
	        		}
	        	}
	        	if(!hasSize)
	        	{
	        	int mediumResolution = resolutionList.size()/2;  
                if(mediumResolution >= resolutionList.size())  
                    mediumResolution = resolutionList.size() - 1;  
                previewSize = resolutionList.get(mediumResolution);  
	        	}
	        } 
	        else 
	        {   
                if(defaultScreenResolution >= resolutionList.size())  
                    defaultScreenResolution = resolutionList.size() - 1;  
                previewSize = resolutionList.get(defaultScreenResolution);  
	        }   
	        if (previewSize != null)
	        {   
                mWidth = previewSize.width;   
                mHeight = previewSize.height;   
                parameters.setPreviewSize(mWidth, mHeight);   
	        }   
	    } 
	    else 
	    {
	        parameters.setPictureFormat(ImageFormat.JPEG);   
	        parameters.setPreviewSize(mWidth, mHeight);   
	        camera.setParameters(parameters);   
	    }   
	    camera.setParameters(parameters);   
	}  

	/**
	 * Opens the first back-facing camera and records its index; below Gingerbread it opens the
	 * default camera as index 0. Any failure opening or attaching is reported to the listener.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceView生成时启动摄像头
		try
		{
			if(DeviceUtil.hasGingerBread())
			{
		       Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
		        int numberOfCameras = Camera.getNumberOfCameras();  
		        for (int i = 0; i < numberOfCameras; i++) 
		        {  
		            Camera.getCameraInfo(i, cameraInfo);  
		            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
		    		{  
		    			camera = Camera.open(i);  
		    			//保存cameraId
		    			cameraId = i;
		    			cameraPosition = CAMERA_BACK;
		    			break;
		    		}
		        }  
			}  
			else
			{
				cameraId = 0;
				camera = Camera.open();
			}
	        camera.setPreviewDisplay(mHolder);  
        }
        catch (Throwable e) 
        {
        	e.printStackTrace();
        	if(null != mVideoSurfaceViewException)
			{
				mVideoSurfaceViewException.videoRecordException("Camera couldn't be activated");
			}
		}

	}
	
	public Camera getCamera()
	{
		return camera;
	}

	/**
	 * Stops recording first, since the recorder holds the unlocked camera, then stops preview and
	 * releases the camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 释放资源
		try
		{
			stopRecording();
			if (camera != null)
			{
				camera.stopPreview();
				camera.release();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Acts as a toggle: if already recording it stops and returns false. Otherwise the camera is
	 * unlocked before setCamera, and the setters keep MediaRecorder's required order: sources,
	 * then output format, then encoders, size and file, then prepare and start. Returns true only
	 * when start succeeds; state or I/O failures clear isRecording and notify the listener.
	 */
	public boolean startRecording(String filePath) {
		if (isRecording) {
			stopRecording();
		} else {
			isRecording = true;
			try {

				camera.unlock();// 解锁camera供mediaRecorder使用
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setCamera(camera);
				if (DeviceUtil.hasGingerBread()) {
					if (cameraPosition == CAMERA_BACK) {
						Camera.CameraInfo info = new Camera.CameraInfo();
						Camera.getCameraInfo(cameraId, info);
						mediaRecorder.setOrientationHint(info.orientation);
					} else {
						mediaRecorder.setOrientationHint(orientationHintFront);
					}

				}

				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);   //这两项需要放在setOutputFormat之前
				//输出文件格式
		    	mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		    	
				mediaRecorder.setVideoEncodingBitRate(bitRate); 
				mediaRecorder.setVideoFrameRate(frameRate);// 设置每秒帧数
				mediaRecorder.setOutputFile(filePath);
				mediaRecorder.setVideoSize(mWidth, mHeight);// 分辨率
				// AudioEncoder.AAC exists from API 10, so older devices use the default encoder.
				if (DeviceUtil.hasGingerBreadMR1()) {
	    			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	    		} else {
	    			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	    		}
	    		
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);    //H264编码
				mediaRecorder.setPreviewDisplay(mHolder.getSurface());

				mediaRecorder.prepare();
				mediaRecorder.start();

				return true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				isRecording = false;
				if (null != mVideoSurfaceViewException) {
					mVideoSurfaceViewException
							.videoRecordException("Camera couldn't be activated");
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (null != mVideoSurfaceViewException) {
					mVideoSurfaceViewException
							.videoRecordException("Camera couldn't be activated");
				}
				isRecording = false;
			} catch (Error e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * Order matters: stop finalizes the file, reset and release free the recorder, and lock
	 * returns the camera to this app for preview and release. Any exception still clears
	 * isRecording.
	 */
	public void stopRecording() {

		try {
			if (isRecording) {
				 mediaRecorder.stop();  // stop the recording
				 mediaRecorder.reset();   // clear recorder configuration
				 mediaRecorder.release(); // release the recorder object
				 camera.lock();         // lock camera for later use
				isRecording = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();

			isRecording = false;
		}

	}

	/**
	 * Finds the first camera facing opposite to cameraPosition, releases the current one, opens
	 * the new one, reruns initCamera and flips cameraPosition; with no such camera only
	 * isRecording changes.
	 */
	public void switchCamera()
	{

		try {
			isRecording = false;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraPosition == CAMERA_FRONT) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(i);
						cameraId = i;
						initCamera();
						cameraPosition = CAMERA_BACK;
						break;
					}
				} else if (cameraPosition == CAMERA_BACK) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(i);
						cameraId = i;
						initCamera();
						cameraPosition = CAMERA_FRONT;
						break;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();

			isRecording = false;
			if (null != mVideoSurfaceViewException) {
				mVideoSurfaceViewException
						.videoRecordException("Camera couldn't be activated");
			}
		}

	}
}
