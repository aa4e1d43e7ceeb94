/*
 * Feeds a list view with TreeNodeBean rows set through setList, drawing group title rows (type 2)
 * from a title layout and every other row as an OrganizationTreeNodeView. getItemViewType and
 * getViewTypeCount split rows into these two kinds so that a recycled view handed back to getView
 * always matches the row being drawn. The static module value is shared by all instances and is
 * pushed into each node view on every bind.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.view.OrganizationTreeNodeView;

import java.util.List;

public class OrganizationAdapter extends BaseAdapter {

	/**
	 * 常规模式 编辑模式
	 */
	public static final int NORMALMODULE = 0, EDITKODULE = 1,
			/** 包含所有联系人 **/
			ALLUSERS = 2,
			/** 只包含在线联系人 **/
			ONLINEUSERS = 3;
	/**
	 * Static, so every adapter instance reads the same mode; a change reaches a row only when
	 * getView binds it again.
	 */
	public static int module = NORMALMODULE;

	public LayoutInflater mInflater;
	protected Context mContext;

	/**
	 * 将要被显示的数据
	 */
	private List<TreeNodeBean> mList;

	private final static int VEIEW_TYPE_LEAF = 0;
	private final static int VEIEW_TYPE_GROUP = 1;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public OrganizationAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<TreeNodeBean> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getView before setList.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {

		// Leaf is the default, including for positions past the end of the list.
		int rte = VEIEW_TYPE_LEAF;
		if (mList != null && mList.size() > position) {
			TreeNodeBean node = this.mList.get(position);
			// type 2 为分组标题节点
			if (node.type == 2) {
				rte = VEIEW_TYPE_GROUP;
			}
		}
		return rte;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds, matching the leaf and group values returned by getItemViewType.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position < mList.size()) {

			TreeNodeBean node = mList.get(position);

			// Group rows get only title layouts as convertView, because getItemViewType gives them
			// their own view type.
			if (node.type == 2) {

				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.layout_treenote_title, null);
				}

				TextView groupNameText = (TextView) convertView
						.findViewById(R.id.treenode_text_groupname);

				// The gid picks the title text: 1 gives the commonly used departments label and 2
				// gives the organizational structure label.
				switch (node.gid) {
				// 常用部门
				case 1:
					groupNameText.setText(R.string.department_of_commonly_used);
					break;
				// 组织架构
				case 2:
					groupNameText.setText(R.string.organizational_structure);
					break;
				}
			} else {
				OrganizationTreeNodeView nodeView = null;
				// A recycled convertView for a leaf row is always an OrganizationTreeNodeView,
				// because of the view type split, so the cast below holds.
				if (convertView == null) {

					convertView = new OrganizationTreeNodeView(mContext);
					nodeView = (OrganizationTreeNodeView) convertView;
				}

				if (nodeView == null) {
					nodeView = (OrganizationTreeNodeView) convertView;
				}

				// The mode is set before the node, on each bind.
				nodeView.setModele(module);
				nodeView.setNode(node);
			}
		}

		return convertView;
	}

	public List<TreeNodeBean> getList() {
		return mList;
	}

}
