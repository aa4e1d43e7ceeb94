/*
 * Settings screen for message alerts: two switches mirror the sound and vibrate flags kept in
 * SystemSetSharePrefs, and a third row opens NoDisturbingActivity. initComponent loads the stored
 * flags into the switches, then initEvent attaches change listeners that write each new state
 * straight back, and row clicks toggle the matching switch. The sound switch is bound to the
 * silence flag through isSilence and setSilence.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SystemSetSharePrefs;
import cn.calnotra.view.SwitchButton;

/**
 * @Description: 消息提醒
 */
public class SoundActivity extends SimbaHeaderActivity implements View.OnClickListener {
	protected RelativeLayout soundLayout;
	protected RelativeLayout vibrateLayout;
	protected RelativeLayout nodisturbingLayout;
	protected SwitchButton soundCheckBox;// 声音
	protected SwitchButton vibrateCheckBox;// 震动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);
		initComponent();
		initEvent();
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText("消息提醒");
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		soundLayout = (RelativeLayout) findViewById(R.id.sound_layout_sound);
		vibrateLayout = (RelativeLayout) findViewById(R.id.sound_layout_vibrate);
		nodisturbingLayout = (RelativeLayout) findViewById(R.id.sound_layout_no_disturbing);
		soundCheckBox = (SwitchButton) findViewById(R.id.sound_checkbox_sound);
		vibrateCheckBox = (SwitchButton) findViewById(R.id.sound_checkbox_vibrate);

		// The switches take their stored state here, before initEvent attaches the change
		// listeners, so loading the values does not write them back to preferences.
		soundCheckBox.setChecked(SystemSetSharePrefs.isSilence());
		vibrateCheckBox.setChecked(SystemSetSharePrefs.isVibrate());
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		vibrateLayout.setOnClickListener(this);
		soundLayout.setOnClickListener(this);
		nodisturbingLayout.setOnClickListener(this);
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SystemSetSharePrefs.setSilence(isChecked);
			}
		});
		vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SystemSetSharePrefs.setVibrate(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sound_layout_sound:
			// Tapping anywhere on the row flips the switch and then saves the new checked state
			// explicitly, so the preference follows the switch even apart from the change
			// listener.
			soundCheckBox.setChecked(soundCheckBox.isChecked() ? false : true);
			SystemSetSharePrefs.setSilence(soundCheckBox.isChecked());
			break;
		case R.id.sound_checkbox_sound:
			SystemSetSharePrefs.setSilence(soundCheckBox.isChecked());
			break;
		case R.id.sound_layout_vibrate:
			vibrateCheckBox.setChecked(vibrateCheckBox.isChecked() ? false : true);
			SystemSetSharePrefs.setVibrate(vibrateCheckBox.isChecked());
			break;
		case R.id.sound_checkbox_vibrate:
			SystemSetSharePrefs.setVibrate(vibrateCheckBox.isChecked());
			break;
		// This row has no switch of its own; it only opens the separate screen.
		case R.id.sound_layout_no_disturbing:
			ActivityUtil.toActivity(this, NoDisturbingActivity.class);
			break;
		default:
			break;
		}
	}

}
