package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar heading the conference member search screen: the box and a "取消" button that is
 * always shown and closes the search (onSearchCancel). setOnSearchListener reports each change as
 * typed, setOnSearchListener2 once typing pauses (for large lists).
 */
public class SearchBarWidgetStyle4 extends SearchBarWidget<SearchBarWidgetStyle4.OnSearchListener> {

	public SearchBarWidgetStyle4(Context context) {
		super(context, STATE_SEARCH);
	}

	public SearchBarWidgetStyle4(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_SEARCH);
	}

	public interface OnSearchListener extends SearchListener {
	}
}
