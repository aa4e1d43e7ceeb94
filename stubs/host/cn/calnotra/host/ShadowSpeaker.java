/*
 * Stands in for the phone's speaker behind android.media.MediaPlayer: Robolectric's player keeps
 * its states and plays nothing; here each sound that starts is noted for the host to show (the
 * start prints "[sound] <raw resource, file or address>"), and a recording of the microphone
 * (ShadowMicrophone) lasts as long as it ran, so getDuration gives its real length. Named in
 * robolectric.properties (shadows=).
 */
package cn.calnotra.host;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {

	/** What started playing since the host last looked, oldest first. */
	static final Queue<String> played = new ConcurrentLinkedQueue<String>();
	private String path;

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		this.path = path;
		long millis = ShadowMicrophone.length(path);
		if (millis >= 0) {
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) millis, 0));
		}
		super.setDataSource(path);
	}

	@Implementation
	@Override
	protected void start() {
		super.start();
		played.add(getSourceResId() != 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId())
				: getSourceUri() != null ? getSourceUri().toString() : String.valueOf(path));
	}
}
