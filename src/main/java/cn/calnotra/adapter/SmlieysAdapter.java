/*
 * Shows smileys of one type as pages for a paging view. The outer adapter counts pages from the
 * smiley list and page size. Each page view holds a GridView whose PageAdapter is pointed at the
 * page index and told to rebind. PageAdapter slices the shared list for that page and pads it to a
 * fixed cell count when a delete key is used. Each cell's CellHolder is also its click listener:
 * getView resets and refills the holder's smiley and delete flag, and a click reads them to call
 * the registered listener.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.Smiley;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.UIUtils;

import java.util.List;

/**
 * 表情面板适配器
 * 
 * Each item is one page of the ViewFlow: a grid of the smileys of one type (0 经典, 1 狮子,
 * 2 萝卜头, 3 猫咪, as in Smiley.type). Classic smileys are small, 7 by 3 a page, and the last cell
 * of each page is a delete key; the other types are large, 4 by 2 a page, without a delete key.
 */
public class SmlieysAdapter extends BaseAdapter {

	private static final int NORMAL_COLUMNS = 7;
	private static final int NORMAL_ROWS = 3;
	private static final int BIG_COLUMNS = 4;
	private static final int BIG_ROWS = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mType;
	private List<Smiley> mList;

	private int numColumns;
	/** 每页显示的表情个数（不含删除键） */
	private int pageSize;
	private boolean hasDelete;
	private int imageSize;

	private OnSmileyItemClickListener mOnSmileyItemClickListener;

	/**
	 * 表情点击回调
	 */
	public interface OnSmileyItemClickListener {
		/** 点击了一个表情 */
		public void onItemClick(Smiley smiley);

		/** 点击了删除键 */
		public void onDelete();
	}

	public SmlieysAdapter(Context context, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType = type;
		// The list is fetched once here, so page counts and cells follow whatever this list holds
		// for the adapter's lifetime.
		mList = Smileyhelper.getInstance().getSmileyListByType(type);

		if (type == Smiley.TYPE_NORMAL) {
			numColumns = NORMAL_COLUMNS;
			hasDelete = true;
			// 7 columns by 3 rows make 21 cells; one is kept for the delete key, leaving 20
			// smileys a page.
			pageSize = NORMAL_COLUMNS * NORMAL_ROWS - 1;
			imageSize = UIUtils.dp2px(context, 32);
		} else {
			numColumns = BIG_COLUMNS;
			hasDelete = false;
			// 4 by 2 gives 8 smileys a page, with every cell a smiley.
			pageSize = BIG_COLUMNS * BIG_ROWS;
			imageSize = UIUtils.dp2px(context, 60);
		}
	}

	public void setOnSmileyItemClickListener(OnSmileyItemClickListener listener) {
		mOnSmileyItemClickListener = listener;
	}

	public int getType() {
		return mType;
	}

	@Override
	public int getCount() {
		// 页数，如21个经典表情每页20个共2页
		if (mList == null || mList.size() == 0) {
			return 0;
		}
		int size = mList.size();
		// Ceiling division: with 8 large smileys a page, 8 smileys give 1 + 0 = 1 page and 9 give
		// 1 + 1 = 2.
		return size / pageSize + (size % pageSize == 0 ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The item of an outer position is the page index itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_function_grid, parent, false);
			holder = new PageHolder();
			holder.gridView = (GridView) convertView.findViewById(R.id.gridview);
			// Columns are set once at inflation; this is enough because the column count is fixed
			// for the adapter's type.
			holder.gridView.setNumColumns(numColumns);
			holder.adapter = new PageAdapter();
			holder.gridView.setAdapter(holder.adapter);
			convertView.setTag(holder);
		} else {
			holder = (PageHolder) convertView.getTag();
		}
		// A recycled page view may have shown another page, so the inner adapter is moved to this
		// page and told to rebind its cells.
		holder.adapter.setPage(position);
		holder.adapter.notifyDataSetChanged();
		return convertView;
	}

	class PageHolder {
		GridView gridView;
		PageAdapter adapter;
	}

	/**
	 * One page of smileys; with a delete key it always has pageSize + 1 cells, the key last.
	 */
	class PageAdapter extends BaseAdapter {

		private int page = 0;

		void setPage(int page) {
			this.page = page;
		}

		/** 本页表情个数 */
		private int getSmileyCount() {
			if (mList == null) {
				return 0;
			}
			// Smileys left from this page on: with 21 classic smileys, page 1 has 21 - 20 = 1.
			int count = mList.size() - page * pageSize;
			if (count < 0) {
				count = 0;
			}
			// Capped at pageSize, so earlier pages are full and only the last can be short.
			return count > pageSize ? pageSize : count;
		}

		@Override
		public int getCount() {
			// With a delete key the page always has 21 cells, so the key keeps the last grid cell
			// even on a short page; the cells in between are padding. Without a key the grid holds
			// only the real smileys.
			return hasDelete ? pageSize + 1 : getSmileyCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < getSmileyCount()) {
				// Index into the shared list: cell 3 of page 1 with 20 a page is smiley 23.
				return mList.get(page * pageSize + position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_smiley_cell, parent, false);
				holder = new CellHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.chat_smiley_img);
				// The cast relies on the image's parent in chat_smiley_cell being a FrameLayout;
				// the image is sized to 32 or 60 dp from the constructor.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.img.getLayoutParams();
				lp.width = imageSize;
				lp.height = imageSize;
				holder.img.setLayoutParams(lp);
				// The holder is the listener, set once per cell view; a click reads the holder's
				// current smiley and flag, so they must be rebound on every getView.
				convertView.setOnClickListener(holder);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}

			// Recycled cells keep the last cell's state, so both fields are cleared first;
			// otherwise a padding cell could still send the smiley it showed before.
			holder.smiley = null;
			holder.isDelete = false;
			// With 21 cells the key is position 20.
			if (hasDelete && position == getCount() - 1) {
				// 每页最后一格为删除键
				holder.isDelete = true;
				holder.img.setImageResource(android.R.drawable.ic_input_delete);
				holder.img.setVisibility(View.VISIBLE);
			} else {
				Smiley smiley = (Smiley) getItem(position);
				holder.smiley = smiley;
				// A padding cell has a null smiley, and getRid gives 0 when no drawable is found;
				// both end in an empty cell.
				int rid = smiley == null ? 0 : smiley.getRid();
				if (rid != 0) {
					holder.img.setImageResource(rid);
					holder.img.setVisibility(View.VISIBLE);
				} else {
					// 末页空格
					holder.img.setImageDrawable(null);
					// INVISIBLE rather than GONE keeps the empty cell's space, so the grid keeps
					// its shape.
					holder.img.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	class CellHolder implements View.OnClickListener {
		ImageView img;
		Smiley smiley;
		boolean isDelete;

		@Override
		public void onClick(View v) {
			// Clicks are ignored until a listener is registered.
			if (mOnSmileyItemClickListener == null) {
				return;
			}
			if (isDelete) {
				mOnSmileyItemClickListener.onDelete();
			} else if (smiley != null) {
				mOnSmileyItemClickListener.onItemClick(smiley);
			}
		}
	}
}
