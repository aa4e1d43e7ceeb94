/*
 * Stands in for the microphone (and the camera's recording) behind android.media.MediaRecorder:
 * Robolectric's recorder keeps its settings but writes nothing, so a recording would leave an
 * empty file, which the app takes for a refused permission. Here stop() leaves a real file at the
 * output path, as long as the recording ran: AMR-NB silence (20 ms frames) for AMR output, an
 * MPEG-4 file (ftyp box and a media box of that length) otherwise, whose frames (one grey picture
 * from the camera at each whole second) MediaMetadataRetriever then reads. Named in
 * robolectric.properties (shadows=).
 */
package cn.calnotra.host;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import android.graphics.Bitmap;
import android.graphics.Color;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	private long startedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		String path = getOutputPath();
		if (path == null) {
			return;
		}
		long millis = System.currentTimeMillis() - startedAt;
		try (FileOutputStream out = new FileOutputStream(path)) {
			if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
				out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
				byte[] frame = new byte[32];
				frame[0] = 0x3C; // 12.2 kbit/s 的一帧，其余为静音
				for (long t = 0; t < millis; t += 20) {
					out.write(frame);
				}
			} else {
				byte[] ftyp = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1' };
				out.write(ftyp);
				int size = 8 + (int) Math.max(millis, 1) * 16;
				out.write(new byte[] { (byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'm', 'd', 'a', 't' });
				out.write(new byte[size - 8]);
				Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.GRAY);
				for (long s = 0; s * 1000 <= millis; s++) {
					ShadowMediaMetadataRetriever.addFrame(path, s * 1000000L, frame);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stop failed", e);
		}
	}
}
