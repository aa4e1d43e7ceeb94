/*
 * Stands in for the microphone (and the camera's recording) behind android.media.MediaRecorder:
 * Robolectric's recorder keeps its settings but writes nothing, so a recording would leave an
 * empty file, which the app takes for a refused permission. Here stop() leaves a real file at the
 * output path, as long as the recording ran: AMR-NB silence (20 ms frames) for AMR output, an
 * MPEG-4 file (ftyp box and a media box of that length) otherwise, whose frames (one grey picture
 * from the camera at each whole second) MediaMetadataRetriever then reads; a player reads an AMR
 * file's length from its frames (ShadowSpeaker). Named in robolectric.properties (shadows=).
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
				out.write(amr(millis));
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

	/** An AMR-NB file of silence that lasts the time (12.2 kbit/s frames of 20 ms). */
	public static byte[] amr(long millis) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		byte[] frame = new byte[32];
		frame[0] = 0x3C; // 12.2 kbit/s 的一帧，其余为静音
		for (long t = 0; t < millis; t += 20) {
			out.writeBytes(frame);
		}
		return out.toByteArray();
	}

	/** Bytes of an AMR-NB frame (its header's mode 0 to 8, 15 no data), the header byte included; 0: no such mode. */
	private static final int[] FRAME_BYTES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1 };

	/** How long the AMR-NB file at the path plays (20 ms a frame), as a player reads it; -1 when it is no such file. */
	static long length(String path) {
		byte[] bytes;
		try {
			bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		if (bytes.length < 6 || !new String(bytes, 0, 6, StandardCharsets.US_ASCII).equals("#!AMR\n")) {
			return -1;
		}
		long millis = 0;
		for (int i = 6; i < bytes.length && FRAME_BYTES[(bytes[i] >> 3) & 0xF] > 0; i += FRAME_BYTES[(bytes[i] >> 3) & 0xF]) {
			millis += 20;
		}
		return millis;
	}
}
