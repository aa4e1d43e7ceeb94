package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;

/**
 * Confirmation sheet for an action that cannot be undone (clear records, quit or dissolve a group,
 * delete a friend, download on mobile data): it rises from the bottom with the action, named by
 * the given text, in red, and "取消" under it. Choosing the action closes the sheet and then runs
 * the listener; "取消", back or a tap outside only close it.
 */
public class SimbaAlertDialog extends AlertDialog implements View.OnClickListener {

	private final String mText;
	private final ClearBtnOnClickListener mListener;
	private Button mActionBtn;
	private Button mCancelBtn;

	/**
	 * @param text     the action's name, e.g. "清空聊天记录"
	 * @param listener run when the action is chosen
	 */
	public SimbaAlertDialog(Context context, String text, ClearBtnOnClickListener listener) {
		super(context);
		mText = text;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_simba_alert_dialog);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle_bottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.6f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);

		mActionBtn = (Button) findViewById(R.id.vw_alert_btn_action);
		mCancelBtn = (Button) findViewById(R.id.vw_alert_btn_cancel);
		mActionBtn.setText(mText);
		mActionBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vw_alert_btn_action:
			dismiss();
			if (mListener != null) {
				mListener.onClick();
			}
			break;
		case R.id.vw_alert_btn_cancel:
		default:
			dismiss();
			break;
		}
	}

	/**
	 * 确认操作回调
	 */
	public interface ClearBtnOnClickListener {
		void onClick();
	}
}
