/*
 * Renames or deletes one friend group, identified by the FGID extra (-1 when missing), with its
 * current name taken from GROUPNAME. Save sends a rename to the server only when the edited name
 * is non-blank, changed, and unused locally. It then closes whether or not the device was online.
 * Delete sends the request and leaves the screen open until deleteFriendGroupSuccee or
 * deleteFriendGroupFail shows a result toast and closes it.
 */
package cn.calnotra.activitys.friendgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.ToastUtils;

public class ModifyFriendGroupActivity extends SimbaHeaderActivity {
	
	public static final String GROUPNAME = "groupname";
	public static final String FGID = "fgid";
	
	protected InputMethodManager imm;
	protected EditText mAlertEdit;
	protected Button mDeleteBtn;
	/**
	 * Created on the first online delete tap. Either delete callback dismisses it if it exists.
	 */
	protected ProgressDialogBuilder dialog;
	private int fgid;
	private String friendGroupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_friendgroup);
		initComponent();
		initEvent();
		initComponentValue();
		// The extras are read after the init methods run, so the edit text is filled here rather
		// than in initComponentValue.
		fgid = getIntent().getIntExtra(ModifyFriendGroupActivity.FGID, -1);
		friendGroupName = getIntent().getStringExtra(ModifyFriendGroupActivity.GROUPNAME);
		if(friendGroupName != null)
		{
			mAlertEdit.setText(friendGroupName);
			mAlertEdit.setSelection(friendGroupName.length());
		}
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An offline tap only shows a toast; no delete request is sent.
				if(!AotImCom.getInstance().isOnLine()){
					ToastUtils.display(ModifyFriendGroupActivity.this, ModifyFriendGroupActivity.this.getResources().getString(R.string.network_disconnect));
					return;
				}
				if(dialog == null)
				{
					dialog = new ProgressDialogBuilder(ModifyFriendGroupActivity.this);
				}
				AotImFeatureCom.deleteFriendGroup(fgid);
			}
		});
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mDeleteBtn = (Button) findViewById(R.id.friendgroup_btn_delete);
		mAlertEdit = (EditText) findViewById(R.id.friendgroup_edit_groupname);
		mTitleText.setText(R.string.modify_groupname);
		mRightBtn.setText(R.string.save);
		mRightBtn.setVisibility(View.VISIBLE);
		mAlertEdit.setHint(R.string.please_input_friendgroup_name);
		
		imm = (InputMethodManager) mAlertEdit
				.getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onRightBtnClick() {
		String newGroupName = mAlertEdit.getText().toString();
		// Unlike the create screen, the name is not trimmed. A blank or unchanged name, or one
		// another local group already uses, does nothing and leaves the screen open.
		if(newGroupName != null && newGroupName.trim().length() != 0 && (!newGroupName.equals(friendGroupName)))
		{
			// Because the name is not trimmed, renaming "Work" to "Work " passes the checks and is
			// sent with the trailing space.
			FriendGroupBean fg = DaoFactory.getInstance().getFriendGroupDao().searchFriendGroupByName(newGroupName);
			if(fg == null || fg.groupName == null ||  (!fg.groupName.equals(newGroupName)))
			{
				if(AotImCom.getInstance().isOnLine())
				{
					// Both the old and new names go to the server along with the group id.
					AotImFeatureCom.modifyFriendGroupName(fgid,friendGroupName, newGroupName);
				}
				else
				{
					ToastUtils.display(this, R.string.modify_fail);
				}
				// The screen closes after the attempt, including the offline case that only shows
				// modify_fail.
				onBackPressed();
			}
		}
	}
	
	@Override
	public void deleteFriendGroupFail() {
		super.deleteFriendGroupFail();
		ToastUtils.display(this, R.string.delete_friendgroup_fail);
		if(dialog != null)
			dialog.dismiss();
		// A failed delete also closes the screen, so the user must reopen it to try again.
		onBackPressed();
	}
	
	@Override
	public void deleteFriendGroupSuccee(int fgid) {
		super.deleteFriendGroupSuccee(fgid);
		ToastUtils.display(this, R.string.delete_friendgroup_succee);
		if(dialog != null)
			dialog.dismiss();
		onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if ((imm != null)
				&& (mAlertEdit.getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(
					mAlertEdit.getWindowToken(), 0);
		}
	}

}
