/*
 * Backs a list of phone image folders. setList copies the folder beans and redraws at once.
 * getView fills a recycled row through its Holder, looking the folder's image count up in
 * PhoneImageData by folder name each time the row is drawn, and showing the cover from its file
 * path or a placeholder drawable.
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
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.multimediaimage.ImageCatalogBean;
import cn.calnotra.multimediaimage.PhoneImageData;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录列表适配器
 * 
 * A row a folder: its cover (the newest image), its name and how many images it holds.
 */
public class ImageCatalogAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ImageCatalogBean> mList = new ArrayList<ImageCatalogBean>();

	public ImageCatalogAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the folders (PhoneImageData's list is cleared on its next scan); null empties the
	 * list. Redraws at once.
	 */
	public void setList(List<ImageCatalogBean> list) {
		// The old folders are dropped before the copy, so a null or empty list leaves the adapter
		// with no rows.
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		// The adapter redraws itself here, so callers of setList do not refresh the view
		// themselves.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list gives null, and getView then returns the row without filling
		// it.
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when the list has none to recycle; the Holder stored as the tag
		// keeps the three child views, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.imagecatalog_list_row, parent, false);
			holder = new Holder();
			holder.coverImg = (ImageView) convertView.findViewById(R.id.imagecatalog_row_img_cover);
			holder.nameText = (TextView) convertView.findViewById(R.id.imagecatalog_row_text_name);
			holder.countText = (TextView) convertView.findViewById(R.id.imagecatalog_row_text_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageCatalogBean catalog = (ImageCatalogBean) getItem(position);
		if (catalog != null) {
			holder.nameText.setText(TextUtil.getFliteStr(catalog.mFileName));
			// The count is not stored in the bean but read from PhoneImageData by folder name on
			// every draw, so it follows the latest scan; 12 images show as "(12)".
			holder.countText.setText(String.format("(%d)", PhoneImageData.getInstance().getImageCount(catalog.mFileName)));
			// A folder without a cover path shows the local placeholder drawable instead of
			// loading a file from storage.
			if (TextUtil.isEmpty(catalog.mImagePath)) {
				SimbaImageLoader.displayLocalIcon(holder.coverImg, R.drawable.image_download);
			} else {
				SimbaImageLoader.displaySDImage(holder.coverImg, catalog.mImagePath);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView coverImg;
		TextView nameText;
		TextView countText;
	}
}
