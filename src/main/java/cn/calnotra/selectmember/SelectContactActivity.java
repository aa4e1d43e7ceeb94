/*
 * Base activity for picking a contact: it shows one of five list fragments at a time in
 * R.id.content and forwards a tap in any of them to onSelectContact, which subclasses override.
 * Creation sets up the header, installs a new contact-directory fragment and then calls the
 * subclass's initIntentData. The onEventMainThread callbacks switch lists by hiding every created
 * fragment and showing or adding the requested one in one transaction. The back key first climbs
 * department levels, then returns to the directory, and only then closes the activity.
 */
package cn.calnotra.selectmember;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.fragment.NewSelectContactFragment;
import cn.calnotra.selectmember.fragment.NewSelectDepartFragment;
import cn.calnotra.selectmember.fragment.SelectDiscussionFragment;
import cn.calnotra.selectmember.fragment.SelectFriendFragment;
import cn.calnotra.selectmember.fragment.SelectGroupFragment;
import cn.calnotra.util.KeyBoardUtil;

/**
 * 选择联系人基类，只含view框架
 * 
 */
public abstract class SelectContactActivity extends SimbaHeaderActivity {
	protected ViewGroup containLayout;
	private ViewGroup mBottomLayout;

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Each list fragment is created on first request and then kept, so later switches only show or
	 * hide it; null means that list was never opened.
	 */
	private SelectFriendFragment mSelectFriendFragment;
	private NewSelectDepartFragment mSelectDepartFragment;
	private SelectDiscussionFragment mSelectDiscussionFragment;
	private SelectGroupFragment mSelectGroupFragment;
	private NewSelectContactFragment mSelectContactFragment;
	
	/**
	 * Never changed in this class, so every fragment that receives it gets false.
	 */
	private boolean isCheckModule=false;

	private static final int CONTACT_FRAGMENTID = 1;
	private static final int FRIENDS_FRAGMENTID = 2;
	private static final int GROUPS_FRAGMENTID = 3;
	private static final int DISCUSSIONS_FRAGMENTID = 4;
	private static final int UNIT_FRAGMENTID = 5;

