package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jess.ui.TwoWayGridView;

/**
 * List of items in one horizontal row, scrolled sideways, such as the members picked for a
 * conference. It is the horizontal strip of TwoWayGridView: items keep their own width, a tap
 * reports through AdapterView.OnItemClickListener, and the row is rebuilt when the adapter
 * changes.
 */
public class HorizontalListView extends TwoWayGridView {

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
