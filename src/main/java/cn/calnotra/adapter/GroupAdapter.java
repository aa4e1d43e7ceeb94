package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组/讨论组列表适配器
 * 
 * type 0 draws groups: the group's system icon, the name with the member count, and the
 * synopsis. type 1 draws discussions: the picture made from the members' faces, the name with the
 * count, and the member names. The count and names come from the local member table, so the list
 * is redrawn when members arrive.
 */
public class GroupAdapter extends BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	/** 0 群组, 1 讨论组 */
	protected int mType;

	protected List<GroupBean> mList = new ArrayList<GroupBean>();

	public GroupAdapter(Context context, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType = type;
	}

	/**
	 * Copies the groups into the adapter's own list; null empties it. The caller refreshes the
	 * view afterwards.
	 */
	public void setList(List<GroupBean> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
	}

	public List<GroupBean> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Null for a position outside the list, so callers that shift positions by a header row can
	 * test the result.
	 */
	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The style one row is drawn in: the adapter's type here.
	 */
	protected int getRowType(GroupBean group) {
		return mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_search_user_item, parent, false);
			holder = new Holder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.adapter_search_user_item_img_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.adapter_search_user_item_text_name);
			holder.memoText = (TextView) convertView.findViewById(R.id.adapter_search_user_item_text_memo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		GroupBean group = (GroupBean) getItem(position);
		if (group != null) {
			String name = TextUtil.getFliteStr(group.groupName);
			int count = group.getMemberCount();
			// 如 "项目组(5)"，人数未知时只显示名称
			holder.nameText.setText(count > 0 ? name + "(" + count + ")" : name);

			String memo;
			if (getRowType(group) == GroupBean.DISCUSSIONTYPE) {
				DiscussionImageHelper.displayDiscussionImage(holder.iconImg, group.gid);
				memo = group.getMemberNames();
			} else {
				SimbaImageLoader.displayGroupSystemIcon(holder.iconImg, group.pic);
				memo = group.synopsis;
			}
			if (TextUtil.isEmpty(memo)) {
				holder.memoText.setText("");
				holder.memoText.setVisibility(View.GONE);
			} else {
				holder.memoText.setText(TextUtil.getFliteStr(memo));
				holder.memoText.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView iconImg;
		TextView nameText;
		TextView memoText;
	}
}
