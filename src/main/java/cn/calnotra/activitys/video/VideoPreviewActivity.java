/*
 * Plays back a recorded video whose path arrives in the "path" extra, with a play overlay that
 * reappears whenever playback pauses or ends. The launchers differ only in extras: "play" starts
 * playback at once, and "hideBottom" removes the bar that holds the cancel and next buttons.
 * onCreate loads the video, seeks and pauses before it reads these extras. Next returns RESULT_OK;
 * cancel and back stop playback and finish with no result set, which the caller receives as
 * RESULT_CANCELED.
 */
package cn.calnotra.activitys.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.util.FileUtils;

import com.malmstein.fenster.view.FensterVideoView;

import java.io.File;

@SuppressLint("NewApi")
public class VideoPreviewActivity extends Activity implements View.OnClickListener
,MediaPlayer.OnCompletionListener
{

	private FensterVideoView surfaceView;
	private String path;
	private ImageView imagePlay;

	/**
	 * Only launcher that uses startActivityForResult, with request code 0, so it needs an Activity
	 * and is the only one whose next button reaches a caller's onActivityResult;
	 * VideoRecordActivity sends its file when that result is RESULT_OK.
	 */
	public static void startVideoPreview(Activity context, String path) {

		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("path", path);
		context.startActivityForResult(intent, 0);
	}
	
	/**
	 * Started with plain startActivity, so any result is dropped; the bottom bar is hidden.
	 */
	public static void startVideoPreviewHideSendBtn(Context context, String path) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("hideBottom", true);
		context.startActivity(intent);
	}
	
	/**
	 * Same as the hidden-bar launcher but also sets "play", so onCreate starts playback and hides
	 * the overlay.
	 */
	public static void startVideoPreviewPlay(Context context, String path) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("play", true);
		intent.putExtra("hideBottom", true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_preview);

		findViewById(R.id.play_cancel).setOnClickListener(this);
		findViewById(R.id.play_next).setOnClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		surfaceView = (FensterVideoView) findViewById(R.id.preview_video);
		surfaceView.setOnClickListener(this);
		surfaceView.setOnCompletionListener(videoPlayListener);

		path = getIntent().getStringExtra("path");
		// Loads from the start, then seek and pause leave the view holding a still position until
		// play is requested.
		surfaceView.setVideoFromBeginning(path);
		surfaceView.seekTo(1);
		surfaceView.pause();
		boolean play = getIntent().getBooleanExtra("play", false);
		imagePlay = (ImageView) findViewById(R.id.previre_play);
		imagePlay.setOnClickListener(this);
		//hideBottom 如果为true，隐藏底部栏
		if(getIntent().getBooleanExtra("hideBottom", false))
		{
			findViewById(R.id.recorder_bottom).setVisibility(View.GONE);
		}
		// The isPlaying guard avoids restarting a running video; the overlay is hidden because
		// playback is under way.
		if(play)
		{
			if(!surfaceView.isPlaying())
			{
			surfaceView.start();
			}
			imagePlay.setVisibility(View.GONE);
		}
	}
	
	
    /**
     * Registered on the video view in onCreate; on completion it brings back the overlay so the
     * user can play again.
     */
    MediaPlayer.OnCompletionListener videoPlayListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
        	imagePlay.setVisibility(View.VISIBLE);
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes without setResult, so a caller waiting on request code 0 gets RESULT_CANCELED.
		case R.id.play_cancel:
			stop();
			break;

		// Tapping the video pauses it and shows the overlay, which is then the way to resume.
		case R.id.preview_video:
			if(surfaceView.isPlaying())
			{
				surfaceView.pause();
			}
			imagePlay.setVisibility(View.VISIBLE);
			// 不执行 play_next 的处理
			break;
		case R.id.play_next:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.previre_play:
			if(!surfaceView.isPlaying())
			{
				surfaceView.start();
			}
			imagePlay.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Shows a confirmation dialog with the size from FileUtils.getFileSize; cancel returns
	 * RESULT_CANCELED, ok returns RESULT_OK, and a missing file cancels without any dialog.
	 */
	public void sendVideo()
	{
		final File file = new File(path);
		if(null != file && file.exists())
		{
			final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
			builder.withTitle("提示");
			builder.withMessageText(String.format("视频文件大小为%s,确定发送吗？", FileUtils.getFileSize(file.length())));
			builder.withButton1Text(R.string.cancel);
			builder.withButton2Text(R.string.ok);
			builder.setButton1Click(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					builder.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
				
			});
			builder.setButton2Click(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					builder.dismiss();
					setResult(RESULT_OK);
					finish();
				}
				
			});
		
			builder.show();
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != surfaceView) {
			surfaceView.stopPlayback();
		}
	}
	
	private void stop() {
		surfaceView.stopPlayback();
		finish();
	}

	@Override
	public void onBackPressed() {
		stop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		imagePlay.setVisibility(View.VISIBLE);
	}

}
