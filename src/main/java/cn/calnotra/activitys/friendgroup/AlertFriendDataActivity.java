/*
 * Edits a friend's memo and friend group, starting from the values passed under the MEMO, USERID,
 * FGID and FRIENDGROUPNAME extras. Tapping the group row opens SelectFriendGroupActivity for a
 * result, which replaces the pending fgid and groupName. oldFgid and oldGroupName keep the values
 * the screen opened with, so save can tell what changed. Save works only online and only for a
 * user found in UserCacheManager. It sends a changed memo to the server and the local relation; on
 * a group change it informs the server and other clients, moves the local relation, and rebuilds
 * group data and counts. After that the screen closes, even when nothing changed or the user was
 * not cached.
 */
package cn.calnotra.activitys.friendgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

public class AlertFriendDataActivity extends SimbaHeaderActivity {
	
	public static final String MEMO = "memo";
	public static final String USERID = "userid";
	public static final String FGID = "fgid";
	public static final String FRIENDGROUPNAME = "friendgroupname";
	
	public String memo;
	public int userId;
	private ImageView clearImg;
	private EditText memoEdit;
	/**
	 * fgid is the pending choice and oldFgid is the group at open. The two differ only after the
	 * picker returns a different group.
	 */
	private int fgid,oldFgid;
	private String groupName,oldGroupName;
	
	private TextView groupNameText;
	protected InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_friend);
		
		Intent intent = getIntent();
		memo = intent.getStringExtra(AlertFriendDataActivity.MEMO);
		userId = intent.getIntExtra(AlertFriendDataActivity.USERID, 0);
		// A missing extra gives 0, the same group id AddFriendActivity assigns to new friends.
		fgid = oldFgid = intent.getIntExtra(AlertFriendDataActivity.FGID, 0);
		groupName = intent.getStringExtra(AlertFriendDataActivity.FRIENDGROUPNAME);
		
		initComponent();
		initEvent();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		memoEdit = (EditText) findViewById(R.id.alertfriend_edit_memo);
		groupNameText = (TextView) findViewById(R.id.alertfriend_text_groupname);
		clearImg = (ImageView) findViewById(R.id.alertfriend_img_clear);
		
		mRightBtn.setVisibility(View.VISIBLE);
		mTitleText.setText(R.string.friend_set);
		mRightBtn.setText(R.string.save);
		
		imm = (InputMethodManager) memoEdit
				.getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		
		memoEdit.setText(memo);
		// The cursor moves to the end only for a non-blank memo. A null memo leaves the field
		// empty.
		if(memo != null && memo.trim().length() != 0)
			memoEdit.setSelection(memo.length());
		groupNameText.setText(groupName);
		// The name is captured here because onActivityResult may replace groupName. It is later
		// sent to other clients as the group the friend left.
		oldGroupName = groupName;
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.alertfriend_layout_group).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFriendGroup();
			}
			
		});
		findViewById(R.id.alertfriend_img_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						memoEdit.setText("");
					}
				});
	}
	
	protected void selectFriendGroup(){
		Intent intent = new Intent(this , SelectFriendGroupActivity.class);
		// The picker is given oldFgid, not the pending fgid, so it receives the stored group even
		// after an earlier pick.
		intent.putExtra("fgid", oldFgid);
		this.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked because this screen starts only one request. A cancelled pick
		// keeps the current pending values.
		if(resultCode == RESULT_OK){
			fgid = data.getIntExtra("fgid", 0);
			groupName = data.getStringExtra("groupName");
			groupNameText.setText(groupName);
		}
	}
	
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		// getWindowToken() is null once the field is detached, and hiding the keyboard then is
		// skipped.
		if ((memoEdit.getWindowToken() != null)
				&& (imm != null)) {
			imm.hideSoftInputFromWindow(
					memoEdit.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if ((imm != null)
				&& (memoEdit.getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(
					memoEdit.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		if(!AotImCom.getInstance().isOnLine())
		{
			ToastUtils.display(this, R.string.im_connection_has_been_disconnected);
			return;
		}
		// Trimmed, then passed through TextUtil.getFliteStr before being compared with the memo
		// received at open.
		String value = memoEdit.getText().toString().trim();
		value = TextUtil.getFliteStr(value);
		
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userId);
		if(user != null)
		{
			//alter memo
			if(value != null && !value.equals(memo))
			{
				FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(user.userid);
				fr.memo = value;
				AotImFeatureCom.modifyRemark(user, value);
				// The edited relation is written back through insert after the server is told.
				DaoFactory.getInstance().getFriendRelationDao().insert(fr);
			}
			
			// The order is: server move, notice to other clients, local relation update, tree
			// rebuild from the database, then group counts recalculated from the rebuilt data.
			if(fgid != oldFgid)
			{
				AotImFeatureCom.moveFriendGroup(fgid,user.simbaid, 0);
				AotImCom.getInstance().sendMoveFriendGroup(user.simbaid,oldFgid,oldGroupName,fgid,groupName);
				DaoFactory.getInstance().getFriendRelationDao().updateFriendRelation(user.userid, oldFgid, fgid);
				FriendGroupData.getInstance().initFriendNodesByDB();
				ImStatusCacheManager.getInstance().calculateFriendGroupCount();
			}
		}
		
		// Reached whenever the device is online, whether or not anything was saved.
		onBackPressed();
	}

}
