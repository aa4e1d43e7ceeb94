package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of a screen with a text box. It reports each change of its size, so the screen can
 * tell when the soft keyboard opens (the layout shrinks) or closes (it grows back).
 */
public class ResizeLayout extends FrameLayout {

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// Reported after the layout pass, so the listener may change views (hide a panel,
			// scroll a list) without doing it in the middle of a layout. The first layout comes
			// with oldw and oldh of 0.
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.OnResize(w, h, oldw, oldh);
					}
				}
			});
		}
	}

	/**
	 * 布局大小改变监听
	 */
	public interface OnResizeListener {
		/**
		 * @param w    new width in pixels
		 * @param h    new height in pixels
		 * @param oldw former width, 0 on the first layout
		 * @param oldh former height, 0 on the first layout
		 */
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
