/*
 * Draws the remote video with OpenGL ES 2.0 using two threads. A decoder thread writes the latest
 * frame size into volatile fields and asks for a redraw. The GL thread reads that size and owns
 * the native playback handle. m_running is shared by the UI, decoder and GL threads, and start and
 * stop are synchronized on the view.
 */
package com.mitatec;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.calnotra.util.SimbaLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 对方视频的显示控件（activity_videocall 的 videocall_vr）。
 * 
 * startRefreshVideo 启动解码线程：反复调用 SIPhone.video_decode()，返回值大于 0 表示解出了一帧，
 * 值为帧的分辨率 (宽<<16)|高，随后请求重绘；GL 线程里用 gl_open 得到的句柄 gl_check（按帧的宽高准备纹理）
 * 再 gl_render 画出这一帧。stopRefreshVideo 停止解码并释放句柄。
 * onPause/onResume 为 GLSurfaceView 的暂停和恢复，界面的 onPause/onResume 里调用。
 */
public class VideoRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {
	static final String TAG = "VideoRenderer";

	/** 没有帧可解时的等待时间 */
	private static final int DECODE_IDLE_MS = 10;

	/** gl_open 返回的播放句柄，只在 GL 线程使用 */
	private long m_handle = 0;

	/** 最近一帧的宽高 */
	private volatile int m_frame_w = 0;
	private volatile int m_frame_h = 0;

	/**
	 * Cleared by stopRefreshVideo or by a decode failure; both the decoder loop and onDrawFrame
	 * check it.
	 */
	private volatile boolean m_running = false;
	private Thread m_decoder = null;

	/** 已设置 Renderer（GL 线程存在） */
	private boolean m_gl_ready = false;

	public VideoRenderer(Context context) {
		this(context, null);
	}

	public VideoRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor no renderer is set and m_gl_ready stays false. requestRender and
		// queueEvent need the GL thread that setRenderer starts, so they are skipped there.
		if (!isInEditMode()) {
			// This has to come before setRenderer.
			setEGLContextClientVersion(2);
			// 暂停时保留 GL 环境，恢复后句柄仍可用
			setPreserveEGLContextOnPause(true);
			setRenderer(this);
			// 有新的帧才重绘
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			m_gl_ready = true;
		}
	}

	/**
	 * 初始化显示方式
	 * @param isOverlay 是否显示在同一窗口的其他 SurfaceView 之上
	 * @param width 固定的绘制宽度，0 表示跟随控件大小
	 * @param height 固定的绘制高度，0 表示跟随控件大小
	 */
	public void Init(boolean isOverlay, int width, int height) {
		setZOrderMediaOverlay(isOverlay);
		if (width > 0 && height > 0) {
			getHolder().setFixedSize(width, height);
		} else {
			getHolder().setSizeFromLayout();
		}
	}

	/**
	 * 开始显示对方视频，已经在显示时不做任何事
	 */
	public synchronized void startRefreshVideo() {
		// A second call while running starts no second decoder thread.
		if (m_running) {
			return;
		}
		m_running = true;
		m_decoder = new Thread(new Runnable() {
			@Override
			public void run() {
				decodeLoop();
			}
		}, "video-decode");
		m_decoder.start();
		if (m_gl_ready) {
			requestRender();
		}
	}

	/**
	 * 停止显示对方视频，释放播放句柄
	 */
	public synchronized void stopRefreshVideo() {
		// Clearing the flag first ends the loop at its next check, and the interrupt wakes it from
		// sleep. The thread is not joined, so a video_decode call already in progress still
		// finishes.
		m_running = false;
		if (m_decoder != null) {
			m_decoder.interrupt();
			m_decoder = null;
		}
		// With a zero size, later draws skip gl_check and gl_render until a new frame is decoded.
		m_frame_w = 0;
		m_frame_h = 0;
		if (m_gl_ready) {
			// m_handle is only touched on the GL thread, so closing it is queued there; the render
			// after it draws one black frame because m_running is false.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					closeHandle();
				}
			});
			requestRender();
		}
	}

	public boolean isRunning() {
		return m_running;
	}

	private void decodeLoop() {
		while (m_running && !Thread.currentThread().isInterrupted()) {
			int resolu = 0;
			try {
				resolu = SIPhone.video_decode();
			} catch (Throwable e) {
				SimbaLog.e(TAG, "video_decode error: " + e);
				m_running = false;
				break;
			}
			if (resolu > 0) {
				// For example, (640 << 16) | 480 gives width 640 and height 480.
				m_frame_w = resolu >> 16;
				m_frame_h = resolu & 0xffff;
				if (m_gl_ready) {
					requestRender();
				}
			} else {
				try {
					// A result of 0 or less means no frame yet; the sleep avoids spinning.
					Thread.sleep(DECODE_IDLE_MS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/** 只在 GL 线程调用 */
	private void closeHandle() {
		if (m_handle != 0) {
			SIPhone.gl_close(m_handle);
			m_handle = 0;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// 新的 GL 环境，旧句柄的纹理已不在
		closeHandle();
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (!m_running) {
			return;
		}
		// If gl_open returns 0, nothing is drawn and opening is tried again at the next draw.
		if (m_handle == 0) {
			m_handle = SIPhone.gl_open();
			if (m_handle == 0) {
				return;
			}
		}
		int w = m_frame_w;
		int h = m_frame_h;
		if (w > 0 && h > 0) {
			SIPhone.gl_check(m_handle, w, h);
			SIPhone.gl_render(m_handle);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRefreshVideo();
		super.onDetachedFromWindow();
	}
}
