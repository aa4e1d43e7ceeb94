/*
 * Shows the personal menu screen: the current user's name, simba id and face image, plus a
 * new-version marker. Values are filled in on create and filled again on every resume, so changes
 * made on other screens show when the user comes back. layoutClick sends each menu row's view id
 * to the profile, settings, recommend or about screen.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.dialog.RecommendDialog;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

public class MenuActivity extends SimbaHeaderActivity
{
	protected TextView  mNameText;
	protected TextView  mSimbaNumberText;
	protected ImageView mFaceImg;
	protected ImageView newVersionImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);	
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();	
		mFaceImg=(ImageView)findViewById(R.id.menu_img_face);
		mNameText=(TextView)findViewById(R.id.menu_text_username);
		mSimbaNumberText=(TextView)findViewById(R.id.menu_text_simba);
		newVersionImage = (ImageView)findViewById(R.id.img_newversion);
		
		mTitleText.setText(R.string.i);
	}
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		// With no current user, the name and number views keep their layout text.
		if(GlobalVarData.getInstance().getCurrentUser() != null)
		{
			mNameText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().getUnitNickName()));
			mSimbaNumberText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentSimbaId()+""));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Values are filled again on every resume, and the face image and new-version marker are
		// also refreshed here.
		initComponentValue();
		SimbaImageLoader.displayUnGrayImage(mFaceImg, GlobalVarData.getInstance().getCurrentUserId());
		showNewVersion();
	}

	private void showNewVersion() {
		if(VersionReadSharePrefsUtil.isShowMenuVersionGuid())
		{
			newVersionImage.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE, unlike GONE, keeps the marker's space so the surrounding layout does not
			// shift.
			newVersionImage.setVisibility(View.INVISIBLE);
		}
	}

	public void layoutClick(View view)
	{
		// The clicked view's id picks the destination; ids not listed do nothing. The recommend
		// row opens a dialog instead of a new screen.
		switch(view.getId())
		{
			case R.id.menu_layout_face:
				ActivityUtil.toActivity(MenuActivity.this, MyUserInfoActivity.class);
				break;
			case R.id.menu_layout_sysconfig:	
				ActivityUtil.toActivity(MenuActivity.this, SysConfigActivity.class);
				break;
			case R.id.menu_layout_recommend:
				RecommendDialog.showInstance(MenuActivity.this, "");
				break;
			case R.id.menu_layout_aboutsimba:
				ActivityUtil.toActivity(MenuActivity.this, AboutActivity.class);
				break;	
		}
	}
}
