/*
 * Splits a list of chat functions into pages, with each page shown as a GridView of 4 columns and
 * 2 rows. getCount gives the number of pages. Each page's view gets its own
 * ChatBottomFunctionAdapter, which receives the page number, the page size, the full list and the
 * click listener on every bind.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.calnotra.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionsAdapter  extends BaseAdapter{
	private Context mContext;
	private List<ChatFunction> mList=null;
	private LayoutInflater mInflater;
	public int type;
	private static  final String TAG="FunctionsAdapter";
	private final int maxRow = 2;
	private static int numColumns = 4;
	/**
	 * 4 columns times 2 rows gives 8 functions per page.
	 */
	private int pageSize = numColumns * maxRow;
	public ChatBottomFunctionAdapter.OnItemOnClickListener onItemOnClickListener;

	public FunctionsAdapter(Context context) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}
	public void setList(List<ChatFunction> list){
		// Keeps the caller's list itself, so later addItem calls also add to that list.
		this.mList=list;
	}
	public void addItem(int itemid,int resId, String name){
		if(mList==null)
			mList=new ArrayList<ChatFunction>();
		mList.add(new ChatFunction(itemid,resId,name));
	}
	public void setOnItemOnClickListener(ChatBottomFunctionAdapter.OnItemOnClickListener listener){
		onItemOnClickListener=listener;
	}
	public void addItem(ChatFunction cf){
		if(mList==null)
			mList=new ArrayList<ChatFunction>();
		mList.add(cf);
	}
	@Override
	public int getCount() {
		int tempSize = 0;
		if (mList != null) {
			int size = mList.size();
			// Rounds up to whole pages. For example, 17 functions give 17 / 8 = 2 full pages plus
			// 1 for the remaining item, so 3 pages; an empty or null list gives 0.
			tempSize = size / pageSize + (size % pageSize == 0 ? 0 : 1);
		}
		return tempSize;// 控件的个数，在界面上表现为页数
	}

	@Override
	public Object getItem(int position) {
		// The item is just its page index.
		return position;// 返回position
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= pageSize) {
			if (pageSize - 1 > 0)
				position = pageSize - 1;
			else
				position = 0;
		}
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_function_grid, null);
			holder = new Holder();
			holder.gridView = (GridView)convertView.findViewById(R.id.gridview);
			holder.adapter = new ChatBottomFunctionAdapter(mContext);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All of the inner adapter's settings are applied again on every bind, so a recycled page
		// shows the page it is now given.
		holder.adapter.setOnItemOnClickListener(onItemOnClickListener);
		holder.adapter.setPageNo(position);
		holder.adapter.setPageSize(pageSize);
		holder.adapter.setList(mList);
		holder.gridView.setNumColumns(numColumns);
		holder.gridView.setAdapter(holder.adapter);
		return convertView;
	}



	/*** 定义一个Holder内部类，避免多层次嵌套时，大量使用findviewByid， */
	class Holder {
		GridView gridView;
		ChatBottomFunctionAdapter adapter;
	}
}
