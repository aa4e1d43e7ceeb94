package cn.calnotra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView whose four corners each have their own radius, so a picture heading a rounded dialog
 * rounds its top corners only: the top corners follow the dialogs' 6dp corner and the bottom ones
 * stay square.
 */
public class SelectableRoundedImageView extends ImageView {

	private static final float DEFAULT_TOP_RADIUS_DP = 6;

	/** Radii in pixels: left-top, right-top, right-bottom, left-bottom. */
	private final float[] mRadii = new float[4];
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public SelectableRoundedImageView(Context context) {
		this(context, null);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float top = dp(DEFAULT_TOP_RADIUS_DP);
		mRadii[0] = top;
		mRadii[1] = top;
		if (getScaleType() == ScaleType.FIT_CENTER) {
			// A header picture fills its area rather than leaving bands beside it.
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRadii[0] == 0 && mRadii[1] == 0 && mRadii[2] == 0 && mRadii[3] == 0) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, new float[] { mRadii[0], mRadii[0], mRadii[1], mRadii[1],
				mRadii[2], mRadii[2], mRadii[3], mRadii[3] }, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}
}
