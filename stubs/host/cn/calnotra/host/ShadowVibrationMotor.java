/*
 * Stands in for the phone's vibration motor behind the system's Vibrator: each vibration the app
 * asks for is counted for the host to show (the start prints "[vibration]"), then Robolectric's
 * vibrator keeps its state as before. Named in robolectric.properties (shadows=).
 */
package cn.calnotra.host;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;

@Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
public class ShadowVibrationMotor extends ShadowSystemVibrator {

	/** Vibrations since the host last looked. */
	static final AtomicInteger vibrations = new AtomicInteger();

	@Implementation(minSdk = 31)
	@Override
	protected void vibrate(int uid, String opPkg, @ClassName("android.os.VibrationEffect") Object effect, String reason,
			@ClassName("android.os.VibrationAttributes") Object attributes) {
		vibrations.incrementAndGet();
		super.vibrate(uid, opPkg, effect, reason, attributes);
	}
}
