/*
 * A single animation, Fadein, which fades a view's alpha from 0 to 1 over the given time.
 */
package cn.calnotra.dialog.custom;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框显示时的动画效果
 */
public enum Effectstype {

	/** 淡入 */
	Fadein;

	/**
	 * 在 view 上播放动画
	 */
	public void start(View view, long duration) {
		switch (this) {
		case Fadein:
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			animator.setDuration(duration);
			animator.start();
			break;
		default:
			break;
		}
	}
}
