/*
 * Stand-in for the modified Universal Image Loader (core.display.RoundedVignetteBitmapDisplayer),
 * written from its callers ("rounded corners with a 20-pixel radius, no margin, and a vignette"):
 * the bitmap with rounded corners, darkened towards its edges.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RoundedVignetteBitmapDisplayer extends RoundedBitmapDisplayer {

	/** Colour at the edge of the vignette: black at half opacity. */
	private static final int VIGNETTE_EDGE = 0x7F000000;

	public RoundedVignetteBitmapDisplayer(int cornerRadius, int marginSize) {
		super(cornerRadius, marginSize);
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {
		Bitmap rounded = roundBitmap(bitmap, cornerRadius, margin);
		if (rounded == bitmap)
			return bitmap;
		int width = rounded.getWidth();
		int height = rounded.getHeight();
		Canvas canvas = new Canvas(rounded);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = (float) Math.hypot(width, height) / 2f;
		paint.setShader(new RadialGradient(width / 2f, height / 2f, radius,
				new int[] { 0, 0, VIGNETTE_EDGE }, new float[] { 0f, 0.7f, 1f }, Shader.TileMode.CLAMP));
		// only over the image, not over the cut-away corners
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawRect(0, 0, width, height, paint);
		return rounded;
	}
}
