package cn.calnotra.adapter;

import android.content.Context;

import cn.calnotra.bean.GroupBean;

/**
 * 选择群组/讨论组列表适配器
 * 
 * The rows of GroupAdapter for a picker list; each row is drawn by its own group's type, so one
 * adapter serves the group list, the discussion list and their search results.
 */
public class SelectGroupAdapter extends GroupAdapter {

	public SelectGroupAdapter(Context context) {
		super(context, GroupBean.GROUPTYPE);
	}

	@Override
	protected int getRowType(GroupBean group) {
		return group.type;
	}
}
