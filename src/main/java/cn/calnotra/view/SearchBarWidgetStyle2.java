package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar fixed above the phone contacts list. It starts in state 3: the box has a clear mark
 * while there is text, and the mark empties it (reported as the text "") and cancels.
 */
public class SearchBarWidgetStyle2 extends SearchBarWidget {

	private OnSearchListener mListener;

	public SearchBarWidgetStyle2(Context context) {
		super(context, STATE_CLEAR);
	}

	public SearchBarWidgetStyle2(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_CLEAR);
	}

	/** Told of each text change as it is typed. */
	public void setOnSearchListener(OnSearchListener listener) {
		mListener = listener;
		setDelayed(false);
	}

	/** Told of the text once typing pauses, for a large contact list. */
	public void setOnSearchListener2(OnSearchListener listener) {
		mListener = listener;
		setDelayed(true);
	}

	@Override
	protected void onSearchTextChange(String text) {
		if (mListener != null) {
			mListener.onSearchChange(text);
		}
	}

	@Override
	protected void onSearchCanceled() {
		if (mListener != null) {
			mListener.onSearchCancel();
		}
	}

	@Override
	protected void onPrepareSearch() {
	}

	public interface OnSearchListener {
		/** The text to search for; "" when the box was emptied. */
		void onSearchChange(String search);

		/** The search was cancelled and the box emptied. */
		void onSearchCancel();
	}
}
