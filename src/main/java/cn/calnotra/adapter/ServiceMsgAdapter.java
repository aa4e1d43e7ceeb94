/*
 * Shows service messages in a list that uses four row layouts, one custom view class per message
 * type. getItemViewType returns each bean's current message type, and getView creates or reuses a
 * view of that class and calls its initData with the bean. Messages arrive through add, which
 * appends one, and addList, which inserts a batch at the front.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.ServiceMsgBean;
import cn.calnotra.view.servicemsg.ViewMsgMore;
import cn.calnotra.view.servicemsg.ViewMsgOne;
import cn.calnotra.view.servicemsg.ViewMsgOneTxt;
import cn.calnotra.view.servicemsg.ViewMsgTime;

import java.util.ArrayList;
import java.util.List;

public class ServiceMsgAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	protected Context mContext;
	private List<ServiceMsgBean> list=null;
	
	public ServiceMsgAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = new ArrayList<ServiceMsgBean>();
	}
	
	@Override
	public int getCount() {
		
		return list == null ? 0 : list.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match cases 0 to 3 in getView; the ListView recycles rows only among views of the
		// type getItemViewType reports.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		ServiceMsgBean bean = list.get(position);
		return bean.getCurrentMSGTYPE();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Appends at the end without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void add(ServiceMsgBean msg) {
		if (list == null) {
			list = new ArrayList<ServiceMsgBean>();
		}
		list.add(msg);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ServiceMsgBean entity = list.get(position);
		int type = getItemViewType(position);
		
		switch (type) {
			case 0:
				// Casting the recycled view works because the ListView hands back only views
				// created for the same view type.
				if(view == null) {
					view = new ViewMsgOne(mContext);
					((ViewMsgOne)view).initData(entity);
				}
				else {
					((ViewMsgOne)view).initData(entity);
				}
				break;
			case 1:
				if(view == null) {
					view = new ViewMsgOneTxt(mContext);
					((ViewMsgOneTxt)view).initData(entity);
				}
				else {
					((ViewMsgOneTxt)view).initData(entity);
				}
				break;
			case 2:
				if(view == null) {
					view = new ViewMsgMore(mContext);
					((ViewMsgMore)view).initData(entity);
				}
				else {
					((ViewMsgMore)view).initData(entity);
				}
				break;
			case 3:
				if(view == null) {
					ViewMsgTime tv = new ViewMsgTime(mContext);
					tv.initData(entity);
					view = tv;
				}
				else {
					((ViewMsgTime)view).initData(entity);
				}
				
				break;
		}
		
		return view;
	}
	
	
	/**
	 * 添加list消息
	 */
	public void addList(List<ServiceMsgBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<ServiceMsgBean>();
		}
		if (list != null) {
			// Inserts the batch at index 0. For example, a list [c] plus the batch [a, b] becomes
			// [a, b, c], so the batch keeps its order ahead of the existing messages.
			this.list.addAll(0,list);
		}
	}

	/**
	 * 将所有消息的状态设置为已读
	 */
	public void setAllMsgReadStatus() {
		// Marks each message read and then redraws the whole list; a null list does nothing.
		if (list != null) {
			for (ServiceMsgBean chatEntity : list) {
				chatEntity.setMsgReadStatus();
			}
			notifyDataSetChanged();
		}
	}
	
}
