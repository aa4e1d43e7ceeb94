/*
 * Stand-in for ViewFlow (org.taptwo.android.widget.ViewFlow).
 *
 * A horizontal pager over an Adapter: every item is a page as wide as the view, one page shows
 * at a time. A horizontal drag moves the pages with the finger; let go past a quarter of the
 * width and the next (or previous) page shows, otherwise the page returns. The views are
 * rebuilt when the adapter reports a change (the chat's function panel fills its adapter after
 * setting it). A CircleFlowIndicator set with setFlowIndicator shows the pages and the current one.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private int mCurrent;

	/** View type of each child, to hand a child back to the adapter for the same type only. */
	private final List<Integer> mChildTypes = new ArrayList<Integer>();

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCurrent = 0;
		removeAllViewsInLayout();
		mChildTypes.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	/** Shows the page at position (clamped to the pages there are). */
	@Override
	public void setSelection(int position) {
		showPage(position);
	}

	@Override
	public View getSelectedView() {
		return mCurrent < getChildCount() ? getChildAt(mCurrent) : null;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	private int pageCount() {
		return getChildCount();
	}

	/** Makes one child per adapter item, giving each old child back to the adapter at its index. */
	private void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		List<Integer> oldTypes = new ArrayList<Integer>(mChildTypes);
		removeAllViewsInLayout();
		mChildTypes.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convert = i < old.size() && oldTypes.get(i) == type ? old.get(i) : null;
			View page = mAdapter.getView(i, convert, this);
			if (page.getParent() instanceof ViewGroup && page.getParent() != this) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			ViewGroup.LayoutParams lp = page.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(page, -1, lp, true);
			mChildTypes.add(type);
		}
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		requestLayout();
		invalidate();
		updateIndicator();
	}

	private int pageWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private void showPage(int page) {
		int count = pageCount();
		mCurrent = count == 0 ? 0 : Math.max(0, Math.min(page, count - 1));
		scrollTo(mCurrent * pageWidth(), 0);
		updateIndicator();
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			mIndicator.setPages(pageCount(), mCurrent);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - hPadding), MeasureSpec.EXACTLY);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vPadding,
					child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? maxWidth + hPadding : widthSize;
		setMeasuredDimension(width, resolveSize(maxHeight + vPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = pageWidth();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + i * pageWidth;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (!mDragging) {
			scrollTo(mCurrent * pageWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startsDragging(ev);
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startsDragging(ev)) {
				int max = Math.max(0, (pageCount() - 1) * pageWidth());
				int x = mCurrent * pageWidth() + (int) (mDownX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				float moved = mDownX - ev.getX();
				int page = mCurrent;
				if (moved > pageWidth() / 4f) {
					page++;
				} else if (moved < -pageWidth() / 4f) {
					page--;
				}
				mDragging = false;
				showPage(page);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				showPage(mCurrent);
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startsDragging(MotionEvent ev) {
		if (!mDragging && pageCount() > 1) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}
}
