/*
 * Renders one discussion member row. initComponentValue fills in the name, avatar and an optional
 * signature from a GroupRelationBean, and the face, call and info icons act on that stored member
 * through onClick. Binding null clears the stored member, so later taps do nothing while the old
 * text stays on screen.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;

public class DiscussionMemberView extends LinearLayout implements
		android.view.View.OnClickListener {
	private static final String TAG = "FriendView";

	private TextView usernameText;
	private TextView signText;
	private ImageView faceImg;
	private ImageView mCallImg;
	private ImageView mUserInfoImg;

	private GroupRelationBean groupRelation;
	private Context mContext;

	public DiscussionMemberView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	public void getView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.adapter_discussion_member_item, this, true);
		usernameText = (TextView) findViewById(R.id.discussionmember_item_text_name);
		signText = (TextView) findViewById(R.id.discussionmember_item_text_sign);
		faceImg = (ImageView) findViewById(R.id.discussionmember_item_img_face);
		mCallImg = (ImageView) findViewById(R.id.discussionmember_item_img_call);
		mUserInfoImg = (ImageView) findViewById(R.id.discussionmember_item_img_info);
		faceImg.setOnClickListener(this);
		mCallImg.setOnClickListener(this);
		mUserInfoImg.setOnClickListener(this);
	}

	public void initComponentValue(GroupRelationBean groupRelationBean) {
		groupRelation = groupRelationBean;
		if (groupRelationBean != null) {
			usernameText.setText(TextUtil
					.getFliteStr(groupRelationBean.username));
			SimbaImageLoader.displayUnGrayImage(faceImg,
					groupRelationBean.userid, groupRelationBean.username);
			
			UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(groupRelationBean.userid);
			
			// The signature appears only when the user cache holds this member and the sign is
			// non-empty. Otherwise it is set to GONE, so a recycled row never shows a stale sign.
			if(userInfo!=null && !TextUtil.isEmpty(userInfo.sign)){
				signText.setText(TextUtil.getFliteStr(userInfo.sign));
				signText.setVisibility(View.VISIBLE);
			}else{
				signText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if (groupRelation == null) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.discussionmember_item_img_face:
			ActivityUtil.toUserInfoActivity(mContext, groupRelation.userid);
			break;
		case R.id.discussionmember_item_img_call:
			// nbr becomes a string by concatenation; for example, a nbr of 1001 is passed as
			// "1001".
			OptToMainServiceTool._call(groupRelation.username,groupRelation.nbr+"");
			break;
		case R.id.discussionmember_item_img_info:
			
			// If the first open returns false, a minimal UserInfoBean is built from the member's
			// userid, nbr (as simbaid) and username (as nick name), cached, and the open is
			// retried. The retry's result is not checked.
			boolean flag = ActivityUtil.toUserInfoActivity(mContext,groupRelation.userid);
			
			if(!flag){
				UserInfoBean userInfoBean = new UserInfoBean();
				userInfoBean.userid = groupRelation.userid;
				userInfoBean.simbaid = groupRelation.nbr;
				userInfoBean.setNickName(groupRelation.username);
				
				UserCacheManager.getInstance().put(userInfoBean);
				
				ActivityUtil.toUserInfoActivity(mContext, groupRelation.userid);
				
			}
			break;

		default:
			break;
		}

	}
}
