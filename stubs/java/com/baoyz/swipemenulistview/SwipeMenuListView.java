/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView).
 *
 * A ListView whose rows carry a menu of buttons on their right. The list wraps each row view the
 * adapter gives in a row layout; the row's menu is made through the SwipeMenuCreator for the
 * row's item view type. Dragging a row to the left slides its content over and shows the menu
 * (held open past half its width, closed otherwise); dragging right closes it. A tap on a button
 * reports (position, menu, button index) to the OnMenuItemClickListener; the menu then closes
 * unless the listener returns true. While a menu is open, a touch anywhere but on that menu only
 * closes it. An open menu stays open through layouts, and closes when the adapter reports a change.
 *
 * getAdapter returns the adapter the caller set (the row wrapping is internal), so callers may
 * cast it to their own type.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's position in the adapter
		 * @param menu     the row's menu
		 * @param index    the button's index in the menu, in the order the creator added them
		 * @return true to keep the menu open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private ListAdapter mUserAdapter;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchState = TOUCH_NONE;
	/** The row under the finger at the start of the touch. */
	private Row mTouchRow;
	/** Menu offset of mTouchRow when the touch started. */
	private int mStartOffset;
	/** The row whose menu is open, if any. */
	private Row mOpenRow;
	/** The current touch only closed a menu; the rest of it is swallowed. */
	private boolean mSwallow;
	/** Counts the adapter's change reports, so a row bound before a change is known. */
	private int mDataVersion;
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataVersion++;
		}

		@Override
		public void onInvalidated() {
			mDataVersion++;
		}
	};

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
		closeOpenRow();
		if (mUserAdapter != null) {
			// Rows already shown get their menus on the rebind.
			invalidateViews();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mUserAdapter != null) {
			mUserAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mUserAdapter = adapter;
		mOpenRow = null;
		mDataVersion++;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public ListAdapter getAdapter() {
		return mUserAdapter;
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mSwallow = down(ev);
		}
		if (mSwallow) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			decide(ev);
		}
		if (mTouchState == TOUCH_SWIPE) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE && decide(ev)) {
			// The list may have started a press on the row: cancel it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (mTouchState == TOUCH_SWIPE && mTouchRow != null) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchRow.settle();
				mOpenRow = mTouchRow.isOpen() ? mTouchRow : null;
				mTouchState = TOUCH_NONE;
				return true;
			default:
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts a touch. Returns true when the touch only closes an open menu (it did not land on
	 * that menu).
	 */
	private boolean down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_NONE;
		mTouchRow = rowAt((int) mDownX, (int) mDownY);
		if (mOpenRow != null) {
			if (mOpenRow == mTouchRow && mOpenRow.isOnMenu((int) mDownX - mOpenRow.getLeft())) {
				mStartOffset = mOpenRow.getOffset();
				return false;
			}
			closeOpenRow();
			mTouchRow = null;
			return true;
		}
		mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
		return false;
	}

	/** Decides from a move whether the touch swipes a row or scrolls the list; true on swipe. */
	private boolean decide(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
			mTouchState = TOUCH_SCROLL;
		} else if (Math.abs(dx) > mTouchSlop && mTouchRow != null && mTouchRow.hasMenu()) {
			mTouchState = TOUCH_SWIPE;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	private Row rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof Row ? (Row) child : null;
	}

	private void closeOpenRow() {
		if (mOpenRow != null) {
			mOpenRow.close();
			mOpenRow = null;
		}
	}

	private void onMenuButtonClick(Row row, int index) {
		boolean keepOpen = mOnMenuItemClickListener != null
				&& mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
		if (!keepOpen) {
			row.close();
			if (mOpenRow == row) {
				mOpenRow = null;
			}
		}
	}

	// ------------------------------------------------------------------ rows

	/** A row: the adapter's view on top of the menu, which shows as the content slides left. */
	private final class Row extends FrameLayout {

		View mContent;
		LinearLayout mMenuView;
		SwipeMenu mMenu;
		SwipeMenuCreator mBuiltWith;
		int mPosition;
		int mBoundVersion;
		private int mMenuWidth;
		private int mOffset;

		Row(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		void setContent(View content) {
			if (content == mContent) {
				return;
			}
			if (mContent != null) {
				removeView(mContent);
			}
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int height = lp != null && lp.height >= 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			// Added last, so it lies over the menu.
			addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			mContent = content;
		}

		void setMenu(SwipeMenu menu, SwipeMenuCreator builtWith) {
			if (mMenuView != null) {
				removeView(mMenuView);
			}
			mMenu = menu;
			mBuiltWith = builtWith;
			mMenuWidth = 0;
			Context context = getContext();
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				int width = item.getWidth() > 0 ? item.getWidth()
						: (int) (90 * getResources().getDisplayMetrics().density + 0.5f);
				mMenuWidth += width;
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(Row.this, index);
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mMenuView.setVisibility(View.GONE);
			addView(mMenuView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
			mOffset = 0;
		}

		boolean hasMenu() {
			return mMenu != null && mMenuWidth > 0;
		}

		int getOffset() {
			return mOffset;
		}

		boolean isOpen() {
			return mOffset > 0;
		}

		/** Whether x (in this row) lies on the shown part of the menu. */
		boolean isOnMenu(int x) {
			return mOffset > 0 && x >= getWidth() - mOffset;
		}

		/** Slides the content left by offset pixels (kept within the menu's width). */
		void setOffset(int offset) {
			if (!hasMenu()) {
				return;
			}
			mOffset = Math.max(0, Math.min(offset, mMenuWidth));
			mMenuView.setVisibility(mOffset > 0 ? View.VISIBLE : View.GONE);
			if (mContent != null) {
				mContent.setTranslationX(-mOffset);
			}
		}

		/** At the end of a drag: open if more than half the menu shows, else close. */
		void settle() {
			setOffset(mOffset > mMenuWidth / 2 ? mMenuWidth : 0);
		}

		void close() {
			mOffset = 0;
			if (mMenuView != null) {
				mMenuView.setVisibility(View.GONE);
			}
			if (mContent != null) {
				mContent.setTranslationX(0f);
			}
		}
	}

	/** Hands the caller's rows out wrapped in Rows; everything else goes to the caller's adapter. */
	private final class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : null;
			View content = mAdapter.getView(position, row != null ? row.mContent : null, parent);
			if (row == null) {
				row = new Row(getContext());
			}
			// The open row bound again for the same item, with no change reported since, stays open.
			boolean keepOpen = row == mOpenRow && row.mPosition == position
					&& row.mBoundVersion == mDataVersion && content == row.mContent;
			row.setContent(content);
			row.mPosition = position;
			row.mBoundVersion = mDataVersion;
			int viewType = mAdapter.getItemViewType(position);
			if (mMenuCreator != null && (row.mMenu == null || row.mBuiltWith != mMenuCreator
					|| row.mMenu.getViewType() != viewType)) {
				SwipeMenu menu = new SwipeMenu(getContext(), viewType);
				mMenuCreator.create(menu);
				row.setMenu(menu, mMenuCreator);
				keepOpen = false;
			}
			if (keepOpen) {
				row.setOffset(row.getOffset());
			} else {
				row.close();
				if (mOpenRow == row) {
					mOpenRow = null;
				}
			}
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
