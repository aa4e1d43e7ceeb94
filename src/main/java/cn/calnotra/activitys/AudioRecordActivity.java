/*
 * Records a voice clip while the record area is held down and returns the file path to the caller.
 * A press checks for an SD card, stops any playing audio and starts recording through
 * AudioRecordViewHelp. Release or cancel ends the recording, and if a file exists at the helper's
 * path, the activity sets RESULT_OK with that path and finishes. The recorder listener shows
 * toasts for failures and a dialog when permission is missing. When a recording finishes while IM
 * is offline, it shows a toast and calls loginStatus(0).
 */
package cn.calnotra.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import cn.calnotra.activity.R;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.AudioPlayer;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.AudioRecordViewHelp;

public class AudioRecordActivity extends Activity {

	/**
	 * The extra key under which setResultBack puts the file path for the caller.
	 */
	public static String NAME_FILE_PATH = "FILE PATH";

	TextView mTv_note = null;
	TextView mTv_time = null;
	View mMenu = null;

	AudioRecordViewHelp mAudioRecordViewHelp = null;

	/**
	 * isStart records whether the last press passed the SD card check, and started holds the
	 * result of audioStart. started is what decides whether audioFinish is called on release.
	 */
	private boolean isStart = true;
	private boolean started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		initView();
		initEvent();
	}

	private void initView() {
		mTv_note = (TextView) findViewById(R.id.audioRecord_tv_note);
		mTv_time = (TextView) findViewById(R.id.audioRecord_tv_time);
		mMenu = findViewById(R.id.audioRecord_viewgroup_record);
		mAudioRecordViewHelp = new AudioRecordViewHelp(this, mMenu, mTv_time);
	}

	private void initEvent() {
		mMenu.setOnTouchListener(TalkOnTouchListener);

	}

	private View.OnTouchListener TalkOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!SdCardUtils.isSdCardExist()) {
					ToastUtils
							.display(
									AudioRecordActivity.this,
									getString(R.string.SD_card_not_detected_the_function_of_voice_intercom_temporarily_cannot_use));
					isStart = false;
				} else {
					mTv_note.setText("录制中...");
					// The listener and the view values are set again on every press, before
					// recording starts.
					mAudioRecordViewHelp.setRecorderFinishListener(mRecorderFinishListener);
					mAudioRecordViewHelp.initViewValue();
					// 停止当前播放的语音
					AudioPlayer.getInstance().stopPlay();
					started = mAudioRecordViewHelp.audioStart();
					isStart = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0)
				{
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Both branches do the same thing: show the end note and finish recording only if
				// it had started.
				if (isStart) {
					mTv_note.setText("录制结束");
					if (started) {
						mAudioRecordViewHelp.audioFinish();
					}
				} else {
					mTv_note.setText("录制结束");
					if (started) {
						mAudioRecordViewHelp.audioFinish();
					}
				}
				// A recording too short, without permission or never begun has no file: the screen
				// stays to record again.
				if (new File(mAudioRecordViewHelp.getAudioFilePath()).exists()) {
					setResultBack();// 返回录音文件
				}
				break;
			default:
				break;
			}

			// The touch is always consumed so that move, up and cancel events keep reaching this
			// view after the press.
			return true;
		}
	};

	private AudioRecordViewHelp.RecorderFinishListener mRecorderFinishListener = new AudioRecordViewHelp.RecorderFinishListener() {

		@Override
		public void recorderFinish(String url) {
			// The url argument is not used. The result path is taken from getAudioFilePath in the
			// touch handler.
			if (!AotImCom.getInstance().isOnLine()) {
				ToastUtils.display(AudioRecordActivity.this,
						R.string.im_connection_has_been_disconnected);
				AotImCom.getInstance().loginStatus(0);
			}
		}

		@Override
		public void recorderFinishError() {
			ToastUtils
					.display(AudioRecordActivity.this, R.string.audiorecord_failure);
		}

		@Override
		public void noAllowPermission() {
			noHasRecordAudioPermission();
		}
	};
	
	private void setResultBack() {
		Intent data = new Intent();
		data.putExtra(NAME_FILE_PATH, mAudioRecordViewHelp.getAudioFilePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_audio_record, menu);
		return true;
	}
	
	/**
	 * Shows a one-button dialog explaining where to enable the recording permission. The button
	 * only closes the dialog.
	 */
	private void noHasRecordAudioPermission(){
        final SimpleDailogBuilder builder = new SimpleDailogBuilder(this);
        builder.withTitle("开启录音权限");
        builder.withMessageText("检测到录音失败，请尝试按以下路径开启录音权限：\n方法:手机管家→权限管理→应用程序→" +this.getString(R.string.app_name)+"→录音→允许");
        builder.withButton1Text("我知道了");
        builder.setButton1Click(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
