package cn.calnotra.activitys.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.fragment.BaseMainHeaderFragment;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.util.NewVersionFunctionSharePrefs;
import cn.calnotra.util.TextUtil;

public class BaseMainFragment extends BaseMainHeaderFragment {
	
	/**
	 * Tokens map to tabs in sortView: 1 dialog, 3 unit, 4 app, 5 discover, 6 H5.
	 */
	public static final String DEFAULT_ORDER = "1|3|4|5";
	public int fragmentid;
	protected LinearLayout mBottomLayout;

	public RadioButton mDialogRbt;
	public RadioButton mAppRbt;
	public RadioButton mContactRbt;
	public ImageView msgNoticeImg;
	
	public RadioButton mNewContactRbt;
	public RadioButton mDiscoverRbt;
	public RadioButton mH5Rbt;

	public TextView msgCountText;

	public RelativeLayout mDailogLayout,mUnitLayout , mContactLayout,mAppLayout ,mDiscoverLayout ,mH5Layout ;

	
	public @Override
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	public void onEventMainThread(Integer type) {
		// The null check must come first, because comparing with == 1 unboxes the Integer. Types
		// other than 1 and 4098 are ignored.
		if(type != null) {
			// 刷新消息数
			if (type == 1) {
				setMsgCountText();
			}
			// 新版本提示
			else if (type == 4098) {
				showNewVersion();
			}
		}
	}	
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);

		mDialogRbt = (RadioButton) view.findViewById(R.id.rbtn_dialog);
		mAppRbt = (RadioButton) view.findViewById(R.id.rbtn_app);
		mContactRbt = (RadioButton) view
				.findViewById(R.id.rbtn_contact);
		
		mNewContactRbt = (RadioButton)view.findViewById(R.id.rbtn_unit) ;
		mDiscoverRbt = (RadioButton)view.findViewById(R.id.rbtn_discover) ;
		mH5Rbt = (RadioButton)view.findViewById(R.id.rbtn_h5) ;
		
		msgCountText = (TextView) view.findViewById(R.id.main_text_msgcount);
		msgNoticeImg = (ImageView) view.findViewById(R.id.main_iv_msgnotice);

	

		mDailogLayout = (RelativeLayout) view.findViewById(R.id.main_bottom_layout_dialog);
		mUnitLayout = (RelativeLayout)view.findViewById(R.id.main_bottom_layout_unit);
		mContactLayout = (RelativeLayout)view.findViewById(R.id.main_bottom_layout_contact);
		mAppLayout = (RelativeLayout)view.findViewById(R.id.main_bottom_layout_dial) ;
		mDiscoverLayout =(RelativeLayout)view.findViewById(R.id.main_bottom_layout_discover);
		mH5Layout = (RelativeLayout)view.findViewById(R.id.main_bottom_layout_h5);

		mBottomLayout = (LinearLayout) view.findViewById(R.id.main_layout_bottom);

		sortView();
	}



	
	
	/**
	 * An empty order resource falls back to DEFAULT_ORDER. Tokens other than 1, 3, 4, 5 and 6 add
	 * nothing. Any exception is swallowed, so the bar keeps whatever children were added before
	 * it.
	 */
	public void sortView(){
		try{		
			String ordre = SimbaApplication.mContext.getResources().getString(R.string.main_bottom_tag_ordre);
			if(TextUtil.isEmpty(ordre)) {
				ordre = DEFAULT_ORDER;
			}
			String[] ordres = ordre.split("|");

			if(ordres != null && ordres.length > 0) {
				// The bar's children are detached first so they can be added again in the
				// configured order, since addView rejects a view that still has a parent.
				mBottomLayout.removeAllViews();	
				for(String str:ordres){	
					if("1".equalsIgnoreCase(str)){
						mBottomLayout.addView(this.mDailogLayout);	
					} else if("3".equalsIgnoreCase(str)){
						mBottomLayout.addView(this.mUnitLayout);	
					} else if("4".equalsIgnoreCase(str)){
						mBottomLayout.addView(this.mAppLayout);
					} else if("5".equalsIgnoreCase(str)){
						mBottomLayout.addView(this.mDiscoverLayout);
					} else if("6".equalsIgnoreCase(str)){
						mBottomLayout.addView(this.mH5Layout);
					}
				}	
			}
			mBottomLayout.invalidate();
		}catch(Exception e){	
		}

	}
	

	@Override
	public void onResume() {
		super.onResume();
		setMsgCountText();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mDialogRbt.setOnClickListener(mOnClickListener);
		mAppRbt.setOnClickListener(mOnClickListener);
		mContactRbt.setOnClickListener(mOnClickListener);
		mNewContactRbt.setOnClickListener(mOnClickListener);
		mDiscoverRbt.setOnClickListener(mOnClickListener);
		mH5Rbt.setOnClickListener(mOnClickListener);

		mDailogLayout.setOnClickListener(mOnClickListener);
		mUnitLayout.setOnClickListener(mOnClickListener);
		mContactLayout.setOnClickListener(mOnClickListener);
		mAppLayout.setOnClickListener(mOnClickListener);
		mDiscoverLayout.setOnClickListener(mOnClickListener);
		mH5Layout.setOnClickListener(mOnClickListener);




	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Does nothing unless the fragment is attached to a MainActivity, since switchFragment
			// lives there.
			if(BaseMainFragment.this.getActivity() == null || !(BaseMainFragment.this.getActivity() instanceof MainActivity)) return;
				
			MainActivity mainActivity = (MainActivity) BaseMainFragment.this.getActivity();
			int itemid = 0;

			// Each radio button and its wrapping layout map to the same item id. A view not listed
			// leaves itemid at 0.
			switch (v.getId()) {
			case R.id.rbtn_dialog:
			case R.id.main_bottom_layout_dialog:
				//会话
				itemid = 1;

				break;
			case R.id.rbtn_app:
			case R.id.main_bottom_layout_dial:
				//应用
				itemid = 5;

				break;
			case R.id.rbtn_contact:
			case R.id.main_bottom_layout_contact:
				//我们
				itemid = 4;
				break;
			case R.id.rbtn_unit:
			case R.id.main_bottom_layout_unit:
				//公司
				itemid = 3;
				break;
			case R.id.rbtn_discover:
			case R.id.main_bottom_layout_discover:
				//发现 
				itemid = 2;
				break;
			case R.id.rbtn_h5:
			case R.id.main_bottom_layout_h5:
				//H5 
				itemid = 9;
				break;
			}
			
			
			// Only a different tab switches. The tapped button is unchecked, so this fragment's
			// bar keeps its own tab checked.
			if (fragmentid != itemid) {
				mainActivity.switchFragment(itemid);
				if(v instanceof RadioButton)
					((RadioButton)v).setChecked(false);
			}
		}
	};

	 
	public void setMsgCountText() {
		int count = MsgQueue.getInstance().getCount();
	
		// A count of zero or below hides the badge. INVISIBLE keeps its space in the layout.
		if (count <= 0) {
			msgCountText.setVisibility(View.INVISIBLE);
		} else {
			msgCountText.setVisibility(View.VISIBLE);
			msgCountText.setText(count + "");
		}

		setNewMsgNotice();
	}

	public void setNewMsgNotice() {
		if(msgNoticeImg == null) return;
		// Priority: unclicked new-function flag, then a new channel, then the notice count.
		if (NewVersionFunctionSharePrefs.isHaveNewFunctionNoClick_block(1)) {
			msgNoticeImg.setVisibility(View.VISIBLE);
		} else if (ChannelQuery.getInstance().getNewChannel() != 0) {
			msgNoticeImg.setVisibility(View.VISIBLE);
		} else {
			setNewNotifi();
		}
	}

	/**
	 * Returns true only when there are no notices and the dot was hidden.
	 */
	public boolean setNewNotifi() {
		boolean flag = false;
		int noticecount = MsgQueue.getInstance().getNoticeMsgCount();
		if (noticecount == 0) {
			msgNoticeImg.setVisibility(View.INVISIBLE);
			flag = true;
		} else {
			msgNoticeImg.setVisibility(View.VISIBLE);
		}
		return flag;
	}

	@Override
	public void receiveChatMsg() {
		super.receiveChatMsg();
		setMsgCountText();
	}

	@Override
	public void receiveSysMsg() {
		super.receiveSysMsg();
		setMsgCountText();
	}

	@Override
	public void receiveNoticeMsg() {
		super.receiveNoticeMsg();
		setMsgCountText();
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// The whole root is shown or hidden with menu visibility. Before onCreateView there is no
		// view to change.
		if (getView() != null)
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

	}
}
