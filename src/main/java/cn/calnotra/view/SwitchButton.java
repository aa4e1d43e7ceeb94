package cn.calnotra.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch of the settings rows, drawn in code: a rounded track, green when on and grey when
 * off, with a white knob that slides to the right when on. A tap toggles it and reports through
 * CompoundButton.OnCheckedChangeListener, like a check box; setChecked changes it the same way.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xDD, 0xDD, 0xDD);
	private static final int COLOR_KNOB = Color.WHITE;
	private static final int COLOR_KNOB_EDGE = Color.rgb(0xCC, 0xCC, 0xCC);
	/** Default size in dp, used when the layout gives wrap_content. */
	private static final int WIDTH_DP = 50;
	private static final int HEIGHT_DP = 30;
	private static final long ANIMATION_MS = 150;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/** Knob position from 0 (off, left) to 1 (on, right). */
	private float mPosition;
	private ValueAnimator mAnimator;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setFocusable(false);
		setBackgroundDrawable(null);
		setButtonDrawable(null);
		mPosition = isChecked() ? 1f : 0f;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed) {
			animateKnob(checked ? 1f : 0f);
		}
	}

	/**
	 * Slides the knob when the switch is on screen; otherwise (set before the first layout, as
	 * screens do with the stored value) it is placed at once.
	 */
	private void animateKnob(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (getWindowToken() == null || getWidth() == 0) {
			mPosition = target;
			invalidate();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mPosition, target);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPosition = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mPosition = isChecked() ? 1f : 0f;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(dp(WIDTH_DP) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(dp(HEIGHT_DP) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// The track keeps the 5:3 shape inside whatever space the layout gives.
		float trackHeight = Math.min(height, width * HEIGHT_DP / WIDTH_DP);
		float trackWidth = trackHeight * WIDTH_DP / HEIGHT_DP;
		left += (width - trackWidth) / 2;
		top += (height - trackHeight) / 2;
		float radius = trackHeight / 2;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mPosition));
		if (!isEnabled()) {
			mPaint.setAlpha(0x80);
		}
		mRect.set(left, top, left + trackWidth, top + trackHeight);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = Math.max(1f, trackHeight / 15);
		float knobRadius = radius - inset;
		float cx = left + radius + (trackWidth - 2 * radius) * mPosition;
		float cy = top + radius;
		mPaint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, cy, knobRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(COLOR_KNOB_EDGE);
		canvas.drawCircle(cx, cy, knobRadius, mPaint);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	private static int blend(int from, int to, float f) {
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.rgb(r, g, b);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
