package cn.calnotra.activitys.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * Shows one invitation to join a group, from a GroupSysMsg in the "msg" extra (SysMsgActivity),
 * and lets the user open the inviter's profile, agree or refuse. The group counterpart of
 * AddFriendActivity, on the same layout.
 */
public class JoinGroupActivity extends SimbaHeaderActivity implements View.OnClickListener {

	/** 处理结果，与好友请求一致：0 同意，1 拒绝 */
	private static final int JOIN_AGREE = 0;
	private static final int JOIN_REFUSE = 1;

	private ImageView mFaceImg;
	private TextView mNameText;
	private Button mAgreeBtn, mRejuctBtn;
	private TextView mAuthContentText, mSysMsgTitleText;
	private GroupSysMsg gsm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);

		initData(getIntent());
		// Every handler below reads gsm, so without an invitation the screen closes at once.
		if (gsm == null) {
			onBackPressed();
			return;
		}

		initComponent();
		initEvent();
		initComponentValue();
	}

	protected void initData(Intent intent) {
		gsm = (GroupSysMsg) intent.getSerializableExtra("msg");
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mFaceImg = (ImageView) findViewById(R.id.add_img_face);
		mNameText = (TextView) findViewById(R.id.add_text_name);
		mSysMsgTitleText = (TextView) findViewById(R.id.add_text_title);
		mAuthContentText = (TextView) findViewById(R.id.add_text_authcontent);
		mAgreeBtn = (Button) findViewById(R.id.add_btn_agree);
		mRejuctBtn = (Button) findViewById(R.id.add_btn_rejuct);
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText("群邀请");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mAgreeBtn.setOnClickListener(this);
		mRejuctBtn.setOnClickListener(this);
		mFaceImg.setOnClickListener(this);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// 邀请人头像
		SimbaImageLoader.displayUnGrayImage(mFaceImg, gsm.adminUserId);
		mNameText.setText(TextUtil.getFliteStr(gsm.adminName));
		mSysMsgTitleText.setText("邀请您加入群");
		mAuthContentText.setText(TextUtil.getFliteStr(gsm.groupName));
		mAgreeBtn.setText("同意加入");
		mRejuctBtn.setText("拒绝");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img_face:
			ActivityUtil.toUserInfoActivity(this, gsm.adminUserId);
			break;
		case R.id.add_btn_agree:
			onAgreeBtnClick();
			break;
		case R.id.add_btn_rejuct:
			onRejuctBtnClick();
			break;
		}
	}

	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);
		if (userid == gsm.adminUserId) {
			initComponentValue();
		}
	}

	protected void onAgreeBtnClick() {
		if (AotImCom.getInstance().isOnLine()) {
			gsm.result = 1;
			DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
			sendJoinResult(JOIN_AGREE, "同意加入群");

			// The group is kept locally at once, as when the join result arrives, so it shows in
			// the group list and its messages are received.
			GroupBean group = new GroupBean();
			group.gid = gsm.groupid;
			group.groupName = gsm.groupName;
			group.type = GroupBean.GROUPTYPE;
			group.pic = gsm.picid;
			group.tdbs = gsm.servid;
			group.creator = gsm.adminUserId + "";
			GroupManager.saveGroupInfo(group);
			GroupData.getInstance().initGroupData();
			SharePrefs.setIsNeedReceiveGroupMSG(this, gsm.groupid, true);
			AotImFeatureCom.getGroupInfo(gsm.groupid);
			AotImCom.getInstance().getGroupMember(gsm.groupid);

			// Opens the group chat and finishes, so Back does not return to a handled invitation.
			OpenChatActivityUtil.openChatActivityByGroup(gsm.groupid, gsm.groupName, this);
			finish();
		} else {
			ToastUtils.display(this, R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
		}
	}

	protected void onRejuctBtnClick() {
		if (AotImCom.getInstance().isOnLine()) {
			gsm.result = 2;
			DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
			sendJoinResult(JOIN_REFUSE, "拒绝加入群");
			onBackPressed();
		} else {
			ToastUtils.display(this, R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
		}
	}

	/**
	 * Answers the inviter. The receiver fields of the message name this user; when the message
	 * left them empty the current user fills them.
	 */
	private void sendJoinResult(int cmd, String msg) {
		GlobalVarData global = GlobalVarData.getInstance();
		int receiveNum = gsm.receiveNum != 0 ? gsm.receiveNum : global.getCurrentSimbaId();
		int receiveId = gsm.receiveid != 0 ? gsm.receiveid : global.getCurrentUserId();
		String receiveName = !TextUtil.isEmpty(gsm.receiveName) ? gsm.receiveName : global.getCurrentUserName();

		AotImFeatureCom.SendJoinToTribeResult(cmd, gsm.picid, gsm.groupid, gsm.groupName, gsm.servid,
				gsm.adminSimbaNum + "", gsm.adminName, gsm.adminUserId,
				receiveNum + "", receiveName, receiveId, msg);
	}
}
