package cn.calnotra.activitys.fragment.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.fragment.BaseBrowserFragment;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.FunPopup;

public class AppFragment extends BaseBrowserFragment {

	private ProgressBar mProgressBar;
	private LinearLayout mWrapperLayout;
	
	Handler handler = new Handler();

	public static AppFragment newInstance() {
		AppFragment appFrg = new AppFragment();
		return appFrg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app, container, false);
		
		initComponent(view);
		initEvent();
		return view;
	}

	protected void reload() {
		
		// A zero delay still queues openUrl on the main looper, so it runs after the current
		// callback such as onActivityCreated or onClick has returned.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				openUrl();
			}
			
		}, 0L);
		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
		// This replaces the shared listener that super.initEvent just set, so tapping the app tab
		// here reloads the page instead of going through switchFragment. The order matters:
		// calling super afterwards would put the shared listener back.
		mAppRbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppRbt.setEnabled(true);
				mAppRbt.setChecked(true);
				
				reload();
			}
			
		});
	}

	@Override
	protected void initComponent(View view) {
		// 5 is the item id the bottom-bar listener gives the app tab. Tapping that tab's layout
		// while this fragment shows therefore skips switchFragment.
		this.fragmentid = 5;
		super.initComponent(view);
		//初始化进度条
		mProgressBar = (ProgressBar) view.findViewById(R.id.activity_bar);
		//初始化进度条的包装层
		mWrapperLayout = (LinearLayout) view.findViewById(R.id.progressWrapper);
		mRightImg1.setVisibility(View.INVISIBLE);
		if(getResources().getBoolean(R.bool.is_show_cutomer_popupmenu)){
			mRightImg2.setVisibility(View.VISIBLE);
			mRightImg2.setImageResource(R.drawable.icon_header_add_bg);
		} else {
			mRightImg2.setVisibility(View.INVISIBLE);
		}
		
		mTitleText.setText(R.string.main_activity_app);
		
		mAppRbt.setChecked(true);
		//隐藏进度条
		mWrapperLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	protected void openUrl() {
		super.initComponentValue();
		//默认使用保存的应用中心地址，配置了自定义地址时改用自定义地址
		final String CENTER_URL = SharePrefs.get(SimbaApplication.mContext, "mobile_appcenter_url", "");
		
		boolean isCustomerAppLoadUrl = SimbaApplication.mContext.getResources().getBoolean(R.bool.is_customer_appview_loadurl);
		String widgetUrl = SimbaApplication.mContext.getResources().getString(R.string.customer_appview_loadurl);
		String url = "";
		// The custom address is used only when the flag is on and the string is non-empty.
		// Otherwise the saved center address is used, which is "" when nothing was saved.
		if(isCustomerAppLoadUrl && !TextUtil.isEmpty(widgetUrl)){
			// Only the custom address gets a token appended. The saved address is passed on as
			// stored.
			url = ActivityUtil.urlAppendToken(widgetUrl);
		} else {
			url = CENTER_URL;
		}
		newTab(url, true);
	}

	@Override
	protected void rightImgClick2() {
		String[] arrays = {"我要定制"};
		int[] res = {R.drawable.menu_friend_edit_bg};
		FunPopup popup = new FunPopup(mRightImg2, arrays, res, new FunPopup.OrgFunOper(){

			@Override
			public void onSelectFun(int position) {
				switch(position){
				case 0:
					String defaultUrl = "http://www.vendor.example";
					String customizationUrl = SharePrefs.get(SimbaApplication.mContext,
							"appcenter_customization_url", defaultUrl);
					// A stored empty value falls back to the default just like a missing key.
					if(TextUtil.isEmpty(customizationUrl)){
						customizationUrl = defaultUrl;
					}
					ActivityUtil.toWebViewActivity(getActivity(), customizationUrl);
					break;
				}				
			}			
		});
		// Vertical offset (header height - button height) / 2. For example, 48 and 32 give 8.
		popup.show(mRightImg2, (mHeaderView.getHeight() - mRightImg2.getHeight()) / 2);
	}

	@Override
	public void updateProgress(int n) {
		// An increase animates from the current value. A decrease restarts from 0, so 80 then 20
		// animates 0→20. An equal value starts no animation.
		if(n > mProgressBar.getProgress()){
			ObjectAnimator animation = ObjectAnimator.ofInt(mProgressBar, "progress", n);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		} else if(n < mProgressBar.getProgress()) {
			ObjectAnimator animation = ObjectAnimator.ofInt(mProgressBar, "progress", 0, n);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		}
		// At 100 or above the bar is hidden on the next looper pass. Any lower value makes it
		// visible again.
		if(n >= 100) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					mWrapperLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
				}
				
			}, 0L);
		} else {
			mWrapperLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		}		
	}
}
