/*
 * Stands in for the native audio side of the SIP library behind com.mitatec.AudioDevice: no sound
 * is carried, so recorded frames are taken and dropped and nothing comes to play.
 */
package cn.calnotra.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.mitatec.AudioDevice;

@Implements(value = AudioDevice.class, isInAndroidSdk = false)
public class ShadowAudioDevice {

	@Implementation
	protected static int native_audio_record(long handle, short[] buffer) {
		return 0;
	}

	@Implementation
	protected static int native_audio_poll(long handle, short[] buffer) {
		return 0;
	}
}
