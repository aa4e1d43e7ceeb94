/*
 * Stand-in for ViewFlow's indicator (org.taptwo.android.widget.CircleFlowIndicator).
 *
 * Draws one dot per page of the ViewFlow it is set on (ViewFlow.setFlowIndicator), centred: the
 * current page's dot filled, the others as rings. The ViewFlow tells it the page count and the
 * current page whenever either changes.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private static final int COLOR = 0xFF9E9E9E;

	private final float mRadius;
	private final float mGap;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mCurrent;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 6 * density;
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(COLOR);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(Math.max(1f, density));
		mInactivePaint.setColor(COLOR);
	}

	/** Number of pages and the current one, from the ViewFlow. */
	void setPages(int count, int current) {
		boolean resize = count != mCount;
		mCount = count;
		mCurrent = current;
		if (resize) {
			requestLayout();
		}
		invalidate();
	}

	private float dotsWidth() {
		return mCount == 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mGap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(dotsWidth() + mInactivePaint.getStrokeWidth())
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius + mInactivePaint.getStrokeWidth())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float x = getPaddingLeft() + (innerWidth - dotsWidth()) / 2f + mRadius;
		float y = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(x, y, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
			x += 2 * mRadius + mGap;
		}
	}
}
