/*
 * Stand-in for the modified Universal Image Loader (core.display.RoundedBitmapDisplayer), written
 * from its callers. The app uses only the no-argument form, for avatars ("圆角头像"), group and
 * push icons, next to round text avatars (TextDrawable ... round()): it shows the bitmap as a
 * circle, cut from the middle square of the image. Subclasses may change the shape through the
 * protected constructor or work on the bitmap before shaping it (process).
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

public class RoundedBitmapDisplayer implements BitmapDisplayer {

	/** cornerRadius meaning a circle. */
	protected static final int CIRCLE = -1;

	/** Corner radius in pixels, or CIRCLE. */
	protected final int cornerRadius;
	/** Transparent margin around the shape, in pixels. */
	protected final int margin;

	/** A circle. */
	public RoundedBitmapDisplayer() {
		this(CIRCLE, 0);
	}

	protected RoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(process(bitmap));
	}

	/** The bitmap as shown: a shaped copy; the loaded bitmap is left as it is. */
	protected Bitmap process(Bitmap bitmap) {
		return roundBitmap(bitmap, cornerRadius, margin);
	}

	/**
	 * A copy of source with rounded corners of radius (CIRCLE: a circle cut from the middle
	 * square), inside margin, transparent outside.
	 */
	protected static Bitmap roundBitmap(Bitmap source, int radius, int margin) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int left = 0;
		int top = 0;
		int width = srcWidth;
		int height = srcHeight;
		if (radius == CIRCLE) {
			int side = Math.min(srcWidth, srcHeight);
			left = (srcWidth - side) / 2;
			top = (srcHeight - side) / 2;
			width = side;
			height = side;
		}
		if (width <= 0 || height <= 0)
			return source;
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (left != 0 || top != 0) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate(-left, -top);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		RectF rect = new RectF(margin, margin, width - margin, height - margin);
		float r = radius == CIRCLE ? Math.min(rect.width(), rect.height()) / 2f : radius;
		canvas.drawRoundRect(rect, r, r, paint);
		return out;
	}
}
