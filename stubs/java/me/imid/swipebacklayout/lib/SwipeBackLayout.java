/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout).
 *
 * A FrameLayout that SwipeBackActivity puts between the window's decor view and the activity's
 * content. A drag that starts at a tracked edge (only the left edge, EDGE_LEFT, is used by the
 * app) moves the content with the finger; let go past a third of the width and the activity
 * finishes, otherwise the content returns. The gesture is off when setEnableGesture(false) or
 * setEnabled(false) was called. scrollToFinishActivity finishes the activity at once.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	/** Track drags that start at the left edge. */
	public static final int EDGE_LEFT = 1;

	/** Width of the strip along the edge where a drag may start, in dp. */
	private static final int EDGE_SIZE_DP = 20;

	private Activity mActivity;
	private View mContentView;
	private boolean mEnableGesture = true;
	private int mEdgeFlags = EDGE_LEFT;
	private final int mEdgeSize;
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;
	/** The current touch started in the edge strip. */
	private boolean mTracking;
	/** The content is following the finger. */
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEdgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	/** Turns the swipe gesture on or off. */
	public void setEnableGesture(boolean enable) {
		mEnableGesture = enable;
		if (!enable) {
			reset();
		}
	}

	/** Which edges start a swipe: EDGE_LEFT, or 0 for none. */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	/**
	 * Moves the window's content into this layout and puts this layout in its place, so the
	 * content can follow the finger. Done once, after the activity has set its content.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		if (getParent() != null) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's child holding the content frame (the decor may hold others, such as the
		// status bar tint view).
		View content = decor.findViewById(android.R.id.content);
		while (content != null && content.getParent() != decor) {
			content = content.getParent() instanceof View ? (View) content.getParent() : null;
		}
		if (content == null) {
			return;
		}
		int index = decor.indexOfChild(content);
		decor.removeView(content);
		addView(content);
		mContentView = content;
		decor.addView(this, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Finishes the activity (without the slide-out animation). */
	public void scrollToFinishActivity() {
		reset();
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.finish();
		}
	}

	private boolean gestureAllowed() {
		return mEnableGesture && isEnabled() && (mEdgeFlags & EDGE_LEFT) != 0
				&& mContentView != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!gestureAllowed()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return startsDragging(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return false;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!gestureAllowed()) {
			reset();
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			down(ev);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !startsDragging(ev)) {
				return mTracking;
			}
			mContentView.setTranslationX(Math.max(0f, ev.getX() - mDownX));
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging && mContentView.getTranslationX() > getWidth() / 3f) {
				scrollToFinishActivity();
			} else {
				reset();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		default:
			return mTracking;
		}
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTracking = mDownX <= mEdgeSize;
		mDragging = false;
	}

	/** Decides whether the move turns the touch into a swipe. */
	private boolean startsDragging(MotionEvent ev) {
		if (mTracking && !mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (dx > mTouchSlop && dx > Math.abs(dy)) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else if (Math.abs(dy) > mTouchSlop) {
				mTracking = false;
			}
		}
		return mDragging;
	}

	private void reset() {
		mTracking = false;
		mDragging = false;
		if (mContentView != null) {
			mContentView.setTranslationX(0f);
		}
	}
}
