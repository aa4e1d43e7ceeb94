/*
 * Stands in for the native SIP library (libSIPhone) behind com.mitatec.SIPhone: a Robolectric
 * shadow of every native the app calls. One line (1) carries a call; the other end is SipPeer,
 * which registers accounts and answers or refuses calls by its rules. Events go back through
 * SIPhone.on_event on the main looper, a little later, as the library's own thread would send them.
 * No audio or video is carried. Named in robolectric.properties shadows=, which also has
 * Robolectric instrument SIPhone (and AudioDevice) so that their natives reach the shadows.
 */
package cn.calnotra.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.mitatec.SIPhone;

@Implements(value = SIPhone.class, isInAndroidSdk = false)
public class ShadowSIPhone {

	/** on_event codes */
	static final int REG_OK = 2, REG_FAIL = 4, RELEASED = 11, CONNECTED = 12, REMOTE_HANGUP = 13, RINGING = 21,
			INCOMING = 22, FAILED = 23, RESOLUTION = 101;

	/** the best camera resolution the library offers, (w << 16) | h */
	static final int RESOLU_640x480 = (640 << 16) | 480;

	/** Sends on_event(line 1, code) after delay ms on the main looper. */
	static void event(int code, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> ReflectionHelpers.callStaticMethod(SIPhone.class, "on_event",
				ClassParameter.from(int.class, 1), ClassParameter.from(int.class, code)), delay);
	}

	@Implementation
	protected static int config(String key, int value) {
		SipPeer.get().config.put(key, value);
		return 0;
	}

	/** start(extension, label, domain, stun): the app passes (uid, password, sip server, stun). */
	@Implementation
	protected static int start(String extension, String label, String domain, String stun) {
		SipPeer.get().register(extension, label);
		return 0;
	}

	@Implementation
	protected static void set_asset(AssetManager assets) {
	}

	/** null, null registers again with the account given last */
	@Implementation
	protected static void register(String username, String password) {
		SipPeer.get().register(username, password);
	}

	@Implementation
	protected static void unregister() {
		SipPeer.get().unregister();
	}

	@Implementation
	protected static void quit() {
		SipPeer.get().quit();
	}

	@Implementation
	protected static int invite(String callee, boolean isVideo) {
		return SipPeer.get().invite(callee, isVideo);
	}

	@Implementation
	protected static int answer(int line) {
		return SipPeer.get().answer(line);
	}

	@Implementation
	protected static int hangup(int line) {
		return SipPeer.get().hangup(line);
	}

	@Implementation
	protected static int send_dtmf(int line, int dtmf) {
		return SipPeer.get().dtmf(line, dtmf);
	}

	@Implementation
	protected static int stop_ring(int line) {
		return 0;
	}

	@Implementation
	protected static boolean is_videomode(int line) {
		return SipPeer.get().isVideo(line);
	}

	@Implementation
	protected static int get_respond(int line) {
		return SipPeer.get().respond(line);
	}

	/** the other end's number while the line carries a call, else "" */
	@Implementation
	protected static String get_number(int line) {
		return SipPeer.get().number(line);
	}

	@Implementation
	protected static String remote_ip(int line) {
		return SipPeer.get().number(line).isEmpty() ? "" : "127.0.0.1";
	}

	@Implementation
	protected static String get_rt_stat(int line) {
		return SipPeer.get().number(line).isEmpty() ? "" : "rtt=20ms loss=0%";
	}

	/** 0 is the best signal */
	@Implementation
	protected static int get_signal_level(int line) {
		return 0;
	}

	@Implementation
	protected static int get_best_video_resolu() {
		return RESOLU_640x480;
	}

	@Implementation
	protected static void set_camera_rotation(int rotation) {
		SipPeer.get().rotation = rotation;
	}

	/** sent to the other end only in a call; the app passes the frame's ImageFormat as the last argument */
	@Implementation
	protected static void video_captured(byte[] buffer, int w, int h, int rotation) {
		if (SipPeer.get().state() == SipPeer.State.TALKING) {
			SipPeer.get().framesSent++;
			SipPeer.get().frame = w + "x" + h + ", " + buffer.length + " bytes";
		}
	}

	@Implementation
	protected static int set_remote_video(int line, int enable) {
		return 0;
	}

	/** no remote video frames arrive */
	@Implementation
	protected static int video_decode() {
		return 0;
	}

	@Implementation
	protected static long gl_open() {
		return 0;
	}

	@Implementation
	protected static int gl_check(long handle, int w, int h) {
		return 0;
	}

	@Implementation
	protected static void gl_render(long handle) {
	}

	@Implementation
	protected static void gl_close(long handle) {
	}
}
