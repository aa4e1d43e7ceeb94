package cn.calnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing board of the scrawl screen: the finger draws strokes, over a white board or over a
 * picture chosen from the album or the camera. emptyAll wipes both the strokes and the picture;
 * getBitmap gives what is on the board, to be saved and sent.
 */
public class GriffitiView extends View {

	private static final int STROKE_COLOR = Color.RED;
	private static final float STROKE_WIDTH_DP = 4;
	private static final float TOUCH_TOLERANCE = 4;

	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Strokes finished so far, in the order drawn. */
	private final List<Path> mPaths = new ArrayList<Path>();
	/** Stroke under the finger, or null. */
	private Path mCurrentPath;
	private float mLastX, mLastY;
	/** Picture under the strokes, or null for a white board. */
	private Bitmap mPicture;
	private final Matrix mPictureMatrix = new Matrix();

	public GriffitiView(Context context) {
		super(context);
		init();
	}

	public GriffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mStrokePaint.setColor(STROKE_COLOR);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				STROKE_WIDTH_DP, getResources().getDisplayMetrics()));
	}

	/**
	 * Puts a picture under the strokes, fitted into the board and centred; null takes it away.
	 * The strokes already drawn stay.
	 */
	public void setPicture(Bitmap picture) {
		mPicture = picture;
		updatePictureMatrix();
		invalidate();
	}

	/** Wipes the strokes and the picture, leaving a white board. */
	public void emptyAll() {
		mPaths.clear();
		mCurrentPath = null;
		mPicture = null;
		invalidate();
	}

	/**
	 * What the board shows, at the board's size, or null before the board has a size.
	 */
	public Bitmap getBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawBoard(new Canvas(out));
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePictureMatrix();
	}

	private void updatePictureMatrix() {
		mPictureMatrix.reset();
		if (mPicture != null && getWidth() > 0 && getHeight() > 0) {
			mPictureMatrix.setRectToRect(new RectF(0, 0, mPicture.getWidth(), mPicture.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBoard(canvas);
	}

	private void drawBoard(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mPicture != null && !mPicture.isRecycled()) {
			canvas.drawBitmap(mPicture, mPictureMatrix, mBitmapPaint);
		}
		for (Path path : mPaths) {
			canvas.drawPath(path, mStrokePaint);
		}
		if (mCurrentPath != null) {
			canvas.drawPath(mCurrentPath, mStrokePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mCurrentPath = new Path();
			mCurrentPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mCurrentPath != null) {
				float dx = Math.abs(x - mLastX);
				float dy = Math.abs(y - mLastY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// A curve through the midpoints smooths the stroke between touch samples.
					mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
					mLastX = x;
					mLastY = y;
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mCurrentPath != null) {
				// A tap without moving leaves a dot.
				mCurrentPath.lineTo(x + 0.1f, y + 0.1f);
				mPaths.add(mCurrentPath);
				mCurrentPath = null;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mCurrentPath != null) {
				mPaths.add(mCurrentPath);
				mCurrentPath = null;
				invalidate();
			}
			return true;
		default:
			return true;
		}
	}
}
