package cn.calnotra.activitys.fragment.main;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.adapter.ContactPagerAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.view.FunPopup;
import cn.calnotra.view.NewDataToast;

public class ContactFragment extends BaseMainFragment {

	protected String TAG = "ContactFragment";

	// Tab页面列表
	protected ContactPagerAdapter mListAdapter;

	/**
	 * Must equal the number of pages and of tab buttons. The indicator width is screen width / 4.
	 */
	public final static int tabCount = 4;
	/**
	 * Static, so the selected page outlives this instance and is restored in onCreateView. It is
	 * shared by every instance.
	 */
	public static int currentIndex = 0;

	private RadioButton friendGroupRadioButton, groupRadioButton,
			discussionRadioButton, phoneContactRB;
	private LinearLayout friendGroupLayout, groupLayout, discussionLayout,
			phoneContactLayout;
	private ViewPager viewpager;
	private ImageView imageView;
	private int bmpW;// 待动画图片的宽度
	private int offset = 0;// 动画图片偏移量

	public boolean isShowPrompt = false;

	public static ContactFragment newInstance() {
		ContactFragment myWeFrg = new ContactFragment();
		return myWeFrg;
	}

	public @Override
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container,
				false);

		initComponent(view);
		initEvent(view);
		// Checks the button for the restored index before the pager moves to it.
		setPageChange();
		viewpager.setCurrentItem(currentIndex);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mListAdapter.onRefreshFriendGroup();
		mListAdapter.onRefreshGroup();
		mListAdapter.onRefreshDiscussion();
		setPageChange();
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		// 初始化tab滚动条
		initTabImageView(view);

		mRightImg2.setImageResource(R.drawable.icon_header_add_bg);

		mTitleText.setText(getString(R.string.main_activity_contact));
		mRightImg1.setVisibility(View.GONE);
		mRightImg2.setVisibility(View.VISIBLE);

		// 默认当前页面的值
		viewpager = (ViewPager) view.findViewById(R.id.contact_viewpager);
		mListAdapter = new ContactPagerAdapter(getActivity());
		viewpager.setAdapter(mListAdapter);
		viewpager.setCurrentItem(0);
		// The listener reads offset when it is constructed, so initTabImageView must already have
		// run above.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		friendGroupRadioButton = (RadioButton) view
				.findViewById(R.id.contact_rb_tab_friendgroup);
		groupRadioButton = (RadioButton) view
				.findViewById(R.id.contact_rb_table_group);
		discussionRadioButton = (RadioButton) view
				.findViewById(R.id.contact_rb_tab_discussion);
		phoneContactRB = (RadioButton) view
				.findViewById(R.id.contact_rb_tab_phonecontact);

		friendGroupLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_tab_friendgroup);
		groupLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_table_group);
		discussionLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_tab_discussion);
		phoneContactLayout = (LinearLayout) view
				.findViewById(R.id.contact_layout_tab_phonecontact);

		mContactRbt.setChecked(true);
		// 4 is the contact tab's item id in the bottom-bar listener.
		this.fragmentid = 4;

	}

	public void initEvent(final View baseview) {
		super.initEvent();
		MyOnClickListener mOnClickListener = new MyOnClickListener();
		friendGroupRadioButton.setOnClickListener(mOnClickListener);
		groupRadioButton.setOnClickListener(mOnClickListener);
		discussionRadioButton.setOnClickListener(mOnClickListener);

		friendGroupLayout.setOnClickListener(mOnClickListener);
		groupLayout.setOnClickListener(mOnClickListener);
		discussionLayout.setOnClickListener(mOnClickListener);

		phoneContactRB.setOnClickListener(mOnClickListener);
		phoneContactLayout.setOnClickListener(mOnClickListener);

		// Runs on every layout pass for the life of the view.
		baseview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = baseview.getRootView().getHeight()
								- baseview.getHeight();
						// A difference over 100 px is taken as the soft keyboard being open. For
						// example, root 1920 and view 1200 give 720, so true.
						if (heightDiff > 100) {
							mListAdapter.onInputKeyChange(true);
						} else {
							mListAdapter.onInputKeyChange(false);
						}
					}
				});
	}

	private void initTabImageView(View view) {
		imageView = (ImageView) view.findViewById(R.id.iv_bottom_line);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		bmpW = imageView.getLayoutParams().width;

		// 初始化该tab滚动条的宽度
		if (imageView.getLayoutParams() != null) {
			// For example, a 1080 px screen gives a 270 px indicator, so offset is 135 and each
			// page step is 270 px.
			imageView.getLayoutParams().width = screenW / tabCount;

			imageView.setLayoutParams(imageView.getLayoutParams());
			// 得到bmpw
			bmpW = screenW / tabCount;
		}

		offset = bmpW / 2;// 计算偏移量

		Matrix matrix = new Matrix();

		matrix.postTranslate(bmpW, 0); // 将图片大小 向移动 bmpW 个像素
		imageView.setImageMatrix(matrix); // 设置动画初始位置
	}

	@Override
	protected void rightImgClick2() {
		// Array positions 0–2 must line up with the three icons and the switch cases below.
		String[] arrays = getActivity().getResources().getStringArray(
				R.array.addcontacts);
		int[] res = { R.drawable.menu_add_friend_bg,
				R.drawable.menu_create_group_bg,
				R.drawable.menu_create_discussion_bg };
		FunPopup popup = new FunPopup(mRightImg2, arrays, res,
				new FunPopup.OrgFunOper() {

					@Override
					public void onSelectFun(int position) {
						switch (position) {
						case 0:
							ActivityUtil.toActivity(getActivity(),
									SearchFriendActivity.class);
							break;
						case 1:
							ActivityUtil.toCreateGroupActivity(mContext, true);
							break;
						case 2:
							ActivityUtil.toCreateDiscussion(getActivity());
							break;
						}
					}
				});
		popup.show(mRightImg2,
				(mHeaderView.getHeight() - mRightImg2.getHeight()) / 2);
	}

	/** 页卡切换监听 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once from offset, so later changes to offset are not seen.
		 */
		int one = offset * 2;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves from the old page's x to the new one. Page 0 to 2 on a 1080 px screen goes
			// 0→540 px in 300 ms. Both values are read before currentIndex is updated.
			Animation animation = new TranslateAnimation(one * currentIndex,
					one * arg0, 0, 0);
			int durition = Math.abs(arg0 - currentIndex) * 150;// 动画时间随着页数差距增加而变长
			currentIndex = arg0;
			// The animation does not move the view's layout, so the indicator would jump back
			// without this.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(durition);
			imageView.startAnimation(animation);

			setPageChange();
		}

	}

	public void setPageChange() {
		// All are cleared first so that exactly one button ends up checked. An index outside 0–3
		// leaves none checked.
		friendGroupRadioButton.setChecked(false);
		groupRadioButton.setChecked(false);
		discussionRadioButton.setChecked(false);
		phoneContactRB.setChecked(false);
		switch (currentIndex) {
		case 0:
			friendGroupRadioButton.setChecked(true);
			break;
		case 1:
			groupRadioButton.setChecked(true);
			break;
		case 2:
			discussionRadioButton.setChecked(true);
			break;
		case 3:
			phoneContactRB.setChecked(true);
			break;
		default:
			break;
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_rb_tab_friendgroup:
			case R.id.contact_layout_tab_friendgroup:
				viewpager.setCurrentItem(0);
				break;
			case R.id.contact_rb_table_group:
			case R.id.contact_layout_table_group:
				viewpager.setCurrentItem(1);
				break;
			case R.id.contact_rb_tab_discussion:
			case R.id.contact_layout_tab_discussion:
				viewpager.setCurrentItem(2);
				break;
			case R.id.contact_rb_tab_phonecontact:
			case R.id.contact_layout_tab_phonecontact:
				viewpager.setCurrentItem(3);
				break;

			default:
				break;
			}
		}
	}

	public void onEventMainThread(EventConstant.EventPhoneDB phoneDB) {
		mListAdapter.onPhoneContactRefresh();
	}

	@Override
	public void receiveChatMsg() {
		super.receiveChatMsg();

		mListAdapter.onChatMessageRefresh();
	}

	@Override
	public void refreshGroupMember() {
		super.refreshGroupMember();
		mListAdapter.onChatMessageRefresh();
	}

	@Override
	public void refreshUserData() {
		super.refreshUserData();
		this.initComponentValue();
		mListAdapter.onGroupRefreshComplete();
		AotImCom.getInstance().registGroupList();
		// 显示刷新成功提示
		if (isShowPrompt) {
			NewDataToast.makeText(getActivity(), getString(R.string.refresh_finish), true)
					.show();
			isShowPrompt = false;
		}
	}

	@Override
	public void refreshUserDataFail() {
		super.refreshUserDataFail();
		mListAdapter.onGroupRefreshComplete();
		// 显示刷新失败提示
		if (isShowPrompt) {
			NewDataToast.makeText(getActivity(), getString(R.string.refresh_fail), true).show();
			isShowPrompt = false;
		}
	}

	@Override
	public void refreshFriendGroup() {
		mListAdapter.onFriendRefreshComplete();
		this.initComponentValue();
		// 展示刷新成功提示
		if (isShowPrompt) {
			NewDataToast.makeText(mContext, getString(R.string.refresh_finish), true)
					.show();
			isShowPrompt = false;
		}
	}

	@Override
	public void refreshFriendGroupFail() {
		mListAdapter.onFriendRefreshComplete();
		// 展示刷新失败提示
		if (isShowPrompt) {
			NewDataToast.makeText(mContext, getString(R.string.refresh_fail), false)
					.show();
			isShowPrompt = false;
		}
	}

	@Override
	public void userStatusChange(int userid) {
		super.userStatusChange(userid);
		mListAdapter.userStatusChange();
	}
}
