package cn.calnotra.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnotra.activity.R;

/**
 * Short notice on a dark band, such as "刷新成功" after a pull-to-refresh or the result of clearing
 * records. By default it spans the width near the top of the screen; the five-argument form places
 * it with a gravity and a vertical offset instead. With isSound set, the new-message tone plays
 * when it is shown.
 */
public class NewDataToast extends Toast {

	/** Time on screen, the short Toast length. */
	private static final int DURATION = Toast.LENGTH_SHORT;
	/** Default distance from the top, in dp, below the title bar. */
	private static final int TOP_OFFSET_DP = 75;

	private final boolean mIsSound;
	private final Context mContext;

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mIsSound = isSound;
	}

	/**
	 * Band across the screen width, 75dp below the top.
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast toast = create(context, text, isSound);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		toast.getView().setMinimumWidth(dm.widthPixels);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (dm.density * TOP_OFFSET_DP));
		return toast;
	}

	/**
	 * @param yOffset vertical offset from the gravity's edge, in dp
	 * @param gravity Gravity constant, e.g. Gravity.CENTER
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound,
			int yOffset, int gravity) {
		NewDataToast toast = create(context, text, isSound);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		toast.setGravity(gravity, 0, (int) (dm.density * yOffset));
		return toast;
	}

	private static NewDataToast create(Context context, CharSequence text, boolean isSound) {
		NewDataToast toast = new NewDataToast(context, isSound);
		View view = LayoutInflater.from(context).inflate(R.layout.vw_new_data_toast, null);
		TextView message = (TextView) view.findViewById(R.id.vw_new_data_toast_message);
		message.setText(text);
		toast.setView(view);
		toast.setDuration(DURATION);
		return toast;
	}

	@Override
	public void show() {
		super.show();
		if (mIsSound) {
			playSound();
		}
	}

	/**
	 * Plays the new-message tone once. A device that cannot play it only shows the notice.
	 */
	private void playSound() {
		try {
			MediaPlayer player = MediaPlayer.create(mContext, R.raw.newmsg);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
