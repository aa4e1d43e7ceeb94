/*
 * Stand-in for Fenster's video view (com.malmstein.fenster.view.FensterVideoView).
 *
 * A VideoView: playback, pause, seek, completion listener and stopPlayback are VideoView's own.
 * Added is setVideoFromBeginning(path), which loads a local file to play from its start.
 * VideoPreviewActivity is the only user.
 */
package com.malmstein.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FensterVideoView extends VideoView {

	public FensterVideoView(Context context) {
		super(context);
	}

	public FensterVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FensterVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Loads the video at path (a file path); playback, when started, begins at its start. */
	public void setVideoFromBeginning(String path) {
		if (path == null) {
			return;
		}
		setVideoPath(path);
	}
}