	/**
	 * 展示通讯录的类型
	 */
	private int showContactType=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectuser);
		// Must be set before initComponent, which begins a transaction on it.
		mFragmentManager = getSupportFragmentManager();

		initComponent();

		initEvent();

		initIntentData();
	}

	/**
	 * Only hides; a null transaction or a fragment never created is skipped.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (ft != null) {
			if (mSelectFriendFragment != null) {
				ft.hide(mSelectFriendFragment);
			}
			if (mSelectDepartFragment != null) {
				ft.hide(mSelectDepartFragment);
			}
			if (mSelectDiscussionFragment != null) {
				ft.hide(mSelectDiscussionFragment);
			}
			if (mSelectGroupFragment != null) {
				ft.hide(mSelectGroupFragment);
			}
			if (mSelectContactFragment != null) {
				ft.hide(mSelectContactFragment);
			}
		}
	}

	protected void setHeaderTitle(String title) {
		mTitleText.setText(title);
	}

	protected void setHeaderTitle(int title) {
		mTitleText.setText(title);
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		mBottomLayout = (ViewGroup) findViewById(R.id.layout_bottom);
		// 默认隐藏
		mBottomLayout.setVisibility(View.GONE);

		containLayout = (ViewGroup) findViewById(R.id.content);

		switchSelectContactFragment();
	}

	public void switchSelectContactFragment() {
		// replace clears R.id.content and installs a new NewSelectContactFragment in place of the
		// one the field held before.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mSelectContactFragment = new NewSelectContactFragment();
		mSelectContactFragment.setSingleClickListener(mSingleClickListener);
		mSelectContactFragment.setIsCheckModule(isCheckModule);
		mSelectContactFragment.setContactType(showContactType);
		mFragmentTransaction.replace(R.id.content, mSelectContactFragment, String.valueOf(CONTACT_FRAGMENTID));
		// Allows the switch even after state was saved, at the cost of this change being lost if
		// the activity is later restored.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		// After a restore the directory is installed afresh, whichever list was open before.
		switchSelectContactFragment();
	}

	/**
	 * 选择联系人事件回调
	 * 
	 * @param sessionType
	 * @param sessionId
	 * @param contactType
	 * @param name
	 */
	protected void onSelectContact(int sessionType, int sessionId, int contactType, String name) {

	}

	/**
	 * Handed to each fragment; taps come here and go on to the overridable onSelectContact hook.
	 */
	protected SingleClickListener mSingleClickListener = new SingleClickListener() {
		@Override
		public void onSingleClick(int sessionType, int sessionId, int contactType, String name) {
			onSelectContact(sessionType, sessionId, contactType, name);
		}
	};

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void onLeftBtnClick() {

		// The activity closes only when no fragment used the back press.
		if (!onFragmentBack()) {
			super.onBackPressed();
		}
	}

	/**
	 * fragment按键回退管理
	 */
	protected boolean onFragmentBack() {
		// setParentTreeNode returning true means the department list moved up a level and the
		// press is used; at the top level it returns false and control falls through.
		if (mSelectDepartFragment != null && mSelectDepartFragment.isVisible()) {
			boolean isIn = mSelectDepartFragment.setParentTreeNode();
			if (isIn) {
				return isIn;
			}
		}

		// Any other list showing means back returns to the directory; initComponent guarantees
		// this fragment is not null here.
		if (mSelectContactFragment.isHidden()) {
			onEventMainThread(EventConstant.SelectContactEvent.CONTACT);
			return true;
		}

		return false;
	}

	/**
	 * 初始化intent数据
	 */
	public abstract void initIntentData();

	public void onEventMainThread(SelectUserTitle title) {
		if (title != null) {
			KeyBoardUtil.hideSoftInput(mTitleText);
			switch (title) {
			case SELECT_UNIT_TITLE:
				setHeaderTitle(R.string.select_unit);
				break;
			case SELECT_CONTACT_TITLE:
				setHeaderTitle(R.string.select_contact);
				break;
			case SELECT_FRIEND_TITLE:
				setHeaderTitle(R.string.select_friend);
				break;
			case SELECT_GROUP_TITLE:
				setHeaderTitle(R.string.select_group);
				break;
			case SELECT_DISCUSSION_TITLE:
				setHeaderTitle(R.string.select_discussion);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 事件监听回调
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventConstant.SelectContactEvent event) {
		if (event != null) {
			// One transaction per event: all created fragments are hidden, one is shown or added,
			// and the final commit applies both.
			mFragmentTransaction = mFragmentManager.beginTransaction();
			hideFragments(mFragmentTransaction);
			switch (event) {
			case FRIENDS: // 好友
				// The header title is set only when an existing fragment is shown again; a
				// first-time add leaves it unchanged.
				if (mSelectFriendFragment != null) {
					setHeaderTitle(R.string.select_friend);
					mFragmentTransaction.show(mSelectFriendFragment);
				} else {
					mSelectFriendFragment = new SelectFriendFragment();
					mSelectFriendFragment.setSingleClickListener(mSingleClickListener);
					mSelectFriendFragment.setIsCheckModule(isCheckModule);
					mFragmentTransaction.add(R.id.content, mSelectFriendFragment, String.valueOf(FRIENDS_FRAGMENTID));
				}
				break;
			case UNIT: // 部门
				if (mSelectDepartFragment != null) {
					setHeaderTitle(R.string.select_unit);
					mFragmentTransaction.show(mSelectDepartFragment);

					// departid 0 means no department asked for: a shown fragment keeps its view, a
					// new one gets no "depart" argument.
					if (event.departid != 0) {
						mSelectDepartFragment.initDepartView(event.departid);
					}
				} else {
					mSelectDepartFragment = new NewSelectDepartFragment();
					if (event.departid != 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("depart", event.departid);
						mSelectDepartFragment.setArguments(bundle);
					}
					mSelectDepartFragment.setSingleClickListener(mSingleClickListener);
					mSelectContactFragment.setIsCheckModule(isCheckModule);
					mFragmentTransaction.add(R.id.content, mSelectDepartFragment, String.valueOf(UNIT_FRAGMENTID));
				}
				break;
			case DISCUSSIONS: // 讨论组
				if (mSelectDiscussionFragment != null) {
					setHeaderTitle(R.string.select_discussion);
					mFragmentTransaction.show(mSelectDiscussionFragment);
				} else {
					mSelectDiscussionFragment = new SelectDiscussionFragment();
					mSelectDiscussionFragment.setSingleClickListener(mSingleClickListener);
					mFragmentTransaction.add(R.id.content, mSelectDiscussionFragment, String.valueOf(DISCUSSIONS_FRAGMENTID));
				}
				break;
			case GROUPS: // 群
				if (mSelectGroupFragment != null) {
					setHeaderTitle(R.string.select_group);
					mFragmentTransaction.show(mSelectGroupFragment);
				} else {
					mSelectGroupFragment = new SelectGroupFragment();
					mSelectGroupFragment.setSingleClickListener(mSingleClickListener);
					mFragmentTransaction.add(R.id.content, mSelectGroupFragment, String.valueOf(GROUPS_FRAGMENTID));
				}
				break;
			case CONTACT: // 通讯录
				if (mSelectContactFragment != null) {
					setHeaderTitle(R.string.select_contact);
					mFragmentTransaction.show(mSelectContactFragment);
				} else {
					mSelectContactFragment = new NewSelectContactFragment();
					mSelectContactFragment.setContactType(showContactType);
					mSelectContactFragment.setSingleClickListener(mSingleClickListener);
					mSelectContactFragment.setIsCheckModule(isCheckModule);
					mFragmentTransaction.add(R.id.content, mSelectContactFragment, String.valueOf(CONTACT_FRAGMENTID));
				}
				break;
			default:
				break;
			}

			// Also commits when no case matched, leaving every list hidden.
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the header button's path and is always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLeftBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
