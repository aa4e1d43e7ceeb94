package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;

/**
 * 讨论组成员九宫格适配器
 * 
 * A cell a member (avatar and name) followed by one more cell, the add-member entry, so there is
 * always one cell more than members: with 5 members, position 5 is the add cell.
 */
public class GroupMemberGridAdapter extends DiscussionMemberListAdapter {

	private LayoutInflater mInflater;

	public GroupMemberGridAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 成员 + 添加按钮
		return mList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discussion_member_grid_cell, parent, false);
			holder = new Holder();
			holder.faceImg = (ImageView) convertView.findViewById(R.id.discussion_member_cell_img_face);
			holder.nameText = (TextView) convertView.findViewById(R.id.discussion_member_cell_text_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		GroupRelationBean member = (GroupRelationBean) getItem(position);
		if (member == null) {
			// 添加成员
			// Shown through the loader too, so a member's image still loading into a reused cell
			// cannot replace it.
			SimbaImageLoader.displayLocalIcon(holder.faceImg, R.drawable.tm_i_icon_addperson);
			holder.nameText.setText("添加");
		} else {
			// The cached nickname is used when the user is cached, as in GroupBean's member names.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(member.userid);
			String name = (user != null && user.userid == member.userid) ? user.getUnitNickName() : member.username;
			holder.nameText.setText(TextUtil.getFliteStr(name));
			SimbaImageLoader.displayUnGrayImage(holder.faceImg, member.userid, member.username);
		}
		return convertView;
	}

	class Holder {
		ImageView faceImg;
		TextView nameText;
	}
}
