package cn.calnotra.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.view.AudioRecordViewHelp;

/**
 * Panel shown in the middle of the chat screen while the talk button is held: the microphone level,
 * the time recorded and a hint. Recording is done by AudioRecordViewHelp on this panel's views;
 * sliding the finger up (setSendStatus(false)) marks the voice message as not to be sent.
 */
public class TalkPopWindow extends PopupWindow {

	private static final String NOTE_SEND = "手指上滑，取消发送";
	private static final String NOTE_CANCEL = "松开手指，取消发送";

	private final View mMenuView;
	private final TextView mTimeText;
	private final TextView mNoteText;
	private final AudioRecordViewHelp mRecordHelp;

	public TalkPopWindow(Activity context) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.vw_talk_pop_window, null);
		mTimeText = (TextView) mMenuView.findViewById(R.id.vw_talkpop_text_time);
		mNoteText = (TextView) mMenuView.findViewById(R.id.vw_talkpop_text_note);
		mRecordHelp = new AudioRecordViewHelp(context, mMenuView, mTimeText);
		mNoteText.setText(NOTE_SEND);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The finger stays on the talk button, so the panel takes no touches and no focus.
		setFocusable(false);
		setTouchable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setRecorderFinishListener(RecorderFinishListener listener) {
		mRecordHelp.setRecorderFinishListener(listener);
	}

	/** Shows the panel in the middle of the window that holds parent. */
	public void showMenuWindow(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void hideWindow() {
		if (isShowing()) {
			dismiss();
		}
	}

	/** Level 0, time "00:00" and the send hint. */
	public void initViewValue() {
		mRecordHelp.initViewValue();
		mNoteText.setText(NOTE_SEND);
	}

	/** Starts recording; false when the recorder could not start. */
	public boolean audioStart() {
		return mRecordHelp.audioStart();
	}

	/**
	 * Stops recording and, when the message is to be sent and long enough, hands the file to the
	 * listener.
	 * 
	 * @return the recording's path
	 */
	public String audioFinish() {
		return mRecordHelp.audioFinish();
	}

	/** false once the finger has slid up: the recording will not be sent. */
	public void setSendStatus(boolean sendStatus) {
		mRecordHelp.setSendStatus(sendStatus);
		mNoteText.setText(sendStatus ? NOTE_SEND : NOTE_CANCEL);
	}

	/**
	 * 录音结束回调（同 AudioRecordViewHelp.RecorderFinishListener）
	 */
	public interface RecorderFinishListener extends AudioRecordViewHelp.RecorderFinishListener {
	}
}
