package cn.calnotra.activitys.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.org.bean.NavigationTitleItem;
import cn.calnotra.util.TextUtil;

import java.util.List;

/**
 * 组织架构导航条适配器
 * 
 * The breadcrumb of the organisation screens: one item a level, the company first and the level
 * shown last. Every item but the last is followed by an arrow, and the last one is drawn in the
 * highlight colour.
 */
public class NavigationTitleAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Kept by reference: the screens add and remove crumbs in their own list and then notify.
	 */
	private List<NavigationTitleItem> mList;

	private final int normalColor;
	private final int currentColor;

	public NavigationTitleAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		normalColor = context.getResources().getColor(R.color.phone_record_number);
		currentColor = context.getResources().getColor(R.color.header_bg);
	}

	public void setList(List<NavigationTitleItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList != null && position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.navigation_title_crumb, parent, false);
			holder = new Holder();
			holder.nameText = (TextView) convertView.findViewById(R.id.navigation_crumb_text_name);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.navigation_crumb_img_arrow);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NavigationTitleItem item = (NavigationTitleItem) getItem(position);
		if (item != null) {
			holder.nameText.setText(TextUtil.getFliteStr(item.departName));
		}
		boolean isLast = position == getCount() - 1;
		holder.arrowImg.setVisibility(isLast ? View.GONE : View.VISIBLE);
		holder.nameText.setTextColor(isLast ? currentColor : normalColor);
		return convertView;
	}

	class Holder {
		TextView nameText;
		ImageView arrowImg;
	}
}
