/*
 * Measures an audio file's duration in milliseconds with one shared MediaPlayer. It is reset
 * before each use, so calls can reuse it, and errors propagate.
 */
package cn.calnotra.util;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtils {
	private static MediaPlayer mDurationPlayer = new MediaPlayer();

	public static int getAudioDuration(String fileName) throws IllegalStateException, IOException {
		int duration = 0;
		if (mDurationPlayer != null) {
			try {
				mDurationPlayer.reset();
				mDurationPlayer.setDataSource(fileName);

				mDurationPlayer.prepare();
				duration = mDurationPlayer.getDuration();
				mDurationPlayer.stop();
			} catch (IllegalStateException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
			}
		}
		return duration;
	}
}
