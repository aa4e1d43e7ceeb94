/*
 * Shows the current user's profile from GlobalVarData and sends edits to the edit screen.
 * initComponentValue is the one refresh path: it runs on every resume and from the callbacks for
 * user info, user data and a finished self-edit, and it reloads every field. The face loads even
 * when no user object is cached, but the other fields, and every row but the face, need one. The
 * right button asks AotImFeatureCom for the user's info again by simba id.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.DutyManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;

/**
 * 我的资料
 * 
 * The current user's own profile: face, nickname, number, phones, email, sign, department and
 * duty. Tapping an editable row opens AlertDataValueActivity with that field's type; the change is
 * sent from there, and this screen shows the saved values again on return and whenever the
 * server reports the user's data.
 */
public class MyUserInfoActivity extends SimbaHeaderActivity implements View.OnClickListener {

	private ImageView mFaceImg;
	private TextView mNickNameText;
	private TextView mSimbaText;
	private TextView mMobileText;
	private TextView mHomePhoneText;
	private TextView mWorkPhoneText;
	private TextView mEmailText;
	private TextView mSignText;
	private TextView mDepartText;
	private TextView mDutyText;

	/**
	 * Set by initComponentValue; while it is null, onClick ignores every row but the face.
	 */
	private UserInfoBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_myuserinfo);
		initComponent();
		// Values are filled in onResume, which always follows onCreate, so not here.
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mFaceImg = (ImageView) findViewById(R.id.scrmyinfo_img_face);
		mNickNameText = (TextView) findViewById(R.id.scrmyinfo_text_nickname);
		mSimbaText = (TextView) findViewById(R.id.scrmyinfo_text_simba);
		mMobileText = (TextView) findViewById(R.id.scrmyinfo_text_mobile);
		mHomePhoneText = (TextView) findViewById(R.id.scrmyinfo_text_homephone);
		mWorkPhoneText = (TextView) findViewById(R.id.scrmyinfo_text_workphone);
		mEmailText = (TextView) findViewById(R.id.scrmyinfo_text_email);
		mSignText = (TextView) findViewById(R.id.scrmyinfo_text_sign);
		mDepartText = (TextView) findViewById(R.id.scrmyinfo_text_depart);
		mDutyText = (TextView) findViewById(R.id.scrmyinfo_text_duty);

		mTitleText.setText("我的资料");
		// 从服务器重新获取个人资料
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("更新");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.scrmyinfo_layout_face).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_nickname).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_mobile).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_homephone).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_workphone).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_email).setOnClickListener(this);
		findViewById(R.id.scrmyinfo_layout_sign).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so a value saved on the edit screen shows at once.
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		int userid = GlobalVarData.getInstance().getCurrentUserId();
		// Loaded before the null check, so the face shows even without a cached user.
		SimbaImageLoader.displayUnGrayImage(mFaceImg, userid);

		user = GlobalVarData.getInstance().getCurrentUser();
		// With no user, the text fields keep whatever they showed before.
		if (user == null) {
			return;
		}
		mNickNameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
		// Appending an empty string turns the id into text for the filter.
		mSimbaText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentSimbaId() + ""));
		mMobileText.setText(TextUtil.getFliteStr(user.mobile));
		mHomePhoneText.setText(TextUtil.getFliteStr(user.homePhone));
		mWorkPhoneText.setText(TextUtil.getFliteStr(user.workPhone));
		mEmailText.setText(TextUtil.getFliteStr(user.email));
		mSignText.setText(TextUtil.getFliteStr(user.sign));
		mDutyText.setText(TextUtil.getFliteStr(DutyManager.getUserDutys(userid)));
		// The cache manager is given the view and fills the department name into it itself.
		DepartCacheManager.getInstance().setDepartName(userid, mDepartText);
	}

	@Override
	public void onClick(View v) {
		// The face row needs only the user id, so it stays usable when user is null.
		if (user == null && v.getId() != R.id.scrmyinfo_layout_face) {
			return;
		}
		switch (v.getId()) {
		case R.id.scrmyinfo_layout_face:
			ActivityUtil.toUserFaceActivity(this, GlobalVarData.getInstance().getCurrentUserId());
			break;
		case R.id.scrmyinfo_layout_nickname:
			// The edit starts from getNickName, while the row shows getUnitNickName, so the two
			// values can differ.
			toAlertData(user.getNickName(), "修改昵称", AlertDataValueActivity.ALERT_NICKNAME);
			break;
		case R.id.scrmyinfo_layout_mobile:
			toAlertData(user.mobile, "修改手机", AlertDataValueActivity.ALERT_MOBILEPHONE);
			break;
		case R.id.scrmyinfo_layout_homephone:
			toAlertData(user.homePhone, "修改家庭电话", AlertDataValueActivity.ALERT_HOMEPHONE);
			break;
		case R.id.scrmyinfo_layout_workphone:
			toAlertData(user.workPhone, "修改工作电话", AlertDataValueActivity.ALERT_WORKPHONE);
			break;
		case R.id.scrmyinfo_layout_email:
			toAlertData(user.email, "修改邮箱", AlertDataValueActivity.ALERT_EMAIL);
			break;
		case R.id.scrmyinfo_layout_sign:
			toAlertData(user.sign, "修改个性签名", AlertDataValueActivity.ALERT_SIGN);
			break;
		}
	}

	private void toAlertData(String value, String title, int type) {
		// Values pass through getFliteStr, so the edit screen gets the same filtered text the rows
		// show.
		ActivityUtil.toAlertDataActivity(this, GlobalVarData.getInstance().getCurrentUserId(),
				TextUtil.getFliteStr(value), title, type);
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		// The rows change only when one of the refresh callbacks below runs.
		AotImFeatureCom.getUserInfo(GlobalVarData.getInstance().getCurrentSimbaId());
	}

	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);
		// Updates for any other user are ignored.
		if (userid == GlobalVarData.getInstance().getCurrentUserId()) {
			initComponentValue();
		}
	}

	@Override
	public void refreshUserData() {
		super.refreshUserData();
		initComponentValue();
	}

	@Override
	public void modifyMyUserInfoOk() {
		super.modifyMyUserInfoOk();
		// After a successful edit the rows reload at once, without waiting for onResume.
		initComponentValue();
	}
}
