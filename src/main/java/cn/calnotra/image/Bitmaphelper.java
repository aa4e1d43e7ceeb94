package cn.calnotra.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: rounded avatars for lists and notifications, the file path behind a picked
 * picture, and shrinking a large photo before it is uploaded.
 */
public class Bitmaphelper {

	/** Largest size a photo keeps when it is shrunk for upload (portrait; landscape swapped). */
	private static final int MAX_WIDTH = 1080;
	private static final int MAX_HEIGHT = 1920;

	private Bitmaphelper() {
	}

	/**
	 * The file path of a picture picked through a content URI (gallery, file chooser), read from
	 * the media store; a file URI gives its own path.
	 * 
	 * @return the path, or null when the provider does not give one
	 */
	public static String getImageRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The picture's size (outWidth, outHeight) without decoding it.
	 * 
	 * @return null when the file is missing or not a picture
	 */
	public static BitmapFactory.Options getBitmapOpts(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		return opts;
	}

	/**
	 * Decodes the picture shrunk to fit 1080×1920 (1920×1080 for a landscape picture), keeping its
	 * proportions; a smaller picture keeps its size.
	 * 
	 * @return null when the file cannot be decoded or memory runs out
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options bounds = getBitmapOpts(path);
		if (bounds == null) {
			return null;
		}
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		int maxWidth = width > height ? MAX_HEIGHT : MAX_WIDTH;
		int maxHeight = width > height ? MAX_WIDTH : MAX_HEIGHT;
		try {
			// Decoding at a power-of-two reduction first keeps the full photo out of memory.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int sample = 1;
			while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			if (decoded == null) {
				return null;
			}
			float scale = Math.min(1f, Math.min(maxWidth / (float) decoded.getWidth(),
					maxHeight / (float) decoded.getHeight()));
			if (scale >= 1f) {
				return decoded;
			}
			int w = Math.max(1, Math.round(decoded.getWidth() * scale));
			int h = Math.max(1, Math.round(decoded.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
			if (scaled != decoded) {
				decoded.recycle();
			}
			return scaled;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap to file (quality 90 for JPEG and WebP), creating the folder when needed and
	 * replacing an existing file.
	 */
	public static void saveMyBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
		if (file == null || bitmap == null) {
			throw new IOException("no file or no bitmap");
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(format, 90, out)) {
				throw new IOException("cannot encode " + file);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * A copy of the bitmap, same size, with rounded corners; a radius of 0 or less rounds as far as
	 * the shorter side allows (a circle for a square picture).
	 * 
	 * @return null for a missing or recycled bitmap, or when memory runs out
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return round(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), roundPx);
	}

	/**
	 * Like getRoundedCornerBitmap, but from the middle square of the bitmap, so a radius of 0 or
	 * less always gives a circle (avatars in notifications and group pictures).
	 * 
	 * @return null for a missing or recycled bitmap, or when memory runs out
	 */
	public static Bitmap getRoundedCornerBitmapbAastrict(Bitmap bitmap, int roundPx) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		return round(bitmap, left, top, side, side, roundPx);
	}

	private static Bitmap round(Bitmap source, int left, int top, int width, int height, float roundPx) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		try {
			Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (left != 0 || top != 0) {
				Matrix matrix = new Matrix();
				matrix.setTranslate(-left, -top);
				shader.setLocalMatrix(matrix);
			}
			paint.setShader(shader);
			RectF rect = new RectF(0, 0, width, height);
			float radius = roundPx > 0 ? roundPx : Math.min(width, height) / 2f;
			canvas.drawRoundRect(rect, radius, radius, paint);
			return out;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
