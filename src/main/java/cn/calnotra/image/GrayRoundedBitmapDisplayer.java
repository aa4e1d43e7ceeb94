package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Avatar of a user who is offline: the round avatar, in grey. The loaded bitmap is turned to grey
 * first and then cut round like the other avatars; the loaded bitmap itself is left as it is.
 */
public class GrayRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

	public GrayRoundedBitmapDisplayer() {
		super();
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {
		return super.process(toGray(bitmap));
	}

	/** A grey copy of the bitmap (saturation 0), with its transparency kept. */
	private static Bitmap toGray(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (width <= 0 || height <= 0) {
			return source;
		}
		Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(source, 0, 0, paint);
		return gray;
	}
}
