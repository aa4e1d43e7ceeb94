package cn.calnotra.activity.teleconference.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 电话会议列表适配器基类
 * 
 * Holds the context and an inflater made from it; subclasses keep their own data and rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
}
