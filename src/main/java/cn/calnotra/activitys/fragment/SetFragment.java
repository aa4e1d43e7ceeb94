/*
 * Settings screen: each row opens its own activity and the exit button shows an exit dialog
 * anchored to the bottom. Views are looked up and wired inside onCreateView, before the view is
 * returned, and all clicks go through one switch on the view id.
 */
package cn.calnotra.activitys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.AuxiliaryFunctionActivity;
import cn.calnotra.activitys.GuideActivity;
import cn.calnotra.activitys.ModifyPasswordActivity;
import cn.calnotra.activitys.SoundActivity;
import cn.calnotra.dialog.ExitDialog;
import cn.calnotra.util.ActivityUtil;

public class SetFragment extends SimbaBaseFragment implements
		View.OnClickListener {
	
	private static SetFragment instance;

	protected LinearLayout mSoundLayout;
	protected LinearLayout mAuxiliaryFuction;
	protected LinearLayout mGuideLayout;
	protected Button exitBtn;
	protected LinearLayout mModifyPasswordLayout;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initComponent must run before initEvent, since initEvent sets listeners on the views it
		// looks up.
		View view = inflater.inflate(R.layout.fragment_set, container,false);
		
		initComponent(view);
		initEvent();
		
		return view;
	}
	

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		
		mSoundLayout = (LinearLayout) view.findViewById(R.id.set_layout_sound);
		mAuxiliaryFuction = (LinearLayout) view.findViewById(R.id.set_layout_auxiliary_fuction);
		mGuideLayout = (LinearLayout) view.findViewById(R.id.set_layout_guide);
		exitBtn = (Button) view.findViewById(R.id.set_btn_exit);
		mModifyPasswordLayout = (LinearLayout) view.findViewById(R.id.set_layout_modifypassword);
		
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mSoundLayout.setOnClickListener(this);
		mAuxiliaryFuction.setOnClickListener(this);
		mGuideLayout.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		mModifyPasswordLayout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_layout_sound:
			Intent soundSetting = new Intent(getActivity(), SoundActivity.class);
			this.startActivity(soundSetting);
			break;
		case R.id.set_layout_auxiliary_fuction://辅助功能
			Intent auxiliaryFuction = new Intent(getActivity(),AuxiliaryFunctionActivity.class);
			this.startActivity(auxiliaryFuction);
			break;
		case R.id.set_layout_modifypassword://修改密码
			ActivityUtil.toActivity(getActivity(), ModifyPasswordActivity.class);
			break;
		case R.id.set_layout_guide:
			Intent intent = new Intent(getActivity(), GuideActivity.class);
			// The guide activity is started with the extra "flag" set to 1.
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		// The dialog is built with the activity and Gravity.BOTTOM.
		case R.id.set_btn_exit:
			ExitDialog dialog = new ExitDialog(getActivity(), Gravity.BOTTOM);
			dialog.show();
			break;
		}
	}

	/**
	 * Each call creates a new fragment and stores it in the static instance field, replacing any
	 * earlier one.
	 */
	public static SetFragment newInstance(){
		instance = new SetFragment();
		return instance;
	}
	
}
