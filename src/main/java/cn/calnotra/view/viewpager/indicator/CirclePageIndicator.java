/*
 * Draws one dot per page of the attached ViewPager's adapter: a hollow outline for every page and
 * a filled dot at the current position. setViewPager installs this view as the pager's page-change
 * listener and reads the pager's current item. The three page callbacks update mCurrentPage,
 * mPageOffset and mScrollState, redraw, and then forward the event to the listener given by
 * setOnPageChangeListener. onMeasure and onDraw both take the dot count from getPageCount, so a
 * missing pager or adapter gives an empty row.
 */
package cn.calnotra.view.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled white and the others
 * hollow. setViewPager makes it the pager's page listener (so it follows swipes and setCurrentItem);
 * a listener set with setOnPageChangeListener afterwards or before still gets every page event
 * through it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int COLOR_FILL = Color.WHITE;
	private static final int COLOR_STROKE = Color.argb(0xCC, 0xFF, 0xFF, 0xFF);
	private static final float RADIUS_DP = 3.5f;
	private static final float GAP_DP = 8;

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * mRadius and mGap are in pixels, fixed at construction from the display metrics.
	 */
	private final float mRadius;
	private final float mGap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** Fraction the current page is scrolled towards the next, 0 to 1. */
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP, getResources()
				.getDisplayMetrics());
		mGap = GAP_DP * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(COLOR_FILL);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(COLOR_STROKE);
		mPaintStroke.setStrokeWidth(Math.max(1f, density));
	}

	/**
	 * Setting the same pager again does nothing. Switching pagers first clears this view from the
	 * old pager's listener slot. Layout is requested because the dot count, and so the width, may
	 * change.
	 */
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(this);
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The row width plus one pixel. For example, at density 2 (radius 7, gap 16) three pages
		// need 3*14 + 2*16 + 1 = 75 pixels plus padding. The height leaves one gap above and one
		// below the dots.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2 * mGap);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count <= 0) {
			return;
		}
		// Clamped in case the adapter has fewer pages than at the last page event.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float step = 2 * mRadius + mGap;
		float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// left is the centre of the first dot, with the row centred in the padded area; each later
		// dot sits step pixels further on.
		float left = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
		}
		// The filled dot slides with the finger while the pages are dragged.
		float position = mCurrentPage + (mScrollState == ViewPager.SCROLL_STATE_IDLE ? 0 : mPageOffset);
		// With step 30, when page 1 is dragged 0.5 of the way towards page 2, the filled dot is
		// drawn at left + 45, halfway between the outlines of pages 1 and 2.
		canvas.drawCircle(left + position * step, cy, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While a drag or settle runs, onPageScrolled already moves the dot, so a selection is
		// applied here only when the pager is idle. Once scrolling ends, onPageScrollStateChanged
		// reads the pager's current item.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		// Back at idle, the offset is dropped and the page is read from the pager itself, so the
		// filled dot lands exactly on an outline.
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
