/*
 * Stand-in for the modified Universal Image Loader (core.display.textdrawable.TextDrawable),
 * written from its callers: a Drawable showing a short text in white on a coloured shape.
 * TextDrawableUtil builds its builders once with
 *   TextDrawable.builder().beginConfig().width(px).height(px).endConfig().round()
 * and then draws names with build(text, colour).
 */
package com.nostra13.universalimageloader.core.display.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

	/** What the builders give: draws a text on a colour. */
	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	/** Size first (beginConfig ... endConfig), then the shape (round), then build. */
	public static class Builder implements IBuilder {
		private int width = -1;
		private int height = -1;
		private boolean round;

		private Builder() {
		}

		public Builder beginConfig() {
			return this;
		}

		/** Intrinsic width in pixels. */
		public Builder width(int width) {
			this.width = width;
			return this;
		}

		/** Intrinsic height in pixels. */
		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		/** The text sits on a circle (an oval if the bounds aren't square). */
		public IBuilder round() {
			this.round = true;
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			return new TextDrawable(text, color, width, height, round);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private final String text;
	private final int width;
	private final int height;
	private final boolean round;
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color, int width, int height, boolean round) {
		this.text = text == null ? "" : text;
		this.width = width;
		this.height = height;
		this.round = round;
		shapePaint.setColor(color);
		shapePaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (bounds.isEmpty())
			return;
		RectF shape = new RectF(bounds);
		if (round)
			canvas.drawOval(shape, shapePaint);
		else
			canvas.drawRect(shape, shapePaint);

		if (text.length() == 0)
			return;
		// two characters fill about four fifths of the width; one stays at two fifths of the height
		float size = bounds.height() * 0.4f;
		textPaint.setTextSize(size);
		float textWidth = textPaint.measureText(text);
		float maxWidth = bounds.width() * 0.8f;
		if (textWidth > maxWidth && textWidth > 0) {
			size = size * maxWidth / textWidth;
			textPaint.setTextSize(size);
		}
		float x = bounds.exactCenterX();
		float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, x, y, textPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		shapePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		shapePaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
