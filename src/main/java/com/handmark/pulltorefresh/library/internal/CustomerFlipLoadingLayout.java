/*
 * Shows a frame animation in the pull-to-refresh header instead of a rotating arrow. While
 * pulling, the image plays the default frame animation. On release it switches to a second
 * animation loaded once in the constructor. Reset stops animation, hides the progress view and
 * shows the image again. When a drawable is set, the image view is made square and the image is
 * centered and turned to suit the pull mode and scroll direction.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calnotra.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

@SuppressLint("ViewConstructor")
public class CustomerFlipLoadingLayout extends LoadingLayout {

	public CustomerFlipLoadingLayout(Context context, Mode mode,
			Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	
		// The release animation is loaded once and cast to AnimationDrawable, so the resource must
		// be an animation list; the same instance is reused on every release.
		mResetRotateAnimation = (AnimationDrawable) context.getResources().getDrawable(R.anim.putdown_anim);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != imageDrawable) {

			final int dHeight = imageDrawable.getIntrinsicHeight();
			final int dWidth = imageDrawable.getIntrinsicWidth();

			/**
			 * We need to set the width/height of the ImageView so that it is
			 * square with each side the size of the largest drawable dimension.
			 * This is so that it doesn't clip when rotated.
			 */
			final ViewGroup.LayoutParams lp = mHeaderImage
					.getLayoutParams();
			// A square as large as the bigger side lets the rotated image fit without clipping; a
			// 40x60 drawable gives a 60x60 view.
			lp.width = lp.height = Math.max(dHeight, dWidth);
			mHeaderImage.requestLayout();

			/**
			 * Center the drawable within the ImageView and rotate it to match
			 * the pull direction.
			 */

			mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
			final Matrix matrix = new Matrix();
			// Translation centers the drawable first, then rotation turns it about the view
			// center; for 40x60 in 60x60 the shift is (10, 0).
			matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
			matrix.postRotate(getDrawableRotationAngle(), lp.width / 2f, lp.height / 2f);
			mHeaderImage.setImageMatrix(matrix);
		}
	}
	
	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
		mHeaderImage.clearAnimation();
		// The default resource is set anew on each pull and its drawable cast to AnimationDrawable
		// before starting, so that resource must be an animation list.
		mHeaderImage.setImageResource(getDefaultDrawableResId());
		AnimationDrawable anim = (AnimationDrawable) mHeaderImage.getDrawable();
		anim.start(); 
	}

	@Override
	protected void refreshingImpl() {
	}

	@Override
	protected void releaseToRefreshImpl() {
		mHeaderImage.clearAnimation();
		// Setting the shared release animation replaces the pull animation; the cast works because
		// the field already holds an AnimationDrawable.
		mHeaderImage.setImageDrawable(mResetRotateAnimation);
		AnimationDrawable anim = (AnimationDrawable) mHeaderImage.getDrawable();
		anim.start(); 
	}
	

	@Override
	protected void resetImpl() {
	
		mHeaderImage.clearAnimation();
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getDefaultDrawableResId() {

		return R.anim.listanim_loading_small;
	}

	private final AnimationDrawable mResetRotateAnimation;
	

	/**
	 * Horizontal pulls turn the image 90 degrees from the end and 270 from the start; vertical
	 * pulls and any other mode leave it at 0.
	 */
	private float getDrawableRotationAngle() {
		float angle = 0f;
		switch (mMode) {
			case PULL_FROM_END:
				if (mScrollDirection == Orientation.HORIZONTAL) {
					angle = 90f;
				} else {
					angle = 0f;
				}
				break;
			case PULL_FROM_START:
				if (mScrollDirection == Orientation.HORIZONTAL) {
					angle = 270f;
				} else {
					angle = 0f;
				}
				break;
		}

		return angle;
	}

}
