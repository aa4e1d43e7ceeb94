package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar heading the conference member search screen: the box and a "取消" button that is
 * always shown and closes the search.
 */
public class SearchBarWidgetStyle4 extends SearchBarWidget {

	private OnSearchListener mListener;

	public SearchBarWidgetStyle4(Context context) {
		super(context, STATE_SEARCH);
	}

	public SearchBarWidgetStyle4(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_SEARCH);
	}

	/** Told of each text change as it is typed. */
	public void setOnSearchListener(OnSearchListener listener) {
		mListener = listener;
		setDelayed(false);
	}

	/** Told of the text once typing pauses, for large lists. */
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

		/** The "取消" button was pressed. */
		void onSearchCancel();
	}
}
