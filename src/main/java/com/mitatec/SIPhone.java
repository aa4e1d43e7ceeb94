/*
 * Static bridge to a native SIP phone library. Native methods cover registration, calls, video
 * capture and coding, and GL rendering. Native code reports events through on_event with a line
 * and a numeric code. on_event maps each known code to a callback on a lazily created
 * SiphoneOperater singleton and ignores the rest.
 */
package com.mitatec;

import android.content.res.AssetManager;

import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;

import java.nio.ByteBuffer;

public class SIPhone
{
	static final String TAG = "debug";
	private static SiphoneOperater siphoneOperater=null;
	
	/**
	 * Synchronized so concurrent first calls create only one operator.
	 */
	public synchronized static SiphoneOperater getInstanceOpt()
	{
		if(siphoneOperater==null)
			siphoneOperater=new SiphoneOperater();
		return siphoneOperater;
	}
	
	/**
	 * Returns null when the index is beyond the qualifying local addresses.
	 */
	public static String local_ip(int index)
	{
		String s = LocalAddress.getAt(index);
		return s;
	}

	public static native void register(String username, String password);
	public static native void unregister();
    public static native void set_asset(AssetManager assets);
    	
    //config
    public static native int config(String config, int stun_worker);
    
	//higher call
    public static native int start(String extension, String label, String domain, String stun);
	public static native void quit();
	public static native int invite(String callee, boolean isVideo);
	public static native int answer(int line);
	public static native int hangup(int line);
	public static native int record(int line, int mode);
	public static native int send_dtmf(int line, int dtmf);
	public static native int stop_ring(int line);
	public static native boolean is_videomode(int line);
	static native int get_respond(int line);
	static native String get_number(int line);
	static native String remote_ip(int line);
	static native String get_rt_stat(int line);
	static native int get_signal_level(int line);
	
	/**
	 * Reset to true when a line is released and cleared by the first callout failure, so later
	 * failures before the next release are not reported.
	 */
	static boolean isFirstCalloutFalse=true;
	static void on_event(int line, int ev_code)
	{
		SimbaLog.d("Video", "in onevent line="+line+"code="+ev_code);
		switch( ev_code )
		{
		case 2:
			getInstanceOpt().onRegistSuccess();
			break;
		case 4:
			getInstanceOpt().onRegistFalse();
			break;
		case 11:
		{
			isFirstCalloutFalse=true;
			FileUtils.writeVoipDebugToFile("on_event onLineReleased line=" + line);
			// The released event passes the event code itself, as text, as its string.
			getInstanceOpt().onLineReleased(line, ""+ev_code);
		}
		break;
		case 12:
			getInstanceOpt().onConnected(line, "");
			break;
		case 13:
			getInstanceOpt().onBeHangup(line, "");
			break;
		case 21:
			getInstanceOpt().onCalloutRing(line, "");
			break;
		case 22:
			// An incoming ring passes the caller number read from native code for that line.
			getInstanceOpt().onIncomingRing(line, get_number(line));
			break;
		case 23:
		{
			// only the first callout failure after a line release is reported
			if(isFirstCalloutFalse){
				isFirstCalloutFalse=false;
				// The failure callback gets the native response code for the line, as text.
				getInstanceOpt().onCalloutFalse(line, ""+get_respond(line));
			}
			break;
		}
		case 101:
		{
			// Event 101 asks native code for the best video resolution and hands it to the
			// operator for that line.
			int resolu = get_best_video_resolu();
			siphoneOperater.onChangeResolution(line, resolu);
			break;
		}
		default:
		}
		SimbaLog.d("Video", "out-------- onevent line="+line+"code="+ev_code);
	}

	static native void nv21_to_yuv420(byte[] buffer, int w, int h);
	static native void set_camera_rotation(int rotation);
	static native int get_best_video_resolu();
	static native void video_captured(byte[] buffer, int w, int h, int rotation);
	static native void video_encoded(ByteBuffer buffer, int len, int len1, boolean key_frame, int info_present);
	static native int  video_decode();
	static native int  set_remote_video(int line, int enable);

	//GL player
	static native long gl_open();
	static native int  gl_check(long handle, int w, int h);
	static native void gl_render(long handle);
	static native void gl_close(long handle);
}
