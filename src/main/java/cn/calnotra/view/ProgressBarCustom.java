package cn.calnotra.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Playback bar of a conference recording: a horizontal progress bar and the time played over the
 * length ("01:05/03:20"). While the recording is being fetched it shows "加载中…" instead of the
 * time. The setters may be called from any thread; the views are updated on the main thread.
 */
public class ProgressBarCustom extends LinearLayout {

	private static final String LOADING_TEXT = "加载中…";

	private ProgressBar mProgressBar;
	private TextView mTimeText;

	public ProgressBarCustom(Context context) {
		super(context);
		init(context);
	}

	public ProgressBarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		addView(mProgressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mTimeText = new TextView(context);
		mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTimeText.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		addView(mTimeText, lp);

		showProgress(0, 0);
	}

	/**
	 * @param current seconds played
	 * @param duration length of the recording in seconds; 0 or less leaves the bar empty
	 */
	public void setCurrentPro(final int current, final int duration) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				showProgress(current, duration);
			}
		});
	}

	/** Shown between the start of playback and the first second played. */
	public void showLoadingUI() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setProgress(0);
				mTimeText.setText(LOADING_TEXT);
			}
		});
	}

	/**
	 * Back to the idle state: the bar at progress percent (the player passes 0) and no time.
	 */
	public void initProgress(final int progress) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setProgress(Math.max(0, Math.min(100, progress)));
				mTimeText.setText("");
			}
		});
	}

	private void showProgress(int current, int duration) {
		if (duration > 0) {
			int percent = (int) (Math.max(0, Math.min(current, duration)) * 100L / duration);
			mProgressBar.setProgress(percent);
			mTimeText.setText(formatTime(current) + "/" + formatTime(duration));
		} else {
			mProgressBar.setProgress(0);
			mTimeText.setText("");
		}
	}

	/** Seconds as mm:ss, e.g. 65 as "01:05"; an hour or more as h:mm:ss. */
	private static String formatTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}

	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			post(r);
		}
	}
}
