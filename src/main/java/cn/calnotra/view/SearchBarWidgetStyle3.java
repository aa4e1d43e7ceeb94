package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar above lists that open a search panel (messages, contacts, pickers, roaming records).
 * It starts in state 2, with the "取消" button; the listener is told when the user enters the
 * search, so the panel can be shown, then of each search text and of the cancel.
 */
public class SearchBarWidgetStyle3 extends SearchBarWidget {

	private OnSearchListener mListener;

	public SearchBarWidgetStyle3(Context context) {
		super(context, STATE_SEARCH);
	}

	public SearchBarWidgetStyle3(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_SEARCH);
	}

	/** Told of the text once typing pauses, so a large list is not searched at every key. */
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
		if (mListener != null) {
			mListener.prepareSearch();
		}
	}

	public interface OnSearchListener {
		/** The text to search for; "" when the box was emptied. */
		void onSearchChange(String search);

		/** The search was cancelled and the box emptied. */
		void onSearchCancel();

		/** The user entered the search; called once, before any text. */
		void prepareSearch();
	}
}
