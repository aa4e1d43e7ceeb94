/*
 * Renders one department row of an organization tree from an inflated layout. setNode binds a
 * TreeNodeBean, indents the row by its showLevel and picks the expand icon from its level and
 * expanded state. Taps on the row's chat icon go through onClick, which first drops fast double
 * clicks and then reports the department's id and name to the SingleClickListener the owner
 * supplied. Bind a node with setNode before calling setExpand, because the icon choice reads the
 * stored node.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

public class DepartTreeNodeView extends LinearLayout implements
		android.view.View.OnClickListener {
	String tag = "OrganizationTreeNodeView";

	private RelativeLayout mGroupLayout;
	private TextView mTitleText;
	private ImageView expandView;
	private ImageView mGroupChatImg;

	private int paddingleft = 0;
	private final int PADDINGLEFT = 20;
	private TreeNodeBean node;
	private int mPosition;
	private Context mContext;
	private SingleClickListener mSingleClickListener;
	/**
	 * Static, so every instance shares it. It is computed once, on the first inflation, from the
	 * 20dp PADDINGLEFT.
	 */
	private static int paddingLeftUnit = 0;
	private boolean ischeck = false;
	private MyOnCheckBoxOnClickListener checkBoxOnClickListener;

	class MyOnCheckBoxOnClickListener implements OnClickListener {
		TreeNodeBean treeNode;

		public MyOnCheckBoxOnClickListener() {
			super();
		}

		public MyOnCheckBoxOnClickListener(TreeNodeBean node) {
			super();
			this.treeNode = node;
		}

		public void setTreeNode(TreeNodeBean node) {
			this.treeNode = node;
		}

		@Override
		public void onClick(View arg0) {

		}
	}

	public DepartTreeNodeView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	public void setSingleClickListener(SingleClickListener singleClickListener) {
		this.mSingleClickListener = singleClickListener;
	}

	private void getView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.adapter_tree_group_item, this, true);
		mGroupLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		mTitleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		mGroupChatImg = (ImageView) findViewById(R.id.treenode_group_item_img_chat);
		mGroupChatImg.setOnClickListener(this);

		// The dp-to-pixel conversion runs only while the shared unit is still 0, so later rows
		// reuse the first result.
		if (paddingLeftUnit == 0)
			paddingLeftUnit = UIUtils.dp2px(mContext, PADDINGLEFT);
	}

	public void setExpand() {
		// Even levels (0, 2, ...) use the small icon pair and odd levels use the full-size pair.
		// Within each pair, the expanded flag picks the expanded or the collapsed image.
		if (node.level % 2 == 0) {

			if (node.isExpanded()) {
				expandView
						.setImageResource(R.drawable.icon_expand_small);
			} else {
				expandView
						.setImageResource(R.drawable.icon_normal_small);
			}
		} else {
			if (node.isExpanded()) {
				expandView.setImageResource(R.drawable.icon_expand);
			} else {
				expandView.setImageResource(R.drawable.icon_normal);
			}
		}

	}

	public void setNode(TreeNodeBean node) {
		// A null node only hides the group row. The previously stored node and the listener's node
		// stay as they were.
		if (node == null) {
			mGroupLayout.setVisibility(View.GONE);
		} else {
			this.node = node;
			if (checkBoxOnClickListener != null) {
				checkBoxOnClickListener.setTreeNode(node);
			}
			// Only type 0 is drawn. Any other type leaves visibility, padding and title as the
			// row's previous binding left them.
			switch (node.type) {
			case 0:
				// The indent grows linearly with depth: if 20dp converts to 40px, a showLevel of 3
				// gives 120px of left padding.
				paddingleft = node.showLevel * paddingLeftUnit;
				setDept();
				setExpand();
				break;

			}
		}

	}

	/**
	 * 显示部门信息
	 */
	private void setDept() {
		// Visibility is restored here because an earlier null bind may have hidden this recycled
		// row.
		mGroupLayout.setVisibility(View.VISIBLE);

		mGroupLayout.setPadding(paddingleft, 0, 0, 0);
		mTitleText.setText(TextUtil.getFliteStr(node.nodeName));
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	@Override
	public void onClick(View arg0) {
		// Rapid repeat taps are dropped first, then taps that arrive before any node has been
		// bound.
		if (CommonUtil.isFastDoubleClick())
			return;
		if(this.node == null)
			return;
		switch (arg0.getId()) {
		case R.id.treenode_group_item_img_chat:
			if (this.node != null && mSingleClickListener != null) {
				// The chat icon reports code 4 with the department id, 0 and the node name.
				mSingleClickListener.onSingleClick(4, node.departId, 0, node.nodeName);
			}
			break;
		case R.id.user_item_img_face:
			if (this.node != null) {
				ActivityUtil.toUserInfoActivity(mContext, node.userId);//查看个人信息页面
			}
			break;
		case R.id.user_item_image_call:
			if (this.node != null && mSingleClickListener != null) {
				mSingleClickListener.onSingleClick(4, node.departId, 0, node.nodeName);
			}
			break;
		}

	}
}
