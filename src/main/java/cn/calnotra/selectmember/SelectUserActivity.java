/*
 * Android screen for picking members from several sources (contacts, friends, groups, discussions,
 * departments, history, phone contacts, manual input) and returning their user ids. One
 * AdapterSelectSet is created here and handed to every fragment, so all tabs read and change the
 * same selection, which the horizontal grid at the top also displays. A SelectContactEvent hides
 * every created fragment and then shows or lazily adds the requested one in a single transaction,
 * while ToggleContactEvent from the fragments refreshes the grid and the confirm button. onCreate
 * must run initData before initComponent, because the adapter and button state read the set filled
 * from the Intent.
 */
package cn.calnotra.selectmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.activitys.event.UserStatusEvent;
import cn.calnotra.adapter.SelectedHeaderAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.selectmember.fragment.ManualInputFragment;
import cn.calnotra.selectmember.fragment.NewSelectContactFragment;
import cn.calnotra.selectmember.fragment.NewSelectDepartFragment;
import cn.calnotra.selectmember.fragment.SelectDiscussionMemberFragment;
import cn.calnotra.selectmember.fragment.SelectFriendFragment;
import cn.calnotra.selectmember.fragment.SelectGroupMemberFragment;
import cn.calnotra.selectmember.fragment.SelectHistoryMemberFragment;
import cn.calnotra.selectmember.fragment.SelectLocalContactsFragment;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.KeyBoardUtil;
import cn.calnotra.util.SimbaLog;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectUserActivity extends SimbaHeaderActivity {

	/**
	 * Read from the starting Intent and put back unchanged into the result Intent.
	 */
	public static final String REQUESTCODE = "requestCode";//请求标识
	/** 返回时id 数组 */
	public static final String USERIDS = "userids";
	public static final String USERID = "userid";
	/** 不可选择的 */
	public static final String DISABLE_SELECT_ITEMS = "enable_select_items";
	/** 已选择的 */
	public static final String SELECT_ITEMS = "select_items";
	
	/**
	 * These ids become fragment tags via String.valueOf.
	 */
	private static final int MANUAL_FRAGMENTID = 6;
	
	private TwoWayGridView mHorizontalListView;
	private Button mSureBtn;
	/**
	 * Defaults to 0 when the Intent carries no request code.
	 */
	public int requestCode = 0;
	/** 当前已经选择的用户 */
	protected AdapterSelectSet<SelectMemberItem> mSelectSet = new AdapterSelectSet<SelectMemberItem>();
	protected SelectedHeaderAdapter mAdapter = null;
	private FragmentManager mFragmentManager;
	/**
	 * Reassigned for each switch; a transaction is only used until its commit.
	 */
	private FragmentTransaction mFragmentTransaction;

	private static final int CONTACT_FRAGMENTID = 1;
	private static final int FRIENDS_FRAGMENTID = 2;
	private static final int GROUPS_FRAGMENTID = 3;
	private static final int DISCUSSIONS_FRAGMENTID = 4;
	private static final int UNIT_FRAGMENTID = 5;
    private static final int CONFERENCE_HISTORY_FRAGMENTID = 8;
	private NewSelectContactFragment mSelectContactFragment;
	private SelectFriendFragment mSelectFriendFragment;
	private SelectGroupMemberFragment mSelectGroupMemberFragment;
	private SelectDiscussionMemberFragment mSelectDiscussionMemberFragment;
	private NewSelectDepartFragment mNewSelectDepartFragment;
	private SelectLocalContactsFragment mLocalContactsFragment;
	private SelectHistoryMemberFragment mHistoryFragment;
    /** 号码键盘 **/
    private ManualInputFragment mManualInputFragment;
    private static final int PHONECONTACT_FRAGMENTID = 9;
	
	/**
	 * Taken from the Intent and passed on to the contact and department fragments.
	 */
	private int mShowContactType = SELECT_USER_TYPE;//联系人类型
	
	/** 转发联系人类型 */
	public static final int FORWARD_TYPE = 1;
	/** 选择联系人(好友，部门那些)类型 */
	public static final int SELECT_USER_TYPE = 2;
	/** 会议历史 */
    public static final int CONFERENCE_CONTACT_TYPE = 3;
	/** 联系人类型键 */
	public static final String CONTACT_TYPE = "contact_type";
	/** 是否显示复选框   true:显示 false:不显示复选框 */
	protected boolean isCheckModule = true; 
	/**
	 * Header text restored by setHeaderDefaultTitle whenever the contact tab is shown.
	 */
	protected String title="选择用户";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectuser);

		// Must be set before initComponent, which commits the first fragment transaction.
		mFragmentManager = getSupportFragmentManager();

		initData();
		initComponent();
		initEvent();
	}

	/**
	 * Fills the shared set from the Intent in a fixed order: disabled items first, then
	 * preselected items, then bare user ids.
	 */
	protected void initData() {
		
		if (null != getIntent()) {
			
			requestCode = getIntent().getIntExtra(REQUESTCODE, 0);
			mShowContactType = getIntent().getIntExtra(CONTACT_TYPE, SELECT_USER_TYPE);
			int[] userids = getIntent().getIntArrayExtra(USERIDS);
			
			// Items that may not be chosen; only applied when the extra is present.
			ArrayList<SelectMemberItem> arrays = this.getIntent().getParcelableArrayListExtra(DISABLE_SELECT_ITEMS);
			if (arrays != null && mSelectSet != null) {
				mSelectSet.setDisableSelectSet(arrays);
			}
			arrays = this.getIntent().getParcelableArrayListExtra(SELECT_ITEMS);
			if (arrays != null) {
				for (SelectMemberItem smi : arrays) {
					if (mSelectSet != null) {
						if (smi != null) {
							SimbaLog.i(TAG, smi.toString());
						}
						mSelectSet.add(smi);
					}
				}
			}
			// Each nonzero id becomes a user member built with 0 as the second argument; for
			// example ids {5, 0, 9} add two members, 5 and 9.
			if (null != userids && 0 < userids.length) {
				for (int i : userids) {
					if (0 != i) {
						mSelectSet.add(SelectMemberItem.createUserMember(i, 0));
					}
				}
			}
		}
	}
	
	/**
	 * Hides every fragment created so far, so only the one shown afterwards in the same
	 * transaction stays visible; fragments are created lazily, hence each null check.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (ft != null) {
			if (mSelectFriendFragment != null) {
				ft.hide(mSelectFriendFragment);
			}
			if (mNewSelectDepartFragment != null) {
				ft.hide(mNewSelectDepartFragment);
			}
			if (mSelectDiscussionMemberFragment != null) {
				ft.hide(mSelectDiscussionMemberFragment);
			}
			if (mSelectGroupMemberFragment != null) {
				ft.hide(mSelectGroupMemberFragment);
			}
			if (mSelectContactFragment != null) {
				ft.hide(mSelectContactFragment);
			}
			if (mHistoryFragment != null) {
			    ft.hide(mHistoryFragment);
			}
			if (mManualInputFragment != null) {
			    ft.hide(mManualInputFragment);
			}
			if(mLocalContactsFragment != null){
				ft.hide(mLocalContactsFragment);
			}
		}
	}

	protected void setHeaderTitle(String text) {
		mTitleText.setText(text);
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mSureBtn = (Button) findViewById(R.id.selectcontact_btn_sure);
		mHorizontalListView = (TwoWayGridView) findViewById(R.id.gridview);
		mAdapter = new SelectedHeaderAdapter(this);
		if (mSelectSet != null) {
			mAdapter.setList(mSelectSet.getSelectList());
		}
		mHorizontalListView.setAdapter(mAdapter);
		
		setSuerBtnStatus();
		switchSelectContactFragment();
	}

	protected void setHeaderTitle(int res) {
		mTitleText.setText(res);
	}
	
	/**
	 * Always builds a new contact fragment on the shared set and uses replace to put it into the
	 * content container; commitAllowingStateLoss lets the commit go through even after state has
	 * been saved.
	 */
	public void switchSelectContactFragment() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mSelectContactFragment = new NewSelectContactFragment(mSelectSet);
		mSelectContactFragment.setContactType(mShowContactType);
		mSelectContactFragment.setIsCheckModule(isCheckModule);
		mFragmentTransaction.replace(R.id.content, mSelectContactFragment,
				String.valueOf(CONTACT_FRAGMENTID));
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		switchSelectContactFragment();
	}

	/**
	 * Copies the id of each selected item, in list order, into an int array; for example a
	 * selection of users 12 and 40 returns userids = [12, 40] with RESULT_OK. The array is sized
	 * by getSize and filled from getSelectList, so both must agree.
	 */
	protected void onSureBtnClick() {
		Intent intent = new Intent();
		
		if (mSelectSet != null) {
			
			int[] userids = new int[mSelectSet.getSize()];
			List<SelectMemberItem> list = mSelectSet.getSelectList();
			int i = 0;
			for (SelectMemberItem item : list) {
				userids[i++] = item.userid;
			}
			intent.putExtra(USERIDS, userids);
		}
		intent.putExtra(REQUESTCODE, requestCode);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSureBtnClick();
			}
		});
		// Tapping a chip removes that entry by position; the bounds check skips positions past the
		// end of the set.
		mHorizontalListView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				if (position < mSelectSet.getSize()) {
					mSelectSet.removeIndex(position);
					mAdapter.notifyDataSetChanged();
					setSuerBtnStatus();
					// Tells other subscribers about the removal; this activity's own handler
					// ignores DELETE_EVENT because the grid and button were already refreshed
					// above.
					EventBus.getDefault().post(ToggleContactEvent.DELETE_EVENT);
				}
			}
		});
	}
	
	/**
	 * 切换标题事件分发
	 * @param event
	 */
	public void onEventMainThread(SelectUserTitle event) {
		// Hides the soft keyboard before changing the header text.
		if (event != null) {
			// 隐藏输入框
			KeyBoardUtil.hideSoftInput(mTitleText);
			switch (event) {
			case SELECT_DISCUSSION_TITLE:
				setHeaderTitle(R.string.select_discussion);
				break;
			case SELECT_FRIEND_TITLE:
				setHeaderTitle(R.string.select_friend);
				break;
			case SELECT_GROUP_TITLE:
				setHeaderTitle(R.string.select_group);
				break;
			case SELECT_UNIT_TITLE:
				setHeaderTitle(R.string.select_unit);
				break;
			case SELECT_CONTACT_TITLE:
				setHeaderDefaultTitle();
				break;
			default:
				// Any other title value supplies its own text through getTitle.
				setHeaderTitle(event.getTitle());
				break;
			}
		}
	}

	/**
	 * 切换联系人类型事件分发
	 * @param event
	 */
	public void onEventMainThread(EventConstant.SelectContactEvent event) {
		// Switches the visible source: existing fragments are shown again, missing ones are
		// created on the shared set and added with their tag.
		if (event != null) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			hideFragments(mFragmentTransaction);
			switch (event) {
				case MANUAL_INPUT:
				    setHeaderTitle("手工输入");
		            if (mManualInputFragment != null) {
		            	mFragmentTransaction.show(mManualInputFragment);
		            } else {
		            	mManualInputFragment = new ManualInputFragment(mSelectSet);
		            	mFragmentTransaction.add(R.id.content, mManualInputFragment, String.valueOf(MANUAL_FRAGMENTID));	
		            }
				    break;
			   case CONFERENCE_HISTORY:
	                setHeaderTitle("历史记录");
	                if (mHistoryFragment != null) {
	                    mFragmentTransaction.show(mHistoryFragment);
	                } else {
	                    mHistoryFragment = new SelectHistoryMemberFragment();
	                    mHistoryFragment.setAdapterSelectSet(mSelectSet);
	                    mFragmentTransaction.add(R.id.content, mHistoryFragment, String.valueOf(CONFERENCE_HISTORY_FRAGMENTID));   
	                }
	                break; 
			   case PHONECONTACT:
				    setHeaderTitle("手机联系人");
				    if(mLocalContactsFragment != null){
				    	mFragmentTransaction.show(mLocalContactsFragment);
				    }
					else{
						mLocalContactsFragment = new SelectLocalContactsFragment();
						mLocalContactsFragment.setAdapterSelectSet(mSelectSet);
						mFragmentTransaction.add(R.id.content, mLocalContactsFragment, String.valueOf(PHONECONTACT_FRAGMENTID));
					}
				   break;
				case FRIENDS:
					if (mSelectFriendFragment != null) {
						// The title is only set when re-showing; on first creation this handler
						// leaves the header text as it was.
						setHeaderTitle(R.string.select_friend);
						mFragmentTransaction.show(mSelectFriendFragment);
					} else {
						mSelectFriendFragment = new SelectFriendFragment(mSelectSet);
						mSelectFriendFragment.setIsCheckModule(isCheckModule);
						mFragmentTransaction.add(R.id.content, mSelectFriendFragment, String.valueOf(FRIENDS_FRAGMENTID));
					}
					break;
				case GROUPS:
					if (mSelectGroupMemberFragment != null) {
						setHeaderTitle(R.string.select_group);
						mFragmentTransaction.show(mSelectGroupMemberFragment);
					} else {
						mSelectGroupMemberFragment = new SelectGroupMemberFragment(mSelectSet);
						mSelectGroupMemberFragment.setIsCheckModule(isCheckModule);
						mFragmentTransaction.add(R.id.content, mSelectGroupMemberFragment, String.valueOf(GROUPS_FRAGMENTID));
					}
					break;
				case DISCUSSIONS:
					if (mSelectDiscussionMemberFragment != null) {
						setHeaderTitle(R.string.select_discussion);
						mFragmentTransaction.show(mSelectDiscussionMemberFragment);
					} else {
						mSelectDiscussionMemberFragment = new SelectDiscussionMemberFragment(mSelectSet);
						mSelectDiscussionMemberFragment.setIsCheckModule(isCheckModule);
						mFragmentTransaction.add(R.id.content, mSelectDiscussionMemberFragment, String.valueOf(DISCUSSIONS_FRAGMENTID));
					}
					break;
				case UNIT:
					if (mNewSelectDepartFragment != null) {
						setHeaderTitle(R.string.select_unit);
						mFragmentTransaction.show(mNewSelectDepartFragment);
						// A reused department fragment gets the new department id through
						// refreshDepartid, while a new one receives it as the "depart" argument.
						mNewSelectDepartFragment.setShowContactType(mShowContactType);
						mNewSelectDepartFragment.refreshDepartid(event.departid);
					} else {
						mNewSelectDepartFragment = new NewSelectDepartFragment(mSelectSet);
						Bundle b = new Bundle();
						b.putInt("depart", event.departid);
						mNewSelectDepartFragment.setArguments(b);
						mNewSelectDepartFragment.setIsCheckModule(isCheckModule);
						mNewSelectDepartFragment.setShowContactType(mShowContactType);
						mFragmentTransaction.add(R.id.content, mNewSelectDepartFragment, String.valueOf(UNIT_FRAGMENTID));
					}
					break;
				case CONTACT:
					if (mSelectContactFragment != null) {
						mFragmentTransaction.show(mSelectContactFragment);
					} else {
						mSelectContactFragment = new NewSelectContactFragment(mSelectSet);
						mSelectContactFragment.setIsCheckModule(isCheckModule);
						mSelectContactFragment.setContactType(mShowContactType);
						mFragmentTransaction.add(R.id.content, mSelectContactFragment, String.valueOf(CONTACT_FRAGMENTID));
					}
					// Unlike the other tabs, the contact tab always resets the header, whether the
					// fragment is new or reused.
					setHeaderDefaultTitle();
					break;
			}
			// Hide and show are committed together so the switch happens in one step.
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	protected void setHeaderDefaultTitle() {
		setHeaderTitle(title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back returns to the contact tab when another tab is showing, and only leaves the screen
		// from the contact tab. mSelectContactFragment is set in initComponent, so it is non-null
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSelectContactFragment.isHidden()) {
			onEventMainThread(EventConstant.SelectContactEvent.CONTACT);
			flag = true;
		} else {
            flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}

	
	/**
	 * With no selection the button is disabled and shows R.string.ok; with 3 selected it shows
	 * "确定(3)" and is enabled.
	 */
	public void setSuerBtnStatus() {
		if(mSelectSet==null || mSelectSet.getSize()==0){
			mSureBtn.setEnabled(false);
			mSureBtn.setText(getString(R.string.ok));
		}else{
			mSureBtn.setText(String.format("确定(%s)", mSelectSet.getSize()));
			mSureBtn.setEnabled(true);
		}
	}
	/**
	 * The header's left button follows the same rule as the back key.
	 */
	@Override
	protected void onLeftBtnClick() {
		// 处理返回
		if (mSelectContactFragment.isHidden()) {
			onEventMainThread(EventConstant.SelectContactEvent.CONTACT);
		} else {
			super.onBackPressed();
		}
	}
	
	public void onEventMainThread(ToggleContactEvent event) {
		if (event != null) {
			switch (event) {
			case REMOVE_EVENT:
			case ADD_EVENT:
				// Resets the adapter list and redraws after a fragment adds or removes a member.
				mAdapter.setList(mSelectSet.getSelectList());
				mAdapter.notifyDataSetChanged();
				// Posted so the scroll runs after the grid has laid out the new item; scrolling to
				// getCount brings the newest chip into view.
				mHorizontalListView.post(new Runnable() {
					@Override
					public void run() {
						mHorizontalListView.smoothScrollToPosition(mAdapter.getCount());
					}
				});
				setSuerBtnStatus();
				break;
			case DELETE_EVENT:
				break;
			}
		}
	}

	/**
	 * Selection changes posted on the EventBus: ADD and REMOVE come from the source fragments, and
	 * DELETE is posted by this activity when a chip is tapped.
	 */
	public static enum ToggleContactEvent {
		ADD_EVENT, REMOVE_EVENT, DELETE_EVENT;
	}
	
	public void onEventMainThread(UserStatusEvent event){
		// Lets the base class handle the status change first, then redraws the chips.
		super.onEventMainThread(event);
		if(null!=mAdapter){
			mAdapter.notifyDataSetChanged();
		}
	}
}
