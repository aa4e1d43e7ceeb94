package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.adapter.FriendNodeAdapter;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.TextUtil;

/**
 * Group row of the friend list: a friend group (type 0) or "我的设备" (type 2), with its expand
 * mark and count. A friend group shows online friends over all friends ("2/5"); the device group
 * shows its online devices. In edit module, a friend group that can be renamed gets an edit mark
 * opening the rename screen. It uses the group part of the organisation row layout.
 */
public class FriendGroupNodeView extends LinearLayout implements View.OnClickListener {

	protected RelativeLayout mGroupLayout;
	protected TextView mTitleText;
	protected TextView mCountText;
	protected ImageView mExpandImg;
	protected ImageView mEditImg;

	protected FriendNodeBean mNode;
	protected int mModule;
	protected Context mContext;

	public FriendGroupNodeView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.adapter_organization_item, this, true);
		mGroupLayout = (RelativeLayout) findViewById(R.id.treenode_item_group);
		mTitleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		mCountText = (TextView) findViewById(R.id.treenode_group_item_text_count);
		mExpandImg = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
		mEditImg = (ImageView) findViewById(R.id.treenode_group_item_img_chat);
		findViewById(R.id.user_item_layout).setVisibility(View.GONE);
		mEditImg.setOnClickListener(this);
	}

	/**
	 * @param node   a group node (type 0 or 2); null hides the row
	 * @param module FriendNodeAdapter.NORMAL or EDIT
	 */
	public void setNode(FriendNodeBean node, int module) {
		mNode = node;
		mModule = module;
		if (node == null) {
			mGroupLayout.setVisibility(View.GONE);
			return;
		}
		mGroupLayout.setVisibility(View.VISIBLE);
		mTitleText.setText(TextUtil.getFliteStr(node.getNodeName()));
		mExpandImg.setImageResource(node.isExpanded() ? R.drawable.icon_expand : R.drawable.icon_normal);

		if (node.mType == FriendNodeBean.MYDEVICEGROUP_NODE) {
			// Only online devices are listed, so their count is the whole count.
			mCountText.setText(String.format(" [%d]", node.getCount()));
		} else {
			int online = ImStatusCacheManager.getInstance().getFriendGroupOnLineCount(node.getGroupid());
			mCountText.setText(String.format(" [%d/%d]", Math.min(online, node.getCount()), node.getCount()));
		}

		if (module == FriendNodeAdapter.EDIT && isEditable(node)) {
			mEditImg.setImageResource(R.drawable.icon_unit_edit_bg);
			mEditImg.setVisibility(View.VISIBLE);
		} else {
			mEditImg.setVisibility(View.GONE);
		}
	}

	/** Friend groups other than the default ones (ids 0 and -1) can be renamed or deleted. */
	private static boolean isEditable(FriendNodeBean node) {
		return node.mType == FriendNodeBean.GROUP_NODE && node.getGroupid() != 0 && node.getGroupid() != -1;
	}

	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick() || mNode == null) {
			return;
		}
		if (v.getId() == R.id.treenode_group_item_img_chat && isEditable(mNode)) {
			// The same extras the rename screen reads when opened by a long press.
			Intent intent = new Intent(mContext, ModifyFriendGroupActivity.class);
			intent.putExtra("fgid", mNode.getGroupid());
			intent.putExtra("groupname", mNode.getNodeName());
			mContext.startActivity(intent);
		}
	}
}
