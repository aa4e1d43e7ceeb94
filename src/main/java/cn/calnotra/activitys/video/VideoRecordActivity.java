/*
 * Records a video of at most 60 seconds through VideoSurfaceView, showing an elapsed-time counter
 * and a blinking indicator. Pressing start begins recording and posts mTimerTask on a Handler
 * every 500 ms; pressing start again, done, leaving the activity or reaching 60 seconds runs
 * recordFinish and opens VideoPreviewActivity for the file. The preview's result decides the end:
 * RESULT_OK returns path, size and duration to this activity's caller, anything else just
 * finishes. currentFolder holds the output file path across these steps.
 */
package cn.calnotra.activitys.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.util.SimbaLog;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoRecordActivity extends Activity implements View.OnClickListener,VideoSurfaceView.VideoSurfaceViewException
{

	private final static String TAG = VideoRecordActivity.class.getName();
	private VideoSurfaceView surfaceView;
	private TextView cancelTv, doneTv;
	private Button startBt;

	private ImageButton IbtSwitch;
	private TextView timerCounterTv;
	private ImageView timerState;
	/**
	 * Limit in seconds, compared with timer, which counts whole elapsed seconds.
	 */
	private final int MAXLENGTH = 60;
	/**
	 * Tick interval in ms; refreshState toggles on every tick, so the indicator is on 500 ms and
	 * off 500 ms.
	 */
	private final int DELAYTIME = 500;
	private long startTime, timer;
	private Handler handler;
	private File currentFolder;

	public static void startVideoRecordActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, VideoRecordActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_record);
		initView();
	}

	/**
	 * The first tick only stores startTime; later ticks compute whole seconds by integer division,
	 * e.g. 12,700 ms gives 12 and shows "0:12", and 7 s shows "0:07". At 60 s it stops timer and
	 * recorder and opens the preview instead of reposting itself.
	 */
	private Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			if (0 == startTime) {
				startTime = System.currentTimeMillis();
			} else {
				timer = (System.currentTimeMillis() - startTime) / 1000;
			}

			if (timer >= MAXLENGTH) {
				endCount();
				recordFinish();
				showVideoPreview();
			} else {
				if (timer == 60) {
					timerCounterTv.setText("1:00");
				} else {
					timerCounterTv.setText("0:"
							+ (timer >= 10 ? timer : "0" + timer));
				}
				refreshState();
				handler.postDelayed(mTimerTask, DELAYTIME);
			}

		}
	};

	private boolean redState = true;
	
	private void enableAllBts(boolean enable)
	{
		cancelTv.setClickable(enable);
		doneTv.setClickable(enable);
		IbtSwitch.setClickable(enable);
		startBt.setClickable(enable);
	}
	
	/**
	 * Makes all four buttons unclickable, sleeps about a second on a background thread, then
	 * re-enables them in onPostExecute on the UI thread, so quick repeated taps cannot start a
	 * second camera or recorder change.
	 */
	private void delayBtEnable()
	{
		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>()
		{

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				enableAllBts(false);
			}

			@Override
			protected String doInBackground(Integer... params)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				enableAllBts(true);
			}

		};
		// The pool executor runs the task beside other AsyncTasks instead of queuing it behind
		// them.
		if(DeviceUtil.hasHoneycomb())
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute();
		}
	}
	private void refreshState() {
		if (redState) {
			timerState.setBackgroundDrawable(null);
			redState = false;
		} else {
			timerState.setBackgroundResource(R.drawable.video_record_state_up);
			redState = true;
		}
	}

	private void initView()
	{
		surfaceView = (VideoSurfaceView) findViewById(R.id.surfaceView);
		surfaceView.setmVideoSurfaceViewException(this);
		cancelTv = (TextView) findViewById(R.id.camera_video_cancel);
		cancelTv.setOnClickListener(this);
		doneTv = (TextView) findViewById(R.id.camera_video_done);
		doneTv.setOnClickListener(this);

		startBt = (Button) findViewById(R.id.camera_video_start);
		startBt.setOnClickListener(this);

		IbtSwitch = (ImageButton) findViewById(R.id.video_record_switch);
		IbtSwitch.setOnClickListener(this);
		// Camera switching relies on per-camera info that VideoSurfaceView reads only from
		// Gingerbread on.
		if (!DeviceUtil.hasGingerBread()) {
			IbtSwitch.setVisibility(View.GONE);
		}
		timerCounterTv = (TextView) findViewById(R.id.video_record_time);
		timerState = (ImageView) findViewById(R.id.video_record_state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hides the switch so the camera cannot change mid-recording; the button background is chosen
	 * from the state before the start call, and the timer starts only if the recorder started.
	 */
	public void startRecording() {

		IbtSwitch.setVisibility(View.GONE);
		if (surfaceView.isRecording()) {
			startBt.setBackgroundResource(R.drawable.chat_record_video_normal_btn);
		} else {
			startBt.setBackgroundResource(R.drawable.chat_record_video_recording_btn);
		}
		currentFolder = new File(Utils.getSDCardCurrentVideoPath());
		if (surfaceView.startRecording(currentFolder.getPath())) {
			startCount();
		}
	}

	/**
	 * Returns the path, the size in bytes and the duration in whole seconds from timer.
	 */
	private void sendFile()
	{
		if (currentFolder != null)
		{
			Intent intent = new Intent();
			intent.putExtra("video_filepath", currentFolder.getPath());
			intent.putExtra("video_length", currentFolder.length());
			intent.putExtra("video_time", timer);
			currentFolder.getPath();
			SimbaLog.i(TAG, String.format("filepath=%s,filelength=%s,dution=%s",currentFolder.getPath(),currentFolder.length(),timer));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Only the preview opened by showVideoPreview reports here: its RESULT_OK sends the file,
	 * anything else closes without a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			sendFile();
		} else {
			finish();
		}
	}

	private void startCount() {
		// Delay 0 makes the first tick run at once, setting startTime.
		handler = new Handler();
		handler.postDelayed(mTimerTask, 0);
	}

	private void endCount() {
		handler.removeCallbacks(mTimerTask);
	}

	private void stopRecording() {
		if (surfaceView.isRecording()) {
			surfaceView.stopRecording();
			startBt.setBackgroundResource(R.drawable.camera_take_normal);
		}
	}

	/**
	 * Finishing the recording when the activity goes to the background keeps the file and moves
	 * straight to the preview.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (surfaceView.isRecording()) {
			recordFinish();
			showVideoPreview();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops timer and recorder, then deletes the partial file before returning
		// RESULT_CANCELED.
		case R.id.camera_video_cancel: {
			delayBtEnable();
			if (handler != null) {
				endCount();
			}
			surfaceView.stopRecording();
			if (currentFolder != null && currentFolder.exists()) {
				currentFolder.delete();
			}
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
		case R.id.camera_video_done:
			delayBtEnable();
			if (surfaceView.isRecording()) {
				recordFinish();
				showVideoPreview();
			}
			break;
		case R.id.camera_video_start:
			delayBtEnable();
			if (surfaceView.isRecording()) {
				recordFinish();
				showVideoPreview();
			} else {
				startRecording();
			}
			break;
		case R.id.video_record_switch:
			delayBtEnable();
			surfaceView.switchCamera();
			startBt.setBackgroundResource(R.drawable.camera_take_normal);
			break;
		default:
			break;
		}

	}

	private void recordFinish() {
		endCount();
		stopRecording();
	}

	/**
	 * Called by VideoSurfaceView on camera or recorder failure; result code 1 equals
	 * RESULT_FIRST_USER, distinct from OK and canceled.
	 */
	@Override
	public void videoRecordException(String error)
	{
		stopRecording();
		setResult(1);
		finish();
		
	}
	
	/**
	 * Needs currentFolder, which startRecording sets before any path that reaches here.
	 */
	public void showVideoPreview()
	{
		VideoPreviewActivity.startVideoPreview(this, currentFolder.getAbsolutePath());
	}

}
