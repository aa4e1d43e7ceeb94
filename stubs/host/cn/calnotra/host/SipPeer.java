/*
 * Stands in for the SIP server and the other end of a call, behind ShadowSIPhone (the SIP library)
 * and ShadowAudioDevice. Registration: an account of the IM server with its password registers
 * (event 2); another account, a wrong password or an account whose service is off (refuse) is
 * refused (event 4). A call out on line 1 rings (21) and then, by the callee's number:
 * - a number ending in a SIP failure code (…402, …403, …404, …408, …480, …486, …603) fails with it
 *   (23, get_respond gives the code; 402 and 404 fail without ringing), then the line is released;
 * - an IM account's number (or its mobile) rings until the peer answers, refuses or 30 s pass (408);
 * - any other number is an outside phone that answers after a second.
 * The peer's commands (the start's `peer sip…`): call the user (voice or video), answer, refuse with
 * a code, hang up.
 */
package cn.calnotra.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SipPeer {

	private static final SipPeer instance = new SipPeer();

	public static SipPeer get() {
		return instance;
	}

	/** the line's state */
	public enum State { IDLE, CALLING_OUT, RINGING_IN, TALKING }

	public final Map<String, Integer> config = new HashMap<String, Integer>();
	/** DTMF keys sent in calls (0-9, 10 '*', 11 '#') */
	public final List<Integer> dtmf = new ArrayList<Integer>();
	/** what the other end gets of the user's camera: the frames, the last one's size, the rotation set */
	public int framesSent;
	public String frame = "";
	public int rotation;
	private final Set<String> refused = new HashSet<String>();
	private String user, password;
	private boolean registered;
	private State state = State.IDLE;
	private String number = "";
	private boolean video;
	private int respond;
	/** counts the calls, so a timer of an earlier call does nothing */
	private int callId;

	/** back to the start (between tests): nothing registered, no call, every account taken */
	public synchronized void reset() {
		config.clear();
		dtmf.clear();
		framesSent = 0;
		frame = "";
		rotation = 0;
		refused.clear();
		user = password = null;
		registered = false;
		idle();
	}

	private void idle() {
		state = State.IDLE;
		number = "";
		video = false;
		callId++;
	}

	public synchronized boolean registered() {
		return registered;
	}

	public synchronized State state() {
		return state;
	}

	/** The number the user called, as it reached the SIP server. */
	public synchronized String number() {
		return number;
	}

	// ---- the library's side

	synchronized void register(String uid, String pwd) {
		if (uid != null) {
			user = uid;
			password = pwd;
		}
		registered = accepts(user, password);
		ShadowSIPhone.event(registered ? ShadowSIPhone.REG_OK : ShadowSIPhone.REG_FAIL, 100);
	}

	private boolean accepts(String uid, String pwd) {
		ImData.Account a = uid == null || !uid.matches("\\d+") ? null : ImServer.get().data().byNbr(uid);
		return a != null && !refused.contains(uid) && pwd != null
				&& (pwd.equals(a.pwdHash) || ImServer.encodePassword(uid, pwd).equals(a.pwdHash));
	}

	synchronized void unregister() {
		registered = false;
	}

	synchronized void quit() {
		registered = false;
		idle();
	}

	synchronized int invite(String uri, boolean isVideo) {
		if (!registered || state != State.IDLE) {
			return -1;
		}
		// sip:NUMBER@server
		number = uri.replaceFirst("^sip:", "").replaceFirst("@.*$", "");
		video = isVideo;
		state = State.CALLING_OUT;
		int call = callId;
		int code = failureCode(number);
		if (code == 402 || code == 404) {
			refuse(code);
		} else {
			ShadowSIPhone.event(ShadowSIPhone.RINGING, 200);
			if (code != 0) {
				later(call, 800, () -> refuse(code));
			} else if (isAccount(number)) {
				later(call, 30000, () -> refuse(408));
			} else {
				later(call, 1000, this::answer);
			}
		}
		return 1;
	}

	private static int failureCode(String number) {
		if (number.length() > 8) {
			String tail = number.substring(number.length() - 3);
			if ("402 403 404 408 480 486 603".contains(tail)) {
				return Integer.parseInt(tail);
			}
		}
		return 0;
	}

	private static boolean isAccount(String number) {
		ImData data = ImServer.get().data();
		if (number.matches("\\d{1,9}") && data.byNbr(number) != null) {
			return true;
		}
		for (ImData.Account a : data.accounts.values()) {
			if (number.equals(a.mobile)) {
				return true;
			}
		}
		return false;
	}

	private void later(int call, long delay, Runnable action) {
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
			synchronized (this) {
				if (callId == call) {
					action.run();
				}
			}
		}, delay);
	}

	/** the user answers an incoming call */
	synchronized int answer(int line) {
		if (line != 1 || state != State.RINGING_IN) {
			return -1;
		}
		connect();
		return 0;
	}

	private void connect() {
		state = State.TALKING;
		ShadowSIPhone.event(ShadowSIPhone.CONNECTED, 0);
		if (video) {
			ShadowSIPhone.event(ShadowSIPhone.RESOLUTION, 300);
		}
	}

	/** The user hangs up (or refuses): 0 and the line released soon; -1 on a line with no call. */
	synchronized int hangup(int line) {
		if (line != 1 || state == State.IDLE) {
			return -1;
		}
		idle();
		ShadowSIPhone.event(ShadowSIPhone.RELEASED, 50);
		return 0;
	}

	synchronized int dtmf(int line, int key) {
		if (state != State.TALKING) {
			return -1;
		}
		dtmf.add(key);
		return 0;
	}

	synchronized boolean isVideo(int line) {
		return line == 1 && video;
	}

	synchronized int respond(int line) {
		return respond;
	}

	synchronized String number(int line) {
		return line == 1 && state != State.IDLE ? number : "";
	}

	// ---- the peer's commands

	/** The SIP server refuses (true) or takes again this account's registrations. */
	public synchronized void refuse(String nbr, boolean refuse) {
		if (refuse) {
			refused.add(nbr);
		} else {
			refused.remove(nbr);
		}
	}

	/** A caller rings the user; false when the user's line is not registered or not free. */
	public synchronized boolean call(String from, boolean isVideo) {
		if (!registered || state != State.IDLE) {
			return false;
		}
		number = from;
		video = isVideo;
		state = State.RINGING_IN;
		ShadowSIPhone.event(ShadowSIPhone.INCOMING, 0);
		return true;
	}

	/** The called party picks up the user's call. */
	public synchronized boolean answer() {
		if (state != State.CALLING_OUT) {
			return false;
		}
		connect();
		return true;
	}

	/** The called party refuses the user's call with a SIP code (486 busy, 603 decline…). */
	public synchronized boolean refuse(int code) {
		if (state != State.CALLING_OUT) {
			return false;
		}
		respond = code;
		idle();
		ShadowSIPhone.event(ShadowSIPhone.FAILED, 0);
		ShadowSIPhone.event(ShadowSIPhone.RELEASED, 100);
		return true;
	}

	/** The other end hangs up: a call in progress, or a call to the user that was not answered. */
	public synchronized boolean hangup() {
		if (state == State.IDLE) {
			return false;
		}
		idle();
		ShadowSIPhone.event(ShadowSIPhone.REMOTE_HANGUP, 0);
		ShadowSIPhone.event(ShadowSIPhone.RELEASED, 50);
		return true;
	}
}
