package cn.calnotra.view.chatmsg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Smiley image drawn in place of its "&<img>id<img>&" marker text. The drawable keeps the bounds
 * set by the caller and is centred on the line, so a smiley taller or shorter than the text does
 * not sit on the baseline only.
 */
public class DynaImageSpan extends ImageSpan {

	public DynaImageSpan(Drawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		int height = d.getBounds().height();
		if (fm != null) {
			// The line grows to the image when the image is taller than the font, split evenly
			// above and below the text's centre.
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			if (height > fontHeight) {
				int centre = pfm.ascent + fontHeight / 2;
				fm.ascent = centre - height / 2;
				fm.top = fm.ascent;
				fm.descent = fm.ascent + height;
				fm.bottom = fm.descent;
			} else {
				fm.ascent = pfm.ascent;
				fm.descent = pfm.descent;
				fm.top = pfm.top;
				fm.bottom = pfm.bottom;
			}
		}
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// Centre of the text between ascent and descent, measured from the baseline y.
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int centre = y + (fm.descent + fm.ascent) / 2;
		int transY = centre - d.getBounds().height() / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
