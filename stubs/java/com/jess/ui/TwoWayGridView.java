/*
 * Stand-in for TwoWayGridView (com.jess.ui.TwoWayGridView).
 *
 * Kept simple: the adapter's items in one horizontal row, in order, each as wide as it measures,
 * scrolled sideways by dragging when they don't fit. A tap on an item reports it through
 * TwoWayAdapterView.OnItemClickListener (an item view that handles clicks itself keeps them, as in
 * any AdapterView). The selector, when set, is drawn behind the pressed item. Every item gets a
 * view (the app's strips are short: navigation crumbs, selected members, group pictures); the
 * views are rebuilt when the adapter reports a change. setSelection and smoothScrollToPosition
 * bring an item into view (a position past the end means the last item), without animation.
 * No XML attributes are read.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Drawable mSelector;
	/** View type of each child, to hand a child back to the adapter for the same type only. */
	private final List<Integer> mChildTypes = new ArrayList<Integer>();
	/** Item to bring into view at the next layout, or -1. */
	private int mPendingPosition = -1;
	private int mSelectedPosition = INVALID_POSITION;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private boolean mDragging;
	/** Item under the finger while a tap is still possible, or -1. */
	private int mPressedIndex = -1;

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

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** AdapterView's own count is a field only android.widget's lists keep: the adapter's count here. */
	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		removeAllViewsInLayout();
		mChildTypes.clear();
		mSelectedPosition = INVALID_POSITION;
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	/** Drawable drawn behind the pressed item. */
	public void setSelector(Drawable selector) {
		mSelector = selector;
		invalidate();
	}

	/** Selects the item at position and brings it into view. */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		scrollToItem(position);
	}

	@Override
	public View getSelectedView() {
		// A position past the end (the callers pass getCount()) means the last item.
		int index = Math.min(mSelectedPosition, getChildCount() - 1);
		return index >= 0 ? getChildAt(index) : null;
	}

	/** Brings the item at position into view (at once). */
	public void smoothScrollToPosition(int position) {
		scrollToItem(position);
	}

	private void scrollToItem(int position) {
		mPendingPosition = position;
		if (!isLayoutRequested() && getWidth() > 0) {
			applyPendingPosition();
		} else {
			requestLayout();
		}
	}

	private void applyPendingPosition() {
		int position = mPendingPosition;
		mPendingPosition = -1;
		int count = getChildCount();
		if (position < 0 || count == 0) {
			return;
		}
		View child = getChildAt(Math.min(position, count - 1));
		int innerLeft = getScrollX() + getPaddingLeft();
		int innerRight = getScrollX() + getWidth() - getPaddingRight();
		int x = getScrollX();
		if (child.getRight() > innerRight) {
			x += child.getRight() - innerRight;
		} else if (child.getLeft() < innerLeft) {
			x -= innerLeft - child.getLeft();
		}
		scrollTo(clampScroll(x), 0);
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
		mPressedIndex = -1;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convert = i < old.size() && oldTypes.get(i) == type ? old.get(i) : null;
			View item = mAdapter.getView(i, convert, this);
			if (item.getParent() instanceof ViewGroup && item.getParent() != this) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(item, -1, lp, true);
			mChildTypes.add(type);
		}
		requestLayout();
		invalidate();
	}

	private int contentWidth() {
		int count = getChildCount();
		return count == 0 ? 0 : getChildAt(count - 1).getRight() - getPaddingLeft();
	}

	private int clampScroll(int x) {
		int max = contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
		return Math.max(0, Math.min(x, Math.max(0, max)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vPadding = getPaddingTop() + getPaddingBottom();
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + vPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		scrollTo(clampScroll(getScrollX()), 0);
		if (mPendingPosition >= 0) {
			applyPendingPosition();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mSelector != null && mPressedIndex >= 0 && mPressedIndex < getChildCount()) {
			View child = getChildAt(mPressedIndex);
			mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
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
			// Reached when the item under the finger doesn't take the touch itself.
			down(ev);
			mPressedIndex = indexAt(ev.getX(), ev.getY());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startsDragging(ev)) {
				scrollTo(clampScroll(mDownScrollX + (int) (mDownX - ev.getX())), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			int index = mPressedIndex;
			release();
			if (index >= 0 && index < getChildCount() && mAdapter != null) {
				performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownScrollX = getScrollX();
		mDragging = false;
		mPressedIndex = -1;
	}

	private void release() {
		mDragging = false;
		mPressedIndex = -1;
		invalidate();
	}

	/** Any move past the slop ends the tap; a sideways one starts a drag. */
	private boolean startsDragging(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				if (mPressedIndex >= 0) {
					mPressedIndex = -1;
					invalidate();
				}
				if (Math.abs(dx) > Math.abs(dy)) {
					mDragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
		}
		return mDragging;
	}

	/** Index of the child under (x, y) in this view's coordinates, or -1. */
	private int indexAt(float x, float y) {
		float cx = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (cx >= child.getLeft() && cx < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}
}
