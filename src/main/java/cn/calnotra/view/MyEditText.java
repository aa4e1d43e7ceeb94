package cn.calnotra.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.UIUtils;
import cn.calnotra.view.chatmsg.DynaImageSpan;

/**
 * Text box of the chat screen. A smiley in it is an image over its "&<img>id<img>&" marker text;
 * this box deletes such a smiley whole (by the delete key, the soft keyboard or the smiley panel's
 * delete button) instead of one character of the marker, and turns markers in pasted text into
 * smileys again.
 */
public class MyEditText extends EditText {

	/** Side of a smiley in the box, in dp; the same size the chat screen restores drafts with. */
	private static final int SMILEY_SIZE_DP = 16;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && deleteSmileyBeforeCursor()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection target = super.onCreateInputConnection(outAttrs);
		if (target == null) {
			return null;
		}
		return new InputConnectionWrapper(target, true) {
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// A soft keyboard's backspace arrives here rather than as a key event.
				if (beforeLength == 1 && afterLength == 0 && deleteSmileyBeforeCursor()) {
					return true;
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL && deleteSmileyBeforeCursor()) {
					return true;
				}
				return super.sendKeyEvent(event);
			}
		};
	}

	/**
	 * With no text selected and a smiley right before the cursor, removes the smiley's whole
	 * marker.
	 * 
	 * @return whether a smiley was removed
	 */
	private boolean deleteSmileyBeforeCursor() {
		Editable text = getText();
		if (text == null) {
			return false;
		}
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start != end || start <= 0) {
			return false;
		}
		DynaImageSpan[] spans = text.getSpans(start, start, DynaImageSpan.class);
		for (DynaImageSpan span : spans) {
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			if (spanEnd == start && spanStart < spanEnd) {
				text.removeSpan(span);
				text.delete(spanStart, spanEnd);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste && pasteWithSmileys()) {
			return true;
		}
		return super.onTextContextMenuItem(id);
	}

	/**
	 * Pastes the clipboard's text over the selection, with its smiley markers shown as images.
	 * 
	 * @return false when the clipboard holds no text, so the default paste runs
	 */
	private boolean pasteWithSmileys() {
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return false;
		}
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return false;
		}
		CharSequence pasted = clip.getItemAt(0).coerceToText(getContext());
		if (pasted == null || pasted.length() == 0 || pasted.toString().indexOf("&<img>") < 0) {
			// Plain text pastes the usual way.
			return false;
		}
		int size = UIUtils.dp2px(getContext(), SMILEY_SIZE_DP);
		CharSequence spanned = Smileyhelper.getInstance().getSpannable(pasted.toString(), size, size);
		Editable text = getText();
		int min = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int max = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		text.replace(min, max, spanned);
		Selection.setSelection(text, Math.min(text.length(), min + spanned.length()));
		return true;
	}
}
