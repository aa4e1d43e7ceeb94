/*
 * Grid adapter for the image picker: each cell loads a thumbnail through ImageLoader and shows a
 * check mark when FileManager's chosen list holds that TFile. The adapter only reads the data list
 * and the chosen list, and redraws when notified.
 */
package cn.calnotra.activity.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.util.ViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片选择网格（LocaleFileGallery）：缩略图，已选的图片显示选中标记
 */
public class MyGVAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0 so the grid stays empty.
	 */
	private final List<TFile> data;
	private final LayoutInflater inflater;
	private final FileManager bfm;
	private final DisplayImageOptions options;

	public MyGVAdapter(List<TFile> data, Context context, FileManager bfm) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.bfm = bfm;
		// Thumbnails are decoded at cell size and kept in memory only; RGB_565 halves the memory
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bxfile_file_default_pic)
				.showImageForEmptyUri(R.drawable.bxfile_file_default_pic)
				.showImageOnFail(R.drawable.bxfile_file_default_pic)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public TFile getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selectimage_item, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.select_img);
		View checkView = ViewHolder.get(convertView, R.id.checkView);

		TFile file = getItem(position);
		// A TFile without a thumbnail has a null URI, which shows the empty-URI placeholder
		// instead of failing.
		ImageLoader.getInstance().displayImage(file.getThumbnailUri(), imageView, options);
		// The mark follows FileManager's chosen list; LocaleFileGallery also flips it directly on
		// a tap.
		checkView.setVisibility(bfm.getChoosedFiles().contains(file) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
