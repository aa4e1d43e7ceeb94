package cn.calnotra.view.text.style.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marks a piece of text matched by a filter and paints it in the given colour (0xAARRGGBB), without
 * underline and without reacting to taps.
 */
public class TextSpan extends CharacterStyle implements UpdateAppearance {

	private final String mText;
	private final int mColor;

	public TextSpan(String text, int color) {
		this.mText = text;
		this.mColor = color;
	}

	public String getText() {
		return mText;
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(mColor);
	}
}
