/*
 * Shows a flat list of friend tree nodes, picking a group-node view or a user-node view from each
 * node's mType. Each view also receives the current module value, NORMAL (0) or EDIT (1). Any
 * views already shown pick up a new module value only when they are bound again.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.view.FriendGroupNodeView;
import cn.calnotra.view.UserNodeView;

import java.util.ArrayList;
import java.util.List;

public class FriendNodeAdapter extends BaseAdapter {
	public static final int NORMAL = 0;
	/**
	 * Equals 1 and matches the edit state noted on module.
	 */
	public static final int EDIT = NORMAL + 1;

	private List<FriendNodeBean> mList;
	private Context mContext;
	private int module;// 当前区分数据状态 1,编辑状态 0普通状态
	private static final String TAG = "GroupAdapter";

	public FriendNodeAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Copies the given nodes; a null argument gives an empty list. Until this is first called,
	 * getCount returns 0.
	 */
	public void setList(List<FriendNodeBean> friendgroups) {
		if (mList == null) {
			mList = new ArrayList<FriendNodeBean>();
		} else {
			mList.clear();
		} 

		if (friendgroups != null) {
			mList.addAll(friendgroups);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	// 注意这个地方，介于获取数据的特殊性，position 不一定就是list元素的索引号
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (mList != null) {
			// A negative position is treated as 0, and a position past the end returns null.
			if (position < 0) {
				position = 0;
			}
			if (position < mList.size()) {
				obj = mList.get(position);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mList.size()) {
			FriendNodeBean node = mList.get(position);
			if (node != null) {
				// 类型0、2显示分组节点，1、3显示用户节点
				switch (node.mType) {
				case 0:
				case 2:
					FriendGroupNodeView friendNodeView;
					// A reused view is kept only when it is the right class, so group and user
					// rows can be recycled into each other.
					if (convertView != null && convertView instanceof FriendGroupNodeView) {
						// 不须重建,直接使用convertView
						friendNodeView = (FriendGroupNodeView) convertView;
					} else {
						convertView = new FriendGroupNodeView(mContext);
						friendNodeView = (FriendGroupNodeView) convertView;
					}
					friendNodeView.setNode(node, module);
					break;
				case 1:
				case 3:
					UserNodeView userNodeView;
					if (convertView != null && convertView instanceof UserNodeView) {
						// 不须重建,直接使用convertView
						userNodeView = (UserNodeView) convertView;
					} else {
						convertView = new UserNodeView(mContext);
						userNodeView = (UserNodeView) convertView;
					}
					// Node types other than 0 to 3, and null nodes, leave convertView as it was
					// passed in.
					userNodeView.setNode(node, module);
					break;
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Returns the adapter's own list, so a caller's changes show up on the next redraw.
	 */
	public List<FriendNodeBean> getList(){
		return mList;
	}

	public void setModule(int module) {
		this.module = module;
	}
}
