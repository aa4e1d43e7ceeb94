/*
 * Shows a list of note strings, one plain TextView row per note, styled in gray with a small left
 * and top padding. Rows are built in code rather than inflated, and a recycled row is reused as it
 * is.
 */
package cn.calnotra.activity.teleconference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calnotra.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TmInfoChangeAdapter extends BaseAdapter{
	
    private List<String> list_notes = new ArrayList<String>();
    
    Context context;
    private LayoutInflater inflater;
    
    public TmInfoChangeAdapter(List<String> notes,Context ctx) {
		this.list_notes = notes;
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing, but getItem has no such check.
		return list_notes == null ? 0 : list_notes.size() ;
	}

	@Override
	public Object getItem(int position) {
		return list_notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView currentView = null;
		// Color and padding are set only when a new TextView is created, so a recycled row keeps
		// the styling it got on creation and only its text is replaced.
		if(convertView == null){
			currentView = new TextView(context);
			convertView = currentView;
			currentView.setTextColor(context.getResources().getColor(R.color.tm_wordcolor_tmcontrol_gray));
			currentView.setPadding(8, 5, 0, 0);
		}else{
			currentView = (TextView)convertView;
		}
		// Rows past the list size keep whatever text the recycled view already had.
		if(position < getCount())
			currentView.setText(list_notes.get(position));
		
		return convertView;
	}

}
