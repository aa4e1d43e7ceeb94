package cn.calnotra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Sound-wave mark of a voice message: a dot and two arcs. While the message plays, the arcs light
 * up one after another; stopped, all are shown. A received message's waves open to the right, the
 * user's own (isMyTalk) to the left, towards the bubble's text.
 */
public class TalkView extends View {

	/** Set for a message the user sent; the waves then open to the left. */
	public boolean isMyTalk = false;

	private static final int COLOR_FROM = Color.rgb(0x55, 0x55, 0x55);
	private static final int COLOR_MY = Color.WHITE;
	private static final int SIZE_DP = 20;
	/** Time each step of the playing animation is shown. */
	private static final long FRAME_MS = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private boolean mPlaying = false;
	/** Number of marks lit while playing: 1 (dot), 2 (dot and inner arc) or 3 (all). */
	private int mFrame = 3;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			if (mPlaying) {
				mFrame = mFrame % 3 + 1;
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public TalkView(Context context) {
		super(context);
	}

	public TalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Starts the playing animation; calling it again while playing changes nothing. */
	public void startPlayer() {
		if (mPlaying) {
			return;
		}
		mPlaying = true;
		mFrame = 1;
		invalidate();
		removeCallbacks(mNextFrame);
		postDelayed(mNextFrame, FRAME_MS);
	}

	/** Stops the animation and shows the full mark again. */
	public void stopPlayer() {
		mPlaying = false;
		removeCallbacks(mNextFrame);
		mFrame = 3;
		invalidate();
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNextFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlaying) {
			removeCallbacks(mNextFrame);
			postDelayed(mNextFrame, FRAME_MS);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_DP,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float cy = getPaddingTop() + height / 2;
		// The waves' centre sits at the side they open from.
		float cx = isMyTalk ? getPaddingLeft() + (width + size) / 2 : getPaddingLeft() + (width - size) / 2;
		float stroke = Math.max(1f, size / 10);
		mPaint.setColor(isMyTalk ? COLOR_MY : COLOR_FROM);

		// The dot.
		mPaint.setStyle(Paint.Style.FILL);
		float dotRadius = size / 10;
		float dotX = isMyTalk ? cx - dotRadius : cx + dotRadius;
		canvas.drawCircle(dotX, cy, dotRadius, mPaint);

		// The arcs, 90 degrees wide, facing the opening side.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		float startAngle = isMyTalk ? 135 : -45;
		for (int i = 2; i <= 3; i++) {
			if (mPlaying && i > mFrame) {
				break;
			}
			float r = size * (i == 2 ? 0.45f : 0.85f) - stroke / 2;
			mOval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(mOval, startAngle, 90, false, mPaint);
		}
	}
}
