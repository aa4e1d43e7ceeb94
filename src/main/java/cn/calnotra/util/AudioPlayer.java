/*
 * Plays one audio file at a time through the process-wide instance. play stops any current
 * playback, starts the new file, then records player, path and listener together. stopPlay clears
 * all three before releasing the player and telling the old listener. Completion and error
 * callbacks go through onFinished, which tears down state only when the finishing player is still
 * the current one. State-changing methods synchronize on the instance, so list rows can query or
 * rebind while callbacks arrive.
 */
package cn.calnotra.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息播放，同一时间只播放一个文件
 */
public class AudioPlayer {

	private static final String TAG = "AudioPlayer";

	/**
	 * 播放状态回调，参数为文件路径
	 */
	public interface PlayAudioListener {

		void startPlay(String filePath);

		void stopPlay(String filePath);
	}

	private static AudioPlayer instance = null;

	private MediaPlayer mPlayer;

	/** 正在播放的文件 */
	private String mPlayingFile;

	private PlayAudioListener mListener;

	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	/**
	 * 文件是否存在
	 */
	public boolean isExists(String filePath) {
		return !TextUtil.isEmpty(filePath) && new File(filePath).isFile();
	}

	/**
	 * 该文件是否正在播放
	 */
	public synchronized boolean isPlaying(String filePath) {
		return mPlayer != null && filePath != null && filePath.equals(mPlayingFile);
	}

	/**
	 * 列表行复用时重新绑定正在播放文件的回调
	 */
	public synchronized void setListener(String filePath, PlayAudioListener listener) {
		// For any path other than the playing one the call is ignored, so a recycled row cannot
		// take callbacks for a file it no longer shows.
		if (filePath != null && filePath.equals(mPlayingFile)) {
			mListener = listener;
		}
	}

	/**
	 * 播放文件，先停止正在播放的文件；文件不存在时返回 false
	 */
	public synchronized boolean play(String filePath, Context context, PlayAudioListener listener)
			throws IllegalStateException, IOException {
		// Stopping comes first, so even a missing file ends current playback, and the old listener
		// gets stopPlay before any new startPlay.
		stopPlay();
		if (!isExists(filePath)) {
			return false;
		}
		final MediaPlayer player = new MediaPlayer();
		player.setDataSource(filePath);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onFinished(player);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				SimbaLog.w(TAG, "play error " + what + "," + extra);
				onFinished(player);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.prepare();
			player.start();
		} catch (IOException e) {
			// The new player is released and the exception rethrown with the fields untouched, so
			// the instance stays stopped.
			player.release();
			throw e;
		} catch (IllegalStateException e) {
			player.release();
			throw e;
		}
		// Fields are set only after start succeeds, so isPlaying never reports a file whose player
		// failed.
		mPlayer = player;
		mPlayingFile = filePath;
		mListener = listener;
		if (listener != null) {
			listener.startPlay(filePath);
		}
		return true;
	}

	/**
	 * 停止播放
	 */
	public synchronized void stopPlay() {
		if (mPlayer == null) {
			return;
		}
		MediaPlayer player = mPlayer;
		String file = mPlayingFile;
		PlayAudioListener listener = mListener;
		// State is cleared before stop and the listener call, so isPlaying already returns false
		// inside the stopPlay callback.
		mPlayer = null;
		mPlayingFile = null;
		mListener = null;
		try {
			// stop can throw IllegalStateException in some player states; it is ignored because
			// release follows anyway.
			player.stop();
		} catch (IllegalStateException e) {
		}
		player.release();
		if (listener != null) {
			listener.stopPlay(file);
		}
	}

	/** 播放结束或出错 */
	private synchronized void onFinished(MediaPlayer player) {
		// A callback from a player that is no longer current only releases that player and leaves
		// the current playback alone.
		if (player == mPlayer) {
			stopPlay();
		} else {
			player.release();
		}
	}
}
