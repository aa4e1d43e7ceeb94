/*
 * Shows one page of the chat function panel over a list shared with the panel: pageNo and pageSize
 * map each position to an index in that list, and getCount trims the last page. Each cell's holder
 * is its click listener and reports the item id of the entry it currently shows.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;

import java.util.List;

/**
 * 聊天底部功能面板的一页
 * 
 * Shows the slice of the whole function list that falls on page pageNo: with pageSize 8, page 1
 * holds entries 8 to 15. A tap hands the entry's item id to the listener.
 */
public class ChatBottomFunctionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ChatFunction> mList;
	/**
	 * Both are clamped by their setters: a negative page becomes 0 and a size below 1 becomes 1.
	 */
	private int pageNo = 0;
	private int pageSize = 8;
	private OnItemOnClickListener onItemOnClickListener;

	/**
	 * 功能项点击回调
	 */
	public interface OnItemOnClickListener {
		public void onClick(int itemid);
	}

	public ChatBottomFunctionAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The whole list, shared with the panel; this page shows its own slice of it.
	 */
	public void setList(List<ChatFunction> list) {
		mList = list;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo < 0 ? 0 : pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize > 0 ? pageSize : 1;
	}

	public void setOnItemOnClickListener(OnItemOnClickListener listener) {
		onItemOnClickListener = listener;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		// Example: 19 entries, pageSize 8: page 2 starts at 16 and holds 3; page 3 starts at 24
		// and holds 0.
		int start = pageNo * pageSize;
		int count = mList.size() - start;
		if (count < 0) {
			count = 0;
		}
		return count > pageSize ? pageSize : count;
	}

	@Override
	public Object getItem(int position) {
		// Positions map to the whole list: on page 1 with size 8, position 2 is entry 10.
		int index = pageNo * pageSize + position;
		return (mList != null && position >= 0 && index < mList.size()) ? mList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// The index in the whole list, not the position on the page.
		return pageNo * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatbottom_function_cell, parent, false);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.chatbottom_function_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.chatbottom_function_text);
			// Set once when the cell is inflated; on reuse the same holder gets the new entry
			// below.
			convertView.setOnClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChatFunction function = (ChatFunction) getItem(position);
		// Assigned even when null, so a tap on a cell with no entry does nothing.
		holder.function = function;
		if (function != null) {
			holder.img.setImageResource(function.mImgResId);
			holder.nameText.setText(function.mName);
		}
		return convertView;
	}

	class Holder implements View.OnClickListener {
		ImageView img;
		TextView nameText;
		ChatFunction function;

		@Override
		public void onClick(View v) {
			if (function != null && onItemOnClickListener != null) {
				onItemOnClickListener.onClick(function.mItemId);
			}
		}
	}
}
