package cn.calnotra.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;

/**
 * Search box shared by the search bar styles: a text box with a search mark, and, by state, a
 * "取消" button beside it or a clear mark inside it.
 * <p>
 * The bar enters the search when the user touches or types in the box, or when state 2 is set on
 * a bar that is on screen; it reports that once (onPrepareSearch). Text changes are reported as
 * typed (immediate listener) or, for single keys, once typing pauses for SEARCH_DELAY_MS (delayed
 * listener, for large lists); text set or removed at once (a paste, an emptied box) and the
 * keyboard's search key report at once either way. cancel() empties the box,
 * closes the keyboard, leaves the search and reports onSearchCanceled.
 * <p>
 * States: 1 a plain box; 2 the search state, with the "取消" button (with setToggleCancelBtnStatusEnable
 * the button shows only while searching); 3 a box with a clear mark, shown while there is text,
 * which cancels the search.
 */
public abstract class SearchBarWidget<L extends SearchBarWidget.SearchListener> extends LinearLayout {

	public static final int STATE_NORMAL = 1;
	public static final int STATE_SEARCH = 2;
	public static final int STATE_CLEAR = 3;

	/** Pause in typing after which the delayed listener is told. */
	protected static final long SEARCH_DELAY_MS = 500;

	protected EditText mEditText;
	protected ImageView mClearImg;
	protected TextView mCancelBtn;

	private int mState;
	private boolean mToggleCancelBtn = false;
	private boolean mSearching = false;
	/** Set while the bar changes its own text or focus, so no event is reported for it. */
	private boolean mSilent = false;
	/** Whether text changes wait for a pause in typing. */
	private boolean mDelayed = false;
	/** Whether the last change was one key typed or deleted (only those wait for a pause). */
	private boolean mOneKey = false;
	private L mListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mDelayedSearch = new Runnable() {
		@Override
		public void run() {
			onSearchTextChange(getText());
		}
	};

	public SearchBarWidget(Context context, int defaultState) {
		super(context);
		init(context, defaultState);
	}

	public SearchBarWidget(Context context, AttributeSet attrs, int defaultState) {
		super(context, attrs);
		init(context, defaultState);
	}

	private void init(Context context, int defaultState) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.vw_search_bar, this, true);
		mEditText = (EditText) findViewById(R.id.vw_search_edit);
		mClearImg = (ImageView) findViewById(R.id.vw_search_clear);
		mCancelBtn = (TextView) findViewById(R.id.vw_search_cancel);

		mEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					enterSearch();
				}
				// The box still takes the touch: focus, cursor, keyboard.
				return false;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mOneKey = before + count <= 1;
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButtons();
				if (mSilent) {
					return;
				}
				enterSearch();
				mHandler.removeCallbacks(mDelayedSearch);
				if (mDelayed && mOneKey) {
					mHandler.postDelayed(mDelayedSearch, SEARCH_DELAY_MS);
				} else {
					onSearchTextChange(getText());
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
					mHandler.removeCallbacks(mDelayedSearch);
					enterSearch();
					onSearchTextChange(getText());
					hideInputStatus();
					return true;
				}
				return false;
			}
		});
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		mClearImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		mState = defaultState;
		refreshButtons();
	}

	/** Told of each text change as it is typed. */
	public void setOnSearchListener(L listener) {
		mListener = listener;
		mDelayed = false;
	}

	/** Told of the text once typing pauses, so a large list is not searched at every key. */
	public void setOnSearchListener2(L listener) {
		mListener = listener;
		mDelayed = true;
	}

	protected L getListener() {
		return mListener;
	}

	/**
	 * 1 plain, 2 search (on a bar that is on screen this also enters the search: focus and
	 * keyboard), 3 with a clear mark. Other values are ignored.
	 */
	public void setSearchBarState(int state) {
		if (state != STATE_NORMAL && state != STATE_SEARCH && state != STATE_CLEAR) {
			return;
		}
		mState = state;
		refreshButtons();
		if (state == STATE_SEARCH && getWindowToken() != null && getVisibility() == VISIBLE) {
			showInputStatus();
		}
	}

	/**
	 * With true, the "取消" button of state 2 shows only while searching; with false (the default)
	 * it always shows in state 2.
	 */
	public void setToggleCancelBtnStatusEnable(boolean enable) {
		mToggleCancelBtn = enable;
		refreshButtons();
	}

	/** Text shown in the empty box. */
	public void setEditHit(String hint) {
		mEditText.setHint(hint);
	}

	public boolean isSearching() {
		return mSearching;
	}

	/** Enters the search and opens the keyboard on the box. */
	public void showInputStatus() {
		enterSearch();
		mEditText.requestFocus();
		// After the container the listener may just have shown has been laid out.
		mEditText.post(new Runnable() {
			@Override
			public void run() {
				mEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/** Closes the keyboard and takes the focus from the box; the search and its text stay. */
	public void hideInputStatus() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && mEditText.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		boolean silent = mSilent;
		mSilent = true;
		mEditText.clearFocus();
		mSilent = silent;
	}

	/**
	 * Leaves the search: an empty box (reported as a change to "" when there was text), no
	 * keyboard, then onSearchCanceled. Reported even when no search was going on.
	 */
	public void cancel() {
		mHandler.removeCallbacks(mDelayedSearch);
		boolean hadText = getText().length() > 0;
		mSilent = true;
		mEditText.setText("");
		mSilent = false;
		hideInputStatus();
		mSearching = false;
		refreshButtons();
		if (hadText) {
			onSearchTextChange("");
		}
		onSearchCanceled();
	}

	/** The box's text. */
	protected String getText() {
		Editable text = mEditText.getText();
		return text == null ? "" : text.toString();
	}

	private void enterSearch() {
		if (!mSearching) {
			mSearching = true;
			refreshButtons();
			onPrepareSearch();
		}
	}

	private void refreshButtons() {
		boolean showCancel = mState == STATE_SEARCH && (!mToggleCancelBtn || mSearching);
		mCancelBtn.setVisibility(showCancel ? VISIBLE : GONE);
		boolean showClear = mState == STATE_CLEAR && getText().length() > 0;
		mClearImg.setVisibility(showClear ? VISIBLE : GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mDelayedSearch);
		super.onDetachedFromWindow();
	}

	/** The text to search for; "" when the box was emptied. */
	protected void onSearchTextChange(String text) {
		if (mListener != null) {
			mListener.onSearchChange(text);
		}
	}

	/** The search was left through cancel(). */
	protected void onSearchCanceled() {
		if (mListener != null) {
			mListener.onSearchCancel();
		}
	}

	/** The user entered the search (before any text). */
	protected void onPrepareSearch() {
	}

	/** What every style's OnSearchListener is told. */
	public interface SearchListener {
		/** The text to search for; "" when the box was emptied. */
		void onSearchChange(String search);

		/** The search was cancelled ("取消" or the clear mark) and the box emptied. */
		void onSearchCancel();
	}
}
