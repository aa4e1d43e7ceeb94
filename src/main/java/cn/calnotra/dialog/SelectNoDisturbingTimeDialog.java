package cn.calnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import cn.calnotra.activity.R;

/**
 * Picks one end of the do-not-disturb period: a 24-hour time picker opened at the given time, with
 * "取消" and "确定". After the dialog has closed through "确定", the listener gets the picked hour
 * and minute; closed any other way, it hears nothing.
 */
public class SelectNoDisturbingTimeDialog extends Dialog implements View.OnClickListener {

	private final int mHour;
	private final int mMinute;
	private TimePicker mTimePicker;
	private OnDlgTimeDismissListener mListener;
	/** Set by "确定"; the picked time is reported when the dialog is gone. */
	private boolean mConfirmed = false;
	private int mPickedHour;
	private int mPickedMinute;

	/**
	 * @param hour   0 to 23
	 * @param minute 0 to 59
	 * @param theme  the dialog's style
	 */
	public SelectNoDisturbingTimeDialog(Context context, int hour, int minute, int theme) {
		super(context, theme);
		mHour = hour;
		mMinute = minute;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mConfirmed && mListener != null) {
					mListener.getDate(mPickedHour, mPickedMinute);
				}
			}
		});
	}

	public void setOnAfterDismissListener(OnDlgTimeDismissListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_no_disturbing_time_dialog);
		setCanceledOnTouchOutside(true);

		mTimePicker = (TimePicker) findViewById(R.id.vw_nodisturbing_timepicker);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);

		Button okBtn = (Button) findViewById(R.id.vw_nodisturbing_btn_ok);
		Button cancelBtn = (Button) findViewById(R.id.vw_nodisturbing_btn_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vw_nodisturbing_btn_ok) {
			// A value still being typed into the picker is committed by taking the focus away.
			mTimePicker.clearFocus();
			mPickedHour = mTimePicker.getCurrentHour();
			mPickedMinute = mTimePicker.getCurrentMinute();
			mConfirmed = true;
		}
		dismiss();
	}

	/**
	 * 时间选择回调
	 */
	public interface OnDlgTimeDismissListener {
		/**
		 * @param iHour   picked hour, 0 to 23
		 * @param iMinute picked minute, 0 to 59
		 */
		void getDate(int iHour, int iMinute);
	}
}
