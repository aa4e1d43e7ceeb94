/*
 * Looks up one user by number and shows who it finds. search() checks the number and sends the
 * request with a fresh key. The reply comes back later through refreshUserInfo or
 * refreshUserInfoFail, and only the reply whose key matches mSearchKey is taken. showResult keeps
 * the user in mResultUser, which the result row (toUserInfo) and the button (addOrChat) both act
 * on. refreshFriendGroup redraws the result so the button text follows the friend list.
 */
package cn.calnotra.activitys.friendgroup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.manager.FriendManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * 查找好友
 * 
 * Looks a user up on the IM server by number (AotImFeatureCom.searchUser) and shows the user
 * found. The "key" extra, when given (a contact's number, the web page's addFriend), fills the
 * field and searches at once. Tapping the result opens the user's profile; its button sends a
 * friend request, or opens the chat when the user is already a friend.
 */
public class SearchFriendActivity extends SimbaHeaderActivity implements View.OnClickListener {

	public static final String KEY = "key";

	private EditText mKeyEdit;
	private Button mSearchBtn;
	private TextView mPromptText;
	private View mResultLayout;
	private ImageView mFaceImg;
	private TextView mNameText;
	private TextView mNumberText;
	private Button mAddBtn;

	/** 当前查询的userKey，回复按它对应，0表示没有查询 */
	private int mSearchKey = 0;
	/**
	 * The number of the search in flight, kept so refreshUserInfo can build a minimal record when
	 * the cache has no user for the id.
	 */
	private String mSearchNumber;
	private UserInfoBean mResultUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_searchfriend);
		initComponent();
		initEvent();

		String key = getIntent().getStringExtra(KEY);
		if (!TextUtil.isEmpty(key)) {
			// The extra is passed through RegexUtils.removeNonNumber before it fills the field.
			// search() still rejects it with a toast if the result is empty or not numeric.
			key = RegexUtils.removeNonNumber(key);
			mKeyEdit.setText(key);
			// Puts the cursor after the last digit so the user can keep typing.
			mKeyEdit.setSelection(key.length());
			search();
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mKeyEdit = (EditText) findViewById(R.id.scrsearchfriend_edit_key);
		mSearchBtn = (Button) findViewById(R.id.scrsearchfriend_btn_search);
		mPromptText = (TextView) findViewById(R.id.scrsearchfriend_text_prompt);
		mResultLayout = findViewById(R.id.scrsearchfriend_layout_result);
		mFaceImg = (ImageView) findViewById(R.id.scrsearchfriend_img_face);
		mNameText = (TextView) findViewById(R.id.scrsearchfriend_text_name);
		mNumberText = (TextView) findViewById(R.id.scrsearchfriend_text_number);
		mAddBtn = (Button) findViewById(R.id.scrsearchfriend_btn_add);

		mTitleText.setText("添加好友");
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mSearchBtn.setOnClickListener(this);
		mResultLayout.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrsearchfriend_btn_search:
			search();
			break;
		case R.id.scrsearchfriend_layout_result:
			toUserInfo();
			break;
		case R.id.scrsearchfriend_btn_add:
			addOrChat();
			break;
		}
	}

	/**
	 * 按号码查找用户
	 */
	private void search() {
		String number = mKeyEdit.getText().toString().trim();
		if (TextUtil.isEmpty(number) || !RegexUtils.isNumeric(number)) {
			ToastUtils.display(this, "请输入正确的号码");
			return;
		}
		hideKeyboard();
		// The old result is hidden and forgotten before the online check, so the row and the add
		// button stop acting on the previous user even if this search goes no further.
		mResultLayout.setVisibility(View.GONE);
		mResultUser = null;

		if (!AotImCom.getInstance().isOnLine()) {
			showPrompt(getString(R.string.im_connection_has_been_disconnected));
			return;
		}

		mSearchNumber = number;
		// Each search takes a new key. A late reply to an earlier search carries the old key and
		// is dropped by refreshUserInfo.
		mSearchKey = AotImEventCallbackManager.getInstance().generUserKey();
		if (AotImFeatureCom.searchUser(number, mSearchKey)) {
			showPrompt(getString(R.string.searching));
		} else {
			// Back to 0 when the request was not sent, so no reply can be matched to it.
			mSearchKey = 0;
			showPrompt("查找失败，请稍后再试");
		}
	}

	/**
	 * 查找结果：用户资料已由IM层保存
	 */
	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);
		// Replies for other requests also arrive here, and so does any reply while no search is
		// pending (key 0). Both are ignored.
		if (mSearchKey == 0 || userkey != mSearchKey) {
			return;
		}
		// Cleared before use, so a second reply with the same key is ignored.
		mSearchKey = 0;
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userid);
		// When the cache has no matching user, a record is built from the id and the searched
		// number. For example, number "10086" gives the simbaid RegexUtils.getInt("10086") and a
		// name of "10086".
		if (user == null || user.userid != userid) {
			// Only the id is known: keep a minimal record so the profile screen can open.
			user = new UserInfoBean(userid, RegexUtils.getInt(mSearchNumber), mSearchNumber);
			UserCacheManager.getInstance().put(user);
		}
		showResult(user);
	}

	@Override
	public void refreshUserInfoFail(int userkey) {
		super.refreshUserInfoFail(userkey);
		if (mSearchKey != 0 && userkey == mSearchKey) {
			mSearchKey = 0;
			showPrompt("未找到该用户");
		}
	}

	@Override
	public void refreshFriendGroup() {
		super.refreshFriendGroup();
		if (mResultUser != null) {
			showResult(mResultUser);
		}
	}

	private void showResult(UserInfoBean user) {
		mResultUser = user;
		mPromptText.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
		SimbaImageLoader.displayUnGrayImage(mFaceImg, user.userid);
		mNameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
		mNumberText.setText(user.simbaid + "");

		// Searching one's own number shows the user but hides the button.
		if (user.userid == GlobalVarData.getInstance().getCurrentUserId()) {
			mAddBtn.setVisibility(View.GONE);
		} else {
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setText(FriendManager.isFriend(user.userid) ? "发消息" : "加为好友");
		}
	}

	private void showPrompt(String text) {
		mResultLayout.setVisibility(View.GONE);
		mPromptText.setVisibility(View.VISIBLE);
		mPromptText.setText(text);
	}

	private void toUserInfo() {
		if (mResultUser != null) {
			ActivityUtil.toUserInfoActivity(this, mResultUser.userid);
		}
	}

	/**
	 * 发送好友请求；已是好友则打开聊天
	 */
	private void addOrChat() {
		UserInfoBean user = mResultUser;
		if (user == null) {
			return;
		}
		// The friend check comes before the online check, so the chat still opens while offline.
		if (FriendManager.isFriend(user.userid)) {
			OpenChatActivityUtil.openChatActivityByUser(user.userid, this);
			return;
		}
		if (!AotImCom.getInstance().isOnLine()) {
			ToastUtils.display(this, getString(R.string.im_connection_has_been_disconnected));
			return;
		}
		GlobalVarData global = GlobalVarData.getInstance();
		AotImFeatureCom.requestAddFriend(0, global.getCurrentUserId(), global.getCurrentSimbaId(),
				global.getCurrentUserName(), user.userid, user.simbaid, user.getUnitNickName(),
				String.format("我是%s,添加您为好友", global.getCurrentUserName()));
		ToastUtils.display(this, "您的添加好友请求已经发送,正在等待对方验证!");
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hiding needs the field's window token, which is null while the view is not attached.
		if (imm != null && mKeyEdit.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(mKeyEdit.getWindowToken(), 0);
		}
	}
}
