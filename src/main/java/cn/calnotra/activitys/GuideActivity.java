/*
 * Shows the introduction pages in a ViewPager built from three parallel arrays, one entry per
 * page, with a page counter and skip or enter controls. showPage runs at start and on each page
 * change to keep the counter and the controls in step. Skip, enter and back all go through leave,
 * which opens the main screen unless the flag extra marks a visit from settings, and then
 * finishes.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.BaseActivity;
import cn.calnotra.util.ActivityUtil;

/**
 * 引导页
 * 
 * A few swipeable pages introducing the app. Started once after the first login
 * (ActivityUtil.toGuidOrMainActivyt, when customstr_isNeedGuide is set): leaving it opens
 * MainActivity. Started from the settings page with the "flag" extra 1: leaving it returns to the
 * settings page.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/** 1: 从设置页进入，结束后返回 */
	public static final String FLAG = "flag";
	public static final int FLAG_FROM_SET = 1;

	/** 页面图标、标题与说明 */
	private static final int[] PAGE_IMAGES = { R.drawable.ic_launcher, R.drawable.icon_contact_org,
			R.drawable.icon_voipcall_bg };
	/**
	 * The three arrays are indexed together by page position and must keep the same length;
	 * getCount and showPage take the page count from this one.
	 */
	private static final String[] PAGE_TITLES = { "随时沟通", "单位通讯录", "免费通话" };
	private static final String[] PAGE_CONTENTS = {
			"单聊、群组、讨论组\n文字、图片、语音、位置、文件随手发送",
			"组织架构、好友、群组一目了然\n找人更方便",
			"语音、视频通话与电话会议\n沟通更高效" };

	private ViewPager mViewPager;
	private TextView mIndicatorText;
	private TextView mSkipText;
	private Button mEnterBtn;

	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_guide);
		// Defaults to 0 when the extra is absent, which takes the first-login path in leave.
		flag = getIntent().getIntExtra(FLAG, 0);
		initComponent();
		initEvent();
		// Called directly because the pager's page listener does not fire for the page shown
		// first.
		showPage(0);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mViewPager = (ViewPager) findViewById(R.id.scrguide_pager);
		mIndicatorText = (TextView) findViewById(R.id.scrguide_text_indicator);
		mSkipText = (TextView) findViewById(R.id.scrguide_text_skip);
		mEnterBtn = (Button) findViewById(R.id.scrguide_btn_enter);
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mSkipText.setOnClickListener(this);
		mEnterBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/**
	 * The enter button shows only on the last page; the skip text on the others.
	 */
	private void showPage(int position) {
		// Example: position 1 of 3 pages shows "2/3"; isLast is true only at position 2, where
		// enter replaces skip.
		mIndicatorText.setText((position + 1) + "/" + PAGE_TITLES.length);
		boolean isLast = position == PAGE_TITLES.length - 1;
		mEnterBtn.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
		mSkipText.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrguide_text_skip:
		case R.id.scrguide_btn_enter:
			leave();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is treated like skip, so it never just closes the first-login guide without opening
		// the main screen.
		leave();
	}

	/**
	 * 首次登录后引导页在前时被要求升级（4097）：和主界面一样回到登录页提示升级
	 */
	@Override
	public void onEventMainThread(Integer event) {
		if (event != null && event.intValue() == 4097) {
			MainActivity.toLoginForUpdate(this);
		}
	}

	/**
	 * 从设置页进入时返回，否则进入主界面
	 */
	private void leave() {
		if (flag != FLAG_FROM_SET) {
			ActivityUtil.toMainActivity(this);
		}
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key: instantiateItem returns the inflated view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added to the container by hand, as the pager
			// expects.
			View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.scr_guide_page, container, false);
			((ImageView) view.findViewById(R.id.scrguidepage_img)).setImageResource(PAGE_IMAGES[position]);
			((TextView) view.findViewById(R.id.scrguidepage_text_title)).setText(PAGE_TITLES[position]);
			((TextView) view.findViewById(R.id.scrguidepage_text_content)).setText(PAGE_CONTENTS[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
