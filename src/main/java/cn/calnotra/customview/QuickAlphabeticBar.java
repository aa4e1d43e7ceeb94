package cn.calnotra.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Letter strip at the side of a contact list: "#" and A to Z from top to bottom. Touching or
 * sliding over a letter jumps the list to the first contact under that letter (or, when there is
 * none, under the next letter that has contacts) and shows the letter large in the given
 * position text until the finger lifts.
 * <p>
 * The letter index is the adapter's map of letter to first row; the adapter clears and refills the
 * same map when its list changes, so the bar always reads the current rows.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final int COLOR_LETTER = Color.rgb(0x66, 0x66, 0x66);
	private static final int COLOR_LETTER_TOUCHED = Color.rgb(0x2C, 0x8E, 0xE8);
	private static final int COLOR_PRESSED_BG = Color.argb(0x40, 0, 0, 0);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<String, Integer> mAlphaIndexer;
	private ListView mListView;
	private TextView mFastPosition;
	/** Index in LETTERS under the finger, or -1. */
	private int mTouched = -1;

	public QuickAlphabeticBar(Context context) {
		super(context);
		init();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/** The text that shows the touched letter large; hidden until the bar is touched. */
	public void initFastposition(TextView fastPosition) {
		mFastPosition = fastPosition;
		if (mFastPosition != null) {
			mFastPosition.setVisibility(View.GONE);
		}
	}

	/** The list to move. */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** Letter ("#", "A" to "Z") to the position of its first row in the adapter. */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		mAlphaIndexer = alphaIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		if (mTouched >= 0) {
			canvas.drawColor(COLOR_PRESSED_BG);
		}
		float cell = height / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, width * 0.7f));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mTouched ? COLOR_LETTER_TOUCHED : COLOR_LETTER);
			float cy = getPaddingTop() + cell * i + cell / 2;
			canvas.drawText(LETTERS[i], width / 2f, cy + baselineShift, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = letterAt(event.getY());
			if (index != mTouched) {
				mTouched = index;
				jumpTo(index);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouched = -1;
			if (mFastPosition != null) {
				mFastPosition.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private int letterAt(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return -1;
		}
		int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	/** Shows the letter and moves the list to its first row, or the next letter's. */
	private void jumpTo(int index) {
		if (index < 0) {
			return;
		}
		String letter = LETTERS[index];
		if (mFastPosition != null) {
			mFastPosition.setText(letter);
			mFastPosition.setVisibility(View.VISIBLE);
		}
		if (mListView == null || mAlphaIndexer == null) {
			return;
		}
		for (int i = index; i < LETTERS.length; i++) {
			Integer position = mAlphaIndexer.get(LETTERS[i]);
			if (position != null) {
				// Header rows (a list's search box, for one) come before the adapter's rows.
				mListView.setSelection(position + mListView.getHeaderViewsCount());
				return;
			}
		}
	}
}
