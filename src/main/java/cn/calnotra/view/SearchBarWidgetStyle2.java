package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search bar fixed above the phone contacts list. It starts in state 3: the box has a clear mark
 * while there is text, and the mark empties it (reported as the text "") and cancels.
 * setOnSearchListener reports each change as typed, setOnSearchListener2 once typing pauses (for
 * a large contact list).
 */
public class SearchBarWidgetStyle2 extends SearchBarWidget<SearchBarWidgetStyle2.OnSearchListener> {

	public SearchBarWidgetStyle2(Context context) {
		super(context, STATE_CLEAR);
	}

	public SearchBarWidgetStyle2(Context context, AttributeSet attrs) {
		super(context, attrs, STATE_CLEAR);
	}

	public interface OnSearchListener extends SearchListener {
	}
}
