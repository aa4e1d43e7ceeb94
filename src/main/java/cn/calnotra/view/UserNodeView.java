package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.FriendNodeAdapter;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

/**
 * Child row of the friend list: a friend (type 1) or one of the user's own online devices
 * (type 3), indented under its group. A friend shows the memo (or name), signature, avatar (grey
 * while offline), login mark and unread count; the right mark calls the friend, or in edit module
 * opens the friend's profile. A device shows its icon and name only. It uses the user part of the
 * organisation row layout.
 */
public class UserNodeView extends LinearLayout implements View.OnClickListener {

	/** Indent per level, in dp, as in the organisation tree. */
	private static final int PADDINGLEFT = 20;

	private LinearLayout mUserLayout;
	private RelativeLayout mFaceLayout;
	private TextView mNameText;
	private TextView mSignText;
	private ImageView mFaceImg;
	private ImageView mLoginTypeImg;
	private ImageView mCallImg;
	private TextView mMsgCountText;

	private FriendNodeBean mNode;
	private int mModule;
	private Context mContext;

	public UserNodeView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.adapter_organization_item, this, true);
		findViewById(R.id.treenode_item_group).setVisibility(View.GONE);
		mUserLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mFaceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		mNameText = (TextView) findViewById(R.id.user_item_tx_name);
		mSignText = (TextView) findViewById(R.id.user_item_tx_sign);
		mFaceImg = (ImageView) findViewById(R.id.user_item_img_face);
		mLoginTypeImg = (ImageView) findViewById(R.id.user_item_img_logintype);
		mCallImg = (ImageView) findViewById(R.id.user_item_image_call);
		mMsgCountText = (TextView) findViewById(R.id.user_item_text_msgcount);
		mFaceImg.setOnClickListener(this);
		mCallImg.setOnClickListener(this);
	}

	/**
	 * @param node   a friend or device node (type 1 or 3); null hides the row
	 * @param module FriendNodeAdapter.NORMAL or EDIT
	 */
	public void setNode(FriendNodeBean node, int module) {
		mNode = node;
		mModule = module;
		if (node == null) {
			mUserLayout.setVisibility(View.GONE);
			return;
		}
		mUserLayout.setVisibility(View.VISIBLE);
		mFaceLayout.setPadding(node.getLevel() * UIUtils.dp2px(mContext, PADDINGLEFT), 0, 0, 0);
		if (node.mType == FriendNodeBean.MYDEVICE_NODE) {
			setDevice(node.getDevice());
		} else {
			setFriend(node);
		}
	}

	private void setFriend(FriendNodeBean node) {
		int userId = node.getUserId();
		// A memo given to the friend is shown instead of the name.
		String name = node.mFriendRelation != null ? node.mFriendRelation.memo : null;
		if (TextUtil.isEmpty(name)) {
			name = node.getNodeName();
		}
		mNameText.setText(TextUtil.getFliteStr(name));

		UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
		// Cleared as well as hidden, so a reused row keeps no earlier signature.
		if (userInfo != null && !TextUtil.isEmpty(userInfo.sign)) {
			mSignText.setVisibility(View.VISIBLE);
			mSignText.setText(TextUtil.getFliteStr(userInfo.sign));
		} else {
			mSignText.setVisibility(View.GONE);
			mSignText.setText("");
		}

		SimbaImageLoader.displayImage(mFaceImg, userId);
		SimbaImageLoader.displayLoginModeImage(mLoginTypeImg, userId);

		int msgCount = MsgQueue.getInstance().getUserMsgCount(userId);
		if (msgCount == 0) {
			mMsgCountText.setVisibility(View.GONE);
		} else {
			mMsgCountText.setText("" + msgCount);
			mMsgCountText.setVisibility(View.VISIBLE);
		}

		mCallImg.setVisibility(View.VISIBLE);
		mCallImg.setImageResource(mModule == FriendNodeAdapter.EDIT ? R.drawable.icon_unit_edit_bg
				: R.drawable.icon_call_bg);
	}

	private void setDevice(MyDeviceBean device) {
		if (device != null) {
			mNameText.setText(device.getDeviceName());
			SimbaImageLoader.displayMyDeviceIcon(mFaceImg, device.mDeviceLoginType);
		} else {
			mNameText.setText(MyDeviceBean.MYDEVICE_NAME);
			SimbaImageLoader.displayMyDeviceImage(mFaceImg);
		}
		mSignText.setVisibility(View.GONE);
		mSignText.setText("");
		mLoginTypeImg.setImageBitmap(null);
		mLoginTypeImg.setVisibility(View.INVISIBLE);
		mMsgCountText.setVisibility(View.GONE);
		mCallImg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick() || mNode == null || mNode.mType != FriendNodeBean.USER_NODE) {
			return;
		}
		int userId = mNode.getUserId();
		switch (v.getId()) {
		case R.id.user_item_img_face:
			ActivityUtil.toUserInfoActivity(mContext, userId);
			break;
		case R.id.user_item_image_call:
			if (mModule == FriendNodeAdapter.EDIT) {
				// The profile is where the memo and the group of a friend are changed.
				ActivityUtil.toUserInfoActivity(mContext, userId);
			} else {
				UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				// No call is placed for a friend missing from the cache.
				if (userInfo != null) {
					OptToMainServiceTool._call(userInfo.getUnitNickName(), userInfo.simbaid + "");
				}
			}
			break;
		default:
			break;
		}
	}
}
