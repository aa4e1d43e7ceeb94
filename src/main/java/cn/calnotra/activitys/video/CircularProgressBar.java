package cn.calnotra.activitys.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress of a video being downloaded, drawn over the video's picture: a faint ring, an arc
 * growing clockwise from the top with the percentage, and the percentage in the middle. It is not
 * a ProgressBar, so the progress cache gives it every value (100 included) and leaves hiding it to
 * the message row. setProgress may be called from any thread.
 */
public class CircularProgressBar extends View {

	private static final int MAX = 100;
	private static final int COLOR_RING = Color.argb(0x66, 0xFF, 0xFF, 0xFF);
	private static final int COLOR_ARC = Color.WHITE;
	private static final int COLOR_TEXT = Color.WHITE;
	private static final int COLOR_BACK = Color.argb(0x55, 0, 0, 0);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private volatile int mProgress = 0;

	public CircularProgressBar(Context context) {
		super(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** @param progress percent, kept between 0 and 100 */
	public void setProgress(int progress) {
		int value = Math.max(0, Math.min(MAX, progress));
		if (value != mProgress) {
			mProgress = value;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float stroke = Math.max(2f, size / 12);
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		float radius = (size - stroke) / 2;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_BACK);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(COLOR_RING);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setColor(COLOR_ARC);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_TEXT);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(size / 4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics())));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
