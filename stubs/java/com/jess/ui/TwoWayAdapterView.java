/*
 * Stand-in for TwoWayGridView's base class (com.jess.ui.TwoWayAdapterView).
 *
 * An AdapterView whose item clicks go to a TwoWayAdapterView.OnItemClickListener, which gets
 * this view as the parent. performItemClick (reached by a tap on an item) calls it, after any
 * AdapterView.OnItemClickListener.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public abstract class TwoWayAdapterView<T extends Adapter> extends AdapterView<T> {

	public interface OnItemClickListener {
		/**
		 * @param parent   the view clicked in
		 * @param view     the item's view
		 * @param position the item's position in the adapter
		 * @param id       the item's id
		 */
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public TwoWayAdapterView(Context context) {
		super(context);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (mOnItemClickListener != null) {
			if (!handled) {
				playSoundEffect(SoundEffectConstants.CLICK);
			}
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return handled;
	}
}
