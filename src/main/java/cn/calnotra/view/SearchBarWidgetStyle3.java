package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar above lists that open a search panel (messages, contacts, pickers, roaming records).
 * It starts in state 2, with the "取消" button; the listener is told when the user enters the
 * search, so the panel can be shown, then of each search text and of the cancel. The callers use
 * setOnSearchListener2, so a large list is not searched at every key.
 */
public class SearchBarWidgetStyle3 extends SearchBarWidget<SearchBarWidgetStyle3.OnSearchListener> {

	public SearchBarWidgetStyle3(Context context) {
		super(context, STATE_SEARCH);
	}

	public SearchBarWidgetStyle3(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_SEARCH);
	}

	@Override
	protected void onPrepareSearch() {
		if (getListener() != null) {
			getListener().prepareSearch();
		}
	}

	public interface OnSearchListener extends SearchListener {
		/** The user entered the search; called once, before any text. */
		void prepareSearch();
	}
}
