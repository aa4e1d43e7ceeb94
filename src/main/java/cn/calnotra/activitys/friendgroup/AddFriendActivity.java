/*
 * Shows an incoming friend request, carried as a serialized FriendSysMsg under the "msg" intent
 * extra, and lets the user accept or decline it. onCreate reads the message first and leaves at
 * once if there is none; otherwise it requests the sender's profile, then wires and fills the
 * views, and refreshUserInfo refills them when that sender's profile arrives. Both actions run
 * only while the IM connection is online. Each sets the message's result, stores it, tells the
 * server and the user's other clients, and updates the stored request to 3. Accepting also adds a
 * local friend relation in group 0 when none exists, then opens a chat with the sender.
 */
package cn.calnotra.activitys.friendgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SimbaMessageGenerator;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

public class AddFriendActivity extends SimbaHeaderActivity implements View.OnClickListener{

	private ImageView mFaceImg;
	private TextView mNameText;
	private Button mAgreeBtn,mRejuctBtn;
	private TextView mAuthContentText,mSysMsgTitleText;
	/**
	 * The request on screen, set by initData. Every handler reads it without a null check, which
	 * holds only because onCreate returns before any wiring when it is null.
	 */
	private FriendSysMsg fsm;
	@Override
	protected void initComponent() {
		super.initComponent();
		mFaceImg=(ImageView) findViewById(R.id.add_img_face);
		mNameText=(TextView) findViewById(R.id.add_text_name);
		
		mSysMsgTitleText=(TextView) findViewById(R.id.add_text_title);
		mAuthContentText=(TextView) findViewById(R.id.add_text_authcontent);
		mAgreeBtn=(Button) findViewById(R.id.add_btn_agree);
		mRejuctBtn=(Button) findViewById(R.id.add_btn_rejuct);
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText(getString(R.string.friend_request));
		

	}
	
	protected void initData(Intent intent) {
		// Yields null when the "msg" extra is missing, which onCreate treats as nothing to show.
		fsm=(FriendSysMsg)intent.getSerializableExtra("msg");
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
		//获取用户头像
		SimbaImageLoader.displayUnGrayImage(mFaceImg, fsm.senderid);
        mNameText.setText(fsm.senderName);
        mSysMsgTitleText.setText(R.string.apply_for_adding_me_as_a_friend);
        mAuthContentText.setText(TextUtil.getFliteStr(fsm.authContent));
        mAgreeBtn.setText(R.string.agree_to_add_as_friend);
	}
	
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		
		initData(getIntent());
		// initData must run before the init methods because initComponentValue dereferences fsm.
		// With no message, no view is looked up or wired.
		if(fsm==null)
		{
			onBackPressed();
			return ;
		}
		
		// Asks for the sender's current profile. When a profile for this sender arrives,
		// refreshUserInfo repaints the avatar and name.
		AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);

		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.add_img_face:
			{
				ActivityUtil.toUserInfoActivity(this, fsm.senderid);
			
				break;
			}
			case R.id.add_btn_agree:
			{
				this.onAgreeBtnClick();
				break;
			}	
			case R.id.add_btn_rejuct:
			{
				this.onRejuctBtnClick();
				break;
			}
		}
	}
	
	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);
		// Profile updates for other users are ignored. Only the request's sender triggers a full
		// re-run of initComponentValue.
		if(userid==fsm.senderid)
		{
			initComponentValue();
		}
	}
	
	protected void onAgreeBtnClick() {
		
		// When offline the request stays unanswered and the screen stays open: the user sees
		// send_fail and loginStatus(0) is called.
		if(AotImCom.getInstance().isOnLine())
		{
			FriendRelationBean fr=DaoFactory.getInstance().getFriendRelationDao().searchByUserId(fsm.senderid);
			// The condition reduces to "no relation, or one whose userid is not the sender". The
			// new relation goes into group 0, and the friend tree is rebuilt from the database so
			// it shows the new friend.
			if(fr==null||(fr!=null&&fr.userid!=fsm.senderid))
			{
				FriendRelationBean frb=new FriendRelationBean();
				frb.userid=fsm.senderid;
				frb.fgid=0;
				DaoFactory.getInstance().getFriendRelationDao().insert(frb);
				FriendGroupData.getInstance().initFriendNodesByDB();
			}
			
			// 1 marks acceptance and 2 marks refusal in onRejuctBtnClick. It is set before the
			// insert below so the stored copy records the choice.
			fsm.result=1;
			AotImFeatureCom.agreeAddFriend(0, fsm.senderSimbaNum);
			// The seventh argument is 0 here and 1 in onRejuctBtnClick. Otherwise the two calls
			// are the same, with the receiver's and sender's id, number and name in that order.
			AotImFeatureCom.sendAddFriend(fsm.receiveid, fsm.receiveNum,fsm.receiveName , fsm.senderid, fsm.senderSimbaNum,fsm.senderName, 0, 0, "");
			DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
			DaoFactory.getInstance().getFriendSysMsgDao().update(fsm.senderid,fsm.receiveid, fsm.type, 3);
			
			AotImFeatureCom.getUserInfo(fsm.senderSimbaNum);
	    	AotImCom.getInstance().getFriendList();
			AotImCom.getInstance().sendAddFriendResultToDeviceMsg(fsm.senderid,fsm.senderSimbaNum,fsm.senderName, 0,0);//同步到其余客户端
			SimbaMessageGenerator.generatorFriendGuidMsg(fsm.senderid, fsm.receiveid, fsm.senderName);
			// The chat is opened before finish() so that back from the chat does not return to
			// this already answered request.
			OpenChatActivityUtil.openChatActivityByUser(fsm.senderid, this);
			this.finish();
		}
		else
		{
			ToastUtils.display(this, R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
		}
	
	}

	protected void onRejuctBtnClick() {
		
		if(AotImCom.getInstance().isOnLine())
		{
			// Unlike accepting, no friend relation is created and no profile or friend list
			// refresh is requested. The server and device calls pass 1 where accepting passes 0.
			fsm.result=2;
			DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
			AotImFeatureCom.sendAddFriend(fsm.receiveid, fsm.receiveNum,fsm.receiveName , fsm.senderid, fsm.senderSimbaNum,fsm.senderName, 1, 0, "");
			
			AotImCom.getInstance().sendAddFriendResultToDeviceMsg(fsm.senderid,fsm.senderSimbaNum,fsm.senderName, 0,1);
			DaoFactory.getInstance().getFriendSysMsgDao().update(fsm.senderid,fsm.receiveid, fsm.type, 3);
			// The screen closes through onBackPressed here, while accepting uses finish() after
			// opening a chat.
			onBackPressed();
		}
		else
		{
			ToastUtils.display(this, R.string.send_fail);
			AotImCom.getInstance().loginStatus(0);
		}
		
	}
	
	
}
