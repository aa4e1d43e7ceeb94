/*
 * Lets the user name a new friend group. A text watcher hides the finish button while the field is
 * empty and shows it otherwise. Finish trims the name and asks the server to create the group only
 * when no local group has exactly that name, then closes. A duplicate name leaves the screen open
 * with no message. Unlike the other friend group screens, this one does not check the connection
 * first.
 */
package cn.calnotra.activitys.friendgroup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.TextUtil;

public class CreateFriendGroupActivity extends SimbaHeaderActivity  {
	
	private EditText mFriendGroupEdit;
	protected InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createfriendgroup);
		initComponent();
		initEvent();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mFriendGroupEdit = (EditText) findViewById(R.id.createfriendgroup_edit_groupname);
		mTitleText.setText(R.string.add_friendgroup);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setBackgroundDrawable(null);
		// The button starts visible even though the field is empty, because the watcher fires only
		// on edits. onRightBtnClick therefore checks emptiness again.
		mRightBtn.setVisibility(View.VISIBLE);
		
		imm = (InputMethodManager) mFriendGroupEdit
				.getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
	
		mFriendGroupEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The button is hidden when the text is null or when TextUtil.isEmpty reports it
				// empty, and shown for anything else.
				if(s == null)
					mRightBtn.setVisibility(View.GONE);
				else
				if(TextUtil.isEmpty(s.toString()))
					mRightBtn.setVisibility(View.GONE);
				else
					mRightBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if ((imm != null)
				&& (mFriendGroupEdit.getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(
					mFriendGroupEdit.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	@Override
	public void onRightBtnClick() {
		super.onRightBtnClick();
		// Trimming means "  Work " is both looked up and created as "Work".
		String name = mFriendGroupEdit.getText().toString().trim();
		if(!TextUtil.isEmpty(name))
		{
			FriendGroupBean fg = DaoFactory.getInstance().getFriendGroupDao().searchFriendGroupByName(name);
			// Only an exact, case-sensitive match of the stored name blocks creation. A row with a
			// null name does not.
			if(fg == null || fg.groupName == null ||  (!fg.groupName.equals(name)))
			{
				AotImFeatureCom.createFriendGroup(name);
				onBackPressed();
			}
			
		}
		
	}

}
