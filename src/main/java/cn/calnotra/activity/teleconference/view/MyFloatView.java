package cn.calnotra.activity.teleconference.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.calnotra.application.SimbaApplication;

/**
 * Floating window of a running telephone conference, kept over other screens while the
 * conference goes on. Only one exists at a time, held in myFV while it is in the window manager;
 * destroyView takes it away (on logout, for one).
 */
public class MyFloatView extends FrameLayout {

	/** The floating window on screen, or null. */
	public static MyFloatView myFV = null;

	public MyFloatView(Context context) {
		super(context);
	}

	/**
	 * Removes the floating window when there is one; otherwise does nothing.
	 */
	public static void destroyView() {
		if (myFV != null) {
			WindowManager wm = (WindowManager) SimbaApplication.mContext
					.getSystemService(Context.WINDOW_SERVICE);
			try {
				wm.removeViewImmediate(myFV);
			} catch (IllegalArgumentException e) {
				// Already gone from the window manager.
			}
			// Cleared after removal so a new window can be made.
			myFV = null;
		}
	}
}
