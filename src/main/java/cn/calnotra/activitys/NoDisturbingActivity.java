/*
 * Shows a do-not-disturb settings screen whose switch and begin/end times are read from and
 * written straight back to the NoDisturbingUtil singleton. onCreate sets the layout, then
 * initComponent looks up the views and fills the time labels, initEvent attaches the listeners,
 * and initComponentValue applies the stored switch state. The time row is visible only while the
 * switch is on, and each time row opens a picker dialog whose result is saved and shown.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.dialog.SelectNoDisturbingTimeDialog;
import cn.calnotra.util.NoDisturbingUtil;
import cn.calnotra.view.SwitchButton;

public class NoDisturbingActivity extends SimbaHeaderActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nodisturbing);

		initComponent();
		initEvent();
		initComponentValue();
	}

	/**
	 * These view fields are assigned in initComponent and stay null until then, so the later init
	 * steps depend on it running first.
	 */
	private SwitchButton noDisturbingCheckBox;
	private LinearLayout timeLayout;
	private TextView beginTimeText;
	private RelativeLayout beginTimeLayout;
	private RelativeLayout endTimeLayout;
	private TextView endTimeText;

	@Override
	protected void initComponent() {
		super.initComponent();

		noDisturbingCheckBox = (SwitchButton) findViewById(R.id.nodisturbing_checkbox_no_disturbing);
		timeLayout = (LinearLayout) findViewById(R.id.nodisturbing_layout_time);
		beginTimeText = (TextView) findViewById(R.id.nodisturbing_text_begintime);
		beginTimeLayout = (RelativeLayout) findViewById(R.id.nodisturbing_layout_begintime);
		endTimeLayout = (RelativeLayout) findViewById(R.id.nodisturbing_layout_endtime);
		endTimeText = (TextView) findViewById(R.id.nodisturbing_text_endtime);

		mTitleText.setText("免打扰");
		// Both labels pad hour and minute to two digits, so a stored hour 7 and minute 5 display
		// as "07:05".
		beginTimeText.setText(String.format("%02d:%02d", NoDisturbingUtil.getInstance().getBeginTimeHour(), NoDisturbingUtil.getInstance().getBeginTimeMinute()));
		endTimeText.setText(String.format("%02d:%02d", NoDisturbingUtil.getInstance().getEndTimeHour(), NoDisturbingUtil.getInstance().getEndTimeMinute()));
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();

		// Visibility is set here directly from the stored value, so the time row matches the
		// switch without relying on the change listener.
		boolean isChecked = NoDisturbingUtil.getInstance().isNoDisturbingSwitch();
		noDisturbingCheckBox.setChecked(isChecked);
		if (isChecked) {
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		noDisturbingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle persists the new state at once, before the time row is shown or
				// hidden.
				NoDisturbingUtil.getInstance().setNoDisturbingSwitch(isChecked);
				if (isChecked) {
					timeLayout.setVisibility(View.VISIBLE);
				} else {
					timeLayout.setVisibility(View.GONE);
				}
			}
		});
		beginTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nodisturbing_layout_begintime:
			// The dialog opens at the stored begin time; the callback saves the chosen time before
			// refreshing the label, so the label and the stored value stay equal.
			SelectNoDisturbingTimeDialog dialog = new SelectNoDisturbingTimeDialog(this,
					NoDisturbingUtil.getInstance().getBeginTimeHour(), NoDisturbingUtil.getInstance().getBeginTimeMinute(), R.style.Style_Self_Info_Dlg);
			dialog.setOnAfterDismissListener(new SelectNoDisturbingTimeDialog.OnDlgTimeDismissListener() {

				@Override
				public void getDate(int iHour, int iMinute) {
					NoDisturbingUtil.getInstance().setBeginTime(iHour, iMinute);
					beginTimeText.setText(String.format("%02d:%02d", iHour, iMinute));
				}
			});
			dialog.show();
			break;
		case R.id.nodisturbing_layout_endtime:
			// Mirrors the begin-time case for the end time; the two times are stored
			// independently.
			SelectNoDisturbingTimeDialog dialog1 = new SelectNoDisturbingTimeDialog(this,
					NoDisturbingUtil.getInstance().getEndTimeHour(), NoDisturbingUtil.getInstance().getEndTimeMinute(), R.style.Style_Self_Info_Dlg);
			dialog1.setOnAfterDismissListener(new SelectNoDisturbingTimeDialog.OnDlgTimeDismissListener() {

				@Override
				public void getDate(int iHour, int iMinute) {
					NoDisturbingUtil.getInstance().setEndTime(iHour, iMinute);
					endTimeText.setText(String.format("%02d:%02d", iHour, iMinute));
				}
			});
			dialog1.show();
			break;
		// Only the two time rows register this listener in initEvent, so other ids do nothing.
		default:
			break;
		}
	}
}
